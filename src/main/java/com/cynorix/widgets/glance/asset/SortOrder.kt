/*
 * Direction for sorting followed items: ascending or descending.
 */
package com.cynorix.widgets.glance.asset

enum class SortOrder {
    ASC, DESC
}
