/*
 * Renders the list body of a Glance widget for followed assets: a title, then a lazily built
 * column with one clickable row per item. The widget's current width is compared once against the
 * COMPACT and COMFORT widths, and the two resulting flags are passed down to every row. Each row
 * shows a logo, an optional code-and-description column, and a price column with its delta.
 * Tapping a row runs the Action that the caller builds for that item.
 */
package com.cynorix.widgets.glance.asset.multi.composable

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.itemsIndexed
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding

import com.cynorix.R
import com.cynorix.helpers.FollowedItem
import com.cynorix.widgets.glance.asset.multi.MultiAssetsGlanceWidget
import com.cynorix.widgets.glance.composable.AssetCodeLabel
import com.cynorix.widgets.glance.composable.AssetDescriptionLabel
import com.cynorix.widgets.glance.composable.AssetLogo
import com.cynorix.widgets.glance.composable.DeltaContent
import com.cynorix.widgets.glance.composable.TitleText
import com.cynorix.widgets.glance.composable.Worth

@Composable
fun MultiAssetsContent(
    items: List<FollowedItemWithBitmap>,
    onItemClick: (FollowedItem) -> Action,
    modifier: GlanceModifier = GlanceModifier
) {
    // Both flags come from the same LocalSize reading, so every row in one composition shows the
    // same set of columns. If COMFORT.width exceeds COMPACT.width, a width between the two shows
    // the code column but hides the absolute delta.
    val isAssetCodeVisible = LocalSize.current.width >= MultiAssetsGlanceWidget.COMPACT.width
    val isAbsoluteVisible = LocalSize.current.width >= MultiAssetsGlanceWidget.COMFORT.width
    val title = LocalContext.current.getString(R.string.following)

    Column(
        modifier = modifier.fillMaxSize()
    ) {
        TitleText(title = title)

        Spacer(modifier = GlanceModifier.height(8.dp))

        LazyColumn(modifier = GlanceModifier.fillMaxWidth()) {
            // The index is ignored, and the bitmap passed to each row may be null.
            itemsIndexed(items) { _, itemWithBitmap ->
                AssetRowContent(
                    asset = itemWithBitmap.item,
                    bitmap = itemWithBitmap.bitmap,
                    isAssetCodeVisible = isAssetCodeVisible,
                    isAbsoluteVisible = isAbsoluteVisible,
                    onItemClick = onItemClick
                )
            }
        }

        Spacer(modifier = GlanceModifier.height(12.dp))
    }
}

@Composable
fun AssetRowContent(
    asset: FollowedItem,
    bitmap: Bitmap?,
    isAssetCodeVisible: Boolean,
    isAbsoluteVisible: Boolean,
    onItemClick: (FollowedItem) -> Action,
    modifier: GlanceModifier = GlanceModifier
) {
    // onItemClick runs during composition, once per item, to build the row's Action; it does not
    // run at tap time.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .clickable(onItemClick(asset))
            .padding(
                vertical = 8.dp
            )
    ) {
        AssetLogo(bitmap = bitmap)

        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = GlanceModifier.fillMaxWidth()
        ) {
            // Both columns share this weight. With the code column shown they split the width, and
            // without it the price column takes all of it.
            val weightModifier = GlanceModifier.defaultWeight()

            if (isAssetCodeVisible) {
                Column(
                    modifier = weightModifier.padding(start = 4.dp)
                ) {
                    AssetCodeLabel(assetCode = asset.assetCode, fontSize = 12.sp)
                    AssetDescriptionLabel(item = asset)
                }
            }

            // End alignment keeps the price and delta against the right edge whether or not the
            // code column is present.
            Column(
                horizontalAlignment = Alignment.End,
                modifier = weightModifier
            ) {
                Worth(asset.price)
                // The absolute delta is shown only from the COMFORT width upward; the relative
                // delta is always passed.
                DeltaContent(
                    relativeDelta = asset.relativeDelta,
                    absoluteDelta = asset.absoluteDelta,
                    isVertical = false,
                    isAbsoluteVisible = isAbsoluteVisible
                )
            }
        }
    }
}
