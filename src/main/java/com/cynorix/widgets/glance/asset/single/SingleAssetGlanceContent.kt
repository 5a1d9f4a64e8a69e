/*
 * Draws a home-screen widget for one followed item from the widget's current state. When an item
 * is present it is shown, and tapping it opens a VIEW intent built from the item. With no item, a
 * spinner shows while loading. An error message is drawn whenever the state is an error. A refresh
 * button in the top-end corner triggers SingleAssetGlanceRefreshAction.
 */
package com.cynorix.widgets.glance.asset.single

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalState
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import com.cynorix.helpers.FollowedItem
import com.cynorix.widgets.glance.GlanceWidgetAppColorScheme
import com.cynorix.widgets.glance.asset.toActionUri
import com.cynorix.widgets.glance.asset.single.composable.SingleAssetGlanceWidgetContent
import com.cynorix.widgets.glance.composable.ErrorMessage
import com.cynorix.widgets.glance.composable.GlanceBackground
import com.cynorix.widgets.glance.composable.RefreshIconButton

internal object SingleAssetGlanceContent {
    /**
     * The cast throws if the widget's state is not a SingleAssetGlanceState.
     */
    internal val content: @Composable () -> Unit = {
        val state = LocalState.current as SingleAssetGlanceState
        val padding = 12.dp
        GlanceTheme(colors = GlanceWidgetAppColorScheme.colors) {
            GlanceBackground {
                val item: FollowedItem? = state.item
                // The item is shown whenever it is not null, whatever the state, so a refresh or
                // an error keeps the last known content visible.
                if (item != null) {
                    SingleAssetGlanceWidgetContent(
                        item = item,
                        modifier = GlanceModifier.clickable(
                            actionStartActivity(
                                Intent(Intent.ACTION_VIEW).apply {
                                    data = item.toActionUri()
                                    // The activity is started from the widget rather than from an
                                    // activity, so it is given a new task.
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                            )
                        ),
                        padding = padding
                    )
                } else if (state is SingleAssetGlanceState.Loading) {
                    CircularProgressIndicator()
                }
                // This check stands apart from the item branch, so in the error state the message
                // is drawn together with any item content.
                if (state is SingleAssetGlanceState.Error)
                    ErrorMessage(message = state.message, modifier = GlanceModifier.fillMaxSize())
            }
            Box(GlanceModifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {
                // The button shows its loading form only while loading with an item present; with
                // no item, the centered spinner shows instead.
                RefreshIconButton(
                    actionRunCallback<SingleAssetGlanceRefreshAction>(actionParametersOf()),
                    state is SingleAssetGlanceState.Loading && state.item != null,
                    GlanceModifier
                )
            }
        }
    }
}
