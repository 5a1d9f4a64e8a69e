/*
 * Refreshes one portfolio home-screen widget in the background. The companion's enqueue schedules
 * one request per widget id, and doWork then moves that widget's stored state from Loading to
 * Loaded or Error. doWork reads the portfolio id from the stored state while marking it Loading,
 * fetches the item for that id, and writes the result back. Every state change goes through
 * setWidgetState, which stores the new state and then redraws the widget. Runs that throw are
 * written as Error and retried by WorkManager.
 */
package com.cynorix.widgets.glance.portfolio

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cynorix.widgets.glance.toAppWidgetIdOrNull

class SyncOnePortfolioGlanceWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val appWidgetId = inputData.getInt(KEY_APP_WIDGET_ID, -1)
        val glanceId = GlanceAppWidgetManager(appContext).getGlanceIdBy(appWidgetId)

        val fetcher = PortfolioDataFetcher(appContext)

        return try {
            // Switch the widget to loading and remember which portfolio it shows
            var portfolioId: Long? = null
            setWidgetState(glanceId) { state ->
                portfolioId = state.portfolioId
                PortfolioGlanceState.Loading(
                    id = state.id,
                    portfolioId = state.portfolioId,
                    relativeOnly = state.relativeOnly,
                    item = state.item
                )
            }

            // When the stored state has no portfolio id, item stays null and the widget ends in
            // Error below.
            val item = portfolioId?.let { fetcher.fetchOne(it) }
            setWidgetState(glanceId) { state ->
                if (item != null) {
                    // portfolioId is non-null here because item can only be non-null after
                    // fetchOne ran on it.
                    PortfolioGlanceState.Loaded(appWidgetId, portfolioId!!, state.relativeOnly, item)
                } else {
                    PortfolioGlanceState.Error(appWidgetId, "Item was not found", state.portfolioId, state.relativeOnly, state.item)
                }
            }
            Result.success()
        } catch (e: Exception) {
            setWidgetState(glanceId) { state ->
                PortfolioGlanceState.Error(state.id, e.message ?: "", state.portfolioId, state.relativeOnly, state.item)
            }
            // runAttemptCount starts at 0, so attempts 0 to 9 ask for a retry and the eleventh
            // failing run gives up.
            if (runAttemptCount < 10) Result.retry()
            else Result.failure()
        }
    }

    private suspend fun setWidgetState(glanceId: GlanceId, updateState: suspend (PortfolioGlanceState) -> PortfolioGlanceState) {
        // The state is stored before update so that the redraw shows the new state.
        updateAppWidgetState(appContext, PortfolioGlanceStateDefinition, glanceId, updateState)
        PortfolioGlanceWidget().update(appContext, glanceId)
    }

    companion object {
        const val KEY_APP_WIDGET_ID = "appWidgetId"

        private const val TAG = "SyncOnePortfolioGlanceWorker"
        private const val uniqueWorkName = TAG

        fun enqueue(context: Context, glanceId: GlanceId, replace: Boolean = false) {
            // A GlanceId with no app widget id enqueues nothing.
            val appWidgetId = glanceId.toAppWidgetIdOrNull() ?: return
            enqueue(context, appWidgetId, replace)
        }

        fun enqueue(context: Context, appWidgetId: Int, replace: Boolean = false) {
            val workManager = WorkManager.getInstance(context)
            val builder = OneTimeWorkRequestBuilder<SyncOnePortfolioGlanceWorker>()
                .addTag(appWidgetId.toString())
            val data = Data.Builder().run {
                putInt(KEY_APP_WIDGET_ID, appWidgetId)
            }.build()
            builder.setInputData(data)

            // The name includes the widget id, so each widget has at most one queued sync; KEEP
            // ignores a new request while one is pending, and REPLACE swaps in the new one.
            workManager.enqueueUniqueWork(
                "$uniqueWorkName $appWidgetId",
                if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
                builder.build()
            )
        }

        fun cancel(context: Context, appWidgetId: Int) {
            // Uses the same per-widget name as enqueue, so only this widget's sync is cancelled.
            WorkManager.getInstance(context).cancelUniqueWork("$uniqueWorkName $appWidgetId")
        }
    }
}
