package com.cynorix

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.cynorix.helpers.ApiHelper
import com.cynorix.helpers.iconBaseUrl
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import java.util.concurrent.atomic.AtomicReference
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Shared test helpers: the app context, the running host, placed widgets and a fake backend. */
object TestSupport {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The app's settings DataStore is a process singleton bound to the first test's files dir;
     * drop it so each test starts from its own empty store.
     */
    fun resetSettingsStore() {
        val delegate = Class.forName("com.cynorix.helpers.DataStoreHelperKt")
            .getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }

    /** Runs the main looper until [condition] holds (coroutines on Dispatchers.Main run there). */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The host's running instance, as the app's MainApplication builds it. */
    fun reactContext(): ReactApplicationContext =
        (context as MainApplication).reactNativeHost.reactInstanceManager.createReactContextInBackground()

    /** A JS-side promise that records how it was settled. */
    class RecordingPromise : Promise {
        val settled = AtomicReference<Any?>()
        override fun resolve(value: Any?) { settled.set(value ?: "resolved") }
        override fun reject(throwable: Throwable) { settled.set(throwable) }
    }

    /** Hands the token over as the JS side does: DeltaModule.writeWidgetToken on the running host. */
    fun writeTokenFromJs(token: String): Any? {
        val promise = RecordingPromise()
        val module = reactContext().catalystInstance.getNativeModule("DeltaModule")
        module.javaClass.getMethod("writeWidgetToken", String::class.java, Promise::class.java)
            .invoke(module, token, promise)
        waitUntil { promise.settled.get() != null }
        return promise.settled.get()
    }

    /** WorkManager in test mode: enqueued work is recorded, and runs only when a test drives it. */
    fun initWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    fun uniqueWork(name: String): List<WorkInfo> =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get()

    /** Places a widget of the receiver's provider on the home screen and returns its id. */
    fun placeWidget(receiver: Class<*>, appWidgetId: Int): Int {
        val provider = ComponentName(context, receiver)
        val info = AppWidgetProviderInfo().apply { this.provider = provider }
        val shadow = shadowOf(AppWidgetManager.getInstance(context))
        shadow.addInstalledProvider(info)
        shadow.addBoundWidget(appWidgetId, info)
        return appWidgetId
    }

    /** A fake backend: [routes] maps a path (without query) to the JSON body; anything else is 404. */
    fun startBackend(routes: Map<String, String>): MockWebServer {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = routes[request.requestUrl!!.encodedPath]
                    ?: return MockResponse().setResponseCode(404)
                return if (body.startsWith("HTTP ")) MockResponse().setResponseCode(body.substring(5).toInt())
                else MockResponse().setBody(body).setHeader("Content-Type", "application/json")
            }
        }
        server.start()
        ApiHelper.baseUrl = server.url("/").toString()
        iconBaseUrl = server.url("/").toString()
        return server
    }
}
