package com.cynorix.widgets.glance.portfolio.composable

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.layout.Alignment
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth

/**
 * Header of the asset-type list: the period of the rows' deltas, at the end of the row above
 * their worth and delta column.
 */
@Composable
fun AssetTypeInfo(modifier: GlanceModifier = GlanceModifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.End
    ) {
        DayLabel("1D")
    }
}
