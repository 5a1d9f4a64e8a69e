/*
 * Shows a widget's followed items at once without images, then loads one image per item in a
 * coroutine and swaps in the list that carries the bitmaps. The image URL depends on the theme, so
 * loading restarts when either the items or dark mode change.
 */
package com.cynorix.widgets.glance.asset.multi.composable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.LocalContext
import androidx.glance.GlanceModifier
import androidx.glance.action.Action
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import com.cynorix.helpers.FollowedItem
import com.cynorix.helpers.imageUrlForAssetId
import com.cynorix.helpers.isDarkMode
import com.cynorix.helpers.loadImage

@Composable
fun MultiAssetsGlanceWidgetContent(
    items: List<FollowedItem>,
    modifier: GlanceModifier = GlanceModifier,
    padding: Dp = 12.dp,
    onItemClick: (FollowedItem) -> Action,
) {
    val context = LocalContext.current
    // Selects the light or dark image URL for each asset.
    val isDark = isDarkMode()
    // Items are shown without images until the bitmaps have been loaded; a new list is shown at
    // once, without images, in place of the old one.
    val bitmaps = remember(items) { mutableStateOf(items.map { FollowedItemWithBitmap(it, null) }) }

    // Keying on both values cancels an older run, so images for an outdated list or theme are
    // never assigned.
    LaunchedEffect(items, isDark) {
        // Items load one after another, and the state is set only after all are done, so every
        // image appears together.
        bitmaps.value = items.map { item ->
            val url = imageUrlForAssetId(item.assetId, isDark)
            val bitmap = loadImage(context, url)
            FollowedItemWithBitmap(item, bitmap)
        }
    }

    Box(
        modifier = modifier
            .padding(start = padding, top = padding, end = padding)
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Reading bitmaps.value here makes the content recompose when the effect assigns the
        // loaded list.
        MultiAssetsContent(bitmaps.value, onItemClick)
    }
}
