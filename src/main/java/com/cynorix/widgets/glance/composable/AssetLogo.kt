/*
 * Shows an asset's logo bitmap in a Glance widget, or a progress spinner while the bitmap is null.
 */
package com.cynorix.widgets.glance.composable

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.layout.size

@Composable
fun AssetLogo(
	bitmap: Bitmap?,
	modifier: GlanceModifier = GlanceModifier
) {
	if (bitmap != null) {
		// contentDescription is null, so accessibility services treat the logo as decorative.
		Image(
			provider = ImageProvider(bitmap),
			contentDescription = null,
			modifier = modifier
		)
	} else {
		// size(24.dp) is added after the caller's modifier to set the spinner's size.
		CircularProgressIndicator(
			modifier = modifier.size(24.dp)
		)
	}
}
