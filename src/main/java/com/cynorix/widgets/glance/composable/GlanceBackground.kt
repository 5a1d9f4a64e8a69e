package com.cynorix.widgets.glance.composable

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize

/**
 * Wraps the provided composable content in a full-size, centered container filled with the theme surface color.
 *
 * @param content The composable content to display inside the background container.
 */
@Composable
fun GlanceBackground(content: @Composable () -> Unit) {

    // fillMaxSize makes the surface colour cover the whole widget area. Content smaller than that
    // is centred on both axes.
    Box(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(GlanceTheme.colors.surface),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}
