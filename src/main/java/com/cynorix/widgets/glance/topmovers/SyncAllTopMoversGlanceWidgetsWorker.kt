/*
 * Refreshes every placed top movers Glance widget from a periodic WorkManager job. doWork first
 * marks each widget as Loading, then fetches both the gainers list and the losers list. It then
 * sets each widget's state to the list that matches the type the widget has stored. setWidgetState
 * is the shared step: it rewrites the stored state for each widget id and then redraws them all.
 * The companion schedules or cancels one periodic job per GainersType.
 */
package com.cynorix.widgets.glance.topmovers

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cynorix.helpers.GainersType
import java.util.concurrent.TimeUnit

internal class SyncAllTopMoversGlanceWidgetsWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val glanceIds = GlanceAppWidgetManager(appContext).getGlanceIds(TopMoversGlanceWidget::class.java)
        // A missing type fails the job. valueOf throws on an unknown name, and since this line is
        // outside the try block, that exception is not caught here.
        val type = inputData.getString(KEY_MOVERS_TYPE)?.let { GainersType.valueOf(it) } ?: return Result.failure()

        return try {
            // Keeps the widget's own type when one is set and falls back to the job's input type.
            // The old items are kept so the widget can still show them while loading.
            setWidgetState(glanceIds) { state ->
                TopMoversGlanceState.Loading(state.gainersType ?: type, state.items)
            }

            val fetcher = TopMoversDataFetcher(appContext)
            val topGainers = fetcher.fetchTopMovers(GainersType.TopGainers)
            val topLosers = fetcher.fetchTopMovers(GainersType.TopLosers)

            // Each widget gets the list for its stored type, so one run serves both gainers and
            // losers widgets. A widget whose stored type is null here ends in Error.
            setWidgetState(glanceIds) {
                when (it.gainersType) {
                    GainersType.TopGainers -> TopMoversGlanceState.Loaded(GainersType.TopGainers, topGainers)
                    GainersType.TopLosers -> TopMoversGlanceState.Loaded(GainersType.TopLosers, topLosers)
                    else -> TopMoversGlanceState.Error("Wrong type ${it.gainersType}", it.gainersType, it.items)
                }
            }
            Result.success()
        } catch (e: Exception) {
            // A failure while fetching or writing state is shown on every widget, keeping its type
            // and items. The message is empty when the exception has none.
            setWidgetState(glanceIds) { TopMoversGlanceState.Error(e.message ?: "", it.gainersType, it.items) }
            // runAttemptCount starts at 0, so attempts 0 through 9 retry. The attempt with a count
            // of 10 returns failure.
            if (runAttemptCount < 10) {
                Result.retry()
            } else {
                Result.failure()
            }
        }
    }

    private suspend fun setWidgetState(glanceIds: List<GlanceId>, updateState: suspend (TopMoversGlanceState) -> TopMoversGlanceState) {
        for (glanceId in glanceIds) {
            updateAppWidgetState(
                context = appContext,
                definition = TopMoversGlanceStateDefinition,
                glanceId = glanceId,
                updateState = updateState
            )
        }

        // Redraws all instances once after every stored state is written.
        TopMoversGlanceWidget().updateAll(appContext)
    }

    companion object {
        private const val TAG = "SyncAllTopMoversGlanceWidgetsWorker"

        private val uniqueWorkName = TAG
        internal const val KEY_MOVERS_TYPE = "movers_type"

        public fun enqueuePeriodic(
            context: Context,
            type: GainersType,
            replace: Boolean = false
        ) {
            val workManager = WorkManager.getInstance(context)
            val request =
                PeriodicWorkRequest.Builder(
                    SyncAllTopMoversGlanceWidgetsWorker::class.java,
                    15,
                    TimeUnit.MINUTES,
                ).run {
                    val data = Data.Builder().run {
                        putString(KEY_MOVERS_TYPE, type.name)
                        build()
                    }
                    setInputData(data)
                    build()
                }

            // The unique name includes the type, so each GainersType has its own job. KEEP leaves
            // an existing job untouched unless replace cancels it and enqueues the new request.
            workManager.enqueueUniquePeriodicWork(
                "$uniqueWorkName ${type.name}",
                if (replace)
                    ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE
                else
                    ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }

        /**
         * Builds the same name as enqueuePeriodic, so only this type's job is cancelled.
         */
        public fun cancel(context: Context, type: GainersType) {
            val workManager = WorkManager.getInstance(context)
            workManager.cancelUniqueWork("$uniqueWorkName ${type.name}")
        }
    }
}
