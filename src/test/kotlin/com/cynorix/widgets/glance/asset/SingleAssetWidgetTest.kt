/*
 * Drives the single-asset glance widget under Robolectric. setUp clears the settings store,
 * WorkManager and backend before each test. A test then places a widget id and, where needed,
 * writes a token or a FollowWidgetConfig through DataStoreHelper. It triggers the config activity,
 * the refresh action, the receiver or the sync worker, and reads back the glance state stored for
 * that id. The item, state and configure helpers wrap the shared TestSupport calls, so assertions
 * compare asset codes and error messages. Refresh and the config screen both need a stored token,
 * and without one they report "No token found" or show a dialog.
 */
package com.cynorix.widgets.glance.asset

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.EditText
import android.widget.ListView
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.WorkInfo
import androidx.work.testing.TestListenableWorkerBuilder
import com.cynorix.R
import com.cynorix.TestSupport
import com.cynorix.TestSupport.context
import com.cynorix.TestSupport.placeWidget
import com.cynorix.TestSupport.uniqueWork
import com.cynorix.TestSupport.waitUntil
import com.cynorix.activities.SingleAssetGlanceConfigActivity
import com.cynorix.helpers.DataStoreHelper
import com.cynorix.helpers.FollowWidgetConfig
import com.cynorix.helpers.FollowedItem
import com.cynorix.helpers.Sorting
import com.cynorix.widgets.glance.asset.single.SingleAssetGlanceRefreshAction
import com.cynorix.widgets.glance.asset.single.SingleAssetGlanceState
import com.cynorix.widgets.glance.asset.single.SingleAssetGlanceStateDefinition
import com.cynorix.widgets.glance.asset.single.SingleAssetGlanceWidget
import com.cynorix.widgets.glance.asset.single.SingleAssetGlanceWidgetReceiver
import com.cynorix.widgets.glance.asset.single.SyncAllSingleAssetGlanceWidgetsWorker
import com.cynorix.widgets.glance.toAppWidgetIdOrNull
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The single-asset widget: its config screen, rendering, refresh, periodic sync and receiver. */
@RunWith(RobolectricTestRunner::class)
class SingleAssetWidgetTest {

    @Before
    fun setUp() {
        // Each test starts with no token, no widget configs and no queued work, so nothing leaks
        // from one test into the next; useBackend with no path is the baseline that later tests
        // replace with missing/ to get 404 answers.
        TestSupport.resetSettingsStore()
        TestSupport.initWorkManager()
        TestSupport.useBackend()
    }

    /**
     * Both leading fields take id and both names take code, with "code long" as the longer name
     * and a fixed "$1.00" price; the null fields stay unset, and the render test adds deltas with
     * copy.
     */
    private fun item(id: Long, code: String) = FollowedItem(
        id, id, code, code, "$code long", "$1.00", null, null, null, Sorting(1f, 1f, 1f, 1f), null
    )

    /**
     * Reads the persisted state for one widget id; callers cast it to the subtype they expect, so
     * a wrong cast means the widget is in another state.
     */
    private fun state(appWidgetId: Int): SingleAssetGlanceState = TestSupport.widgetState(SingleAssetGlanceStateDefinition, appWidgetId)

    private fun configure(appWidgetId: Int) = TestSupport.configure(SingleAssetGlanceConfigActivity::class.java, appWidgetId)

    @Test
    fun configScreenListsFiltersAndSavesTheChosenAsset() {
        // Without this token the config screen cannot load the followed list; the next test shows
        // the dialog path instead.
        TestSupport.writeTokenFromJs("token")
        val id = placeWidget(SingleAssetGlanceWidgetReceiver::class.java, 11)
        val activity = configure(id)
        val list = activity.findViewById<ListView>(R.id.singleAssetConfigList)
        // The list fills asynchronously from the backend, so rows are read only after the adapter
        // holds all four items.
        waitUntil { list.adapter.count == 4 }
        assertEquals(listOf("AAPL", "BTC", "ETH", "TSLA"), (0 until 4).map { (list.adapter.getItem(it) as FollowedItem).assetCode })
        waitUntil { activity.imageCache.size == 4 }   // each row's icon, from the icon server

        // Filtering takes effect at once, since the count is checked with no wait, and "tesla"
        // keeps a row even though no asset code contains that text.
        activity.findViewById<EditText>(R.id.singleAssetConfigSearchBar).setText("tesla")
        assertEquals(1, list.adapter.count)
        // getView builds the row that carries the click handler; clicking the one remaining row
        // saves it and finishes the screen.
        list.adapter.getView(0, null, list).performClick()
        waitUntil { activity.isFinishing }

        // A configure screen must return RESULT_OK with the same EXTRA_APPWIDGET_ID for the host
        // to keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(id, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        // Saving writes both the FollowWidgetConfig for this id and a Loaded state holding the
        // chosen item, so the widget has content before any refresh runs.
        assertEquals(FollowWidgetConfig(103, 4), runBlocking { DataStoreHelper(context).readFollowWidgetConfig(id) })
        assertEquals("TSLA", (state(id) as SingleAssetGlanceState.Loaded).item.assetCode)
    }

