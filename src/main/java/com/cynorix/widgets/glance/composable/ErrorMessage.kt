package com.cynorix.widgets.glance.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.text.Text
import androidx.glance.text.TextDefaults

/**
 * Error message slot for a Glance widget: the message in the theme's on-surface colour.
 */
@Composable
fun ErrorMessage(
    message: String,
    modifier: GlanceModifier = GlanceModifier,
    textSize: TextUnit = 12.sp
) {
    Text(
        text = message,
        modifier = modifier,
        style = TextDefaults.defaultTextStyle.copy(
            color = GlanceTheme.colors.onSurface,
            fontSize = textSize
        )
    )
}
