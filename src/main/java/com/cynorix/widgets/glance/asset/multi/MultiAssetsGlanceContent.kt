/*
 * Draws the multi-asset widget from its stored Glance state, with a refresh button overlaid in the
 * top-end corner. A state that has items shows the list, and a Loading state without items shows a
 * spinner. An Error state adds its message over anything else drawn. Tapping an item opens that
 * asset's action URI, and tapping refresh runs MultiAssetsGlanceRefreshAction.
 */
package com.cynorix.widgets.glance.asset.multi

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
import com.cynorix.widgets.glance.GlanceWidgetAppColorScheme
import com.cynorix.widgets.glance.asset.multi.composable.MultiAssetsGlanceWidgetContent
import com.cynorix.widgets.glance.asset.toActionUri
import com.cynorix.widgets.glance.composable.ErrorMessage
import com.cynorix.widgets.glance.composable.GlanceBackground
import com.cynorix.widgets.glance.composable.RefreshIconButton

@Composable
internal fun MultiAssetsGlanceContent() {
  val state = currentState<MultiAssetsGlanceState>()
  val widgetPadding = 12.dp
  GlanceTheme(colors = GlanceWidgetAppColorScheme.colors) {
    GlanceBackground {
      val currentItems = state.items
      when {
        // Items are checked before Loading, so a refresh of a list already shown keeps the list on
        // screen; isRefreshing on the button marks that case instead of a spinner.
        currentItems != null -> MultiAssetsGlanceWidgetContent(
          items = currentItems,
          padding = widgetPadding,
          onItemClick = { asset ->
            val intent = Intent(Intent.ACTION_VIEW).apply {
              data = asset.toActionUri()
              // The activity is started from the widget, outside any activity, so it needs a new
              // task.
              flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            actionStartActivity(intent)
          },
        )
        state is MultiAssetsGlanceState.Loading -> CircularProgressIndicator()
      }
      // This check sits outside the when, so the error message is drawn on top of any list the
      // state still carries.
      if (state is MultiAssetsGlanceState.Error) {
        ErrorMessage(
          message = state.message,
          modifier = GlanceModifier.fillMaxSize(),
        )
      }
    }

    // Refresh Button Overlay
    Box(modifier = GlanceModifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {
      RefreshIconButton(
        onClick = actionRunCallback<MultiAssetsGlanceRefreshAction>(
          parameters = actionParametersOf(),
        ),
        isRefreshing = state is MultiAssetsGlanceState.Loading && state.items != null,
        modifier = GlanceModifier,
      )
    }
  }
}
