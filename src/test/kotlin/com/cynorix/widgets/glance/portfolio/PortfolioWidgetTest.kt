/*
 * Exercises the portfolio glance widget: the config activity, which opens a selection activity for
 * a result and saves a PortfolioWidgetConfig; the selection list; rendering at several DpSize
 * breakpoints; the graph rule; the refresh action; and the sync worker. Each test starts from the
 * store, WorkManager and backend reset in setUp. It places widget ids, then checks the stored
 * PortfolioGlanceState, the activity result or the latest toast text. The render helper wraps one
 * fixed PortfolioDetail in a Loaded state, so the size tests vary only the size, relativeOnly or
 * the detail passed in.
 */
package com.cynorix.widgets.glance.portfolio

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.testing.TestListenableWorkerBuilder
import com.cynorix.R
import com.cynorix.TestSupport
import com.cynorix.TestSupport.context
import com.cynorix.TestSupport.placeWidget
import com.cynorix.TestSupport.uniqueWork
import com.cynorix.TestSupport.waitUntil
import com.cynorix.activities.PortfolioGlanceConfigActivity
import com.cynorix.activities.PortfolioSelectionActivity
import com.cynorix.helpers.BalanceByAssetType
import com.cynorix.helpers.DataStoreHelper
import com.cynorix.helpers.Delta
import com.cynorix.helpers.Portfolio
import com.cynorix.helpers.PortfolioDelta
import com.cynorix.helpers.PortfolioDetail
import com.cynorix.helpers.PortfolioWidgetConfig
import com.cynorix.helpers.TotalBalance
import com.google.android.material.switchmaterial.SwitchMaterial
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
import org.robolectric.shadows.ShadowToast

/** The portfolio widget: config and selection screens, rendering by size, refresh and sync. */
@RunWith(RobolectricTestRunner::class)
class PortfolioWidgetTest {

    @Before
    fun setUp() {
        // The same reset as the other widget tests, so no token, config or queued sync survives
        // from an earlier test.
        TestSupport.resetSettingsStore()
        TestSupport.initWorkManager()
        TestSupport.useBackend()
    }

    private fun state(appWidgetId: Int): PortfolioGlanceState = TestSupport.widgetState(PortfolioGlanceStateDefinition, appWidgetId)

    private fun configure(appWidgetId: Int) = TestSupport.configure(PortfolioGlanceConfigActivity::class.java, appWidgetId)

    /**
     * Starts the selection screen directly with no caller waiting for a result, so tests read its
     * result through the shadow.
     */
    private fun selection() = Robolectric.buildActivity(PortfolioSelectionActivity::class.java).setup().get()

    /**
     * One portfolio whose first delta pair is today's gain and whose second, flagged true, is the
     * all-time loss; its single CRYPTO asset type carries a three-point graph with a null in the
     * middle.
     */
    private val detail = PortfolioDetail(
        "Main", TotalBalance(
            "$1,000.00",
            PortfolioDelta(Delta("+$10.00", false), Delta("+1.00%", false)),
            PortfolioDelta(Delta("-$50.00", true), Delta("-5.00%", true))
        ),
        listOf(BalanceByAssetType("CRYPTO", "$600.00", Delta("+2.00%", false), Delta("+$12.00", false), listOf(1.0, null, 3.0)))
    )

    /**
     * Widget id 1 and portfolio id 11 stay fixed, so only the size, relativeOnly and the detail
     * change what is drawn.
     */
    private fun render(size: DpSize, relativeOnly: Boolean = false, item: PortfolioDetail = detail) =
        TestSupport.renderTexts(PortfolioGlanceWidget(), size, PortfolioGlanceState.Loaded(1, 11, relativeOnly, item))

