/*
 * Renders title text in normal weight and the theme's onSurface colour; size defaults to 12sp and
 * the caller's modifier passes straight to Text.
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
fun TitleText(
    title: String,
    modifier: GlanceModifier = GlanceModifier,
    fontSize: TextUnit = 12.sp,
) {
    Text(
        modifier = modifier,
        text = title,
        style = TextDefaults.defaultTextStyle.copy(
            color = GlanceTheme.colors.onSurface,
            fontSize = fontSize,
            fontWeight = FontWeight.Normal
        )
    )
}
