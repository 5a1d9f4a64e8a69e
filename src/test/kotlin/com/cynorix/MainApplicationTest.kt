/*
 * Robolectric tests of the app's start-up through MainApplication's host. They check that
 * MainActivity starts with the expected modules, that the Networking module's HTTP client has a
 * disk cache, and that the cache module copes when there is no Networking module. They also cover
 * writeWidgetToken as JavaScript calls it, both when the token is stored and when the store cannot
 * be written. Each test starts from freshly reset settings and widget stores.
 */
package com.cynorix

import android.os.Looper
import android.widget.TextView
import com.cynorix.TestSupport.context
import com.cynorix.TestSupport.reactContext
import com.cynorix.TestSupport.writeTokenFromJs
import com.cynorix.helpers.DataStoreHelper
import com.cynorix.widgets.glance.portfolio.PortfolioGlanceState
import com.cynorix.widgets.glance.portfolio.PortfolioGlanceStateDefinition
import com.cynorix.widgets.glance.portfolio.PortfolioGlanceWidgetReceiver
import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.perf.metrics.AppStartTrace
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start, its React Native bridge and the networking cache, through MainApplication. */
@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

    /**
     * The stores are process singletons, so without this reset a test would read files that an
     * earlier test wrote.
     */
    @Before
    fun setUp() = TestSupport.resetSettingsStore()

    /**
     * Networking exposes no getter for its client, so its private mClient field is read by
     * reflection to reach the OkHttp cache.
     */
    private fun networkingClient(reactContext: ReactApplicationContext): OkHttpClient {
        val module = reactContext.catalystInstance.getNativeModule("Networking")
        val field = module.javaClass.getDeclaredField("mClient").apply { isAccessible = true }
        return field.get(module) as OkHttpClient
    }

    @Test
    fun mainActivityStartsTheHostWithTheAppsModules() {
        // setup() drives the activity through create, start and resume, which gives the three
        // start-time entries checked below.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(R.style.AppTheme, activity.themeResId)
        // The recorded times are keyed as "class#method", so each lifecycle step of MainActivity
        // must have its own entry.
        val times = AppStartTrace.getRecordedTimes()
        listOf("onCreate", "onStart", "onResume").forEach {
            assertNotNull(times["com.cynorix.MainActivity#$it"])
        }
        val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
        assertEquals("Delta", (root as TextView).text.toString())
        // containsAll lets the host register other modules beside these three.
        val names = reactContext().catalystInstance.nativeModules.map { it.name }
        assertTrue(names.containsAll(listOf("Networking", "DeltaModule", "EnableNetworkingCacheModule")))
    }

    @Test
    fun networkingModuleGetsTenMebibyteDiskCache() {
        val cache = networkingClient(reactContext()).cache
        assertNotNull(cache)
        // 10 × 1024 × 1024 = 10,485,760 bytes, stored under the rn-http-cache folder in the app's
        // cache dir.
        assertEquals(10L * 1024 * 1024, cache!!.maxSize())
        assertEquals(File(context.cacheDir, "rn-http-cache"), cache.directory)
    }

    @Test
    fun cacheModuleWithoutNetworkingModuleOnlyLogs() {
        // This bare context has no other modules, so initialize must not throw and must not
        // register anything.
        val bare = ReactApplicationContext(context)
        val module = EnableNetworkingCachePackage().createNativeModules(bare).single()
        module.initialize()
        assertTrue(bare.catalystInstance.nativeModules.isEmpty())
    }

    @Test
    fun writeWidgetTokenStoresTokenRefreshesPlacedWidgetsAndResolves() {
        // Test-mode WorkManager records enqueued work, so the test can count each queue.
        TestSupport.initWorkManager()
        // Only a portfolio widget is placed, so only the portfolio sync queue gets work. The
        // single-asset queue must stay empty.
        TestSupport.placeWidget(PortfolioGlanceWidgetReceiver::class.java, 1)
        // RecordingPromise stores "resolved" when resolve gets null.
        assertEquals("resolved", writeTokenFromJs("token-1"))
        assertEquals("token-1", runBlocking { DataStoreHelper(context).readToken() })
        assertEquals(1, TestSupport.uniqueWork("SyncAllPortfolioGlanceWidgetsWorker").size)
        assertTrue(TestSupport.uniqueWork("SyncAllSingleAssetGlanceWidgetsWorker").isEmpty())
        // The refresh reaches the placed widget, which has no portfolio chosen yet.
        TestSupport.waitUntil { TestSupport.widgetState(PortfolioGlanceStateDefinition, 1) is PortfolioGlanceState.Error }
    }

    @Test
    fun writeWidgetTokenRejectsWhenTheStoreCannotBeWritten() {
        // A directory where the settings file belongs makes every write fail.
        File(context.filesDir, "datastore/widget_settings.preferences_pb").mkdirs()
        // On rejection the promise holds the Throwable.
        val result = writeTokenFromJs("token-2")
        assertTrue(result is Exception)
        // Idling lets pending main-thread work finish before the check that no token was stored.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(runBlocking { DataStoreHelper(context).readToken() })
    }
}
