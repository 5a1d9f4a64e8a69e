/*
 * Names six widget kinds, and toString yields each one's lowercase label; for example,
 * FollowingMultiple gives following-multi rather than the constant name.
 */
package com.cynorix.helpers

enum class WidgetName(private val value: String) {
    Portfolio("portfolio"),
    FollowingSingle("following-single"),
    FollowingMultiple("following-multi"),
    BigGainers("biggainers"),
    BigLosers("biglosers"),
    Nft("nft");

    override fun toString(): String = value
}
