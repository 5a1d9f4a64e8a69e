/*
 * Three serializable variants of one state share an id, an optional portfolio id, a relative-only
 * flag and an optional detail; Loaded guarantees that the portfolio id and the detail are
 * non-null.
 */
package com.cynorix.widgets.glance.portfolio

import com.cynorix.helpers.PortfolioDetail
import kotlinx.serialization.Serializable

@Serializable
sealed interface PortfolioGlanceState {
    val id: Int
    val portfolioId: Long?
    val relativeOnly: Boolean
    val item: PortfolioDetail?

    @Serializable
    data class Loading(
        override val id: Int,
        override val portfolioId: Long?,
        override val relativeOnly: Boolean,
        override val item: PortfolioDetail?,
    ) : PortfolioGlanceState

    @Serializable
    data class Loaded(
        override val id: Int,
        override val portfolioId: Long,
        override val relativeOnly: Boolean,
        override val item: PortfolioDetail,
    ) : PortfolioGlanceState

    /**
     * Error defaults portfolioId to null, relativeOnly to false and item to null, so it can be
     * built from an id and a message alone.
     */
    @Serializable
    data class Error(
        override val id: Int,
        val message: String,
        override val portfolioId: Long? = null,
        override val relativeOnly: Boolean = false,
        override val item: PortfolioDetail? = null,
    ) : PortfolioGlanceState
}
