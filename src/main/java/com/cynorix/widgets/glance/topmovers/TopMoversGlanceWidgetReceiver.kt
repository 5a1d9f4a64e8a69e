/*
 * A base receiver that ties the top-movers widget to periodic background syncs for one gainers
 * type, which each subclass supplies.
 */
package com.cynorix.widgets.glance.topmovers

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import com.cynorix.helpers.GainersType

abstract class TopMoversGlanceWidgetReceiver(private val gainersType: GainersType) : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = TopMoversGlanceWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // When the first instance is added, this schedules the periodic sync for this type.
        SyncAllTopMoversGlanceWidgetsWorker.enqueuePeriodic(context, gainersType, true)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // When the last instance is removed, this cancels this type's sync.
        SyncAllTopMoversGlanceWidgetsWorker.cancel(context, gainersType)
    }
}