    @Test
    fun configScreenWithoutTokenShowsTheDialogAndCloses() {
        val activity = configure(placeWidget(SingleAssetGlanceWidgetReceiver::class.java, 12))
        // With no token the screen shows a dialog instead of the list, and dismissing that dialog
        // is what ends it with RESULT_CANCELED.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun configScreenWithoutWidgetIdFinishesAtOnce() {
        // Built with no EXTRA_APPWIDGET_ID in its intent, the activity is already finishing when
        // setup returns.
        val activity = Robolectric.buildActivity(SingleAssetGlanceConfigActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun widgetRendersAtItsThreeSizes() {
        // Deltas are filled only so the compact size has both strings to show; the minimal size
        // must leave them out.
        val item = item(1, "BTC").copy(
            relativeDelta = com.cynorix.helpers.Delta("+3.61%", false),
            absoluteDelta = com.cynorix.helpers.Delta("+$2.00", false)
        )
        val loaded = SingleAssetGlanceState.Loaded(1, item)
        // Image elements come back as the "[image]" marker, so filtering them out leaves only the
        // code and the price at the smallest size.
        val minimal = TestSupport.renderTexts(SingleAssetGlanceWidget(), SingleAssetGlanceWidget.MINIMAL, loaded)
        assertEquals(listOf("BTC", "$1.00"), minimal.filter { it != "[image]" })
        val compact = TestSupport.renderTexts(SingleAssetGlanceWidget(), SingleAssetGlanceWidget.COMPACT, loaded)
        assertTrue(compact.containsAll(listOf("BTC", "BTC long", "$1.00", "+$2.00", "+3.61%")))
        // An Error state still carries the last item, so the largest size shows the asset next to
        // the message.
        val error = SingleAssetGlanceState.Error(1, "Item was not found", item)
        assertTrue(TestSupport.renderTexts(SingleAssetGlanceWidget(), SingleAssetGlanceWidget.COMFORT, error)
            .containsAll(listOf("BTC", "Item was not found")))
    }

    @Test
    fun refreshLoadsTheConfiguredItem() {
        TestSupport.writeTokenFromJs("token")
        val id = placeWidget(SingleAssetGlanceWidgetReceiver::class.java, 13)
        // Refresh reads this stored config to decide which followed item to fetch; in the test
        // backend it resolves to BTC.
        runBlocking { DataStoreHelper(context).writeFollowWidgetConfig(id, FollowWidgetConfig(101, 1)) }
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(id)
        // onAction returns before the state is certain to be written, hence the wait that follows.
        runBlocking { SingleAssetGlanceRefreshAction().onAction(context, glanceId, actionParametersOf()) }
        waitUntil { state(id) is SingleAssetGlanceState.Loaded }
        assertEquals("BTC", state(id).item!!.assetCode)
    }

    @Test
    fun refreshFailuresGiveErrorAndKeepTheLastItem() {
        val id = placeWidget(SingleAssetGlanceWidgetReceiver::class.java, 14)
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(id)
        val refresh = { runBlocking { SingleAssetGlanceRefreshAction().onAction(context, glanceId, actionParametersOf()) } }
        runBlocking { DataStoreHelper(context).writeFollowWidgetConfig(id, FollowWidgetConfig(101, 1)) }
        // No token yet.
        refresh()
        // The steps run in a fixed order: this error comes before any load, and the following
        // refresh with a token must succeed so that later errors have a BTC item to keep.
        waitUntil { state(id) is SingleAssetGlanceState.Error }
        assertEquals("No token found", (state(id) as SingleAssetGlanceState.Error).message)

        TestSupport.writeTokenFromJs("token")
        refresh()
        waitUntil { state(id) is SingleAssetGlanceState.Loaded }

        // An item no longer followed.
        runBlocking { DataStoreHelper(context).writeFollowWidgetConfig(id, FollowWidgetConfig(999, 9)) }
        // 999 and 9 match no followed item, and the resulting error keeps BTC from the previous
        // Loaded state instead of clearing it.
        refresh()
        waitUntil { state(id) is SingleAssetGlanceState.Error }
        assertEquals("Item was not found", (state(id) as SingleAssetGlanceState.Error).message)
        assertEquals("BTC", state(id).item!!.assetCode)

        // The backend answers 404.
        runBlocking { DataStoreHelper(context).writeFollowWidgetConfig(id, FollowWidgetConfig(101, 1)) }
        // The missing/ path makes the backend answer 404; the wait checks the message's ending
        // because the state is already an Error from the step before, and a plain type check would
        // pass at once.
        TestSupport.useBackend("missing/")
        refresh()
        waitUntil { (state(id) as? SingleAssetGlanceState.Error)?.message?.endsWith("404") == true }
        assertEquals("BTC", state(id).item!!.assetCode)
    }

    @Test
    fun firstWidgetSchedulesThePeriodicSyncAndLastCancelsIt() {
        val receiver = SingleAssetGlanceWidgetReceiver()
        // ENABLED arrives when the first widget of this provider is placed and must enqueue unique
        // work named after the worker class.
        receiver.onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        assertFalse(uniqueWork("SyncAllSingleAssetGlanceWidgetsWorker").single().state.isFinished)
        // DISABLED, sent when the last widget goes, cancels that same unique work, which stays
        // listed with state CANCELLED.
        receiver.onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        assertEquals(WorkInfo.State.CANCELLED, uniqueWork("SyncAllSingleAssetGlanceWidgetsWorker").single().state)
    }

    @Test
    fun periodicSyncRefreshesEveryPlacedWidget() {
        TestSupport.writeTokenFromJs("token")
        val first = placeWidget(SingleAssetGlanceWidgetReceiver::class.java, 15)
        val second = placeWidget(SingleAssetGlanceWidgetReceiver::class.java, 16)
        runBlocking {
            // As the config screen leaves them: the config and a Loaded state with the widget id.
            for ((id, followed) in listOf(first to 101L, second to 104L)) {
                // Both states hold an OLD item, so the assertions prove that the worker replaced
                // it with the item each config points to.
                DataStoreHelper(context).writeFollowWidgetConfig(id, FollowWidgetConfig(followed, 0))
                updateAppWidgetState(context, SingleAssetGlanceStateDefinition, GlanceAppWidgetManager(context).getGlanceIdBy(id)) {
                    SingleAssetGlanceState.Loaded(id, item(0, "OLD"))
                }
            }
        }
        // The worker is built directly and run once, so the test needs no periodic schedule.
        TestSupport.doWork(TestListenableWorkerBuilder<SyncAllSingleAssetGlanceWidgetsWorker>(context).build())
        assertEquals("BTC", (state(first) as SingleAssetGlanceState.Loaded).item.assetCode)
        assertEquals("ETH", (state(second) as SingleAssetGlanceState.Loaded).item.assetCode)
    }

    @Test
    fun configureLatestOpensTheConfigScreenForTheNewestWidget() {
        placeWidget(SingleAssetGlanceWidgetReceiver::class.java, 17)
        val newest = placeWidget(SingleAssetGlanceWidgetReceiver::class.java, 18)
        // With widgets 17 and 18 placed, the broadcast must open the config screen for 18, the one
        // placed last.
        SingleAssetGlanceWidgetReceiver().onReceive(context, Intent(SingleAssetGlanceWidgetReceiver.ACTION_CONFIGURE_LATEST))
        // The receiver starts the activity from the application context, so the started intent is
        // read from the application's shadow.
        val started = shadowOf(TestSupport.context as android.app.Application).nextStartedActivity
        assertEquals(SingleAssetGlanceConfigActivity::class.java.name, started.component!!.className)
        assertEquals(newest, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
    }

    @Test
    fun tappedItemOpensItsAssetUri() {
        // The action URI holds the item's id and then its asset code, here 7 and BTC.
        assertEquals("https://open.app.example/asset/7/BTC", item(7, "BTC").toActionUri().toString())
    }

    @Test
    fun glanceIdParsingKeepsOnlyTheNumber() {
        // The app widget id is taken from the number in the GlanceId's text, so widget 19 parses
        // back to 19.
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(placeWidget(SingleAssetGlanceWidgetReceiver::class.java, 19))
        assertEquals(19, glanceId.toAppWidgetIdOrNull())
        // A GlanceId whose text holds no number yields null rather than 0, so an id that cannot be
        // parsed is never mistaken for widget 0.
        val other = object : androidx.glance.GlanceId { override fun toString() = "SomethingElse" }
        assertNull(other.toAppWidgetIdOrNull())
        assertFalse(other.toAppWidgetIdOrNull() == 0)
    }
}
