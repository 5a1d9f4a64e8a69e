/*
 * Refreshes all multi-asset Glance widgets in the background. It first marks their state as
 * loading while keeping the stored sort settings and items, then fetches asset data once and
 * stores a loaded state sorted by each widget's own settings. Any exception switches the state to
 * an error and may ask WorkManager to retry. Every state change goes through setWidgetState, which
 * writes each widget's state and then redraws them.
 */
package com.cynorix.widgets.glance.asset.multi

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.updateAll
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cynorix.widgets.glance.asset.AssetsDataFetcher
import com.cynorix.widgets.glance.asset.AssetsSortingUseCase
import java.util.concurrent.TimeUnit

class SyncAllMultiAssetsGlanceWidgetsWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val glanceAppWidgetManager = GlanceAppWidgetManager(appContext)
        val glanceIds =
            glanceAppWidgetManager.getGlanceIds(MultiAssetsGlanceWidget::class.java)
        try {
            val assetsFetcher = AssetsDataFetcher(context = appContext)
            glanceIds.forEach { glanceId ->
                setWidgetState(glanceIds = glanceIds) {
                    MultiAssetsGlanceState.Loading(
                        sortType = it.sortType,
                        sortOrder = it.sortOrder,
                        items = it.items,
                    )
                }
            }
            // Fetched once and shared, so every widget is sorted from the same data set.
            val multiAssets = assetsFetcher.fetchMulti()
            val sortingUseCase = AssetsSortingUseCase(multiAssets)

            glanceIds.forEach { glanceId ->
                setWidgetState(glanceIds = glanceIds) {
                    // Sort type and order come from the stored state, so each widget keeps its own
                    // choice across refreshes.
                    val sorted = sortingUseCase.sort(it.sortType, it.sortOrder)
                    MultiAssetsGlanceState.Loaded(
                        sortType = it.sortType,
                        sortOrder = it.sortOrder,
                        items = sorted,
                    )
                }
            }
            return Result.success()
        } catch (e: Exception) {
            // Previous items are kept so the widget can still show its last data beside the error;
            // a null message becomes an empty string.
            setWidgetState(glanceIds = glanceIds) {
                MultiAssetsGlanceState.Error(
                    message = e.message ?: "",
                    sortOrder = it.sortOrder,
                    sortType = it.sortType,
                    items = it.items,
                )
            }
            // runAttemptCount starts at 0, so runs 0 to 9 request a retry and from count 10 on the
            // result is failure.
            return if (runAttemptCount < 10) {
                Result.retry()
            } else {
                Result.failure()
            }
        }
    }

    private suspend fun setWidgetState(
        glanceIds: List<GlanceId>,
        updateState: suspend (MultiAssetsGlanceState) -> MultiAssetsGlanceState
    ) {
        glanceIds.forEach { glanceId ->
            updateAppWidgetState(
                context = appContext,
                definition = MultiAssetsGlanceStateDefinition,
                glanceId = glanceId,
                updateState = updateState
            )
        }
        // Redrawing after all state writes makes the widgets render the new state.
        val glanceWidget = MultiAssetsGlanceWidget()
        glanceWidget.updateAll(appContext)
    }

    companion object {
        private const val TAG = "SyncAllMultiAssetsGlanceWidgetsWorker"
        private const val uniqueWorkName = "SyncAllMultiAssetsGlanceWidgetsWorker"

        fun enqueuePeriodic(context: Context, replace: Boolean = false) {
            val workManager = WorkManager.getInstance(context)

            // Fifteen minutes is the shortest repeat interval WorkManager allows for periodic
            // work.
            val workRequest = PeriodicWorkRequest.Builder(
                workerClass = SyncAllMultiAssetsGlanceWidgetsWorker::class.java,
                repeatInterval = 15,
                repeatIntervalTimeUnit = TimeUnit.MINUTES,
            ).apply {
                val input = Data.Builder().build()
                setInputData(input)
            }.build()
            // KEEP leaves an already scheduled job and its timing untouched, while replace cancels
            // it and schedules this request instead.
            val policy = if (replace) {
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE
            } else {
                ExistingPeriodicWorkPolicy.KEEP
            }
            workManager.enqueueUniquePeriodicWork(uniqueWorkName, policy, workRequest)
        }

        fun cancel(context: Context) {
            val workManager = WorkManager.getInstance(context)
            // Uses the same unique name as enqueuePeriodic, so it stops the schedule created
            // there.
            workManager.cancelUniqueWork(uniqueWorkName)

        }
    }
}
