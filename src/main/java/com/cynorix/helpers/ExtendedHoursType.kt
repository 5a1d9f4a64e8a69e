/*
 * Gson maps the JSON values PRE_OPEN and AFTER_HOURS to these constants.
 */
package com.cynorix.helpers

import com.google.gson.annotations.SerializedName

enum class ExtendedHoursType {
    @SerializedName("PRE_OPEN")
    PreOpen,

    @SerializedName("AFTER_HOURS")
    AfterHours,
}
