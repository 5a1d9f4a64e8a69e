/*
 * Draws a widget panel with a title and a bottom-aligned row of tappable columns, one for each
 * mover in the list. Each column shows an optional bar, the relative change, an optional logo and
 * the asset code. Bars are scaled against the largest absolute relative change among the items.
 * The widget's current height decides what is shown: shorter widgets drop the bar first and then
 * the logo.
 */
package com.cynorix.widgets.glance.topmovers.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.GlanceTheme
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextDefaults

import com.cynorix.R
import com.cynorix.helpers.GainersType
import com.cynorix.helpers.TopGainer
import com.cynorix.widgets.glance.composable.AssetCodeLabel
import com.cynorix.widgets.glance.composable.AssetLogo
import com.cynorix.widgets.glance.composable.TitleText
import com.cynorix.widgets.glance.composable.VerticalBar

import kotlin.math.abs

@Composable
fun TopMoversContent(
    type: GainersType?,
    items: List<TopGainerWithBitmap>,
    onItemClick: (TopGainer) -> Action,
    modifier: GlanceModifier = GlanceModifier
) {
    // A null type, or any value other than the two listed, gives the placeholder title "...".
    val title = when (type) {
        GainersType.TopGainers -> LocalContext.current.getString(R.string.top_gainers)
        GainersType.TopLosers -> LocalContext.current.getString(R.string.top_losers)
        else -> "..."
    }

    Column(modifier = modifier.fillMaxSize()) {
        TitleText(title)
        Spacer(modifier = GlanceModifier.height(8.dp))

        Row(
            modifier = GlanceModifier.fillMaxSize(),
            verticalAlignment = Alignment.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The widget's size is read once here and drives both height thresholds below.
            val size = LocalSize.current
            // Items without a relative change are skipped when finding the scale. For example,
            // changes of -3.0 and 1.5 plus one missing give 3.0, while an empty list or no changes
            // at all give 1.0.
            val safeMaxAbs = items.mapNotNull { it.item.relativeDelta?.let { d -> abs(d.number) } }.maxOrNull() ?: 1.0
            // A maximum of zero is replaced by 1.0, so VerticalBar is never given zero as its
            // scale.
            val maxAbsRelDelta = if (safeMaxAbs == 0.0) 1.0 else safeMaxAbs
            // Each column is a fixed 60dp wide, and its click action comes from onItemClick for
            // that item.
            items.forEach { topGainer ->
                Column(
                    modifier = GlanceModifier
                        .width(60.dp)
                        .clickable(onItemClick(topGainer.item))
                        .padding(horizontal = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    val delta = topGainer.item.relativeDelta
                    // The bar takes the widget height minus 144dp, so a 200dp widget gets a 56dp
                    // bar. The 154dp threshold keeps that at 10dp or more. Items without a change
                    // get no bar.
                    if (size.height >= 154.dp) {
                        delta?.let {
                            val barHeight = size.height - 144.dp
                            VerticalBar(
                                relativeDelta = delta,
                                maximum = maxAbsRelDelta,
                                height = barHeight,
                                modifier = GlanceModifier.height(barHeight)
                            )
                        }
                    }
                    // The weighted box fills the column height left below the bar and pins the
                    // labels to its bottom.
                    Box(
                        modifier = GlanceModifier.defaultWeight(),
                        contentAlignment = Alignment.BottomStart
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            TopGainerRelativeDelta(topGainer.item)
                            // The logo and its spacing appear only when the widget is at least
                            // 114dp tall.
                            if (size.height >= 114.dp) {
                                Spacer(modifier = GlanceModifier.height(4.dp))
                                AssetLogo(topGainer.bitmap)
                                Spacer(modifier = GlanceModifier.height(4.dp))
                            }
                            AssetCodeLabel(topGainer.item.assetCode, fontSize = 10.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows nothing when the change is null. Negative changes use onSecondaryContainer and all others
 * use onPrimaryContainer.
 */
@Composable
private fun TopGainerRelativeDelta(gainer: TopGainer, modifier: GlanceModifier = GlanceModifier) {
    gainer.relativeDelta?.let {
        Text(
            text = it.text,
            modifier = modifier,
            style = TextDefaults.defaultTextStyle.copy(
                color = if (it.negative) GlanceTheme.colors.onSecondaryContainer else GlanceTheme.colors.onPrimaryContainer,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}
