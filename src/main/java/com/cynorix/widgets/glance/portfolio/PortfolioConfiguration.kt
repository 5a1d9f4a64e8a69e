package com.cynorix.widgets.glance.portfolio

import androidx.compose.ui.unit.DpSize

/**
 * Display options of a portfolio widget of the given size.
 */
data class PortfolioConfiguration(
    val size: DpSize,
    val isTitleVisible: Boolean = true,
    val isDayLabelVisible: Boolean = false,
    val isAbsoluteVisible: Boolean = true,
    val isAssetAbsoluteVisible: Boolean = isAbsoluteVisible,
    val isTodayAllTimeDeltasVisible: Boolean = false,
    val isTodayAllTimeDeltasVertical: Boolean = false,
    val isAllTimeDeltaVisible: Boolean = true,
    val isAssetTypeVisible: Boolean = false,
    val isGraphVisible: Boolean = false,
)
