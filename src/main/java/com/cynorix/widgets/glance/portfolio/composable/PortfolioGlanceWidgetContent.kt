/*
 * Renders a portfolio summary in a Glance app widget and picks its layout from the space the
 * widget currently has. The composable reads the current widget size and builds a table of
 * candidate sizes, each paired with a configuration of visible elements. getBestSize then chooses
 * the fitting candidate with the largest area, or a fallback layout if none fits, and hands that
 * configuration with the portfolio item to PortfolioContent. The showRelativeOnly flag is passed
 * both into the table and into the fallback, so absolute values stay hidden whichever layout is
 * picked. No state is kept between calls: every composition repeats the whole lookup.
 */
package com.cynorix.widgets.glance.portfolio.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.LocalSize
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding

import com.cynorix.helpers.PortfolioDetail
import com.cynorix.widgets.glance.portfolio.PortfolioConfiguration
import com.cynorix.widgets.glance.portfolio.PortfolioGlanceWidget

/**
 * Entry point for drawing one portfolio item. Callers can pass their own modifier, which receives
 * the padding and full size. With the defaults, padding is 12 dp and absolute values are shown
 * wherever the chosen size allows them.
 */
@Composable
fun PortfolioGlanceWidgetContent(
    item: PortfolioDetail,
    modifier: GlanceModifier = GlanceModifier,
    showRelativeOnly: Boolean = false,
    widgetPadding: Dp = 12.dp,
) {
    // Padding is applied to the start, top and end only, so the bottom edge has none. Padding
    // comes before fillMaxSize in the chain, so the Box still fills the widget and its content
    // sits inside the padded area. TopStart pins the content to the upper start corner when it is
    // smaller than the box.
    Box(
        modifier = modifier.padding(start = widgetPadding, top = widgetPadding, end = widgetPadding).fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // In Glance, LocalSize gives the size the widget is being rendered at, not the size of
        // this padded Box. The targets passed below therefore include widgetPadding. For example,
        // with the default 12 dp, a 250 dp wide widget is matched as 250 dp, although only 226 dp
        // remains for content horizontally.
        val size = LocalSize.current
        // The candidate map is rebuilt on every recomposition, and a new size is chosen each time
        // Glance supplies a different LocalSize. showRelativeOnly is passed twice. The first time
        // it fixes isAbsoluteVisible inside every map entry. The second time it covers the
        // fallback, which is built separately when no entry fits. If either pass were dropped,
        // absolute values could reappear in some layouts.
        val configuration = createPossibleSizes(showRelativeOnly = showRelativeOnly).getBestSize(
            targetWidth = size.width,
            targetHeight = size.height,
            showRelativeOnly = showRelativeOnly
        )
        // Only the chosen configuration and the padding are forwarded; the measured size is not.
        // Any size-dependent decision downstream must come from configuration, whose size field is
        // DpSize.Unspecified in the fallback case. widgetPadding is passed on so the content works
        // with the same value the Box used.
        PortfolioContent(item, configuration, widgetPadding = widgetPadding)
    }
}

/**
 * The map is rebuilt on every call. Every entry hides the absolute values (worth and absolute
 * deltas) when showRelativeOnly is set, and W2XH1 hides them even when the flag is off. One-row
 * sizes show the day label instead of the title; the widest sizes add the asset-type rows with
 * their graphs. Only the map keys decide which entry is chosen; the
 * size field inside each configuration is carried along to the content.
 */
