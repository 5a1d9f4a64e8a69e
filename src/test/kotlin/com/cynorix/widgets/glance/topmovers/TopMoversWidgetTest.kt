/*
 * Covers the top gainers and top losers widgets, which share one glance widget, state definition,
 * refresh action and sync worker, and differ only by GainersType. Each of the two receivers
 * enqueues a unique sync named after its type. The worker needs a type in its input data,
 * refreshes each widget with the list of that widget's own stored type, and gives a widget without
 * a type the worker's type. Helpers read and overwrite the stored state per widget id, run the
 * worker once with optional input, build movers, and render a Loaded gainers state at a chosen
 * size.
 */
package com.cynorix.widgets.glance.topmovers

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.cynorix.TestSupport
import com.cynorix.TestSupport.context
import com.cynorix.TestSupport.placeWidget
import com.cynorix.TestSupport.uniqueWork
import com.cynorix.TestSupport.waitUntil
import com.cynorix.helpers.GainersType
import com.cynorix.helpers.RelativeDelta
import com.cynorix.helpers.TopGainer
import com.cynorix.helpers.iconBaseUrl
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Top gainers / top losers: receivers, both workers, refresh and the column rendering. */
@RunWith(RobolectricTestRunner::class)
class TopMoversWidgetTest {

    @Before
    fun setUp() {
        TestSupport.resetSettingsStore()
        TestSupport.initWorkManager()
        TestSupport.useBackend()
    }

