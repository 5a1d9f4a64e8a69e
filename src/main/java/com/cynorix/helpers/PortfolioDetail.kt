/*
 * Serializable portfolio record: a name, a total balance, and a per-asset-type breakdown list that
 * may be null.
 */
package com.cynorix.helpers

import kotlinx.serialization.Serializable

@Serializable
data class PortfolioDetail(
    val name: String,
    val totalBalance: TotalBalance,
    val balanceByAssetType: List<BalanceByAssetType>?,
)
