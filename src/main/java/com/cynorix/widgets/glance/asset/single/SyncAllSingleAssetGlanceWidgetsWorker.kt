/*
 * Refreshes every placed single-asset Glance widget on a WorkManager schedule. The periodic
 * request runs every 15 minutes and calls doWork. doWork marks each widget Loading, fetches one
 * item per app widget id through AssetsDataFetcher, then writes Loaded or Error for each widget.
 * setWidgetState is the shared path: it rewrites each widget's stored state and then calls
 * updateAll so the new state is drawn. A failed fetch for one widget turns only that widget into
 * Error, while an exception thrown anywhere else inside the try turns every widget into Error and
 * asks WorkManager to retry.
 */
package com.cynorix.widgets.glance.asset.single

import android.content.Context
import android.util.Log
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cynorix.helpers.FollowedItem
import com.cynorix.widgets.glance.asset.AssetsDataFetcher
import com.cynorix.widgets.glance.toAppWidgetIdOrNull
import io.sentry.Sentry
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

class SyncAllSingleAssetGlanceWidgetsWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "SyncAllSingleAssetGlanceWidgetsWorker"
        private val uniqueWorkName = "SyncAllSingleAssetGlanceWidgetsWorker"

        /**
         * With replace false (KEEP), work already scheduled under the unique name is left as it
         * is. With replace true, that work is cancelled and this new request is enqueued in its
         * place.
         */
        fun enqueuePeriodic(context: Context, replace: Boolean = false) {
            val manager = WorkManager.getInstance(context)
            val request =
                PeriodicWorkRequestBuilder<SyncAllSingleAssetGlanceWidgetsWorker>(15, TimeUnit.MINUTES)
                    .build()

            val policy = if (replace) {
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE
            } else {
                ExistingPeriodicWorkPolicy.KEEP
            }
            manager.enqueueUniquePeriodicWork(uniqueWorkName, policy, request)
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName)
        }
    }

    override suspend fun doWork(): Result {
        val manager = GlanceAppWidgetManager(appContext)
        // This call is outside the try block, so an exception here propagates out of doWork
        // instead of taking the Error-and-retry path.
        val glanceIds = manager.getGlanceIds(SingleAssetGlanceWidget::class.java)

        try {
            // Set widgets to Loading state
            setWidgetState(glanceIds) { state ->
                SingleAssetGlanceState.Loading(state.id, state.item)
            }

            // Update widgets and store results: List<Pair<Int, FollowedItem?>>
            val results = updateWidgets(appContext, glanceIds.mapNotNull { it.toAppWidgetIdOrNull() }.toIntArray())

            // Update widget state based on results
            setWidgetState(glanceIds) { state ->
                val result = results.find { it.first == state.id }
                // Results are matched by comparing state.id with the app widget id. A glance id
                // that could not be converted was never fetched, so its result is null and it
                // falls through to Error.
                val id = result?.first
                val item = result?.second
                if (id != null && item != null) {
                    SingleAssetGlanceState.Loaded(id, item)
                } else {
                    // The Error state keeps the item from the current state. For example, widget 7
                    // returning (7, null) becomes Error with "Item is null" and its previous item.
                    SingleAssetGlanceState.Error(state.id, "Item is null", item ?: state.item)
                }
            }

        } catch (e: Exception) {
            setWidgetState(glanceIds) { state ->
                SingleAssetGlanceState.Error(state.id, e.message ?: "", state.item)
            }
            // runAttemptCount starts at 0, so runs with counts 0 through 9 return retry and the
            // run with count 10 returns failure.
            return if (runAttemptCount < 10) Result.retry()
            else Result.failure()
        }

        return Result.success()
    }

    /**
     * Updates all single asset widgets.
     * Returns a list of Pairs: first = widget ID, second = updated Asset or null if failed
     */
    private suspend fun updateWidgets(
        context: Context,
        widgetIds: IntArray
    ): List<Pair<Int, FollowedItem?>> {
        val fetcher = AssetsDataFetcher(appContext)
        // Ids are fetched one after another. The catch sits inside the lambda, so one failing
        // widget yields a null pair while the remaining ids are still fetched.
        return widgetIds.map { widgetId ->
            try {
                val asset = fetcher.fetchOne(widgetId)
                widgetId to asset
            } catch (e: Exception) {
                Log.e(TAG, "Failed to update widget $widgetId", e)

                // Every branch reports the exception to Sentry; the three network types only add a
                // more specific log line first.
                when (e) {
                    is UnknownHostException -> {
                        Log.e(TAG, "DNS resolution failed: ${e.message}")
                        Sentry.captureException(e)
                    }
                    is SocketTimeoutException -> {
                        Log.e(TAG, "Network timeout: ${e.message}")
                        Sentry.captureException(e)
                    }
                    is ConnectException -> {
                        Log.e(TAG, "Connection failed: ${e.message}")
                        Sentry.captureException(e)
                    }
                    else -> Sentry.captureException(e)
                }

                widgetId to null
            }
        }
    }

    /**
     * Updates the state of all widgets.
     */
    private suspend fun setWidgetState(
        glanceIds: List<GlanceId>,
        updateState: suspend (SingleAssetGlanceState) -> SingleAssetGlanceState
    ) {
        // Each widget's state is transformed in turn, and updateAll runs once after all of them,
        // so all widgets are redrawn together with their new state.
        glanceIds.forEach { glanceId ->
            updateAppWidgetState(
                appContext,
                SingleAssetGlanceStateDefinition,
                glanceId
            ) { current -> updateState(current) }
        }
        SingleAssetGlanceWidget().updateAll(appContext)
    }
}
