/*
 * Pairs a sort type with a sort order as plain strings, with value equality.
 */
package com.cynorix.helpers

data class MultiAssetWidgetConfig(
    val sortType: String,
    val sortOrder: String
)
