package com.cynorix.widgets.glance

import androidx.glance.GlanceId

fun GlanceId.toAppWidgetIdOrNull(): Int? {
    // The GlanceId is a string which should look like this: "AppWidgetId(appWidgetId=123)"
    // This code extracts the 123 part.
    val glanceId = this.toString()
    val split = glanceId.split("appWidgetId=", ")")
    // Without the marker there is one piece. Non-numeric text also returns null.
    if (split.size < 2) return null

    return split[1].toIntOrNull()
}
