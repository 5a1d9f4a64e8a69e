package com.cynorix.widgets.glance.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.ImageProvider
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextDefaults
import com.cynorix.R
import com.cynorix.helpers.Delta

/**
 * Renders a pair of delta indicators (relative and absolute) in a row or column layout,
 * optionally placing an absolute delta text to the left (horizontal) or above (vertical) of the
 * relative delta indicator.
 *
 * @param relativeDelta The percentage change indicator to display, or `null` if not available.
 * @param absoluteDelta The absolute change indicator to display, or `null` if not available.
 * @param isVertical If `true`, displays the deltas stacked vertically; if `false`, displays them horizontally.
 * @param modifier Optional [GlanceModifier] to apply to the outer container.
 * @param textSize The font size for both delta texts.
 * @param isAbsoluteVisible Whether to render the absolute delta text alongside the relative indicator.
 */
@Composable
fun DeltaContent(
    relativeDelta: Delta?,
    absoluteDelta: Delta?,
    isVertical: Boolean,
    modifier: GlanceModifier = GlanceModifier,
    textSize: TextUnit = 12.sp,
    isAbsoluteVisible: Boolean = true
) {
    // Deltas emits its texts without a container of its own, so the Column or Row chosen here
    // decides whether they are stacked or placed side by side.
    if (isVertical) {
        Column(modifier = modifier) {
            Deltas(
                relativeDelta = relativeDelta,
                absoluteDelta = absoluteDelta,
                textSize = textSize,
                isAbsoluteVisible = isAbsoluteVisible
            )
        }
    } else {
        Row(modifier = modifier) {
            Deltas(
                relativeDelta = relativeDelta,
                absoluteDelta = absoluteDelta,
                textSize = textSize,
                isAbsoluteVisible = isAbsoluteVisible
            )
        }
    }
}


/**
 * Displays the absolute and relative delta indicators with optional visibility of the absolute delta text.
 *
 * If [isAbsoluteVisible] is true and [absoluteDelta] is provided, renders the absolute delta text in
 * either the on-secondary or on-primary container color depending on its sign, followed by a small spacer.
 * Then renders the relative delta text centered on a background whose drawable resource and text color
 * depend on the sign of [relativeDelta].
 *
 * @param relativeDelta The relative percentage change indicator, or `null` if unavailable.
 * @param absoluteDelta The absolute delta amount indicator, or `null` if unavailable.
 * @param textSize The font size for both delta text elements.
 * @param isAbsoluteVisible Whether to render the absolute delta text alongside the relative indicator.
 */
@Composable
fun Deltas(
    relativeDelta: Delta?,
    absoluteDelta: Delta?,
    textSize: TextUnit = 12.sp,
    isAbsoluteVisible: Boolean = true
) {
    // Both the flag and a value are required. If either is missing, neither the absolute text nor
    // its spacer is emitted, so the relative indicator starts at the container's edge.
    if (isAbsoluteVisible && absoluteDelta != null) {
        Text(
            text = absoluteDelta.text,
            style = TextDefaults.defaultTextStyle.copy(
                color = if (absoluteDelta.negative)
                    GlanceTheme.colors.onSecondaryContainer
                else
                    GlanceTheme.colors.onPrimaryContainer,
                fontSize = textSize,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )
        )


        // A size on both axes gives the same 4.dp gap whether the parent is a Row or a Column.
        Spacer(GlanceModifier.size(4.dp))
    }

    // A null relative delta draws nothing here. The absolute text and its trailing spacer, if
    // emitted above, remain.
    if (relativeDelta != null) {
        // The drawable and the text colour are chosen together by sign. A negative value always
        // gets the negative background with onSecondaryContainer, the same colour the absolute
        // text uses for a negative sign.
        val backgroundRes = if (relativeDelta.negative)
            Pair(R.drawable.price_background_negative, GlanceTheme.colors.onSecondaryContainer)
        else
            Pair(R.drawable.price_background_positive, GlanceTheme.colors.onPrimaryContainer)

        // The padding is applied after the background, so the drawable spans the text plus 2.dp on
        // each side.
        val bgModifier = GlanceModifier
            .background(ImageProvider(backgroundRes.first))
            .padding(horizontal = 2.dp)

        // Bold weight sets the relative value apart from the normal-weight absolute text.
        Text(
            text = relativeDelta.text,
            modifier = bgModifier,
            style = TextDefaults.defaultTextStyle.copy(
                color = backgroundRes.second,
                fontSize = textSize,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        )
    }
}
