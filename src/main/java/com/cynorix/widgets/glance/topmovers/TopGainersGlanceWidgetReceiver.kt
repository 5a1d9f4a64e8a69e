/*
 * Widget receiver fixed to the top-gainers list type.
 */
package com.cynorix.widgets.glance.topmovers

import com.cynorix.helpers.GainersType

class TopGainersGlanceWidgetReceiver: TopMoversGlanceWidgetReceiver(
	gainersType = GainersType.TopGainers
)