    @Test
    fun configScreenSelectsSavesAndLoadsThePortfolio() {
        TestSupport.writeTokenFromJs("token")
        val id = placeWidget(PortfolioGlanceWidgetReceiver::class.java, 31)
        val activity = configure(id)
        val field = activity.findViewById<TextView>(R.id.selectedPortfolioTextView)
        // The select hint shows that the screen has finished setting up with no portfolio chosen
        // yet.
        waitUntil { field.hint == activity.getString(R.string.tap_to_select_portfolio_hint) }

        field.performClick()
        // Clicking the field starts the selection screen for a result; the test answers that
        // request itself instead of running the selection activity.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PortfolioSelectionActivity::class.java.name, request.intent.component!!.className)
        // The returned id and name go into the screen's pending choice, and the name is what the
        // field displays.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra(PortfolioSelectionActivity.EXTRA_SELECTED_PORTFOLIO_ID, 12L)
            .putExtra(PortfolioSelectionActivity.EXTRA_SELECTED_PORTFOLIO_NAME, "Trading"))
        assertEquals("Trading", field.text.toString())
        // Checking the switch before saving is what stores relativeOnly as true.
        activity.findViewById<SwitchMaterial>(R.id.showRelativeOnly).isChecked = true
        activity.findViewById<android.view.View>(R.id.saveConfigButton).performClick()
        waitUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Saving stores the id, the name and the switch value, then loads that portfolio into the
        // widget state; the load arrives asynchronously, hence the wait.
        assertEquals(PortfolioWidgetConfig(12, "Trading", true), runBlocking { DataStoreHelper(context).readPortfolioWidgetConfig(id) })
        waitUntil { state(id) is PortfolioGlanceState.Loaded }
        assertEquals("Trading", state(id).item!!.name)
        assertTrue(state(id).relativeOnly)

        // Opening the screen again preloads the saved choice.
        val again = configure(id)
        waitUntil { again.findViewById<TextView>(R.id.selectedPortfolioTextView).text.toString() == "Trading" }
        assertTrue(again.findViewById<SwitchMaterial>(R.id.showRelativeOnly).isChecked)

