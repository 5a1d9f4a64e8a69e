package com.cynorix.widgets.glance.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier

/**
 * Error message slot for a Glance widget; currently renders nothing.
 */
@Composable
fun ErrorMessage(
    message: String,
    modifier: GlanceModifier = GlanceModifier,
    textSize: TextUnit = 12.sp
) {
}
