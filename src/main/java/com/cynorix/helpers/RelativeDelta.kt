package com.cynorix.helpers

import kotlinx.serialization.Serializable

/**
 * Serializable record pairing a text with a Double; the negative flag is stored separately, not
 * derived from the number's sign.
 */
@Serializable
data class RelativeDelta(
    val text: String,
    val number: Double,
    val negative: Boolean,
)
