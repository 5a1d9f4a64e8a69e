/*
 * Draws the smallest layout in a column that fills the given space. The top row holds the asset
 * image next to the asset code label, and the price sits below it at 16 sp.
 */
package com.cynorix.widgets.glance.asset.single.composable

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.size
import androidx.glance.layout.width

import com.cynorix.helpers.FollowedItem
import com.cynorix.widgets.glance.composable.AssetCodeLabel
import com.cynorix.widgets.glance.composable.Worth

@Composable
fun SingleAssetMinimalContent(
    item: FollowedItem,
    bitmap: Bitmap?,
    modifier: GlanceModifier = GlanceModifier
) {
    Column(modifier = modifier.fillMaxSize()) {
        Row {
            // A null bitmap means the image has not loaded yet, so a 16 dp spinner holds its place
            // in the row.
            if (bitmap != null) {
                // A null content description marks the image as decorative, so the code label
                // beside it carries the text.
                Image(provider = ImageProvider(bitmap), contentDescription = null)
            } else {
                CircularProgressIndicator(modifier = GlanceModifier.size(16.dp))
            }

            Spacer(modifier = GlanceModifier.width(4.dp))
            AssetCodeLabel(item.assetCode)
        }
        Spacer(modifier = GlanceModifier.height(8.dp))
        Worth(item.price, fontSize = 16.sp)
    }
}
