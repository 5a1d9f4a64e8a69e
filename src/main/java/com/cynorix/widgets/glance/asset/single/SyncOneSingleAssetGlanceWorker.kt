/*
 * Refreshes one single-asset Glance widget in the background through WorkManager. enqueue turns a
 * GlanceId into an app widget id, passes it as input data and schedules one unique work chain per
 * widget. doWork reads that id back, shows a Loading state, fetches the item and then shows Loaded
 * or Error. Every state change goes through setWidgetState, which saves the state and then redraws
 * the widget.
 */
package com.cynorix.widgets.glance.asset.single

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cynorix.widgets.glance.toAppWidgetIdOrNull
import com.cynorix.widgets.glance.asset.AssetsDataFetcher

class SyncOneSingleAssetGlanceWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(
    appContext = appContext,
    params = workerParams
) {

    override suspend fun doWork(): Result {
        // -1 is only the fallback for missing input; enqueue always puts the id.
        val appWidgetId = inputData.getInt(KEY_APP_WIDGET_ID, -1)

        val glanceId = GlanceAppWidgetManager(appContext).getGlanceIdBy(appWidgetId)

        val assetsDataFetcher = AssetsDataFetcher(appContext)

        try {
            setWidgetState(glanceId) {
                // The item already shown is carried into Loading, so the widget can keep showing
                // it while the fetch runs.
                SingleAssetGlanceState.Loading(appWidgetId, it.item)
            }
            val item = assetsDataFetcher.fetchOne(appWidgetId)
            setWidgetState(glanceId) {
                if (item != null) {
                    SingleAssetGlanceState.Loaded(appWidgetId, item)
                } else{
                    // A null from fetchOne counts as a finished run: the widget shows Error but
                    // the work still returns success and is not retried.
                    SingleAssetGlanceState.Error(appWidgetId, "Item was not found", it.item)
                }
            }
            return Result.success()
        } catch (throwable: Exception) {

            setWidgetState(glanceId) {
                SingleAssetGlanceState.Error(
                    it.id,
                    throwable.message ?: "",
                    it.item
                )
            }
            // runAttemptCount is 0 on the first run, so failed runs with counts 0 to 9 retry and a
            // failure with count 10 ends the work.
            return if (runAttemptCount < 10) {
                // Try again
                Result.retry()
            } else {
                Result.failure()
            }
        }
    }

    private suspend fun setWidgetState(
        glanceId: GlanceId,
        updateState: suspend (SingleAssetGlanceState) -> SingleAssetGlanceState
    ) {

        // The state is saved before update so the redraw reads the new state.
        updateAppWidgetState(
            context = appContext,
            definition = SingleAssetGlanceStateDefinition,
            glanceId = glanceId,
            updateState = updateState
        )

        val widget = SingleAssetGlanceWidget()
        widget.update(appContext, glanceId)
    }

    companion object {

        private const val TAG = "SyncOneSingleAssetGlanceWorker"

        private val uniqueWorkName = TAG

        const val KEY_APP_WIDGET_ID = "appWidgetId"

        fun enqueue(context: Context, glanceId: GlanceId, replace: Boolean = false) {
            val manager = WorkManager.getInstance(context)
            // A GlanceId with no app widget id schedules nothing.
            val appWidgetId = glanceId.toAppWidgetIdOrNull()
            if (appWidgetId != null) {

                val requestBuilder =
                    OneTimeWorkRequest.Builder(SyncOneSingleAssetGlanceWorker::class.java)
                        .addTag(glanceId.toString())

                val data = Data.Builder()
                data.putInt(KEY_APP_WIDGET_ID, appWidgetId)
                requestBuilder.setInputData(data.build())

                // The widget id in the name keeps one queue per widget; KEEP leaves pending work
                // in place, while REPLACE swaps in the new request.
                manager.enqueueUniqueWork(
                    "$uniqueWorkName $appWidgetId",
                    if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
                    requestBuilder.build()
                )
            }
        }

        /**
         * Builds the same name as enqueue, so only that widget's work is cancelled.
         */
        fun cancel(context: Context, appWidgetId: Int) {
            WorkManager.getInstance(context).cancelUniqueWork("$uniqueWorkName $appWidgetId")
        }

    }

}
