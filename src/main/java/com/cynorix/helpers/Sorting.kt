/*
 * Serializable holder of four nullable float fields; any of them may be null.
 */
package com.cynorix.helpers

import kotlinx.serialization.Serializable

@Serializable
data class Sorting(
    val price: Float?,
    val relativeDelta: Float?,
    val marketCap: Float?,
    val volume: Float?
)
