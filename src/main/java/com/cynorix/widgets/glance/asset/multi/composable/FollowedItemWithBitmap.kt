/*
 * Pairs a followed item with its image, which may be absent.
 */
package com.cynorix.widgets.glance.asset.multi.composable

import android.graphics.Bitmap
import com.cynorix.helpers.FollowedItem

data class FollowedItemWithBitmap(
    val item: FollowedItem,
    val bitmap: Bitmap?,
)
