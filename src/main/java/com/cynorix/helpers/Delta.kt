/*
 * Serializable change: display text and a negative-sign flag.
 */
package com.cynorix.helpers

import kotlinx.serialization.Serializable

@Serializable
data class Delta(
    val text: String,
    val negative: Boolean
)
