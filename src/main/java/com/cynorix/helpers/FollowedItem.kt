/*
 * Serializable record of a followed asset: ids, code, descriptions, price kept as text, optional
 * deltas and extended-hours data, sorting and optional user ordering.
 */
package com.cynorix.helpers

import kotlinx.serialization.Serializable

@Serializable
data class FollowedItem(
    val id: Long,
    val assetId: Long,
    val assetCode: String,
    val assetDescription: String,
    val assetLongDescription: String,
    val price: String,
    val relativeDelta: Delta?,
    val absoluteDelta: Delta?,
    val extendedHours: ExtendedHours?,
    val sorting: Sorting,
    val userOrderBy: Float?,
)
