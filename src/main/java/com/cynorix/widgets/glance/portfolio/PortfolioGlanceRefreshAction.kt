/*
 * A Glance click callback that refreshes a portfolio widget: instead of fetching inline, it
 * enqueues a SyncOnePortfolioGlanceWorker for the tapped widget, passing replace = true.
 */
package com.cynorix.widgets.glance.portfolio

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

class PortfolioGlanceRefreshAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        SyncOnePortfolioGlanceWorker.enqueue(
            context = context,
            glanceId = glanceId,
            replace = true
        )
    }
}
