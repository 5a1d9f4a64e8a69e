/*
 * Asks for a data resync of every placed home-screen widget across five Glance receiver types.
 * refreshAllWidgets gets the AppWidgetManager once and hands it, with each receiver class, to
 * refreshWidgetType. That method looks up the placed instance ids for the class and, only when
 * some exist, enqueues the matching periodic sync worker with a true flag. Top gainers and top
 * losers share one worker and are told apart by a GainersType argument. Exceptions are caught and
 * logged both per type and around the whole loop.
 */
package com.cynorix.helpers

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.util.Log

import com.cynorix.widgets.glance.asset.multi.MultiAssetsGlanceWidgetReceiver
import com.cynorix.widgets.glance.asset.multi.SyncAllMultiAssetsGlanceWidgetsWorker
import com.cynorix.widgets.glance.asset.single.SingleAssetGlanceWidgetReceiver
import com.cynorix.widgets.glance.asset.single.SyncAllSingleAssetGlanceWidgetsWorker
import com.cynorix.widgets.glance.portfolio.PortfolioGlanceWidgetReceiver
import com.cynorix.widgets.glance.portfolio.SyncAllPortfolioGlanceWidgetsWorker
import com.cynorix.widgets.glance.topmovers.SyncAllTopMoversGlanceWidgetsWorker
import com.cynorix.widgets.glance.topmovers.TopGainersGlanceWidgetReceiver
import com.cynorix.widgets.glance.topmovers.TopLosersGlanceWidgetReceiver

private const val TAG = "WidgetRefreshHelper"

object WidgetRefreshHelper {

    /**
     * Refresh all widgets
     */
    fun refreshAllWidgets(context: Context) {
        // This outer catch covers getInstance and anything that escapes the per-type handler; a
        // failure here is only logged.
        try {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            
            // List of all widget receivers
            val widgetReceivers = listOf(
                SingleAssetGlanceWidgetReceiver::class.java,
                MultiAssetsGlanceWidgetReceiver::class.java,
                PortfolioGlanceWidgetReceiver::class.java,
                TopGainersGlanceWidgetReceiver::class.java,
                TopLosersGlanceWidgetReceiver::class.java
            )
            
            // Trigger refresh for each widget type
            widgetReceivers.forEach { receiverClass ->
                refreshWidgetType(context, appWidgetManager, receiverClass)
            }
            
            // This is logged even when no widgets are placed, because types with no ids are
            // skipped without any message.
            Log.d(TAG, "All widgets refreshed successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error refreshing widgets", e)
        }
    }
    
    private fun refreshWidgetType(
        context: Context,
        appWidgetManager: AppWidgetManager,
        widgetClass: Class<*>
    ) {
        try {
            val componentName = ComponentName(context, widgetClass)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            
            // With zero placed instances of a type, no worker is enqueued; for example, with no
            // top-losers widgets on screen, the losers worker is left untouched.
            if (appWidgetIds.isNotEmpty()) {
                Log.d(TAG, "Refreshing ${appWidgetIds.size} instances of ${widgetClass.simpleName}")
                
                // Enqueue the sync worker for this widget type
                when (widgetClass) {
                    // Branches match by Class equality, so a receiver class outside these five
                    // branches falls through and nothing is enqueued.
                    PortfolioGlanceWidgetReceiver::class.java -> {
                        SyncAllPortfolioGlanceWidgetsWorker.enqueuePeriodic(context, true)
                    }
                    SingleAssetGlanceWidgetReceiver::class.java -> {
                        SyncAllSingleAssetGlanceWidgetsWorker.enqueuePeriodic(context, true)
                    }
                    MultiAssetsGlanceWidgetReceiver::class.java -> {
                        SyncAllMultiAssetsGlanceWidgetsWorker.enqueuePeriodic(context, true)
                    }
                    TopGainersGlanceWidgetReceiver::class.java -> {
                        // This uses the same worker as the losers branch, and the GainersType
                        // decides which list it syncs.
                        SyncAllTopMoversGlanceWidgetsWorker.enqueuePeriodic(context, GainersType.TopGainers, true)
                    }
                    TopLosersGlanceWidgetReceiver::class.java -> {
                        SyncAllTopMoversGlanceWidgetsWorker.enqueuePeriodic(context, GainersType.TopLosers, true)
                    }
                }
            }
        } catch (e: Exception) {
            // Because this catch is per type, a failure for one receiver lets the forEach in
            // refreshAllWidgets go on to the rest.
            Log.e(TAG, "Error refreshing ${widgetClass.simpleName}", e)
        }
    }
}
