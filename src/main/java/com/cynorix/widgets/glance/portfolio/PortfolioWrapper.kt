/*
 * Groups one widget's id with its portfolio settings and optional loaded detail.
 */
package com.cynorix.widgets.glance.portfolio

import com.cynorix.helpers.PortfolioDetail

data class PortfolioWrapper(
    val appWidgetId: Int,
    val portfolioId: Long?,
    val showRelativeOnly: Boolean,
    val detail: PortfolioDetail?
)
