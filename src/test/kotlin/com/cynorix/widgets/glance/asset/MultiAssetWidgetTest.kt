/*
 * Robolectric tests of the multi-asset widget against a local test backend. They cover the config
 * screen saving a sort, rendering at three widths, showing a new state before icons load, and
 * manual refresh that keeps items when a fetch fails. They also cover a periodic sync that sorts
 * each widget by its own stored sort, plus the sorting and sort-label rules. Each test resets the
 * stores and WorkManager and points the API at the backend root.
 */
package com.cynorix.widgets.glance.asset

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.AutoCompleteTextView
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.testing.TestListenableWorkerBuilder
import com.cynorix.R
import com.cynorix.TestSupport
import com.cynorix.TestSupport.context
import com.cynorix.TestSupport.placeWidget
import com.cynorix.TestSupport.waitUntil
import com.cynorix.activities.MultiAssetGlanceConfigActivity
import com.cynorix.activities.toSortOrderType
import com.cynorix.helpers.DataStoreHelper
import com.cynorix.helpers.Delta
import com.cynorix.helpers.FollowedItem
import com.cynorix.helpers.MultiAssetWidgetConfig
import com.cynorix.helpers.Sorting
import com.cynorix.helpers.iconBaseUrl
import com.cynorix.widgets.glance.asset.multi.MultiAssetsGlanceRefreshAction
import com.cynorix.widgets.glance.asset.multi.MultiAssetsGlanceState
import com.cynorix.widgets.glance.asset.multi.MultiAssetsGlanceStateDefinition
import com.cynorix.widgets.glance.asset.multi.MultiAssetsGlanceWidget
import com.cynorix.widgets.glance.asset.multi.MultiAssetsGlanceWidgetReceiver
import com.cynorix.widgets.glance.asset.multi.SyncAllMultiAssetsGlanceWidgetsWorker
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Following widget: config screen, rendering, refresh and periodic sync, and its sort rules. */
@RunWith(RobolectricTestRunner::class)
class MultiAssetWidgetTest {

    @Before
    fun setUp() {
        TestSupport.resetSettingsStore()
        TestSupport.initWorkManager()
        TestSupport.useBackend()
    }

    // Asset 1 has an icon on the stand-in backend, which rendering loads.
    private fun item(code: String, price: Float?, cap: Float? = null) = FollowedItem(
        0, 1, code, "$code desc", "$code long", "$$price", Delta("+1.00%", false), Delta("+$0.50", false),
        null, Sorting(price, price, cap, price), null
    )

    /**
     * Reads the stored Glance state the way the widget does, by app widget id.
     */
    private fun state(appWidgetId: Int): MultiAssetsGlanceState = TestSupport.widgetState(MultiAssetsGlanceStateDefinition, appWidgetId)

    /**
     * The `!!` fails the test when a state has no items.
     */
    private fun codes(state: MultiAssetsGlanceState) = state.items!!.map { it.assetCode }

    /**
     * Opens the config screen with the widget id in EXTRA_APPWIDGET_ID, as the home screen does.
     */
    private fun configure(appWidgetId: Int) = TestSupport.configure(MultiAssetGlanceConfigActivity::class.java, appWidgetId)

    @Test
    fun configScreenSavesTheSortAndLoadsTheSortedList() {
        // The token is stored through the bridge first, because the list checked after saving is
        // fetched from the backend.
        TestSupport.writeTokenFromJs("token")
        val id = placeWidget(MultiAssetsGlanceWidgetReceiver::class.java, 21)
        val activity = configure(id)
        val sortField = activity.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.sort)
            .editText as AutoCompleteTextView
        // The sort dropdown offers ten choices.
        assertEquals(10, sortField.adapter.count)
        // Passing false to setText skips filtering, so no suggestion popup opens.
        sortField.setText(activity.getString(R.string.sort_price_desc), false)
        activity.findViewById<android.view.View>(R.id.saveConfigButton).performClick()
        // Saving finishes asynchronously, so the main looper is driven until the activity closes.
        waitUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The chosen label is stored as the pair "PRICE" and "DESC".
        assertEquals(MultiAssetWidgetConfig("PRICE", "DESC"), runBlocking { DataStoreHelper(context).readMultiAssetWidgetConfig(id) })
        // The loaded state holds the backend's items in the saved price-descending order.
        assertEquals(listOf("BTC", "ETH", "AAPL", "TSLA"), codes(state(id) as MultiAssetsGlanceState.Loaded))

