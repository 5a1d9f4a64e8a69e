package com.cynorix.widgets.glance.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextDefaults

/**
 * Displays a text label with the on-surface color and normal font weight at the specified size.
 *
 * @param label The text to display.
 * @param modifier Modifier for styling the text container; defaults to [GlanceModifier].
 * @param textSize The size of the text; defaults to 12.sp.
 */
@Composable
fun LabelText(
    label: String,
    modifier: GlanceModifier = GlanceModifier,
    textSize: TextUnit = 12.sp
) {
    // No textAlign is set, so alignment stays as in defaultTextStyle. Unlike the delta texts, the
    // label does not force centred alignment.
    Text(
        text = label,
        modifier = modifier,
        style = TextDefaults.defaultTextStyle.copy(
            color = GlanceTheme.colors.onSurface,
            fontSize = textSize,
            fontWeight = FontWeight.Normal
        )
    )
}
