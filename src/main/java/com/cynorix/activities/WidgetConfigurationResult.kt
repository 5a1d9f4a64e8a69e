package com.cynorix.activities

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent

/** Reports that configuration was cancelled via Android's standard activity-result contract. */
fun Activity.markWidgetConfigurationCancelled() {
    setResult(Activity.RESULT_CANCELED)
}

/**
 * The widget host keeps the widget only on RESULT_OK carrying EXTRA_APPWIDGET_ID.
 */
fun Activity.markWidgetConfigured(appWidgetId: Int) {
    setResult(
        Activity.RESULT_OK,
        Intent().putExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            appWidgetId,
        ),
    )
}
