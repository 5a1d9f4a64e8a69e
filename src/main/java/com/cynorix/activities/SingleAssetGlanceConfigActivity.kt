/*
 * Lets the user pick one followed asset for a single-asset Glance home-screen widget, then saves
 * that choice and refreshes the widget. onCreate reads the widget id from the launching intent and
 * builds a list with a search filter. It then fetches the followed list over the network on IO
 * using the stored token. updateUI refills the adapter, loads each asset icon into imageCache one
 * by one, and redraws the rows once all icons are done. Tapping a row writes a config through
 * DataStoreHelper, stores Loaded Glance state, updates the widget and finishes. All of this work
 * runs in widgetScope, which onDestroy cancels.
 */
package com.cynorix.activities

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState

import com.cynorix.R
import com.cynorix.helpers.ApiHelper
import com.cynorix.helpers.DataStoreHelper
import com.cynorix.helpers.FollowWidgetConfig
import com.cynorix.helpers.FollowedItem
import com.cynorix.helpers.LOCALE
import com.cynorix.helpers.WidgetFamily
import com.cynorix.helpers.WidgetName
import com.cynorix.helpers.imageUrlForAssetId
import com.cynorix.helpers.loadImage
import com.cynorix.widgets.glance.asset.single.SingleAssetGlanceState
import com.cynorix.widgets.glance.asset.single.SingleAssetGlanceStateDefinition
import com.cynorix.widgets.glance.asset.single.SingleAssetGlanceWidget

import io.sentry.Sentry

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Log tag shared by the debug and warning logs below.
 */
private const val TAG = "SingleAssetConfig"

class SingleAssetGlanceConfigActivity : AppCompatActivity() {
    /**
     * Main dispatcher lets code after each withContext touch views directly. SupervisorJob keeps
     * one failed child coroutine from cancelling the others.
     */
    internal val widgetScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    internal val dataStoreHelper by lazy { DataStoreHelper(this) }
    /**
     * Stays INVALID_APPWIDGET_ID unless the intent carries the extra, in which case onCreate
     * finishes at once.
     */
    internal var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID

    /**
     * True only when the night bits of uiMode equal UI_MODE_NIGHT_YES; this picks the dark or
     * light icon URL.
     */
    internal fun isActivityInDarkMode(): Boolean =
        ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)

    //asset icons keyed by asset id
    internal val imageCache = mutableMapOf<Long, Bitmap>()

    //adapter stuff
    private var followedItems: List<FollowedItem>? = null
    /**
     * Assigned in onCreate after the id check; updateUI casts its adapter, so it must not run
     * before that assignment.
     */
    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content now draws under the system bars; the insets listener below pads it back out.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.single_asset_config)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Pads the root by the system-bar insets and returns the insets unconsumed so child
            // views still receive them.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        markWidgetConfigurationCancelled()

        intent.extras?.let {
            appWidgetId = it.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }

        // Without a valid id there is no widget to configure, and the return skips all list and
        // network setup.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        //find views
        listView = findViewById(R.id.singleAssetConfigList)
        //brute code adpater..
        listView.adapter = object : ArrayAdapter<FollowedItem>(
            this, R.layout.single_asset_list_item
        ) {
            // Reuses a recycled row when one is given, otherwise inflates a fresh one.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.single_asset_list_item, parent, false)

                val item = getItem(position) ?: return view
                val code = view.findViewById<TextView>(R.id.singleAssetConfigAssetCode)
                val longDescription = view.findViewById<TextView>(R.id.singleAssetConfigAssetLongDescription)
                val icon = view.findViewById<ImageView>(R.id.singleAssetConfigAssetIcon)

                code.text = item.assetCode
                longDescription.text = item.assetLongDescription

                //load icon
                icon.tag = item.assetId
                // A row without a cached icon is cleared so a recycled view doesn't show another
                // asset's icon; notifyDataSetChanged in updateUI fills it in later.
                val cachedIcon = imageCache[item.assetId]
                if (cachedIcon != null && icon.tag == item.assetId) {
                    icon.setImageBitmap(cachedIcon)
                } else {
                    icon.setImageDrawable(null)
                }

                view.setOnClickListener {
                    // Order matters: write the config on IO, store Glance state and update the
                    // widget, mark it configured, and only then finish.
                    widgetScope.launch {
                        val config = FollowWidgetConfig(
                            followedItemId = item.id,
                            followedAssetId = item.assetId,
                        )
                        withContext(Dispatchers.IO) {
                            dataStoreHelper.writeFollowWidgetConfig(appWidgetId, config)
                        }

                        //load the selection into the widget and close the activity
                        persist(this@SingleAssetGlanceConfigActivity, appWidgetId, item)

                        markWidgetConfigured(
                            appWidgetId
                        )
                        finish()
                    }
                }
                return view
            }
        }

        //bind search bar for filtering adapter
        val searchBar = findViewById<EditText>(R.id.singleAssetConfigSearchBar)
        searchBar.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
                // Runs on every keystroke and always filters the full followedItems list, not the
                // current adapter contents.
                filterAdapter(s.toString())
            }

        })

        //load data
        widgetScope.launch {
            try {
                // Yields null for a missing token, a non-success response or an empty body, and
                // the else branch below handles all three.
                val followList = withContext(Dispatchers.IO) {
                    val token = dataStoreHelper.readToken() ?: return@withContext null

                    val apiService = ApiHelper.createApiService(token) { throwable ->
                        Sentry.captureException(throwable)
                    }

                    val response = apiService.getFollowingList(
                        locale = LOCALE,
                        widgetName = WidgetName.FollowingSingle,
                        widgetFamily = WidgetFamily.ConfigureActivity
                    )

                    if (response.isSuccessful) {
                        // Sorted by asset code, so "BTC" is listed before "ETH".
                        response.body()?.sortedBy { it.assetCode }
                    } else {
                        null
                    }
                }
                //if list is returned, update ui
                if (followList != null) {
                    // Kept as the unfiltered source that filterAdapter searches.
                    followedItems = followList
                    updateUI(followList)
                } else {
                    //check if cause is due to missing token
                    val token = withContext(Dispatchers.IO) { dataStoreHelper.readToken() }
                    if (token == null) {
                        AlertDialog.Builder(this@SingleAssetGlanceConfigActivity)
                            .setTitle("Error")
                            .setMessage("Please open the Delta app")
                            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                            .setOnDismissListener {
                                finish()
                            }
                            .show()
                    }
                }

            } catch (e: Exception) {
                // Failures are logged and sent to Sentry, and the list stays empty.
                Log.d(TAG, e.message.toString())
                Sentry.captureException(e)
            }
        }
    }

    /**
     * Loads selected asset to widget state and updates the widget
     */
    suspend fun persist(context: Context, appWidgetId: Int, asset: FollowedItem) {
        val manager = GlanceAppWidgetManager(context)
        // Maps the platform widget id to the GlanceId that the Glance state and update calls need.
        val glanceId = manager.getGlanceIdBy(appWidgetId)

        // Update the persisted Glance state for this appWidgetId.
        updateAppWidgetState(context, SingleAssetGlanceStateDefinition, glanceId) {
            // Replaces the whole state with Loaded, which carries the id and the chosen item.
            SingleAssetGlanceState.Loaded(appWidgetId, asset)
        }

        withContext(Dispatchers.Main) {
            // Makes the widget render again from the state stored just above.
            SingleAssetGlanceWidget().update(context, glanceId)
        }
    }

    /**
     * Filter asset list based on a search input by a user
     */
    private fun filterAdapter(searchInput: String) {
        // Matches case-insensitively on description or code, so "bt" matches "BTC". An empty input
        // matches every item, and a null followedItems makes updateUI do nothing.
        val filtered = followedItems?.filter {
            it.assetLongDescription.contains(searchInput, true) ||
                    it.assetCode.contains(searchInput, true)
        }
        updateUI(filtered)
    }

    private fun updateUI(followingList: List<FollowedItem>?) {
        //update ui with followed assets list
        followingList?.let { list ->
            val adapter =
                listView.adapter as ArrayAdapter<FollowedItem>
            // Clear then addAll replaces the rows rather than appending to them.
            adapter.clear()
            adapter.addAll(list)
            widgetScope.launch {
                // Icons load one after another. A failed icon is logged and skipped, and the loop
                // goes on to the next.
                for (item in list) {
                    try {
                        val bitmap = withContext(Dispatchers.IO) {
                            loadImage(
                                this@SingleAssetGlanceConfigActivity,
                                imageUrlForAssetId(item.assetId, isActivityInDarkMode())
                            )
                        }
                        // Overwrites any earlier bitmap for the same asset id.
                        imageCache[item.assetId] = bitmap
                    } catch (e: Exception) {
                        Log.w(TAG, "Failed to load icon for ${item.assetCode}", e)
                        Sentry.captureException(e)
                    }
                }
                // A single refresh after every icon has been tried, so rows show their icons
                // together.
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the cache and cancels widgetScope, which stops pending icon loads and any click
        // coroutine still running.
        imageCache.clear()
        widgetScope.cancel()
    }
}
