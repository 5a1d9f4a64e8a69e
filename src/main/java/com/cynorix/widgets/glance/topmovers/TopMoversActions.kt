/*
 * Shared helpers for widget actions: a typed parameter key for a GainersType and a per-asset Uri.
 */
package com.cynorix.widgets.glance.topmovers

import android.net.Uri
import androidx.glance.action.ActionParameters
import com.cynorix.helpers.GainersType
import com.cynorix.helpers.TopGainer

val gainersTypeKey = ActionParameters.Key<GainersType>("GainersType")

/**
 * Embeds assetId then assetCode as path segments, inserted as-is.
 */
internal fun TopGainer.toActionUri(): Uri {
    return Uri.parse("https://open.widgets.example/asset/$assetId/$assetCode")
}