        // A config without a portfolio id replaces the stored one instead of keeping it.
        val idless = PortfolioWidgetConfig(null, "Trading", false)
        runBlocking { DataStoreHelper(context).writePortfolioWidgetConfig(id, idless) }
        assertEquals(idless, runBlocking { DataStoreHelper(context).readPortfolioWidgetConfig(id) })
    }

    @Test
    fun saveWithoutPortfolioAsksForOneAndStays() {
        // With no portfolio chosen, saving shows a toast and leaves the activity open so a
        // portfolio can still be picked.
        val activity = configure(placeWidget(PortfolioGlanceWidgetReceiver::class.java, 32))
        activity.findViewById<android.view.View>(R.id.saveConfigButton).performClick()
        assertEquals("Please select a portfolio.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun selectionListsAllPortfoliosFirstAndReturnsTheChoice() {
        TestSupport.writeTokenFromJs("token")
        val activity = selection()
        val list = activity.findViewById<ListView>(R.id.selectionPortfolioListView)
        // Three rows: an all-portfolios entry with a null id first, then the backend's portfolios
        // 11 and 12.
        waitUntil { list.adapter.count == 3 }
        assertEquals(listOf(null, 11L, 12L), (0 until 3).map { (list.adapter.getItem(it) as Portfolio).id })
        assertEquals(activity.getString(R.string.all_portfolios), (list.adapter.getItem(0) as Portfolio).name)

        // Choosing the entry with the null id returns an id that reads back as -1, the default
        // given to getLongExtra, together with the localized all-portfolios name.
        list.performItemClick(list, 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(-1L, result.getLongExtra(PortfolioSelectionActivity.EXTRA_SELECTED_PORTFOLIO_ID, -1L))
        assertEquals(activity.getString(R.string.all_portfolios), result.getStringExtra(PortfolioSelectionActivity.EXTRA_SELECTED_PORTFOLIO_NAME))
    }

    @Test
    fun selectionWithoutTokenClosesAndOnFailedRequestStays() {
        // Without a token the screen closes itself after a toast prefixed with the initialization
        // error.
        val closed = selection()
        waitUntil { closed.isFinishing }
        assertEquals("Error initializing: No token found", ShadowToast.getTextOfLatestToast())

        TestSupport.writeTokenFromJs("token")
        // With a token but a backend that answers 404 the load fails; unlike the missing-token
        // case, the screen shows a toast and stays open.
        TestSupport.useBackend("missing/")
        val open = selection()
        waitUntil { ShadowToast.getTextOfLatestToast().startsWith("Error loading portfolios") }
        assertFalse(open.isFinishing)
    }

    @Test
    fun widgetPicksItsConfigurationBySize() {
        val w = PortfolioGlanceWidget
        // One row: the day label with today's delta instead of the title; W2XH1 hides absolutes.
        assertEquals(listOf("1D", "+1.00%"), render(w.W2XH1).filter { it != "[image]" })
        // W3XH1 has room for today's absolute delta and the total worth next to the day label.
        assertTrue(render(w.W3XH1).containsAll(listOf("1D", "+$10.00", "$1,000.00")))
        // Two rows: title, worth, today and all-time deltas, no asset types.
        val twoRows = render(w.W3XH2)
        // The all-time pair, flagged true, is labelled a loss, while today's pair is labelled a
        // gain.
        assertTrue(twoRows.containsAll(listOf("Main", "$1,000.00", "Today's gain", "All-time loss", "-5.00%")))
        // The CRYPTO type is drawn as "Crypto", so its absence shows that the asset-type rows are
        // off at this size.
        assertFalse(twoRows.contains("Crypto"))
        // The widest sizes add the asset-type rows with their graph.
        val details = render(w.W5XH3)
        assertTrue(details.containsAll(listOf("Crypto", "$600.00", "+2.00%", "1D")))
        // Relative only hides the total worth and the absolute deltas.
        val relative = render(w.W5XH3, relativeOnly = true)
        assertTrue(relative.containsAll(listOf("+1.00%", "-5.00%", "+2.00%")))
        assertFalse(relative.any { it in listOf("$1,000.00", "+$10.00", "-$50.00", "+$12.00") })
        // Smaller than every size: the fallback shows title, worth and deltas.
        assertTrue(render(DpSize(40.dp, 40.dp)).containsAll(listOf("Main", "$1,000.00", "Today's gain")))
    }

    @Test
    fun graphNeedsTwoPointsThatDiffer() {
        // Counts the image markers at W5XH3 after replacing the graph of the only asset type.
        val images = { graph: List<Double?>? ->
            render(PortfolioGlanceWidget.W5XH3, item = detail.copy(balanceByAssetType = listOf(detail.balanceByAssetType!![0].copy(graph = graph))))
                .count { it == "[image]" }
        }
        // A graph of two distinct points adds exactly one image compared with each rejected case
        // below.
        val withGraph = images(listOf(1.0, 2.0))
        // Rejected graphs: null, a single point, a null that leaves only one usable point, and two
        // equal points, which would draw a flat line.
        assertEquals(withGraph - 1, images(null))
        assertEquals(withGraph - 1, images(listOf(1.0)))
        assertEquals(withGraph - 1, images(listOf(1.0, null)))
        assertEquals(withGraph - 1, images(listOf(2.0, 2.0)))
    }

    @Test
    fun refreshFetchesTheChosenOrAllPortfoliosAndKeepsDataOnError() {
        TestSupport.writeTokenFromJs("token")
        val id = placeWidget(PortfolioGlanceWidgetReceiver::class.java, 33)
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(id)
        // Writes a Loading state with the target portfolio id, keeping the previous item, then
        // runs the refresh, which takes its portfolio id from that state.
        val refreshFor = { portfolioId: Long ->
            runBlocking {
                updateAppWidgetState(context, PortfolioGlanceStateDefinition, glanceId) {
                    PortfolioGlanceState.Loading(id, portfolioId, false, it.item)
                }
                PortfolioGlanceRefreshAction().onAction(context, glanceId, actionParametersOf())
            }
        }
        // Portfolio 11 is named "Long term" in the test backend.
        refreshFor(11)
        waitUntil { state(id) is PortfolioGlanceState.Loaded }
        assertEquals("Long term", state(id).item!!.name)

        refreshFor(-1)   // the id-less "all portfolios" choice
        waitUntil { state(id) is PortfolioGlanceState.Loaded }
        // refreshFor resets the state to Loading before each refresh, so this wait cannot pass on
        // the Loaded state from the previous step.
        assertEquals("All portfolios", state(id).item!!.name)

        // An unknown id makes the backend answer 404, and the Error keeps the all-portfolios item
        // from the step before.
        refreshFor(99)
        waitUntil { state(id) is PortfolioGlanceState.Error }
        assertEquals("HTTP 404 Not Found", (state(id) as PortfolioGlanceState.Error).message)
        assertEquals("All portfolios", state(id).item!!.name)
    }

    @Test
    fun receiverSchedulesPeriodicSyncWhichRefreshesEveryWidgetFromItsConfig() {
        TestSupport.writeTokenFromJs("token")
        val configured = placeWidget(PortfolioGlanceWidgetReceiver::class.java, 34)
        val unconfigured = placeWidget(PortfolioGlanceWidgetReceiver::class.java, 35)
        // A second widget on the same portfolio keeps its own id and setting.
        val samePortfolio = placeWidget(PortfolioGlanceWidgetReceiver::class.java, 38)
        runBlocking {
            // Both configured widgets point at portfolio 12 with different relativeOnly values;
            // the unconfigured widget has neither a config nor a state.
            for ((id, relativeOnly) in listOf(configured to true, samePortfolio to false)) {
                DataStoreHelper(context).writePortfolioWidgetConfig(id, PortfolioWidgetConfig(12, "Trading", relativeOnly))
                updateAppWidgetState(context, PortfolioGlanceStateDefinition, GlanceAppWidgetManager(context).getGlanceIdBy(id)) {
                    PortfolioGlanceState.Loading(id, 12, relativeOnly, null)
                }
            }
        }
        // One run refreshes all three widgets: the configured ones load "Trading" and keep their
        // own id and setting, and the one without a config gets an Error.
        TestSupport.doWork(TestListenableWorkerBuilder<SyncAllPortfolioGlanceWidgetsWorker>(context).build())
        assertEquals("Trading", (state(configured) as PortfolioGlanceState.Loaded).item.name)
        assertEquals(listOf(configured, true), state(configured).let { listOf(it.id, it.relativeOnly) })
        assertEquals(listOf(samePortfolio, false), state(samePortfolio).let { listOf(it.id, it.relativeOnly) })
        assertEquals("Portfolio not found", (state(unconfigured) as PortfolioGlanceState.Error).message)

        val receiver = PortfolioGlanceWidgetReceiver()
        // ENABLED enqueues the unique sync work and DISABLED ends it; the check is isFinished
        // rather than one particular state.
        receiver.onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        assertFalse(uniqueWork("SyncAllPortfolioGlanceWidgetsWorker").single().state.isFinished)
        receiver.onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        assertTrue(uniqueWork("SyncAllPortfolioGlanceWidgetsWorker").single().state.isFinished)
    }

    @Test
    fun configureLatestOpensTheConfigScreenForTheNewestWidget() {
        placeWidget(PortfolioGlanceWidgetReceiver::class.java, 36)
        val newest = placeWidget(PortfolioGlanceWidgetReceiver::class.java, 37)
        // With 36 and 37 placed, the broadcast must target 37, the widget placed last.
        PortfolioGlanceWidgetReceiver().onReceive(context, Intent(PortfolioGlanceWidgetReceiver.ACTION_CONFIGURE_LATEST))
        val started = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(PortfolioGlanceConfigActivity::class.java.name, started.component!!.className)
        assertEquals(newest, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
    }

    @Test
    fun portfolioUriFallsBackWithoutAPositiveId() {
        // Only a positive id gets its own path; null, 0 and -1 all open the portfolio root.
        assertEquals("https://open.app.example/portfolio/42", 42L.toActionUri().toString())
        listOf(null, 0L, -1L).forEach { assertEquals("https://open.app.example/portfolio", it.toActionUri().toString()) }
    }
}
