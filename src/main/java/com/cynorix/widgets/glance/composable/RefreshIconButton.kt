/*
 * Shows a Glance refresh control: a sync icon tinted with the theme's onSurface colour that runs
 * the caller's Action on tap, or an empty padded Box while refreshing.
 */
package com.cynorix.widgets.glance.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.padding
import com.cynorix.R

@Composable
fun RefreshIconButton(
    onClick: Action,
    isRefreshing: Boolean,
    modifier: GlanceModifier = GlanceModifier
) {
    // Applied in both branches on top of the caller's modifier.
    val padding = 12.dp
    if (!isRefreshing) {
        Image(
            provider = ImageProvider(R.drawable.ic_sync),
            contentDescription = null,
            modifier = modifier
                .padding(padding)
                .clickable(onClick, R.drawable.circular_ripple),
            colorFilter = ColorFilter.tint(GlanceTheme.colors.onSurface)
        )
    } else {
        // No click modifier here, so taps do nothing while isRefreshing is true.
        Box(
            modifier = modifier.padding(padding),
            contentAlignment = Alignment.TopEnd
        ) {
        }
    }
}
