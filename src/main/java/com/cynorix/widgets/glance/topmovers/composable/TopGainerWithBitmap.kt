/*
 * Pairs a top gainer with its loaded image, or null when absent.
 */
package com.cynorix.widgets.glance.topmovers.composable

import android.graphics.Bitmap

import com.cynorix.helpers.TopGainer

data class TopGainerWithBitmap(
    val item: TopGainer,
    val bitmap: Bitmap?
)
