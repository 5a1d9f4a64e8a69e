/*
 * Handles broadcasts for the portfolio Glance widget. A custom configure action opens
 * PortfolioGlanceConfigActivity for the last widget id that AppWidgetManager returns, and every
 * other action goes to Glance's default handling. The periodic sync worker is scheduled when the
 * first widget is added and cancelled when the last one is removed.
 */
package com.cynorix.widgets.glance.portfolio

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import com.cynorix.activities.PortfolioGlanceConfigActivity

/**
 * Receiver Glance pour portfolio.
 * Action spéciale APPWIDGET_CONFIGURE_LATEST → lance la PortfolioGlanceConfigActivity
 * avec le dernier widgetId de la liste des widgets installés.
 */
class PortfolioGlanceWidgetReceiver : GlanceAppWidgetReceiver() {

    companion object {
        const val ACTION_CONFIGURE_LATEST = "APPWIDGET_CONFIGURE_LATEST"
    }

    override val glanceAppWidget: GlanceAppWidget = PortfolioGlanceWidget()

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_CONFIGURE_LATEST -> {
                // last() throws when no widget of this provider is placed, so this action expects
                // at least one to exist.
                val appWidgetId = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(ComponentName(context, PortfolioGlanceWidgetReceiver::class.java))
                    .last()
                val intent = Intent(context, PortfolioGlanceConfigActivity::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    // A broadcast receiver has no activity task of its own, so the new-task flag
                    // is needed to start an activity from it.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                ContextCompat.startActivity(context, intent, null)
                // Returning here keeps the custom action away from super.onReceive.
                return
            }
            else -> super.onReceive(context, intent)
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        SyncAllPortfolioGlanceWidgetsWorker.enqueuePeriodic(context, true)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        SyncAllPortfolioGlanceWidgetsWorker.cancel(context)
    }
}
