/*
 * A reusable 8dp vertical gap, typed with a LazyItemScope receiver so it can serve directly as
 * lazy-list item content.
 */
package com.cynorix.widgets.glance.portfolio.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.lazy.LazyItemScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.height

val portfolioSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = GlanceModifier.height(8.dp))
}
