/*
 * A serializable pair of absolute and relative Delta values, either of which may be null.
 */
package com.cynorix.helpers

import kotlinx.serialization.Serializable

@Serializable
data class PortfolioDelta(
    val absolute: Delta?,
    val relative: Delta?
)
