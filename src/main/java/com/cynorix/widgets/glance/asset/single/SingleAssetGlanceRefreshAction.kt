/*
 * Handles taps on the widget's refresh button by enqueuing a sync for the tapped widget through
 * SyncOneSingleAssetGlanceWorker; the action parameters are ignored.
 */
package com.cynorix.widgets.glance.asset.single

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

class SingleAssetGlanceRefreshAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        SyncOneSingleAssetGlanceWorker.enqueue(context, glanceId, true)
    }
}
