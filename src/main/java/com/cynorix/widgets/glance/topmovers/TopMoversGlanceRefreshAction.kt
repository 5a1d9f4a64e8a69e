/*
 * Handles a widget's refresh tap by enqueuing a one-off sync for that widget.
 */
package com.cynorix.widgets.glance.topmovers

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

class TopMoversGlanceRefreshAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // Passes the tapped widget's GlanceId with a true flag.
        SyncOneTopMoversGlanceWorker.enqueue(context, glanceId, true)
    }
}
