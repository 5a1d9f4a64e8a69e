/*
 * Draws one label in the theme's onSurface color at normal weight, at 12sp unless the caller
 * passes another size.
 */
package com.cynorix.widgets.glance.portfolio.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.text.FontWeight
import androidx.glance.text.TextDefaults
import androidx.glance.text.Text

@Composable
fun DayLabel(
    label: String,
    modifier: GlanceModifier = GlanceModifier,
    fontSize: TextUnit = 12.sp
) {
    // Copying the default text style keeps its other fields and overrides only color, size and
    // weight.
    Text(
        text = label,
        modifier = modifier,
        style = TextDefaults.defaultTextStyle.copy(
            color = GlanceTheme.colors.onSurface,
            fontSize = fontSize,
            fontWeight = FontWeight.Normal
        )
    )
}
