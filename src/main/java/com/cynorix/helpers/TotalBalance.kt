/*
 * Serializable record pairing a nullable worth string with one-day and all-time deltas.
 */
package com.cynorix.helpers

import kotlinx.serialization.Serializable

@Serializable
data class TotalBalance(
    val worth: String?,
    val oneDayDelta: PortfolioDelta,
    val allTimeDelta: PortfolioDelta
)
