/*
 * Glance widget that reads its state through MultiAssetsGlanceStateDefinition and draws
 * MultiAssetsGlanceContent. Responsive mode renders the content at three sizes, all 72dp tall and
 * widening from 130dp to 270dp.
 */
package com.cynorix.widgets.glance.asset.multi

import android.content.Context
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent

internal class MultiAssetsGlanceWidget : GlanceAppWidget() {

  companion object {
    val MINIMAL = DpSize(130.dp, 72.dp)
    val COMPACT = DpSize(200.dp, 72.dp)
    val COMFORT = DpSize(270.dp, 72.dp)
  }

  override val stateDefinition = MultiAssetsGlanceStateDefinition
  override val sizeMode = SizeMode.Responsive(setOf(MINIMAL, COMPACT, COMFORT))

  override suspend fun provideGlance(context: Context, id: GlanceId) {
    provideContent { MultiAssetsGlanceContent() }
  }
}