private fun createPossibleSizes(showRelativeOnly: Boolean) = mapOf(
    PortfolioGlanceWidget.W5XH3 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W5XH3,
        isTitleVisible = true,
        isDayLabelVisible = false,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = true,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = true,
        isAssetTypeVisible = true,
        isGraphVisible = true,
    ),
    PortfolioGlanceWidget.W5XH4 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W5XH4,
        isTitleVisible = true,
        isDayLabelVisible = false,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = true,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = true,
        isAssetTypeVisible = true,
        isGraphVisible = true,
    ),
    PortfolioGlanceWidget.W4XH4 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W4XH4,
        isTitleVisible = true,
        isDayLabelVisible = false,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = true,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = true,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W4XH3 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W4XH3,
        isTitleVisible = true,
        isDayLabelVisible = false,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = true,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = true,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W3XH4 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W3XH4,
        isTitleVisible = true,
        isDayLabelVisible = false,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = true,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = true,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W3XH3 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W3XH3,
        isTitleVisible = true,
        isDayLabelVisible = false,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = true,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = true,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W4XH2 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W4XH2,
        isTitleVisible = true,
        isDayLabelVisible = false,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = true,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = true,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W2XH4 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W2XH4,
        isTitleVisible = true,
        isDayLabelVisible = false,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = true,
        isTodayAllTimeDeltasVertical = true,
        isAllTimeDeltaVisible = false,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W3XH2 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W3XH2,
        isTitleVisible = true,
        isDayLabelVisible = false,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = true,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = true,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W5XH1 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W5XH1,
        isTitleVisible = false,
        isDayLabelVisible = true,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = false,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = false,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W4XH1 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W4XH1,
        isTitleVisible = false,
        isDayLabelVisible = true,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = false,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = false,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W3XH1 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W3XH1,
        isTitleVisible = false,
        isDayLabelVisible = true,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = false,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = false,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W2XH1 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W2XH1,
        isTitleVisible = false,
        isDayLabelVisible = true,
        isAbsoluteVisible = false,
        isTodayAllTimeDeltasVisible = false,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = false,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W4XH2 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W4XH2,
        isTitleVisible = true,
        isDayLabelVisible = false,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = true,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = true,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W3XH2 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W3XH2,
        isTitleVisible = true,
        isDayLabelVisible = false,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = true,
        isTodayAllTimeDeltasVertical = false,
        isAllTimeDeltaVisible = true,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    ),
    PortfolioGlanceWidget.W2XH2 to PortfolioConfiguration(
        size = PortfolioGlanceWidget.W2XH2,
        isTitleVisible = true,
        isDayLabelVisible = false,
        isAbsoluteVisible = showRelativeOnly.not(),
        isTodayAllTimeDeltasVisible = true,
        isTodayAllTimeDeltasVertical = true,
        isAllTimeDeltaVisible = false,
        isAssetTypeVisible = false,
        isGraphVisible = false,
    )
)

// Picks the largest size that fits into the target bounds, or a default layout if none fits.
private fun Map<DpSize, PortfolioConfiguration>.getBestSize(
    targetWidth: Dp,
    targetHeight: Dp,
    showRelativeOnly: Boolean,
): PortfolioConfiguration {
    // A candidate counts as fitting only when both its width and its height are at most the
    // target. Exact equality passes, so a key exactly as large as the widget is still eligible.
    // For example, with a 300x200 dp target, a 300x200 key fits, but 301x100 does not, even though
    // its area is smaller. Fit depends only on the keys' DpSize values, not on the size field
    // stored in each configuration.
    val filtered = filter { (size, _) ->
        size.width <= targetWidth && size.height <= targetHeight
    }
    // Among the fitting sizes, the one with the largest area wins, even if it is narrower. For
    // example, in a 300x200 dp slot, a 180x180 candidate (area 32400) beats a 250x100 candidate
    // (area 25000). On a tie, the entry that comes first in map order is kept. When nothing fits,
    // the fallback uses an unspecified size and stacks the today and all-time deltas, without
    // asset-type rows.
    return filtered.maxByOrNull { it.key.width.value * it.key.height.value }?.value
        ?: PortfolioConfiguration(
            size = DpSize.Unspecified,
            isTitleVisible = true,
            isDayLabelVisible = false,
            isAbsoluteVisible = !showRelativeOnly,
            isTodayAllTimeDeltasVisible = true,
            isTodayAllTimeDeltasVertical = true,
            isAllTimeDeltaVisible = true,
            isAssetTypeVisible = false,
            isGraphVisible = false,
        )
}
