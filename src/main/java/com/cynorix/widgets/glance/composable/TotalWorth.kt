/*
 * Renders bold, onSurface-coloured amount text; TotalWorth delegates to Worth and differs only in
 * its larger 16sp default size.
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
fun TotalWorth(
    text: String?,
    modifier: GlanceModifier = GlanceModifier,
    fontSize: TextUnit = 16.sp,
) {
    // Forwards fontSize explicitly, so Worth's own 12sp default never applies here.
    Worth(text, modifier, fontSize)
}

@Composable
fun Worth(
    text: String?,
    modifier: GlanceModifier = GlanceModifier,
    fontSize: TextUnit = 12.sp,
) {
    // A null text emits nothing at all, so no empty Text is placed in the layout.
    text?.let {
        Text(
            modifier = modifier,
            text = text,
            style = TextDefaults.defaultTextStyle.copy(
                color = GlanceTheme.colors.onSurface,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold
            ),
        )
    }
}
