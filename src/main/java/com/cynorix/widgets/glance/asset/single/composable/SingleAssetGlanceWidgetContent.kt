/*
 * Chooses one of two layouts for a followed item from the widget's current size, and loads the
 * asset's image in the background so that either layout can show it. The bitmap sits in remembered
 * state that starts as null. A launched effect fills it with the image for the current asset and
 * theme, and the change makes the box compose again. The size checks run from the largest
 * threshold down, and the first one met wins.
 */
package com.cynorix.widgets.glance.asset.single.composable

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding

import com.cynorix.helpers.FollowedItem
import com.cynorix.helpers.imageUrlForAssetId
import com.cynorix.helpers.isDarkMode
import com.cynorix.helpers.loadImage
import com.cynorix.widgets.glance.asset.single.SingleAssetGlanceWidget

@Composable
fun SingleAssetGlanceWidgetContent(
    item: FollowedItem,
    modifier: GlanceModifier = GlanceModifier,
    padding: Dp = 12.dp
) {
    val context = LocalContext.current
    val isDark = isDarkMode()

    // Children get null until the load finishes. The minimal layout shows a spinner in that case.
    val bitmap = remember { mutableStateOf<Bitmap?>(null) }

    // Both keys restart the load. Switching to dark mode, for example, fetches the image from the
    // URL built for the dark variant.
    LaunchedEffect(item.assetId, isDark) {
        val url = imageUrlForAssetId(item.assetId, isDark)
        bitmap.value = loadImage(context, url)
    }

    Box(
        modifier = modifier
            .padding(padding)
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Comfort size and up: compact content with the deltas side by side
        val size = LocalSize.current
        // Width and height must both reach the threshold. A widget that is wide enough but too
        // short falls through to the next check.
        if (size.width >= SingleAssetGlanceWidget.COMFORT.width && size.height >= SingleAssetGlanceWidget.COMFORT.height) {
            SingleAssetCompactContent(item, bitmap = bitmap.value, isAssetDescriptionVisible = true, isDeltaVertical = false)
            // The return stops the smaller checks, which a larger size would also pass, from
            // drawing a second layout in the same box.
            return@Box
        }

        // Compact size and up: compact content with the deltas stacked
        if (size.width >= SingleAssetGlanceWidget.COMPACT.width && size.height >= SingleAssetGlanceWidget.COMPACT.height) {
            // Same as the comfort layout except that the narrower width stacks the deltas.
            SingleAssetCompactContent(
                item,
                bitmap = bitmap.value,
                isAssetDescriptionVisible = true,
                isDeltaVertical = true
            )
            return@Box
        }

        // Minimal size and up: minimal content; anything smaller shows nothing
        if (size.width >= SingleAssetGlanceWidget.MINIMAL.width && size.height >= SingleAssetGlanceWidget.MINIMAL.height) {
            SingleAssetMinimalContent(item, bitmap.value)
            return@Box
        }
    }
}
