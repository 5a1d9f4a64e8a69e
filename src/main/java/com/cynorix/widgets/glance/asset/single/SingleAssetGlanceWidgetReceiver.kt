/*
 * Handles broadcasts for the single-asset widget. The custom ACTION_CONFIGURE_LATEST action opens
 * SingleAssetGlanceConfigActivity for one of the placed widgets, and every other action goes to
 * Glance's default handling. The receiver also starts and stops the shared periodic sync worker
 * along with the widget's lifecycle.
 */
package com.cynorix.widgets.glance.asset.single

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import com.cynorix.activities.SingleAssetGlanceConfigActivity

class SingleAssetGlanceWidgetReceiver : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget =
        SingleAssetGlanceWidget()

    /**
     * super is called only in the else branch, so the custom action is handled here alone and the
     * lint warning is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_CONFIGURE_LATEST -> {
                // Takes the last id returned for this receiver's widgets; ids [4, 9] select 9. If
                // no widget is placed, the array is empty and last() throws
                // NoSuchElementException.
                AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(ComponentName(context, SingleAssetGlanceWidgetReceiver::class.java))
                    .last()
                    .let { appWidgetId ->
                        Intent(context, SingleAssetGlanceConfigActivity::class.java).apply {
                            action = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                            // A receiver context has no activity task of its own, so the activity
                            // has to start in a new task.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }.also { newIntent ->
                            ContextCompat.startActivity(context, newIntent, null)
                        }
                    }
            }
            else -> {
                super.onReceive(context, intent)
            }
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // onEnabled runs only when the first instance is placed, so a single periodic sync serves
        // every instance.
        SyncAllSingleAssetGlanceWidgetsWorker.enqueuePeriodic(context, true)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // onDisabled runs after the last instance is removed, so syncing stops only once no widget
        // remains.
        SyncAllSingleAssetGlanceWidgetsWorker.cancel(context)
    }

    companion object {
        /**
         * A broadcast must use exactly this action string to reach the configure branch.
         */
        const val ACTION_CONFIGURE_LATEST = "APPWIDGET_CONFIGURE_LATEST"
    }
}
