/*
 * Draws a vertical bar into a bitmap whose filled height is the absolute delta's share of
 * `maximum`, using a negative or positive drawable by sign, then shows it through a Glance
 * `Image`. The bitmap's pixel size comes from the Dp width and height at the context's density.
 * Two unused private helpers show the same bitmap as a `Box` background or through a `RemoteViews`
 * layout.
 */
package com.cynorix.widgets.glance.composable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.RemoteViews
import androidx.appcompat.content.res.AppCompatResources.getDrawable
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.background
import androidx.glance.appwidget.AndroidRemoteViews
import androidx.glance.layout.Box
import androidx.glance.layout.ContentScale
import androidx.glance.layout.height
import androidx.glance.layout.width
import com.cynorix.R
import com.cynorix.helpers.RelativeDelta
import kotlin.math.abs

@Composable
fun VerticalBar(
    relativeDelta: RelativeDelta,
    maximum: Double,
    height: Dp,
    modifier: GlanceModifier = GlanceModifier,
    width: Dp = 16.dp,
) {

    // Example: a delta of -3 against a maximum of 12 gives 0.25, so the bar fills a quarter of the
    // height.
    val relativeSize = (abs(relativeDelta.number) / maximum)

    val context = LocalContext.current

    with(Density(context)) {

        // Pixel sizes are truncated, so 16.dp at density 2 becomes 32 px wide.
        val bm = Bitmap.createBitmap(width.toPx().toInt(), height.toPx().toInt(), Bitmap.Config.ARGB_8888)

        val image = (
                if (relativeDelta.negative) getDrawable(context, R.drawable.bar_graph_negative_price)
                else getDrawable(context, R.drawable.bar_graph_positive_price)
                )

        val canvas = Canvas(bm)

        // Fill the bar from the bottom up in proportion to the delta
        val top = (canvas.height * (1 - (relativeSize))).toInt()
        // The bounds run from `top` to the bottom edge, so a 400 px canvas with relativeSize 0.25
        // gets top 300 and a 100 px bar.
        image?.setBounds(0, top, canvas.width, canvas.height)
        image?.draw(canvas)

        VerticalBarImage(bitmap = bm, modifier = modifier.width(width).height(height))
    }
}

@Composable
private fun VerticalBarImage(
    bitmap: Bitmap,
    modifier: GlanceModifier = GlanceModifier,
) {
    // FillBounds stretches the bitmap to the width and height set on the modifier.
    Image(
        provider = ImageProvider(bitmap),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.FillBounds
    )
}

@Composable
private fun VerticalBarBox(
    bitmap: Bitmap,
    modifier: GlanceModifier = GlanceModifier,
) {
    Box(
        modifier = modifier.background(ImageProvider(bitmap)),
        content = {}
    )
}

@Composable
private fun VerticalBarXmlInterop(
    bitmap: Bitmap,
    modifier: GlanceModifier = GlanceModifier,
) {

    val packageName = LocalContext.current.packageName

    val idRemoteViews = RemoteViews(packageName, R.layout.top_movers_widget_bar).apply {
        setImageViewBitmap(R.id.topMoversWidgetChart, bitmap)
    }

    AndroidRemoteViews(idRemoteViews, modifier)
}
