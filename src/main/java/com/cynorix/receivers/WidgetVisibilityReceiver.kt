/*
 * Listens for a custom app-visibility broadcast, logs its action, its extras and the four widget
 * size values it carries, then asks WidgetRefreshHelper to refresh all widgets. Any other action
 * is ignored. Any exception raised while handling is logged instead of being thrown out of
 * onReceive.
 */
package com.cynorix.receivers

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.cynorix.helpers.WidgetRefreshHelper

private const val TAG = "WidgetVisibilityReceiver"

class WidgetVisibilityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            Log.d(TAG, "Received intent action: ${intent.action}")
            // With no extras, the safe calls yield null and the log shows "null" rather than an
            // empty list.
            Log.d(TAG, "Intent extras: ${intent.extras?.keySet()?.joinToString()}")
            
            // Only the custom visibility action is handled; any other action matches no branch and
            // does nothing.
            when (intent.action) {
                "delta.widget.APP_VISIBILITY_CHANGE" -> {
                    // Extract options directly from the intent
                    val options = Bundle().apply {
                        // A size extra missing from the intent is stored as 0, so the bundle
                        // always holds all four keys.
                        putInt(
                            AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                            intent.getIntExtra(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0)
                        )
                        putInt(
                            AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH,
                            intent.getIntExtra(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0)
                        )
                        putInt(
                            AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
                            intent.getIntExtra(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0)
                        )
                        putInt(
                            AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT,
                            intent.getIntExtra(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0)
                        )
                    }

                    Log.d(TAG, "Extracted options from intent: $options")

                    // Refresh all widgets
                    WidgetRefreshHelper.refreshAllWidgets(context)
                }
            }
        } catch (e: Exception) {
            // Catching here keeps a failure in logging or refreshing from escaping onReceive,
            // where an uncaught exception would crash the app process.
            Log.e(TAG, "Error handling visibility change intent", e)
        }
    }
}
