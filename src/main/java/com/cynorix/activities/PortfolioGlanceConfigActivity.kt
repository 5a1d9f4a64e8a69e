/*
 * Configures one home-screen widget instance by linking it to a chosen portfolio and a
 * relative-only display flag. The widget id comes from the launching intent, and without it
 * nothing else runs. The portfolio is picked in a separate selection activity, and any config
 * already stored for this id is loaded from DataStoreHelper to prefill the screen. The temp fields
 * carry the current choice between the loaded config, the picker result and the save step. Saving
 * writes the config to DataStore, sets the Glance widget state to Loading and redraws it, enqueues
 * a sync worker for this id, then finishes.
 */
package com.cynorix.activities

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.lifecycle.lifecycleScope
import com.cynorix.R
import com.cynorix.helpers.DataStoreHelper
import com.cynorix.helpers.PortfolioWidgetConfig
import com.cynorix.widgets.glance.portfolio.PortfolioGlanceState
import com.cynorix.widgets.glance.portfolio.PortfolioGlanceStateDefinition
import com.cynorix.widgets.glance.portfolio.PortfolioGlanceWidget
import com.cynorix.widgets.glance.portfolio.SyncOnePortfolioGlanceWorker
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PortfolioGlanceConfigActivity : AppCompatActivity() {

    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or lacks the id key, which makes
     * onCreate finish early.
     */
    private var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    private lateinit var selectedPortfolioTextView: TextView
    private lateinit var showRelativeOnly: SwitchMaterial
    private lateinit var saveConfigButton: Button

    private lateinit var portfolioSelectionLauncher: ActivityResultLauncher<Intent>

    private lateinit var dataStoreHelper: DataStoreHelper

    /**
     * The name, not the id, decides whether a selection exists: both the result handler and the
     * save step test only the name.
     */
    private var tempSelectedPortfolioId: Long? = null
    private var tempSelectedPortfolioName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate called")
        super.onCreate(savedInstanceState)
        // Content is drawn edge to edge under the system bars, so the insets listener below pads
        // the content root by the system bar insets to keep views visible.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.portfolio_config)

        val view = findViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            val coreInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(coreInsets.left, coreInsets.top, coreInsets.right, coreInsets.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }

        extractWidgetIdFromIntent()
        // This check runs before the views are initialized, so after this early return none of the
        // lateinit view fields are set.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.e(TAG, "Invalid AppWidget ID. Finishing activity.")
            finish()
            return
        }

        markWidgetConfigurationCancelled()

        initializeViews()
        // The Activity Result API requires registerForActivityResult to be called before the
        // activity reaches STARTED, so the launcher is registered here in onCreate and not in the
        // click listener.
        setupPortfolioSelectionLauncher()
        setupClickListeners()
        loadExistingConfiguration()

        Log.d(TAG, "onCreate finished")
    }

    private fun extractWidgetIdFromIntent() {
        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }
    }

    private fun initializeViews() {
        selectedPortfolioTextView = findViewById(R.id.selectedPortfolioTextView)
        showRelativeOnly = findViewById(R.id.showRelativeOnly)
        saveConfigButton = findViewById(R.id.saveConfigButton)
        dataStoreHelper = DataStoreHelper(applicationContext)
    }

    private fun setupPortfolioSelectionLauncher() {
        portfolioSelectionLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                handlePortfolioSelectionResult(result.data)
            } else {
                Log.d(TAG, "Portfolio selection cancelled or failed. Result code: ${result.resultCode}")
            }
        }
    }

    /**
     * A missing id extra gives -1L, which is stored as is if a name is returned: a result with the
     * name "Growth" and no id yields id -1.
     */
    private fun handlePortfolioSelectionResult(data: Intent?) {
        val selectedId =
            data?.getLongExtra(PortfolioSelectionActivity.EXTRA_SELECTED_PORTFOLIO_ID, -1L)
        val selectedName =
            data?.getStringExtra(PortfolioSelectionActivity.EXTRA_SELECTED_PORTFOLIO_NAME)

        // An empty or absent name keeps any earlier selection, and the hint is shown only when
        // there is no selection at all.
        if (!selectedName.isNullOrEmpty()) {
            tempSelectedPortfolioId = selectedId
            tempSelectedPortfolioName = selectedName
            selectedPortfolioTextView.text = tempSelectedPortfolioName
        } else if (tempSelectedPortfolioName.isNullOrEmpty()) {
            selectedPortfolioTextView.text = ""
            selectedPortfolioTextView.hint = getString(R.string.tap_to_select_portfolio_hint)
        }
    }

    private fun setupClickListeners() {
        selectedPortfolioTextView.setOnClickListener {
            val intent = Intent(this, PortfolioSelectionActivity::class.java)
            portfolioSelectionLauncher.launch(intent)
        }

        saveConfigButton.setOnClickListener {
            saveConfigurationAndFinish()
        }
    }

    private fun loadExistingConfiguration() {
        lifecycleScope.launch {
            val config = dataStoreHelper.readPortfolioWidgetConfig(appWidgetId)

            // A null config means no config is stored for this widget yet, so only the hint is set
            // and the switch keeps its layout default.
            config?.let {
                tempSelectedPortfolioId = it.portfolioId
                tempSelectedPortfolioName = it.portfolioName
                selectedPortfolioTextView.text = it.portfolioName
                showRelativeOnly.isChecked = it.showRelativeOnly
            } ?: run {
                selectedPortfolioTextView.hint = getString(R.string.tap_to_select_portfolio_hint)
            }
        }
    }

    /**
     * The switch is read at save time, so only its final state is saved.
     */
    private fun saveConfigurationAndFinish() {
        val portfolioIdToSave = tempSelectedPortfolioId
        val portfolioNameToSave = tempSelectedPortfolioName

        // The save is refused while no name is selected, even though a null id would still be
        // accepted.
        if (portfolioNameToSave.isNullOrEmpty()) {
            Toast.makeText(
                this,
                "Please select a portfolio.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The steps run in order on one coroutine: DataStore config first, then Glance state, then
        // the worker, and finish only after all of them.
        lifecycleScope.launch {
            val config = PortfolioWidgetConfig(
                portfolioId = portfolioIdToSave,
                portfolioName = portfolioNameToSave,
                showRelativeOnly = showRelativeOnly.isChecked
            )

            dataStoreHelper.writePortfolioWidgetConfig(appWidgetId, config)

            // The widget is put into the Loading state here, so it shows that state until the
            // enqueued worker syncs it.
            persist(
                this@PortfolioGlanceConfigActivity,
                appWidgetId,
                portfolioIdToSave,
                showRelativeOnly.isChecked
            )

            SyncOnePortfolioGlanceWorker.enqueue(this@PortfolioGlanceConfigActivity, appWidgetId, true)

            markWidgetConfigured(appWidgetId)
            finish()
        }
    }

    /**
     * getGlanceIdBy throws IllegalArgumentException when the appWidgetId is not bound to a Glance
     * widget of this app.
     */
    suspend fun persist(context: Context, appWidgetId: Int, portfolioId: Long?, relativeOnly: Boolean) {
        val glanceId: GlanceId =
            GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)

        // The whole state is replaced with Loading, whatever the previous state was; the last
        // argument is passed as null.
        updateAppWidgetState(context, PortfolioGlanceStateDefinition, glanceId) {
            PortfolioGlanceState.Loading(
                appWidgetId,
                portfolioId,
                relativeOnly,
                null
            )
        }

        // After the state changes, update redraws the widget so it shows Loading right away.
        withContext(Dispatchers.Main) { PortfolioGlanceWidget().update(context, glanceId) }
    }
}

/**
 * File-private tag shared by every log call in this activity.
 */
private const val TAG = "PortfolioGlanceConfig"
