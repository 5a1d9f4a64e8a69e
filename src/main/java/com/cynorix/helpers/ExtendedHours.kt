/*
 * Holds an extended-hours type plus optional relative and absolute Delta values, serializable with
 * kotlinx.
 */
package com.cynorix.helpers

import kotlinx.serialization.Serializable

@Serializable
data class ExtendedHours(
    val type: ExtendedHoursType,
    val relativeDelta: Delta?,
    val absoluteDelta: Delta?,
)
