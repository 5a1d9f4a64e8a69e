/*
 * Models a top-movers widget state as one of three serializable cases, each exposing a gainers
 * type and an item list.
 */
package com.cynorix.widgets.glance.topmovers

import com.cynorix.helpers.GainersType
import com.cynorix.helpers.TopGainer
import kotlinx.serialization.Serializable

@Serializable
sealed interface TopMoversGlanceState {
    val gainersType: GainersType?
    val items: List<TopGainer>?

    @Serializable
    data class Loading(
        override val gainersType: GainersType?,
        override val items: List<TopGainer>?,
    ) : TopMoversGlanceState

    /**
     * Only Loaded guarantees a non-null type and items; Loading and Error may carry nulls for
     * both.
     */
    @Serializable
    data class Loaded(
        override val gainersType: GainersType,
        override val items: List<TopGainer>,
    ) : TopMoversGlanceState

    /**
     * Items default to null when not passed, while the message is always required.
     */
    @Serializable
    data class Error(
        val message: String,
        override val gainersType: GainersType?,
        override val items: List<TopGainer>? = null,
    ) : TopMoversGlanceState
}
