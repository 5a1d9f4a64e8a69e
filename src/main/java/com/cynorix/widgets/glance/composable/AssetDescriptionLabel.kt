/*
 * Renders a FollowedItem's assetLongDescription as normal-weight text in the theme's
 * onSurfaceVariant color, at 12 sp by default.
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

import com.cynorix.helpers.FollowedItem

@Composable
fun AssetDescriptionLabel(
	item: FollowedItem,
	modifier: GlanceModifier = GlanceModifier,
	fontSize: TextUnit = 12.sp
) {
	// No maxLines is set here, unlike AssetCodeLabel, so the description can wrap across several
	// lines, and no other field of the item is read.
	Text(
		text = item.assetLongDescription,
		modifier = modifier,
		style = TextDefaults.defaultTextStyle.copy(
			color = GlanceTheme.colors.onSurfaceVariant,
			fontSize = fontSize,
			fontWeight = FontWeight.Normal
		)
	)
}
