package com.cynorix.widgets.glance.asset.multi

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * The periodic sync runs only while at least one widget of this type is placed.
 */
internal class MultiAssetsGlanceWidgetReceiver : GlanceAppWidgetReceiver() {
  override val glanceAppWidget: GlanceAppWidget = MultiAssetsGlanceWidget()

  override fun onEnabled(context: Context) {
    // Kept first so Glance's own lifecycle handling still runs before the sync is scheduled.
    super.onEnabled(context)

    // Enqueue the repeating task when the first widget is added
    SyncAllMultiAssetsGlanceWidgetsWorker.enqueuePeriodic(context, true)
  }

  override fun onDisabled(context: Context) {
    super.onDisabled(context)

    // Cancel the task when the last widget is removed
    SyncAllMultiAssetsGlanceWidgetsWorker.cancel(context)
  }
}
