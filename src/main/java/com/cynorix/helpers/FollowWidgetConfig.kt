/*
 * Pairs a followed item id with a followed asset id, compared by value.
 */
package com.cynorix.helpers

data class FollowWidgetConfig(
    val followedItemId: Long,
    val followedAssetId: Long,
)
