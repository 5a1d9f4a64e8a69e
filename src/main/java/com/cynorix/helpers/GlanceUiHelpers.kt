package com.cynorix.helpers

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.luminance
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext

// A dark widget surface color is taken to mean dark mode.
@Composable
fun isDarkMode(): Boolean {
    val textColor = GlanceTheme.colors.surface.getColor(LocalContext.current)
    // luminance() ranges from 0 to 1, so a surface below half brightness counts as dark.
    return textColor.luminance() < 0.5f
}
