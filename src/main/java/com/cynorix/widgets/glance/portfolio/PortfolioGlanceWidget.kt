/*
 * Declares the Glance app widget for the portfolio. It lists a fixed set of responsive target
 * sizes, ties the widget's stored state to PortfolioGlanceStateDefinition, and renders
 * PortfolioGlanceContent.content whenever Glance asks for the widget's content.
 */
package com.cynorix.widgets.glance.portfolio

import android.content.Context
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent

/**
 * Widget Jetpack Glance du portfolio
 */
class PortfolioGlanceWidget : GlanceAppWidget() {

    /**
     * Each size is a grid of 73 dp per column and 118 dp per row, minus 16 dp on each axis. For
     * example, W3XH2 is 73*3-16 = 203 dp wide by 118*2-16 = 220 dp high.
     */
    companion object {
        val W1XH1 = DpSize( 73.dp * 1 - 16.dp, 118.dp * 1 - 16.dp)
        val W2XH1 = DpSize( 73.dp * 2 - 16.dp, 118.dp * 1 - 16.dp)
        val W3XH1 = DpSize( 73.dp * 3 - 16.dp, 118.dp * 1 - 16.dp)
        val W4XH1 = DpSize( 73.dp * 4 - 16.dp, 118.dp * 1 - 16.dp)
        val W5XH1 = DpSize( 73.dp * 5 - 16.dp, 118.dp * 1 - 16.dp)

        val W2XH2 = DpSize( 73.dp * 2 - 16.dp, 118.dp * 2 - 16.dp)
        val W3XH2 = DpSize( 73.dp * 3 - 16.dp, 118.dp * 2 - 16.dp)
        val W4XH2 = DpSize( 73.dp * 4 - 16.dp, 118.dp * 2 - 16.dp)

        val W2XH3 = DpSize( 73.dp * 2 - 16.dp, 118.dp * 3 - 16.dp)
        val W3XH3 = DpSize( 73.dp * 3 - 16.dp, 118.dp * 3 - 16.dp)
        val W4XH3 = DpSize( 73.dp * 4 - 16.dp, 118.dp * 3 - 16.dp)

        val W2XH4 = DpSize( 73.dp * 2 - 16.dp, 118.dp * 4 - 16.dp)
        val W3XH4 = DpSize( 73.dp * 3 - 16.dp, 118.dp * 4 - 16.dp)
        val W4XH4 = DpSize( 73.dp * 4 - 16.dp, 118.dp * 4 - 16.dp)

        val W5XH3 = DpSize( 73.dp * 5 - 16.dp, 118.dp * 3 - 16.dp)
        val W5XH4 = DpSize( 73.dp * 5 - 16.dp, 118.dp * 4 - 16.dp)
    }

    override val stateDefinition = PortfolioGlanceStateDefinition

    /**
     * In Responsive mode, Glance composes the content once for each listed size, and the host
     * shows the largest listed size that fits the available space, so a new size constant only
     * takes effect once it is added to this set.
     */
    override val sizeMode = SizeMode.Responsive(setOf(
        W1XH1,
        W2XH1,
        W3XH1,
        W4XH1,
        W5XH1,

        W2XH2,
        W3XH2,
        W4XH2,

        W2XH3,
        W3XH3,
        W4XH3,

        W2XH4,
        W3XH4,
        W4XH4,

        W5XH3,
        W5XH4,
    ))

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent(PortfolioGlanceContent.content)
    }
}
