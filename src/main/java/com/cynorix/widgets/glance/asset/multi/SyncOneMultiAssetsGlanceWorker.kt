/*
 * Refreshes one multi-asset home screen widget in the background through WorkManager. The
 * companion schedules or cancels one unique job per app widget id, passing the id as input data.
 * doWork then reads that id, shows a loading state, fetches and sorts the assets, and stores
 * either the sorted list or an error. Each state change goes through setWidgetState, which saves
 * the new state and then redraws the widget.
 */
package com.cynorix.widgets.glance.asset.multi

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
import com.cynorix.widgets.glance.asset.AssetsSortingUseCase

class SyncOneMultiAssetsGlanceWorker(private val appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

	companion object {
		private const val uniqueWorkName = "SyncOneMultiAssetsGlanceWorker"
		private const val TAG = uniqueWorkName
		const val KEY_APP_WIDGET_ID = "appWidgetId"

		/**
		 * Returns without scheduling anything when the GlanceId maps to no app widget id.
		 */
		fun enqueue(context: Context, glanceId: GlanceId, replace: Boolean = false) {
			val appWidgetId = glanceId.toAppWidgetIdOrNull() ?: return
			enqueue(context, appWidgetId, replace)
		}

		/**
		 * The unique name contains the widget id, so each widget has at most one job. KEEP leaves
		 * an existing job for that widget in place and drops the new request. REPLACE cancels the
		 * existing job and runs this one. The id is also added as a tag.
		 */
		fun enqueue(context: Context, appWidgetId: Int, replace: Boolean = false) {
			val workManager = WorkManager.getInstance(context)
			val data = Data.Builder().putInt(KEY_APP_WIDGET_ID, appWidgetId).build()
			val workRequest = OneTimeWorkRequest.Builder(SyncOneMultiAssetsGlanceWorker::class.java)
				.addTag(appWidgetId.toString())
				.setInputData(data)
				.build()
			workManager.enqueueUniqueWork("$uniqueWorkName $appWidgetId",
				if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP, workRequest)
		}

		/**
		 * Uses the same unique name as enqueue, so it cancels only this widget's job.
		 */
		fun cancel(context: Context, appWidgetId: Int) {
			val workManager = WorkManager.getInstance(context)
			workManager.cancelUniqueWork("$uniqueWorkName $appWidgetId")
		}
	}

	override suspend fun doWork(): Result {
		// The worker falls back to -1 when the input has no id.
		val appWidgetId = inputData.getInt(KEY_APP_WIDGET_ID, -1)
		val glanceId = GlanceAppWidgetManager(appContext).getGlanceIdBy(appWidgetId)
		val assetsDataFetcher = AssetsDataFetcher(appContext)

		try {
			// Loading carries over the previous sort settings and items, so the old list stays
			// available while the fetch runs.
			setWidgetState(glanceId) {
				MultiAssetsGlanceState.Loading(it.sortType, it.sortOrder, it.items)
			}

			val items = assetsDataFetcher.fetchMulti()

			setWidgetState(glanceId) {
				// The sort settings are read from the stored state when this write happens, not
				// from the state read before the fetch.
				val sorted = AssetsSortingUseCase(items).sort(it.sortType, it.sortOrder)
				if (sorted.isNotEmpty()) {
					MultiAssetsGlanceState.Loaded(it.sortType, it.sortOrder, sorted)
				} else {
					MultiAssetsGlanceState.Error(message = "Empty list", it.sortOrder, it.sortType, it.items)
				}
			}
			return Result.success()
		} catch (e: Exception) {
			setWidgetState(glanceId) {
				MultiAssetsGlanceState.Error(e.message.orEmpty(), it.sortOrder, it.sortType, it.items)
			}
		}
		// This is reached only after an exception. runAttemptCount starts at 0, so runs 0 through
		// 9 ask for a retry and the run with count 10 reports failure.
		return if (runAttemptCount < 10) Result.retry() else Result.failure()
	}

	/**
	 * The state is written before update is called, so the redraw reads the new state.
	 */
	private suspend fun setWidgetState(glanceId: GlanceId, updateState: suspend (MultiAssetsGlanceState) -> MultiAssetsGlanceState) {
		updateAppWidgetState(appContext, MultiAssetsGlanceStateDefinition, glanceId, updateState)
		MultiAssetsGlanceWidget().update(appContext, glanceId)
	}
}
