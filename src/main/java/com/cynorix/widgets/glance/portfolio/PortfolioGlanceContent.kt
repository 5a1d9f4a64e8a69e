/*
 * Renders the portfolio widget from the current Glance state. When the state holds an item, the
 * widget content is shown whatever the state's subtype, and a click opens the portfolio's URI with
 * a view intent. With no item, a Loading state shows a spinner instead. An Error state adds its
 * message on top. A refresh button in the top-end corner runs PortfolioGlanceRefreshAction.
 */
package com.cynorix.widgets.glance.portfolio

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import com.cynorix.widgets.glance.GlanceWidgetAppColorScheme
import com.cynorix.widgets.glance.composable.ErrorMessage
import com.cynorix.widgets.glance.composable.GlanceBackground
import com.cynorix.widgets.glance.composable.RefreshIconButton
import com.cynorix.widgets.glance.portfolio.composable.PortfolioGlanceWidgetContent

internal object PortfolioGlanceContent {
    val content =
        @Composable {
            val state = currentState<PortfolioGlanceState>()
            val widgetPadding = 12.dp
            GlanceTheme(colors = GlanceWidgetAppColorScheme.colors) {
                GlanceBackground {
                    val item = state.item
                    // The item is drawn even while loading or on error, so earlier data stays on
                    // screen during a refresh or after a failure.
                    if (item != null) {
                        PortfolioGlanceWidgetContent(
                            item = item,
                            modifier =
                                GlanceModifier
                                    .clickable(
                                        actionStartActivity(
                                            Intent(Intent.ACTION_VIEW).apply {
                                                data = state.portfolioId.toActionUri()
                                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                            },
                                        ),
                                    ),
                            showRelativeOnly = state.relativeOnly,
                            widgetPadding = widgetPadding,
                        )
                    } else if (state is PortfolioGlanceState.Loading) {
                        CircularProgressIndicator()
                    }
                    // This is checked apart from the item branch, so the error message can fill
                    // the widget over existing content or over an empty background.
                    if (state is PortfolioGlanceState.Error) {
                        ErrorMessage(state.message, GlanceModifier.fillMaxSize())
                    }
                }
                // The full-size box with top-end alignment pins the refresh button to the corner,
                // whichever branch drew the content.
                Box(modifier = GlanceModifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {
                    // The button shows refreshing only when data is already on screen. A first
                    // load with no item uses the central spinner instead.
                    val isRefreshing = state is PortfolioGlanceState.Loading && state.item != null
                    RefreshIconButton(
                        onClick = actionRunCallback<PortfolioGlanceRefreshAction>(actionParametersOf()),
                        isRefreshing = isRefreshing,
                        modifier = GlanceModifier,
                    )
                }
            }
        }
}
