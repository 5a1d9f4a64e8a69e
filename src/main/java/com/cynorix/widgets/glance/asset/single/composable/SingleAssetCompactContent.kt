/*
 * Lays out a compact single-asset widget body from one FollowedItem and an optional logo bitmap. A
 * top column shows the logo, asset code and optional description, while a separate full-size box
 * anchors price and delta at the bottom-left. The two are sibling children of the caller's
 * container, so their relative placement depends on that parent.
 */
package com.cynorix.widgets.glance.asset.single.composable

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.width
import com.cynorix.helpers.FollowedItem
import com.cynorix.widgets.glance.composable.AssetCodeLabel
import com.cynorix.widgets.glance.composable.AssetDescriptionLabel
import com.cynorix.widgets.glance.composable.AssetLogo
import com.cynorix.widgets.glance.composable.DeltaContent
import com.cynorix.widgets.glance.composable.Worth

@Composable
fun SingleAssetCompactContent(
    item: FollowedItem,
    bitmap: Bitmap?,
    isAssetDescriptionVisible: Boolean,
    isDeltaVertical: Boolean,
    modifier: GlanceModifier = GlanceModifier,
) {
    // Only this column receives the caller's modifier; the Box below starts from a fresh
    // GlanceModifier and ignores it.
    Column(
        modifier = modifier.fillMaxSize(),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AssetLogo(bitmap)
            Spacer(modifier = GlanceModifier.width(4.dp))
            AssetCodeLabel(item.assetCode)
        }

        // The 4dp spacer sits inside the check, so hiding the description leaves no gap.
        if (isAssetDescriptionVisible) {
            Spacer(modifier = GlanceModifier.height(4.dp))
            AssetDescriptionLabel(item)
        }
    }

    // fillMaxSize with BottomStart pins price and delta to the bottom-left corner, however tall
    // the top column is.
    Box(
        modifier = GlanceModifier.fillMaxSize(),
        contentAlignment = Alignment.BottomStart,
    ) {
        Column {
            Worth(item.price, fontSize = 16.sp)
            DeltaContent(
                item.relativeDelta,
                item.absoluteDelta,
                isDeltaVertical,
                textSize = 14.sp,
            )
        }
    }
}
