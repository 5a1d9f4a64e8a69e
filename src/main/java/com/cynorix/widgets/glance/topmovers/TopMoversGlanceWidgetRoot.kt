/*
 * Renders the top-movers home-screen widget from the Glance state current at composition. When
 * items exist it draws the list, and tapping an entry opens a view intent for that entry's action
 * URI. Without items it shows a spinner while loading. In the Error state it also draws a
 * full-size error message. A refresh button aligned to the top-end corner runs
 * TopMoversGlanceRefreshAction.
 */
package com.cynorix.widgets.glance.topmovers

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import com.cynorix.helpers.isDarkMode
import com.cynorix.widgets.glance.GlanceWidgetAppColorScheme
import com.cynorix.widgets.glance.composable.ErrorMessage
import com.cynorix.widgets.glance.composable.GlanceBackground
import com.cynorix.widgets.glance.composable.RefreshIconButton
import com.cynorix.widgets.glance.topmovers.composable.TopMoversGlanceWidgetContent

@Composable
fun TopMoversGlanceWidgetRoot() {
    val state = currentState<TopMoversGlanceState>()

    val padding = 12.dp
    val isDark = isDarkMode()

    GlanceTheme(colors = GlanceWidgetAppColorScheme.colors) {
        GlanceBackground {
            // The elvis branch runs only when items is null, so the full spinner appears only when
            // nothing is shown yet. A Loading state that still carries items keeps the list on
            // screen.
            state.items?.let { items ->
                TopMoversGlanceWidgetContent(
                    gainersType = state.gainersType,
                    items = items,
                    padding = padding,
                    isDark = isDark
                ) { topGainer ->
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = topGainer.toActionUri()
                        // The activity is started from the widget rather than from an activity, so
                        // it needs a new task.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    actionStartActivity(intent)
                }
            } ?: if (state is TopMoversGlanceState.Loading) CircularProgressIndicator() else Unit

            // This check is separate from the items check, so the message also draws when an Error
            // state still carries items.
            if (state is TopMoversGlanceState.Error) {
                ErrorMessage(
                    message = state.message,
                    modifier = GlanceModifier.fillMaxSize()
                )
            }
        }
        Box(
            modifier = GlanceModifier.fillMaxSize(),
            contentAlignment = Alignment.TopEnd
        ) {
            RefreshIconButton(
                onClick = actionRunCallback<TopMoversGlanceRefreshAction>(actionParametersOf()),
                isRefreshing = state is TopMoversGlanceState.Loading && state.items != null,
                modifier = GlanceModifier
            )
        }
    }
}
