/*
 * Serializable record pairing an asset's id and code with an optional RelativeDelta value.
 */
package com.cynorix.helpers

import kotlinx.serialization.Serializable

@Serializable
data class TopGainer(
    val assetId: Long,
    val assetCode: String,
    val relativeDelta: RelativeDelta?
)
