/*
 * Robolectric test that sends the app-visibility broadcast and checks which sync queues get work.
 * With a single-asset widget and a top-losers widget placed, only those two types are queued, each
 * once. The multi-asset, portfolio and top-gainers queues stay empty.
 */
package com.cynorix.receivers

import android.content.Intent
import android.os.Looper
import com.cynorix.TestSupport
import com.cynorix.TestSupport.context
import com.cynorix.TestSupport.placeWidget
import com.cynorix.TestSupport.uniqueWork
import com.cynorix.widgets.glance.asset.single.SingleAssetGlanceWidgetReceiver
import com.cynorix.widgets.glance.topmovers.TopLosersGlanceWidgetReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's visibility broadcast refreshes every widget type that has placed widgets. */
@RunWith(RobolectricTestRunner::class)
class WidgetVisibilityReceiverTest {

    @Before
    fun setUp() {
        // The stores and WorkManager are reset for each test, so queues and placed widgets from
        // earlier tests don't count.
        TestSupport.resetSettingsStore()
        TestSupport.initWorkManager()
    }

    @Test
    fun visibilityChangeRefreshesOnlyTypesWithPlacedWidgets() {
        placeWidget(SingleAssetGlanceWidgetReceiver::class.java, 51)
        placeWidget(TopLosersGlanceWidgetReceiver::class.java, 52)
        // setPackage makes the broadcast explicit, so it reaches the app's own receiver.
        context.sendBroadcast(Intent("delta.widget.APP_VISIBILITY_CHANGE").setPackage(context.packageName))
        // Robolectric delivers the broadcast on the main looper, so idling it runs the receiver
        // before the queues are checked.
        shadowOf(Looper.getMainLooper()).idle()

        // Top-mover queue names end in the list type, so losers and gainers are tracked in
        // separate queues.
        assertEquals(1, uniqueWork("SyncAllSingleAssetGlanceWidgetsWorker").size)
        assertEquals(1, uniqueWork("SyncAllTopMoversGlanceWidgetsWorker TopLosers").size)
        listOf(
            "SyncAllMultiAssetsGlanceWidgetsWorker", "SyncAllPortfolioGlanceWidgetsWorker",
            "SyncAllTopMoversGlanceWidgetsWorker TopGainers"
        ).forEach { assertTrue(it, uniqueWork(it).isEmpty()) }
    }
}
