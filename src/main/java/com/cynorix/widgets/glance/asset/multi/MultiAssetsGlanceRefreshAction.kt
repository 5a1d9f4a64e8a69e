package com.cynorix.widgets.glance.asset.multi

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

/**
 * Runs on a refresh tap and re-syncs only the tapped widget instance, not all of them.
 */
internal class MultiAssetsGlanceRefreshAction : ActionCallback {
  override suspend fun onAction(
    context: Context,
    glanceId: GlanceId,
    parameters: ActionParameters,
  ) {
    // Refresh this widget when the user taps the refresh button
    SyncOneMultiAssetsGlanceWorker.enqueue(context, glanceId, true)
  }
}
