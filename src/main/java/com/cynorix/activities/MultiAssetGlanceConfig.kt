/*
 * Turns sort labels into a pair of sort type and sort order, and reads those values from chip
 * groups. Full labels are matched case-insensitively against string resources. A chip group's
 * choice comes from the text of its first checked chip, passed through a lowercase keyword parser,
 * with a default when no chip is checked.
 */
package com.cynorix.activities

import android.content.Context
import androidx.core.view.children
import com.cynorix.R
import com.cynorix.widgets.glance.asset.SortOrder
import com.cynorix.widgets.glance.asset.SortOrder.ASC
import com.cynorix.widgets.glance.asset.SortOrder.DESC
import com.cynorix.widgets.glance.asset.SortType
import com.cynorix.widgets.glance.asset.SortType.ALPHA
import com.cynorix.widgets.glance.asset.SortType.CAP
import com.cynorix.widgets.glance.asset.SortType.DELTA
import com.cynorix.widgets.glance.asset.SortType.NONE
import com.cynorix.widgets.glance.asset.SortType.PRICE
import com.cynorix.widgets.glance.asset.SortType.VOLUME
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

private const val TAG = "MultiAssetConfig"


/**
 * Branches are tested top to bottom and the first match wins; any unmatched text, empty included,
 * yields NONE to ASC.
 */
fun String.toSortOrderType(context: Context): Pair<SortType, SortOrder> = when {
   this.eq(R.string.sort_alpha_asc, context) -> ALPHA to ASC

   this.eq(R.string.sort_alpha_desc, context) -> ALPHA to DESC

   this.eq(R.string.sort_price_asc, context) -> PRICE to ASC

   this.eq(R.string.sort_price_desc, context) -> PRICE to DESC

   this.eq(R.string.sort_cap_asc, context) -> CAP to ASC

   this.eq(R.string.sort_cap_desc, context) -> CAP to DESC

   this.eq(R.string.sort_vol_asc, context) -> VOLUME to ASC

   this.eq(R.string.sort_vol_desc, context) -> VOLUME to DESC

   this.eq(R.string.sort_delta_asc, context) -> DELTA to ASC

   this.eq(R.string.sort_delta_desc, context) -> DELTA to DESC

   else -> NONE to ASC
}

/**
 * Each call resolves the resource through the given context, so the match follows that context's
 * current strings.
 */
private fun String.eq(valueResId: Int, context: Context): Boolean =
   this.equals(context.getString(valueResId), ignoreCase = true)

private fun ChipGroup.getSelectedChipSortOrder(): SortOrder {
   return getSelectedChipValue(String::toSortOrder, SortOrder.ASC)
}

private fun ChipGroup.getSelectedChipSortType(): SortType {
   return getSelectedChipValue(String::toSortType, SortType.NONE)
}

// Value of the first checked chip's text, or defaultValue when none is checked
private fun <T> ChipGroup.getSelectedChipValue(transformer: (String) -> T, defaultValue: T): T {
   // The children sequence is lazy, so firstOrNull stops at the first checked Chip; unchecked
   // chips and views that are not Chips are skipped.
   return children.mapNotNull { chip ->
      if (chip is Chip && chip.isChecked) {
         transformer.invoke(chip.text.toString())
      } else {
         null
      }
   }.firstOrNull() ?: defaultValue
}

/**
 * Two keywords lead to each of VOLUME and DELTA, for example "vol" and "volume"; any other text
 * gives NONE.
 */
private fun String.toSortType(): SortType = when (this.lowercase()) {
   "alpha" -> ALPHA
   "price" -> PRICE
   "cap" -> CAP
   "vol" -> VOLUME
   "volume" -> VOLUME
   "delta" -> DELTA
   "relative delta" -> DELTA
   else -> NONE
}

/**
 * Unknown text falls back to ASC, the same value used when no chip is checked.
 */
private fun String.toSortOrder(): SortOrder = when (this.lowercase()) {
   "asc" -> ASC
   "desc" -> DESC
   else -> ASC
}
