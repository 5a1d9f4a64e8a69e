package com.cynorix.helpers

/**
 * Plain, non-serializable widget settings: the portfolio id may be null, and showRelativeOnly
 * defaults to false.
 */
data class PortfolioWidgetConfig(
    val portfolioId: Long?,
    val portfolioName: String,
    val showRelativeOnly: Boolean = false,
)
