package com.cynorix.widgets.glance

import androidx.glance.color.ColorProviders
import androidx.glance.material3.ColorProviders

/**
 * A class containing GlanceWidgetAppColorScheme values for light and dark themes
 */
public object GlanceWidgetAppColorScheme {

    /**
     * The widget color providers built from the light and dark color schemes.
     */
    public val colors: ColorProviders =
        ColorProviders(LightColorScheme, DarkColorScheme)
}
