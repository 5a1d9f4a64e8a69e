/*
 * Serializable per-asset-type balance; all but assetType nullable, graph points too.
 */
package com.cynorix.helpers

import kotlinx.serialization.Serializable

@Serializable
data class BalanceByAssetType(
    val assetType: String,
    val worth: String?,
    val relativeDelta: Delta?,
    val absoluteDelta: Delta?,
    val graph: List<Double?>?
)
