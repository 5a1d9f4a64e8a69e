/*
 * Three market list kinds, each carrying an upper-case string value.
 */
package com.cynorix.helpers

enum class GainersType(private val value: String) {
    TopGainers("TOP_GAINERS"),
    TopLosers("TOP_LOSERS"),
    MostActive("MOST_ACTIVE");

    /**
     * Returns that stored string rather than the constant name, so TopGainers prints as
     * TOP_GAINERS.
     */
    override fun toString(): String {
        return this.value
    }
}
