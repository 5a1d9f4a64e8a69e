/*
 * Widget receiver fixed to the top-losers list type.
 */
package com.cynorix.widgets.glance.topmovers

import com.cynorix.helpers.GainersType

class TopLosersGlanceWidgetReceiver : TopMoversGlanceWidgetReceiver(
	gainersType = GainersType.TopLosers
)
