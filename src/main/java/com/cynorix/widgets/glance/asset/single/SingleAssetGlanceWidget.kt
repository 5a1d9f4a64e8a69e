/*
 * Defines the single-asset home screen widget. Glance keeps its state through
 * SingleAssetGlanceStateDefinition and draws it with SingleAssetGlanceContent.content.
 */
package com.cynorix.widgets.glance.asset.single

import android.content.Context
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent

class SingleAssetGlanceWidget : GlanceAppWidget() {

    override val stateDefinition = SingleAssetGlanceStateDefinition

    /**
     * In Responsive mode Glance composes the content once for each of these three sizes, and the
     * launcher shows the best fit for the space the widget has.
     */
    override val sizeMode =
        SizeMode.Responsive(
            setOf(
                MINIMAL,
                COMPACT,
                COMFORT
            )
        )

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent(SingleAssetGlanceContent.content)
    }

    companion object {
        /**
         * Width by height in dp, going from smallest to largest.
         */
        val MINIMAL = DpSize(140.dp, 72.dp)
        val COMPACT = DpSize(140.dp, 140.dp)
        val COMFORT = DpSize(210.dp, 210.dp)
    }
}
