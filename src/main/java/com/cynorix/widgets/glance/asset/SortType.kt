/*
 * Field to sort followed items by; NONE keeps their order.
 */
package com.cynorix.widgets.glance.asset

enum class SortType {
    ALPHA, PRICE, CAP, VOLUME, DELTA, NONE
}
