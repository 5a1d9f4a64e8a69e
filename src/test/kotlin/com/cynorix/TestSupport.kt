@file:OptIn(androidx.glance.ExperimentalGlanceApi::class)

package com.cynorix

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.cynorix.helpers.ApiHelper
import com.cynorix.helpers.iconBaseUrl
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.ReadOnlyProperty
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.compose
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.GlanceStateDefinition
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Shared test helpers: the app context, the running host, placed widgets and a fake backend. */
object TestSupport {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The app's settings DataStore and Glance's widget registry are process singletons bound to
     * the first test's files dir; drop them so each test starts from its own empty stores. The new
     * ones are made under the delegate's lock, so work still running from an earlier test can't
     * bind them to that test's files.
     */
    fun resetSettingsStore() {
        for ((holder, field) in listOf(
            "com.cynorix.helpers.DataStoreHelperKt" to "dataStore\$delegate",
            "androidx.glance.appwidget.GlanceAppWidgetManager" to "appManagerDataStore\$delegate"
        )) {
            @Suppress("UNCHECKED_CAST")
            val delegate = Class.forName(holder).getDeclaredField(field).apply { isAccessible = true }
                .get(null) as ReadOnlyProperty<Context, *>
            synchronized(delegate.javaClass.getDeclaredField("lock").apply { isAccessible = true }.get(delegate)) {
                delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
                delegate.getValue(context, TestSupport::context)
            }
        }
        GlanceAppWidgetManager::class.java.getDeclaredField("dataStoreSingleton").apply { isAccessible = true }.set(null, null)
        // Glance's session manager is one too: work left from an earlier test can keep its lock
        // for good, which would hold up every later widget update, so each test gets a new lock.
        val sessions = Class.forName("androidx.glance.session.SessionManagerKt").getMethod("getGlanceSessionManager").invoke(null)
        sessions.javaClass.getDeclaredField("mutex").apply { isAccessible = true }.set(sessions, Mutex())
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

    /**
     * Runs a sync worker off the main thread, as WorkManager does, while the main looper keeps
     * running: Glance's sessions run there, and a main thread blocked on the worker's update can
     * hold up the session lock that the update waits for.
     */
    fun doWork(worker: CoroutineWorker): ListenableWorker.Result {
        val result = CompletableFuture.supplyAsync { runBlocking { worker.doWork() } }
        waitUntil { result.isDone }
        return result.get()
    }

    fun uniqueWork(name: String): List<WorkInfo> =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get()

    /** A widget's stored Glance state, as the widget reads it. */
    fun <T> widgetState(definition: GlanceStateDefinition<T>, appWidgetId: Int): T = runBlocking {
        getAppWidgetState(context, definition, GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId))
    }

    /** Opens a widget's configuration screen as the home screen does when the widget is placed. */
    fun <A : Activity> configure(screen: Class<A>, appWidgetId: Int): A = Robolectric.buildActivity(
        screen, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
    ).setup().get()

    /** Places a widget of the receiver's provider on the home screen and returns its id. */
    fun placeWidget(receiver: Class<*>, appWidgetId: Int): Int {
        val provider = ComponentName(context, receiver)
        val info = AppWidgetProviderInfo().apply { this.provider = provider }
        val shadow = shadowOf(AppWidgetManager.getInstance(context))
        shadow.addInstalledProvider(info)
        shadow.addBoundWidget(appWidgetId, info)
        return appWidgetId
    }

    /** The stand-in backend (stubs/server), started once for the test JVM; returns its base URL. */
    private val backendUrl: String by lazy {
        val port = java.net.ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", "stubs/server/widget_api_server.py", port.toString())
            .redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        process.inputStream.bufferedReader().readLine()   // printed once it listens
        "http://127.0.0.1:$port/"
    }

    /** Points the app's API and icon URLs at the stand-in backend; [prefix] gives a path where every route is 404. */
    fun useBackend(prefix: String = "") {
        ApiHelper.baseUrl = backendUrl + prefix
        iconBaseUrl = backendUrl
    }

    /** Renders the widget at [size] for [state], as Glance does for the host, and lists its texts ("[image]" for each image). */
    fun renderTexts(widget: GlanceAppWidget, size: DpSize, state: Any): List<String> =
        texts(runBlocking { widget.compose(context, size = size, state = state) })

    /** Writes a placed widget's state and updates it, off the main thread as the workers do. */
    fun <T> showState(widget: GlanceAppWidget, definition: GlanceStateDefinition<T>, appWidgetId: Int, state: T) {
        val done = CompletableFuture.runAsync {
            runBlocking {
                val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
                updateAppWidgetState(context, definition, glanceId) { state }
                widget.update(context, glanceId)
            }
        }
        waitUntil { done.isDone }
    }

    /** Waits until a placed widget's session shows [text]; its frame clock runs on the main looper's clock, so each wait moves that on. */
    fun waitUntilShown(appWidgetId: Int, text: String, timeoutMs: Long = 10_000) = waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        text in shownTexts(appWidgetId)
    }

    /** What the home screen last got from a placed widget's session, for each size it was given. */
    private fun shownTexts(appWidgetId: Int): List<String> {
        val manager = shadowOf(AppWidgetManager.getInstance(context))
        val info = (manager.javaClass.getDeclaredField("widgetInfos").apply { isAccessible = true }.get(manager) as Map<*, *>)[appWidgetId]
        val views = info!!.javaClass.getDeclaredField("lastRemoteViews").apply { isAccessible = true }.get(info) as RemoteViews? ?: return emptyList()
        val sized = RemoteViews::class.java.getDeclaredField("mSizedRemoteViews").apply { isAccessible = true }.get(views) as List<*>?
        return sized?.flatMap { texts(it as RemoteViews) } ?: texts(views)
    }

    private fun texts(views: RemoteViews): List<String> {
        val root = views.apply(context, FrameLayout(context))
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.visibility == View.VISIBLE) texts += v.text.toString()
            if (v is android.widget.ImageView && v.visibility == View.VISIBLE && v.drawable != null) texts += "[image]"
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
        // Lazy lists carry their rows as collection items, which a host renders on its own.
        val actions = RemoteViews::class.java.getDeclaredField("mActions").apply { isAccessible = true }
        for (action in actions.get(views) as List<*>) {
            val items = action!!.javaClass.declaredFields.firstOrNull { it.type == RemoteViews.RemoteCollectionItems::class.java }
                ?.apply { isAccessible = true }?.get(action) as RemoteViews.RemoteCollectionItems? ?: continue
            (0 until items.itemCount).forEach { walk(items.getItemView(it).apply(context, FrameLayout(context))) }
        }
        return texts
    }
}
