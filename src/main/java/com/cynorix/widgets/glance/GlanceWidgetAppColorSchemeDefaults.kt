/*
 * Defines the Material 3 light and dark color schemes used for the Glance widget theme. Price gain
 * and loss colors are placed in the primary and secondary container roles, so widget code reaches
 * them through those roles.
 */
package com.cynorix.widgets.glance

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

private val White = Color(0xFFFFFFFF)
private val Black = Color(0xFF000000)
private val Gray = Color(0xFF666666)
private val GrayDark = Color(0xFF999999)
private val PricePositive = Color(0xFF00B061)
private val PriceNegative = Color(0xFFF0162F)
/**
 * Each background color repeats the RGB of its matching price color with a partial alpha byte. The
 * dark backgrounds below use a higher alpha than these.
 */
private val PricePositiveBackground = Color(0x1A00B061)
private val PriceNegativeBackground = Color(0x1AF0162F)
private val PricePositiveDark = Color(0xFF34D96C)
private val PriceNegativeDark = Color(0xFFFF3249)
private val PricePositiveBackgroundDark = Color(0x3334D96C)
private val PriceNegativeBackgroundDark = Color(0x33FF3249)


/**
 * Roles not passed here keep their darkColorScheme defaults. The same holds for lightColorScheme
 * below.
 */
internal val DarkColorScheme: ColorScheme = darkColorScheme(
    primaryContainer = PricePositiveBackgroundDark,
    onPrimaryContainer = PricePositiveDark,
    secondaryContainer = PriceNegativeBackgroundDark,
    onSecondaryContainer = PriceNegativeDark,
    background = Black,
    onBackground = White,
    surface = Black,
    onSurface = White,
    onSurfaceVariant = GrayDark
)

internal val LightColorScheme: ColorScheme = lightColorScheme(
    primaryContainer = PricePositiveBackground,
    onPrimaryContainer = PricePositive,
    secondaryContainer = PriceNegativeBackground,
    onSecondaryContainer = PriceNegative,
    background = White,
    onBackground = Black,
    surface = White,
    onSurface = Black,
    onSurfaceVariant = Gray
)
