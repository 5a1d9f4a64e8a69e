/*
 * Configuration screen for a multi-asset Glance widget, opened with a widget id in its intent. It
 * first shows any sort choice already saved for that id. On save it stores the chosen sort type
 * and order, fetches and sorts the items, writes them into the widget's Glance state and redraws
 * the widget before finishing. All work runs in one main-thread scope that is cancelled in
 * onDestroy.
 */
package com.cynorix.activities

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import com.cynorix.R
import com.cynorix.helpers.DataStoreHelper
import com.cynorix.helpers.FollowedItem
import com.cynorix.helpers.MultiAssetWidgetConfig
import com.cynorix.widgets.glance.asset.AssetsDataFetcher
import com.cynorix.widgets.glance.asset.AssetsSortingUseCase
import com.cynorix.widgets.glance.asset.SortOrder
import com.cynorix.widgets.glance.asset.SortType
import com.cynorix.widgets.glance.asset.multi.MultiAssetsGlanceState
import com.cynorix.widgets.glance.asset.multi.MultiAssetsGlanceStateDefinition
import com.cynorix.widgets.glance.asset.multi.MultiAssetsGlanceWidget
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MultiAssetGlanceConfigActivity : AppCompatActivity() {

    /**
     * The SupervisorJob keeps a failure in one launched coroutine from cancelling the other, so
     * the config load and the save run independently. The Main dispatcher lets both touch views
     * directly.
     */
    private val widgetScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Stays INVALID_APPWIDGET_ID unless the intent supplies an id; onCreate finishes the screen if
     * it is still invalid after reading the extras.
     */
    internal var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Both helpers are lazy, so they are built on first use inside a coroutine rather than when
     * the activity object is constructed.
     */
    internal val dataFetcher by lazy { AssetsDataFetcher(this) }
    internal val dataStoreHelper by lazy { DataStoreHelper(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is drawn under the system bars, and the insets listener below pads the root view
        // by the bar sizes so nothing is hidden.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.multi_asset_config)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, windowInsets ->
            val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            windowInsets
        }

        // This call comes before the id check, so the early finish below happens after it.
        markWidgetConfigurationCancelled()

        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }

        // Missing extras and an intent without the id key both leave the default invalid value, so
        // both end here.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val sort: TextInputLayout = findViewById(R.id.sort)
        val saveBtn: MaterialButton = findViewById(R.id.saveConfigButton)

        // Load existing configuration and update the UI
        loadExistingConfiguration(sort)

        saveBtn.setOnClickListener {
            // The button stays disabled because the coroutine finishes the activity, which blocks
            // a second save from a double tap.
            saveBtn.isEnabled = false
            // If editText is absent, the safe call makes this the text "null", which
            // toSortOrderType receives as is.
            val (sortType, sortOrder) = sort.editText?.text.toString().toSortOrderType(this)

            widgetScope.launch {
                // Save the config before fetching and rendering the widget
                val config = MultiAssetWidgetConfig(sortType.name, sortOrder.name)
                // The enum names stored here are what loadExistingConfiguration later reads back
                // and passes to valueOf.
                dataStoreHelper.writeMultiAssetWidgetConfig(appWidgetId, config)

                val allItems = dataFetcher.fetchMulti()
                val sorted = AssetsSortingUseCase(allItems).sort(sortType, sortOrder)

                persist(this@MultiAssetGlanceConfigActivity, appWidgetId, sortType, sortOrder, sorted)

                // Runs only after the state write and widget update have returned.
                markWidgetConfigured(appWidgetId)
                finish()
            }
        }
    }

    private fun loadExistingConfiguration(sort: TextInputLayout) {
        widgetScope.launch {
            val config = dataStoreHelper.readMultiAssetWidgetConfig(appWidgetId)
            // A missing config or a blank name leaves the field at its layout default.
            if (config != null && config.sortType.isNotEmpty() && config.sortOrder.isNotEmpty()) {
                val displayText = convertEnumNamesToDisplayText(config.sortType, config.sortOrder)
                // An empty result means a stored name did not match any enum constant, so the
                // field is left untouched.
                if (displayText.isNotEmpty()) {
                    (sort.editText as? AutoCompleteTextView)?.apply {
                        // With filter set to false, the new text does not trigger dropdown
                        // filtering, and dismissDropDown closes any list that is already open.
                        setText(displayText, false)
                        dismissDropDown()
                    }
                }
            }
        }
    }

    /**
     * Stored names become a label, for example "PRICE" and "DESC" give sort_price_desc. An unknown
     * name makes valueOf throw IllegalArgumentException, which yields "". Any pair not listed
     * falls to else and also yields "".
     */
    private fun convertEnumNamesToDisplayText(sortTypeName: String, sortOrderName: String): String {
        return try {
            val sortType = SortType.valueOf(sortTypeName)
            val sortOrder = SortOrder.valueOf(sortOrderName)
            when (sortType to sortOrder) {
                SortType.ALPHA to SortOrder.ASC -> getString(R.string.sort_alpha_asc)
                SortType.ALPHA to SortOrder.DESC -> getString(R.string.sort_alpha_desc)
                SortType.PRICE to SortOrder.ASC -> getString(R.string.sort_price_asc)
                SortType.PRICE to SortOrder.DESC -> getString(R.string.sort_price_desc)
                SortType.CAP to SortOrder.ASC -> getString(R.string.sort_cap_asc)
                SortType.CAP to SortOrder.DESC -> getString(R.string.sort_cap_desc)
                SortType.VOLUME to SortOrder.ASC -> getString(R.string.sort_vol_asc)
                SortType.VOLUME to SortOrder.DESC -> getString(R.string.sort_vol_desc)
                SortType.DELTA to SortOrder.ASC -> getString(R.string.sort_delta_asc)
                SortType.DELTA to SortOrder.DESC -> getString(R.string.sort_delta_desc)
                else -> ""
            }
        } catch (e: IllegalArgumentException) {
            ""
        }
    }

    suspend fun persist(
        context: Context,
        appWidgetId: Int,
        sortType: SortType,
        sortOrder: SortOrder,
        items: List<FollowedItem>
    ) {
        // Converts the platform widget id into the GlanceId that the state and update calls need.
        val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)

        // The widget's stored state is replaced with a Loaded value holding the already-sorted
        // list, whatever state it held before.
        updateAppWidgetState(
            context,
            MultiAssetsGlanceStateDefinition,
            glanceId
        ) {
            MultiAssetsGlanceState.Loaded(
                sortType = sortType,
                sortOrder = sortOrder,
                items = items
            )
        }

        // The redraw is requested only after the new state has been written.
        withContext(Dispatchers.Main) {
            MultiAssetsGlanceWidget().update(context, glanceId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops loads and saves that are still running.
        widgetScope.cancel()
    }
}
