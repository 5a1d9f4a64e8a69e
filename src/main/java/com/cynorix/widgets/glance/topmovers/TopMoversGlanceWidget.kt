/*
 * A Glance widget whose state lives in the top-movers JSON DataStore and whose UI is
 * TopMoversGlanceWidgetRoot.
 */
package com.cynorix.widgets.glance.topmovers

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent

class TopMoversGlanceWidget : GlanceAppWidget() {

    override val stateDefinition = TopMoversGlanceStateDefinition
    /**
     * Exact mode renders content for the widget's current size rather than a fixed set of sizes.
     */
    override val sizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            TopMoversGlanceWidgetRoot()
        }
    }
}