    private fun glanceId(appWidgetId: Int) = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)

    private fun state(appWidgetId: Int): TopMoversGlanceState = TestSupport.widgetState(TopMoversGlanceStateDefinition, appWidgetId)

    /**
     * Replaces the stored state outright and ignores whatever was there before.
     */
    private fun setState(appWidgetId: Int, state: TopMoversGlanceState) = runBlocking {
        updateAppWidgetState(context, TopMoversGlanceStateDefinition, glanceId(appWidgetId)) { state }
    }

    /**
     * Throws if the state holds no items, so it is only called where a list is expected.
     */
    private fun codes(appWidgetId: Int) = state(appWidgetId).items!!.map { it.assetCode }

    /**
     * A null type runs the worker with empty input data, which is the case the worker rejects.
     */
    private fun syncAll(type: String?) = TestSupport.doWork(
        TestListenableWorkerBuilder<SyncAllTopMoversGlanceWidgetsWorker>(context)
            .setInputData(if (type == null) workDataOf() else workDataOf(SyncAllTopMoversGlanceWidgetsWorker.KEY_MOVERS_TYPE to type))
            .build()
    )

    /**
     * The id is the code's length, the text is the number to two decimals with a percent sign, and
     * a negative number sets the flag; for example, mover("BB", -2.0) gives id 2, "-2.00%" and
     * true.
     */
    private fun mover(code: String, number: Double) =
        TopGainer(code.length.toLong(), code, RelativeDelta("%.2f%%".format(number), number, number < 0))

    private fun render(width: Int, height: Int, items: List<TopGainer>) = TestSupport.renderTexts(
        TopMoversGlanceWidget(), DpSize(width.dp, height.dp), TopMoversGlanceState.Loaded(GainersType.TopGainers, items)
    )

    @Test
    fun eachReceiverSchedulesAndCancelsTheSyncOfItsType() {
        // The unique work name ends with the type after a space, so each receiver schedules and
        // cancels only its own sync.
        for ((receiver, type) in listOf(TopGainersGlanceWidgetReceiver() to "TopGainers", TopLosersGlanceWidgetReceiver() to "TopLosers")) {
            receiver.onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
            assertFalse(uniqueWork("SyncAllTopMoversGlanceWidgetsWorker $type").single().state.isFinished)
            receiver.onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
            assertTrue(uniqueWork("SyncAllTopMoversGlanceWidgetsWorker $type").single().state.isFinished)
        }
    }

    @Test
    fun periodicSyncWritesEachWidgetTheListOfItsType() {
        TestSupport.writeTokenFromJs("token")
        val gainers = placeWidget(TopGainersGlanceWidgetReceiver::class.java, 41)
        val losers = placeWidget(TopLosersGlanceWidgetReceiver::class.java, 42)
        val fresh = placeWidget(TopLosersGlanceWidgetReceiver::class.java, 43)
        // gainers and losers get their types through Loaded states with empty lists, while fresh
        // keeps its first Loading state, which has no type.
        setState(gainers, TopMoversGlanceState.Loaded(GainersType.TopGainers, emptyList()))
        setState(losers, TopMoversGlanceState.Loaded(GainersType.TopLosers, emptyList()))

        // Without a type to sync the run fails before touching any widget.
        assertEquals(ListenableWorker.Result.failure(), syncAll(null))
        // fresh is still Loading, which shows that the failed run wrote nothing.
        assertTrue(state(fresh) is TopMoversGlanceState.Loading)

        // Syncing with TopLosers still fills the gainers widget with gainers, because each widget
        // is refreshed by its own stored type.
        assertEquals(ListenableWorker.Result.success(), syncAll("TopLosers"))
        assertEquals(listOf("BTC", "AAPL"), codes(gainers))
        assertEquals(listOf("TSLA", "ETH"), codes(losers))
        // A widget with no type yet takes the worker's type.
        assertEquals(GainersType.TopLosers, state(fresh).gainersType)

        // On a 404 the gainers widget becomes an Error but keeps its earlier BTC and AAPL list.
        TestSupport.useBackend("missing/")
        syncAll("TopGainers")
        assertEquals("Failed to fetch top movers: 404", (state(gainers) as TopMoversGlanceState.Error).message)
        assertEquals(listOf("BTC", "AAPL"), codes(gainers))
    }

    @Test
    fun refreshLoadsTheWidgetsTypeAndFailsWithoutOne() {
        TestSupport.writeTokenFromJs("token")
        val id = placeWidget(TopLosersGlanceWidgetReceiver::class.java, 44)
        val refresh = { runBlocking { TopMoversGlanceRefreshAction().onAction(context, glanceId(id), actionParametersOf()) } }

        // The placed widget has no type yet, so this refresh runs a one-off work named after the
        // widget id that finishes without changing the state.
        refresh()
        waitUntil { uniqueWork("SyncOneTopMoversGlanceWorker $id").singleOrNull()?.state?.isFinished == true }
        assertEquals(TopMoversGlanceState.Loading(null, null), state(id))

        // Once the state has a type, the next refresh can load the losers list.
        setState(id, TopMoversGlanceState.Loading(GainersType.TopLosers, null))
        refresh()
        waitUntil { state(id) is TopMoversGlanceState.Loaded }
        assertEquals(listOf("TSLA", "ETH"), codes(id))

        // A failed refresh keeps the TSLA and ETH list inside the Error state.
        TestSupport.useBackend("missing/")
        refresh()
        waitUntil { state(id) is TopMoversGlanceState.Error }
        assertEquals(listOf("TSLA", "ETH"), codes(id))
    }

    @Test
    fun widgetShowsAColumnPerMoverThatFitsWithLogoAndBarByHeight() {
        // Four movers, of which only the first three fit at 204dp wide.
        val movers = listOf(mover("AAA", 4.0), mover("BB", -2.0), mover("C", 1.0), mover("DDDD", 0.5))
        // (204 - 24) / 60 = 3 columns.
        val short = render(204, 100, movers)
        // The title comes first and follows from the TopGainers type.
        assertEquals("Top gainers", short.first())
        assertTrue(short.containsAll(listOf("AAA", "BB", "C", "4.00%", "-2.00%")))
        assertFalse(short.contains("DDDD"))
        // Logos and bars are both images, so counting the markers shows when bars are added.
        val images = { texts: List<String> -> texts.count { it == "[image]" } }
        // From 154dp every column adds its bar.
        assertEquals(images(render(204, 150, movers)) + 3, images(render(204, 200, movers)))
        // All-zero moves still draw (on a scale of 1).
        val flat = listOf(mover("AAA", 0.0), mover("BB", 0.0))
        // At 144dp, (144 - 24) / 60 = 2 columns, so both flat movers add a bar at the taller
        // height.
        assertEquals(images(render(144, 150, flat)) + 2, images(render(144, 200, flat)))
    }

    @Test
    fun placedWidgetShowsNewMoversBeforeTheirIconsLoad() {
        val id = placeWidget(TopGainersGlanceWidgetReceiver::class.java, 45)
        // Fixes the widget's min and max size at 204 by 100 dp, which gives three columns and,
        // being below 154dp high, no bars.
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, Bundle().apply {
            for (key in listOf(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)) putInt(key, 204)
            for (key in listOf(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) putInt(key, 100)
        })
        // Writes a Loaded state with a single mover and has the widget show it for this id.
        val show = { code: String ->
            TestSupport.showState(TopMoversGlanceWidget(), TopMoversGlanceStateDefinition, id,
                TopMoversGlanceState.Loaded(GainersType.TopGainers, listOf(mover(code, 1.0))))
        }
        show("AAA")
        TestSupport.waitUntilShown(id, "AAA")
        // An icon server that never answers: the new mover still shows while its icon loads.
        ServerSocket(0).use { silent ->
            iconBaseUrl = "http://127.0.0.1:${silent.localPort}/"
            show("BB")
            // This step allows a longer wait than the default, since the text must appear while
            // the icon load is still pending.
            TestSupport.waitUntilShown(id, "BB", 5_000)
        }
    }

    @Test
    fun moverUriHoldsIdAndCode() {
        // The mover URI holds the id and then the code; the id is 3 because "AAA" has three
        // letters.
        assertEquals("https://open.widgets.example/asset/3/AAA", mover("AAA", 1.0).toActionUri().toString())
    }
}
