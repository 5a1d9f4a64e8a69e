package com.cynorix.widgets.glance.portfolio.composable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import androidx.compose.runtime.Composable
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import com.cynorix.R
import com.cynorix.helpers.BalanceByAssetType
import kotlin.math.max

@Composable
fun GraphBitmapContent(
    assetType: BalanceByAssetType,
    modifier: GlanceModifier = GlanceModifier,
) {
    val context = LocalContext.current

    // Determine if this is a positive change (green) or negative change (red)
    val isPositiveChange = assetType.relativeDelta == null || !assetType.relativeDelta.negative

    // Calculate screen density to size the bitmap in pixels
    val density = context.resources.displayMetrics.density

    // These are dp sizes, and toInt truncates the pixel result.
    val baseWidth = 72
    val baseHeight = 28

    val bitmap =
        createGraphBitmap(
            context = context,
            graphData = assetType.graph,
            width = (baseWidth * density).toInt(),
            height = (baseHeight * density).toInt(),
            isPositive = isPositiveChange,
        )

    // A null bitmap (too few points or a flat series) renders nothing.
    bitmap?.let {
        Image(
            provider = ImageProvider(it),
            contentDescription = null,
            modifier = modifier,
        )
    }
}

private fun createGraphBitmap(
    context: Context,
    graphData: List<Double?>?,
    width: Int,
    height: Int,
    isPositive: Boolean,
): Bitmap? {
    if (graphData == null || graphData.isEmpty() || graphData.size < 2) return null

    val bitmap = createBitmap(width, height)
    val canvas = Canvas(bitmap)

    // Filter out null values and keep indices for line consistency
    val validDataPoints =
        graphData.mapIndexedNotNull { index, value ->
            value?.let { index to it }
        }

    // Nulls can leave fewer than two points even when the list has two or more entries.
    if (validDataPoints.size < 2) return null

    // Find min and max values for normalization
    val minValue = validDataPoints.minOf { it.second }
    val maxValue = validDataPoints.maxOf { it.second }
    val range = maxValue - minValue

    // A constant series yields no bitmap, so the widget shows no graph rather than a flat line.
    if (range == 0.0) return null // Avoid division by zero for flat lines

    // Get appropriate color based on positive/negative change
    val colorResId = if (isPositive) R.color.pricePositive else R.color.priceNegative
    val lineColor =
        ContextCompat.getColor(
            context,
            colorResId,
        )

    // Calculate density for stroke width
    val density = context.resources.displayMetrics.density

    // Setup stroke paint for the line
    val strokePaint =
        Paint().apply {
            color = lineColor
            strokeWidth = 1f * density // Scale stroke width for density
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

    // Setup fill paint for the gradient
    val fillPaint =
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }

    // Create paths for line and gradient fill
    val linePath = Path()
    val fillPath = Path()

    // At density 2 the width is 144 px, giving 7.2 px of padding. Below 80 px wide the 4 px floor
    // applies.
    val padding = max(4f, width / 20f) // Dynamic padding based on width

    val graphWidth = width.toFloat() - (2 * padding)
    val graphHeight = height.toFloat() - (2 * padding)
    val bottomY = padding + graphHeight

    // Positions along the x-axis span the full data size to maintain proper spacing
    val totalRange = graphData.size - 1 // Total positions including null gaps

    // x comes from each point's original index, so a null gap becomes one longer straight segment.
    // For example, with 5 entries where entries 1 and 2 are null, the points fall at 0, 0.75 and 1
    // of graphWidth.
    validDataPoints.forEachIndexed { index, (originalIndex, value) ->
        // Calculate x position based on original array position, not filtered position
        val x = padding + originalIndex.toFloat() / totalRange * graphWidth

        // Calculate y position (invert because canvas y=0 is at top)
        val normalizedValue = (value - minValue) / range
        // minValue maps to bottomY and maxValue maps to padding.
        val y = bottomY - (graphHeight * normalizedValue).toFloat()

        if (index == 0) {
            linePath.moveTo(x, y)
            // The fill starts on the baseline under the first point, so the area below the line
            // forms a closed polygon.
            fillPath.moveTo(x, bottomY)
            fillPath.lineTo(x, y)
        } else {
            linePath.lineTo(x, y)
            fillPath.lineTo(x, y)
        }

        // Close the fill path at the last point
        if (index == validDataPoints.size - 1) {
            fillPath.lineTo(x, bottomY)
            fillPath.close()
        }
    }

    // Create gradient shader for semi-transparent fill
    fillPaint.shader =
        LinearGradient(
            0f,
            padding,
            0f,
            bottomY,
            intArrayOf(
                (lineColor and 0x80FFFFFF.toInt()), // 50% alpha at top
                (lineColor and 0x1AFFFFFF.toInt()), // 10% alpha at bottom
            ),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP,
        )

    // Draw the semi-transparent fill area first
    canvas.drawPath(fillPath, fillPaint)

    // Draw the line on top
    canvas.drawPath(linePath, strokePaint)

    return bitmap
}
