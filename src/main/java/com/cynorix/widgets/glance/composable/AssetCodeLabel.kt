/*
 * Renders an asset code as one line of bold text in the Glance theme's onSurface color, at 16 sp
 * unless the caller passes another size.
 */
package com.cynorix.widgets.glance.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextDefaults

@Composable
fun AssetCodeLabel(
	assetCode: String,
	modifier: GlanceModifier = GlanceModifier,
	fontSize: TextUnit = 16.sp
) {
	// The style starts from Glance's default text style and overrides only color, size and weight,
	// and maxLines = 1 stops a long code from wrapping onto a second line.
	Text(
		text = assetCode,
		modifier = modifier,
		style = TextDefaults.defaultTextStyle.copy(
			color = GlanceTheme.colors.onSurface,
			fontSize = fontSize,
			fontWeight = FontWeight.Bold
		),
		maxLines = 1
	)
}
