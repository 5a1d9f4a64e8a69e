/*
 * Renders a portfolio's one-day and all-time balance changes as two titled blocks, either stacked
 * in a column or side by side in a row. TodayAllTimeDeltas picks each block's title from the sign
 * of its relative delta, then hands the title and delta to DeltaTitleContent, which places the
 * title above DeltaContent. The isAbsoluteVisible flag passes through unchanged to both
 * DeltaContent calls.
 */
package com.cynorix.widgets.glance.portfolio.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height

import com.cynorix.R
import com.cynorix.helpers.PortfolioDelta
import com.cynorix.helpers.PortfolioDetail
import com.cynorix.widgets.glance.composable.DeltaContent
import com.cynorix.widgets.glance.composable.LabelText

@Composable
fun TodayAllTimeDeltas(
    item: PortfolioDetail,
    vertical: Boolean,
    modifier: GlanceModifier = GlanceModifier,
    isAbsoluteVisible: Boolean = true
) {
    val todayTitle =
        when (item.totalBalance.oneDayDelta.relative?.negative) {
            true -> LocalContext.current.getString(R.string.today_loss)
            false -> LocalContext.current.getString(R.string.today_gain)
            null -> LocalContext.current.getString(R.string.today_gain)
        }
    val allTimeTitle =
        when (item.totalBalance.allTimeDelta.relative?.negative) {
            true -> LocalContext.current.getString(R.string.all_time_loss)
            false -> LocalContext.current.getString(R.string.all_time_gain)
            null -> LocalContext.current.getString(R.string.all_time)
        }

    if (vertical) {
        Column(modifier = modifier) {
            DeltaTitleContent(
                title = todayTitle,
                delta = item.totalBalance.oneDayDelta,
                isAbsoluteVisible = isAbsoluteVisible
            )
            // The vertical layout uses the caller's modifier as given and separates the two blocks
            // with a 16dp gap.
            Spacer(modifier = GlanceModifier.height(16.dp))
            DeltaTitleContent(
                title = allTimeTitle,
                delta = item.totalBalance.allTimeDelta,
                isAbsoluteVisible = isAbsoluteVisible
            )
        }
    } else {
        Row(
            modifier = modifier.fillMaxWidth()
        ) {
            // Both blocks get this same weight, so each takes half the row's width.
            val deltaModifier = GlanceModifier.defaultWeight()
            DeltaTitleContent(
                title = todayTitle,
                delta = item.totalBalance.oneDayDelta,
                isAbsoluteVisible = isAbsoluteVisible,
                modifier = deltaModifier
            )
            DeltaTitleContent(
                title = allTimeTitle,
                delta = item.totalBalance.allTimeDelta,
                isAbsoluteVisible = isAbsoluteVisible,
                modifier = deltaModifier
            )
        }
    }
}

@Composable
private fun DeltaTitleContent(
    title: String,
    delta: PortfolioDelta,
    modifier: GlanceModifier = GlanceModifier,
    isAbsoluteVisible: Boolean = true
) {
    Column(modifier = modifier) {
        LabelText(
            label = title
        )
        Spacer(modifier = GlanceModifier.height(4.dp))
        // Every delta here stacks its absolute value above the relative one.
        DeltaContent(
            relativeDelta = delta.relative,
            absoluteDelta = delta.absolute,
            isVertical = true,
            isAbsoluteVisible = isAbsoluteVisible
        )
    }
}
