/*
 * Renders the top-movers widget body from the widget's current size. It decides how many gainers
 * fit one row, keeps them paired with bitmaps in remembered state, and fills in those bitmaps from
 * a launched effect unless the layout is minimal. It then passes the pairs to TopMoversContent
 * inside a padded box.
 */
package com.cynorix.widgets.glance.topmovers.composable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.Action
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding

import com.cynorix.helpers.GainersType
import com.cynorix.helpers.TopGainer
import com.cynorix.helpers.imageUrlForAssetId
import com.cynorix.helpers.loadImage

@Composable
fun TopMoversGlanceWidgetContent(
    gainersType: GainersType?,
    items: List<TopGainer>,
    modifier: GlanceModifier = GlanceModifier,
    padding: Dp = 12.dp,
    isDark: Boolean,
    onItemClick: (TopGainer) -> Action,
) {
    val size = LocalSize.current
    // Takes off a fixed 24dp, then fits 60dp slots and truncates. For example, 300dp gives 276 /
    // 60 = 4.6, so 4 items are shown.
    val itemsPerRow = ((size.width - 24.dp) / 60.dp).toInt()
    // Widgets 70dp tall or shorter skip image loading entirely.
    val isMinimalLayout = size.height <= 70.dp
    val itemsToShow = items.take(itemsPerRow)
    val context = LocalContext.current
    // Starts with null bitmaps so items render before any image loads, and again for new items.
    val bitmaps = remember(itemsToShow) { mutableStateOf(itemsToShow.map { TopGainerWithBitmap(it, null) }) }

    // Restarts whenever the layout mode, the shown items or the theme changes, so icons are
    // reloaded for the new theme.
    LaunchedEffect(isMinimalLayout, itemsToShow, isDark) {
        if (isMinimalLayout) {
            bitmaps.value = itemsToShow.map { TopGainerWithBitmap(it, null) }
            return@LaunchedEffect
        }
        // Images load one after another, and the state is replaced only once every load has
        // returned. Icons therefore appear together, not one by one.
        bitmaps.value =
            itemsToShow.map { item ->
                val url = imageUrlForAssetId(item.assetId, isDark)
                val bitmap = loadImage(context, url)
                TopGainerWithBitmap(item, bitmap)
            }
    }
    // The padding comes from the parameter, separate from the fixed 24dp used in the row count.
    Box(modifier = modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
        TopMoversContent(gainersType, bitmaps.value, onItemClick)
    }
}