        // Opening the screen again shows the saved choice.
        val again = configure(id)
        val field = again.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.sort).editText!!
        // The field is filled only after the saved config is read, so the test waits for it.
        waitUntil { field.text.toString() == activity.getString(R.string.sort_price_desc) }
    }

    @Test
    fun widgetShowsCodeAndAbsoluteDeltaByWidth() {
        // SortType.NONE keeps the single item as given. With price 2f it renders "$2.0".
        val loaded = MultiAssetsGlanceState.Loaded(SortType.NONE, SortOrder.ASC, listOf(item("BTC", 2f)))
        val narrow = TestSupport.renderTexts(MultiAssetsGlanceWidget(), MultiAssetsGlanceWidget.MINIMAL, loaded)
        // At MINIMAL width only the header, price and percent delta show. COMPACT adds the code
        // and long name, and only COMFORT adds the absolute "+$0.50".
        assertTrue(narrow.containsAll(listOf("Following", "$2.0", "+1.00%")))
        assertFalse(narrow.contains("BTC") || narrow.contains("+$0.50"))
        val compact = TestSupport.renderTexts(MultiAssetsGlanceWidget(), MultiAssetsGlanceWidget.COMPACT, loaded)
        assertTrue(compact.containsAll(listOf("BTC", "BTC long")) && !compact.contains("+$0.50"))
        val comfort = TestSupport.renderTexts(MultiAssetsGlanceWidget(), MultiAssetsGlanceWidget.COMFORT, loaded)
        assertTrue(comfort.contains("+$0.50"))
    }

    @Test
    fun placedWidgetShowsNewItemsBeforeTheirIconsLoad() {
        val id = placeWidget(MultiAssetsGlanceWidgetReceiver::class.java, 24)
        // Each call writes a new state off the main thread and updates the placed widget.
        val show = { price: Float ->
            TestSupport.showState(MultiAssetsGlanceWidget(), MultiAssetsGlanceStateDefinition, id,
                MultiAssetsGlanceState.Loaded(SortType.NONE, SortOrder.ASC, listOf(item("BTC", price))))
        }
        show(2f)
        // Waits until the host actually receives "$2.0" before the icon server is swapped.
        TestSupport.waitUntilShown(id, "$2.0")
        // An icon server that never answers: the new price still shows while its icon loads.
        ServerSocket(0).use { silent ->
            iconBaseUrl = "http://127.0.0.1:${silent.localPort}/"
            show(3f)
            TestSupport.waitUntilShown(id, "$3.0", 5_000)
        }
    }

    @Test
    fun refreshSortsByTheWidgetsOwnSortAndKeepsItemsOnFailure() {
        TestSupport.writeTokenFromJs("token")
        val id = placeWidget(MultiAssetsGlanceWidgetReceiver::class.java, 22)
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(id)
        // The seeded state stores ALPHA DESC with no items, so the refresh must take its sort from
        // this stored state.
        runBlocking {
            updateAppWidgetState(context, MultiAssetsGlanceStateDefinition, glanceId) {
                MultiAssetsGlanceState.Loaded(SortType.ALPHA, SortOrder.DESC, emptyList())
            }
        }
        val refresh = { runBlocking { MultiAssetsGlanceRefreshAction().onAction(context, glanceId, actionParametersOf()) } }
        refresh()
        waitUntil { state(id).items?.size == 4 }
        // Reverse alphabetical by code: TSLA, ETH, BTC, AAPL.
        assertEquals(listOf("TSLA", "ETH", "BTC", "AAPL"), codes(state(id)))

        // The "missing/" prefix makes every API route return 404.
        TestSupport.useBackend("missing/")
        refresh()
        waitUntil { state(id) is MultiAssetsGlanceState.Error }
        // The error message carries the HTTP status, and the items from the earlier load are kept.
        assertEquals("Failed to fetch followed items: 404", (state(id) as MultiAssetsGlanceState.Error).message)
        assertEquals(listOf("TSLA", "ETH", "BTC", "AAPL"), codes(state(id)))
    }

    @Test
    fun periodicSyncSortsEachWidgetByItsOwnSort() {
        TestSupport.writeTokenFromJs("token")
        val byCap = placeWidget(MultiAssetsGlanceWidgetReceiver::class.java, 23)
        val byDelta = placeWidget(MultiAssetsGlanceWidgetReceiver::class.java, 24)
        runBlocking {
            // Widget 23 sorts by CAP and widget 24 by DELTA, both ascending.
            for ((id, type) in listOf(byCap to SortType.CAP, byDelta to SortType.DELTA)) {
                updateAppWidgetState(context, MultiAssetsGlanceStateDefinition, GlanceAppWidgetManager(context).getGlanceIdBy(id)) {
                    MultiAssetsGlanceState.Loaded(type, SortOrder.ASC, emptyList())
                }
            }
        }
        // doWork runs the worker off the main thread while the main looper keeps turning.
        TestSupport.doWork(TestListenableWorkerBuilder<SyncAllMultiAssetsGlanceWidgetsWorker>(context).build())
        assertEquals(listOf("ETH", "TSLA", "BTC", "AAPL"), codes(state(byCap)))
        assertEquals(listOf("TSLA", "ETH", "AAPL", "BTC"), codes(state(byDelta)))
    }

    @Test
    fun sortingRules() {
        // B has price 2 and cap 1, A has no price and cap 3, and C has price 1 and cap 2.
        val items = listOf(item("B", 2f, 1f), item("A", null, 3f), item("C", 1f, 2f))
        val use = AssetsSortingUseCase(items)
        // NONE keeps the input order even when DESC is asked for.
        assertEquals(listOf("B", "A", "C"), use.sort(SortType.NONE, SortOrder.DESC).map { it.assetCode })
        assertEquals(listOf("A", "B", "C"), use.sort(SortType.ALPHA, SortOrder.ASC).map { it.assetCode })
        // Nulls sort first ascending, last descending.
        assertEquals(listOf("A", "C", "B"), use.sort(SortType.PRICE, SortOrder.ASC).map { it.assetCode })
        // By cap descending, 3, 2, 1 gives A, C, B.
        assertEquals(listOf("A", "C", "B"), use.sort(SortType.CAP, SortOrder.DESC).map { it.assetCode })
        // Twenty items sorted by volume come back as fifteen, so the sort caps its result at 15.
        assertEquals(15, AssetsSortingUseCase(List(20) { item("X$it", it.toFloat()) }).sort(SortType.VOLUME, SortOrder.DESC).size)
    }

    @Test
    fun sortTextMapsToTypeAndOrder() {
        // An upper-cased label still maps, so matching does not depend on case.
        assertEquals(SortType.CAP to SortOrder.DESC, context.getString(R.string.sort_cap_desc).uppercase().toSortOrderType(context))
        assertEquals(SortType.DELTA to SortOrder.ASC, context.getString(R.string.sort_delta_asc).toSortOrderType(context))
        // Text that matches no label falls back to NONE ascending.
        assertEquals(SortType.NONE to SortOrder.ASC, "anything else".toSortOrderType(context))
    }
}
