/*
 * Renders the body of a portfolio widget as one column: a header, the total worth, optional today
 * and all-time deltas, and an optional scrolling list of asset types. Each section is switched on
 * by a flag in the configuration, and isAbsoluteVisible decides whether money amounts are passed
 * on or withheld.
 */
package com.cynorix.widgets.glance.portfolio.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.itemsIndexed
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.width

import com.cynorix.R
import com.cynorix.helpers.PortfolioDetail
import com.cynorix.widgets.glance.composable.DeltaContent
import com.cynorix.widgets.glance.composable.TitleText
import com.cynorix.widgets.glance.composable.TotalWorth
import com.cynorix.widgets.glance.portfolio.PortfolioConfiguration

@Composable
fun PortfolioContent(
    item: PortfolioDetail,
    config: PortfolioConfiguration,
    modifier: GlanceModifier = GlanceModifier,
    widgetPadding: Dp = 12.dp
) {
    // A blank or whitespace-only name falls back to the localized portfolio string, read from the
    // widget's context.
    val title = item.name
        .takeIf { it.isNotBlank() }
        ?: LocalContext.current.getString(R.string.portfolio)
    Column(
        modifier = modifier.fillMaxSize()
    ) {
        // The branches are exclusive: when the title is visible, the day label row is never drawn,
        // even if its flag is set. With neither flag set, no header appears at all.
        when {
            config.isTitleVisible -> {
                TitleText(title)
            }

            config.isDayLabelVisible -> {
                Row {
                    DayLabel("1D")
                    Spacer(modifier = GlanceModifier.width(4.dp))
                    DeltaContent(
                        relativeDelta = item.totalBalance.oneDayDelta.relative,
                        absoluteDelta = item.totalBalance.oneDayDelta.absolute,
                        false,
                        isAbsoluteVisible = config.isAbsoluteVisible
                    )
                }
            }
        }
        Spacer(modifier = GlanceModifier.height(8.dp))
        // takeIf yields null whenever isAbsoluteVisible is false, so TotalWorth receives no amount
        // in that case.
        TotalWorth(item.totalBalance.worth.takeIf { config.isAbsoluteVisible })
        if (config.isTodayAllTimeDeltasVisible) {
            Spacer(modifier = GlanceModifier.height(12.dp))
            TodayAllTimeDeltas(
                item,
                vertical = config.isTodayAllTimeDeltasVertical,
                isAbsoluteVisible = config.isAbsoluteVisible
            )
        }
        if (config.isAssetTypeVisible) {
            // A null balanceByAssetType skips both the spacer and the list, even when the asset
            // type flag is on.
            item.balanceByAssetType?.let { typeItems ->
                Spacer(modifier = GlanceModifier.height(16.dp))
                LazyColumn(
                    GlanceModifier.fillMaxWidth()
                ) {
                    /** Asset Type Items */
                    item {
                        AssetTypeInfo()
                    }
                    itemsIndexed(typeItems) { index, type ->
                        Column {
                            AssetTypeRowContent(
                                type,
                                isGraphVisible = config.isGraphVisible,
                                isAssetAbsoluteVisible = config.isAssetAbsoluteVisible
                            )
                            // The gap goes only between rows. With three types, indices 0 and 1
                            // get a 12 dp gap and index 2 does not.
                            if (index < typeItems.size - 1) { // To avoid last item
                                Spacer(modifier = GlanceModifier.height(12.dp))
                            }
                        }
                    }
                    /** Bottom Padding */
                    item {
                        // The final list item leaves widgetPadding of space (12 dp by default)
                        // below the last row, inside the scrolling list.
                        Spacer(modifier = GlanceModifier.height(widgetPadding))
                    }
                }
            }
        }
    }
}
