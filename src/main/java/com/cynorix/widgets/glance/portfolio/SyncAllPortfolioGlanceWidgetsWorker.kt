/*
 * Refreshes every placed portfolio Glance widget in the background. doWork first marks each widget
 * Loading, then reads each widget's saved config and fetches its portfolio through
 * PortfolioDataFetcher, then writes a Loaded or Error state and redraws. The companion schedules
 * or cancels this work under one unique name, so only one periodic chain is kept. Every state
 * change goes through setWidgetState, which rewrites each widget's stored state with a transform
 * and then redraws them all.
 */
package com.cynorix.widgets.glance.portfolio

import android.content.Context
import android.util.Log
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cynorix.widgets.glance.toAppWidgetIdOrNull
import java.util.concurrent.TimeUnit

class SyncAllPortfolioGlanceWidgetsWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "SyncAllPortfolioGlanceWidgetsWorker"
        private const val uniqueWorkName = TAG

        /**
         * When replace is false, an already scheduled chain is left as it is (KEEP). When it is
         * true, that chain is cancelled and this request is enqueued fresh.
         */
        fun enqueuePeriodic(context: Context, replace: Boolean = false) {
            val request = PeriodicWorkRequest.Builder(
                SyncAllPortfolioGlanceWidgetsWorker::class.java, 15, TimeUnit.MINUTES
            )
                .build()
            val policy = if (replace) ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE
            else ExistingPeriodicWorkPolicy.KEEP

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                uniqueWorkName, policy, request
            )
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName)
        }
    }

    override suspend fun doWork(): Result {
        val manager = GlanceAppWidgetManager(appContext)
        val glanceIds = manager.getGlanceIds(PortfolioGlanceWidget::class.java)
        try {
            // Set loading state
            setWidgetState(glanceIds) {
                PortfolioGlanceState.Loading(
                    it.id, it.portfolioId,
                    it.relativeOnly, it.item
                )
            }
            // Fetch portfolio data for each widget
            val items = updateWidgets(
                glanceIds.mapNotNull { glanceId ->
                    glanceId.toAppWidgetIdOrNull()
                }.toIntArray()
            )

            // Update state with resulting data
            setWidgetState(glanceIds) {
                // Each widget takes the result fetched for its own appWidgetId.
                val item = items.find { i -> i.appWidgetId == it.id }
                // Error covers three cases: no result, no configured portfolio, or a fetch that
                // returned null detail. The fallbacks keep the previous state's values. For
                // example, if a configured widget's fetchOne returns null, it keeps the new
                // portfolioId and its old item.
                if (item == null || item.detail == null || item.portfolioId == null) {
                    PortfolioGlanceState.Error(
                        it.id, "Portfolio not found",
                        item?.portfolioId ?: it.portfolioId,
                        item?.showRelativeOnly ?: it.relativeOnly,
                        item?.detail ?: it.item
                    )
                } else {
                    PortfolioGlanceState.Loaded(
                        item.appWidgetId,
                        item.portfolioId,
                        item.showRelativeOnly,
                        item.detail
                    )
                }
            }
            return Result.success()
        } catch (e: Exception) {
            // Any exception from loading, fetching or writing state puts every widget into Error
            // with the exception message, or an empty string if there is none.
            setWidgetState(glanceIds) {
                PortfolioGlanceState.Error(
                    it.id, e.message ?: "",
                    it.portfolioId,
                    it.relativeOnly, it.item
                )
            }
        }
        // This is reached only after an exception. Attempts 0 through 9 ask for a retry, and from
        // the tenth retry on the work reports failure.
        if (runAttemptCount < 10)
            return Result.retry()
        else
            return Result.failure()
    }

    /**
     * Returns one wrapper per id, in input order, and fetches one widget after another. A widget
     * with no config or no portfolioId is never fetched and gets null detail, with
     * showRelativeOnly defaulting to false.
     */
    private suspend fun updateWidgets(appWidgetIds: IntArray): List<PortfolioWrapper> {
        val fetcher = PortfolioDataFetcher(appContext)
        return appWidgetIds.map { id ->
            val config = fetcher.getConfig(id)
            if (config?.portfolioId == null)
                Log.w(TAG, "No config found for widget $id")
            PortfolioWrapper(
                appWidgetId = id,
                portfolioId = config?.portfolioId,
                showRelativeOnly = config?.showRelativeOnly ?: false,
                detail = if (config == null || config.portfolioId == null) {
                    null
                } else {
                    fetcher.fetchOne(config.portfolioId)
                }
            )
        }
    }

    private suspend fun setWidgetState(
        glanceIds: List<GlanceId>,
        updateState: suspend (PortfolioGlanceState) -> PortfolioGlanceState
    ) {
        glanceIds.forEach { glanceId ->
            updateAppWidgetState(
                appContext,
                PortfolioGlanceStateDefinition,
                glanceId,
                updateState
            )
        }
        // This redraws all portfolio widgets once, after every widget's state has been written,
        // rather than once per widget.
        PortfolioGlanceWidget().updateAll(appContext)
    }
}
