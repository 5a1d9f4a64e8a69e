/*
 * Fills RemoteViews widget layouts with price changes. A relative delta appears in a colored
 * container, and an absolute delta appears as plain text. An extended-hours block labels pre-open
 * or after-hours trading and reuses both delta helpers. Each helper shows its view when data is
 * present and sets it to GONE on null, so callers can pass nullable data straight in.
 */
package com.cynorix.widgets

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.cynorix.R
import com.cynorix.helpers.Delta
import com.cynorix.helpers.ExtendedHours
import com.cynorix.helpers.ExtendedHoursType

internal fun setRelativeDelta(
    context: Context,
    view: RemoteViews,
    delta: Delta?,
    containerId: Int,
    textId: Int
) {
    if (delta != null) {
        view.setTextViewText(textId, delta.text)

        // The background drawable and the text color both follow delta.negative, so the negative
        // drawable is always paired with the negative color.
        val backgroundResource =
            if (delta.negative) R.drawable.price_background_negative else R.drawable.price_background_positive
        // RemoteViews cannot call setBackgroundResource directly, so the method is invoked by name
        // through setInt.
        view.setInt(
            containerId,
            "setBackgroundResource",
            backgroundResource
        )

        val textColor =
            ContextCompat.getColor(context, if (delta.negative) R.color.priceNegative else R.color.pricePositive)
        view.setTextColor(textId, textColor)

        view.setViewVisibility(containerId, View.VISIBLE)
    } else {
        view.setViewVisibility(containerId, View.GONE)
    }
}

internal fun setAbsoluteDelta(
    context: Context,
    view: RemoteViews,
    delta: Delta?,
    textId: Int
) {
    if (delta != null) {
        view.setTextViewText(textId, delta.text)

        val textColor =
            ContextCompat.getColor(context, if (delta.negative) R.color.priceNegative else R.color.pricePositive)
        view.setTextColor(textId, textColor)

        view.setViewVisibility(textId, View.VISIBLE)
    } else {
        view.setViewVisibility(textId, View.GONE)
    }
}

internal fun setExtendedHours(
    context: Context,
    view: RemoteViews,
    extendedHours: ExtendedHours?,
    containerId: Int,
    textId: Int,
    absoluteDeltaTextId: Int,
    relativeDeltaContainerId: Int,
    relativeDeltaTextId: Int,
    preText: String = context.getString(R.string.extended_hours_pre),
    postText: String = context.getString(R.string.extended_hours_post)
) {
    // A null extendedHours hides only the outer container. The inner delta views are left in
    // whatever state they already had.
    if (extendedHours != null) {
        // The when is used as an expression over both ExtendedHoursType values, so adding a new
        // type will not compile until it gets a label here.
        val extendedHoursType = when (extendedHours.type) {
            ExtendedHoursType.PreOpen -> preText
            ExtendedHoursType.AfterHours -> postText
        }
        view.setTextViewText(textId, extendedHoursType)

        // Either inner delta may still be null on its own, and its helper then hides just that
        // view.
        setAbsoluteDelta(context, view, extendedHours.absoluteDelta, absoluteDeltaTextId)
        setRelativeDelta(context, view, extendedHours.relativeDelta, relativeDeltaContainerId, relativeDeltaTextId)

        view.setViewVisibility(containerId, View.VISIBLE)
    } else {
        view.setViewVisibility(containerId, View.GONE)
    }
}
