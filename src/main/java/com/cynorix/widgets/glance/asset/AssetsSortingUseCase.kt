/*
 * Orders a fixed list of followed items by one field and direction, then trims it to a limit.
 * NONE, or any type not matched below, keeps the input order. Any order other than DESC sorts
 * ascending.
 */
package com.cynorix.widgets.glance.asset

import com.cynorix.helpers.FollowedItem

class AssetsSortingUseCase(private val followedItems: List<FollowedItem>) {

    fun sort(
        sortType: SortType,
        sortOrder: SortOrder,
        limit: Int = 15,
    ): List<FollowedItem> {
        // sortedBy and sortedByDescending are stable, so items with equal keys keep their input
        // order.
        val items = when {
            sortType == SortType.NONE -> followedItems
            sortOrder == SortOrder.DESC -> when (sortType) {
                SortType.ALPHA -> followedItems.sortedByDescending { it.assetCode }
                SortType.PRICE -> followedItems.sortedByDescending { it.sorting.price }
                SortType.CAP -> followedItems.sortedByDescending { it.sorting.marketCap }
                SortType.VOLUME -> followedItems.sortedByDescending { it.sorting.volume }
                SortType.DELTA -> followedItems.sortedByDescending { it.sorting.relativeDelta }
                else -> followedItems
            }

            else -> when (sortType) {
                SortType.ALPHA -> followedItems.sortedBy { it.assetCode }
                SortType.PRICE -> followedItems.sortedBy { it.sorting.price }
                SortType.CAP -> followedItems.sortedBy { it.sorting.marketCap }
                SortType.VOLUME -> followedItems.sortedBy { it.sorting.volume }
                SortType.DELTA -> followedItems.sortedBy { it.sorting.relativeDelta }
                else -> followedItems
            }
        }
        // take returns the whole list when it is shorter than the limit, so 10 items with a limit
        // of 15 give 10. A negative limit throws.
        return items.take(limit)
    }

}
