/*
 * Builds each followed item's deep link from its asset id and code.
 */
package com.cynorix.widgets.glance.asset

import android.net.Uri
import com.cynorix.helpers.FollowedItem

fun FollowedItem.toActionUri(): Uri {
    return Uri.parse("https://open.app.example/asset/$assetId/$assetCode")
}
