/*
 * Runs a one-off background refresh for a single top-movers widget. The app widget id in the input
 * data is turned back into a Glance id. The stored state is switched to Loading while its gainers
 * type is captured, new items are fetched for that type, and the state becomes Loaded or Error.
 * Every state write goes through setWidgetState, which saves the new state and then redraws the
 * widget. The companion enqueues and cancels this work under a unique name for each widget.
 */
package com.cynorix.widgets.glance.topmovers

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
import com.cynorix.helpers.GainersType
import com.cynorix.widgets.glance.toAppWidgetIdOrNull

class SyncOneTopMoversGlanceWorker(
	private val appContext: Context,
	workerParams: WorkerParameters
) : CoroutineWorker(
	appContext,
	workerParams
) {

	override suspend fun doWork(): Result {
		// A missing id falls back to -1; enqueue never writes that value, because it returns early
		// when no app widget id exists.
		val appWidgetId = inputData.getInt(KEY_APP_WIDGET_ID, -1)
		val glanceId = GlanceAppWidgetManager(appContext).getGlanceIdBy(appWidgetId)
		val dataFetcher = TopMoversDataFetcher(appContext)
		return try {
			// Tell the widget we are refreshing
			var currentGainersType: GainersType? = null
			setWidgetState(glanceId){
				currentGainersType = it.gainersType
				TopMoversGlanceState.Loading(
					gainersType = it.gainersType,
					items = it.items
				)
			}
			// The type is read from inside the Loading update; if it is null, the worker fails
			// without fetching or retrying.
			val gainersType = currentGainersType
				?: return Result.failure()

			// Fetch the latest movers for the widget's type.
			val newItems = dataFetcher.fetchTopMovers(gainersType)

			// Update state to reflect either final data or error
			setWidgetState(glanceId) {
				// An empty fetch becomes an Error that keeps the previous type and items, so the
				// widget can still show its old list.
				if (newItems.isNotEmpty())
					TopMoversGlanceState.Loaded(
						gainersType = gainersType,
						items = newItems
					)
				else
					TopMoversGlanceState.Error(
						message = "Empty list",
						gainersType = it.gainersType,
						items = it.items
					)
			}
			Result.success()
		} catch (e: Exception) {
			setWidgetState(glanceId) { TopMoversGlanceState.Error(e.message ?: "", it.gainersType, it.items) }
			// The run with runAttemptCount 0 through 9 retries, and the eleventh run fails; a null
			// exception message is saved as an empty string.
			if (runAttemptCount < 10) Result.retry() else Result.failure()
		}
	}

	private suspend fun setWidgetState(
		glanceId: GlanceId,
		updateState: suspend (TopMoversGlanceState) -> TopMoversGlanceState
	) {
		updateAppWidgetState(
			appContext,
			TopMoversGlanceStateDefinition,
			glanceId,
			updateState
		)
		// Redrawing after each write makes the Loading, Loaded or Error state visible at once.
		TopMoversGlanceWidget().update(appContext, glanceId)
	}

	companion object {
		private const val TAG = "SyncOneTopMoversGlanceWorker"
		private const val uniqueWorkName = TAG

		const val KEY_APP_WIDGET_ID = "appWidgetId"

		/**
		 * With replace true, any existing work for this widget is replaced; with false, existing
		 * work stays and this request is dropped.
		 */
		fun enqueue(context: Context, glanceId: GlanceId, replace: Boolean = false) {
			// glance id might be of type Int
			// if it is app widget id
			val instance = WorkManager.getInstance(context)
			// A Glance id that gives no app widget id schedules nothing.
			val appWidgetId = glanceId.toAppWidgetIdOrNull() ?: return
			val inputData = Data.Builder().apply {
				putInt(KEY_APP_WIDGET_ID, appWidgetId)
			}.build()
			val request = OneTimeWorkRequest.Builder(SyncOneTopMoversGlanceWorker::class.java)
				.addTag(glanceId.toString())
				.setInputData(inputData)
				.build()
			val policy =
				if (replace) ExistingWorkPolicy.REPLACE
				else ExistingWorkPolicy.KEEP
			// The name carries the app widget id, so cancel with the same id reaches this work.
			instance.enqueueUniqueWork(
				"$uniqueWorkName $appWidgetId",
				policy,
				request
			)
		}

		fun cancel(context: Context, appWidgetId: Int) {
			WorkManager.getInstance(context)
				.cancelUniqueWork("$uniqueWorkName $appWidgetId")
		}
	}
}
