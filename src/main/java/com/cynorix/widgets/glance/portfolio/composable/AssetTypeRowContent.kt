/*
 * Renders one row for a single asset-type balance: a localized label, an optional graph and a
 * right-aligned column holding the worth and its deltas. The private extension turns the asset
 * type code into a string resource through the Glance LocalContext, so the label follows the
 * device language.
 */
package com.cynorix.widgets.glance.portfolio.composable

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth
import com.cynorix.R
import com.cynorix.helpers.BalanceByAssetType
import com.cynorix.widgets.glance.composable.DeltaContent
import com.cynorix.widgets.glance.composable.LabelText
import com.cynorix.widgets.glance.composable.Worth

@Composable
fun AssetTypeRowContent(
    assetType: BalanceByAssetType,
    modifier: GlanceModifier = GlanceModifier,
    isGraphVisible: Boolean = false,
    isAssetAbsoluteVisible: Boolean = true,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each child slot gets the same default weight, so the slots split the row width equally:
        // halves when the graph is hidden, thirds when it is shown.
        val columnModifier = GlanceModifier.defaultWeight()
        LabelText(
            label = assetType.toDisplayName(LocalContext.current),
            modifier = columnModifier
        )
        if (isGraphVisible) {
            GraphBitmapContent(
                assetType,
                columnModifier
            )
        }
        Column(
            modifier = columnModifier,
            horizontalAlignment = Alignment.End
        ) {
            Worth(text = assetType.worth)
            DeltaContent(
                relativeDelta = assetType.relativeDelta,
                absoluteDelta = assetType.absoluteDelta,
                false,
                isAbsoluteVisible = isAssetAbsoluteVisible
            )
        }
    }
}

// Falls back to the raw asset type when there is no context or no localized name.
private fun BalanceByAssetType.toDisplayName(context: Context?): String {
    if (context == null) return assetType
    // The match is exact and case-sensitive, so a code such as "crypto" in lower case falls to the
    // else branch and the raw code is shown.
    return when (assetType) {
        "CURRENCY" -> context.getString(R.string.currencies)
        "CRYPTO" -> context.getString(R.string.crypto)
        "STOCK" -> context.getString(R.string.stocks)
        "FOREX" -> context.getString(R.string.forex)
        "COMMODITY" -> context.getString(R.string.commodities)
        "INDEX" -> context.getString(R.string.indices)
        "NFT" -> context.getString(R.string.nfts)
        "FUND" -> context.getString(R.string.funds)
        else -> assetType
    }
}
