/*
 * Shows portfolios fetched over the network and returns the tapped one to the calling activity.
 * onCreate installs an ArrayAdapter that renders each Portfolio's name, then, in a lifecycle
 * coroutine, reads a stored token, builds apiService from it and calls loadPortfolios, which fills
 * that same adapter. apiService is lateinit and assigned only inside that coroutine, so
 * loadPortfolios must run after the assignment. A tap puts the portfolio's id and name into a
 * result Intent under the companion's keys, sets RESULT_OK and finishes.
 */
package com.cynorix.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.cynorix.R
import com.cynorix.helpers.ApiHelper
import com.cynorix.helpers.ApiService
import com.cynorix.helpers.DataStoreHelper
import com.cynorix.helpers.Portfolio

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "PortfolioSelection"

/**
 * Activity that lets the user select a portfolio.
 * Displays a list of portfolios fetched from the API.
 * When a portfolio is selected, it sends back the ID and name as the result.
 */
class PortfolioSelectionActivity : AppCompatActivity() {

    private lateinit var apiService: ApiService
    private lateinit var portfolioListView: ListView

    companion object {
        /**
         * Callers read these keys from the result Intent; the id extra is null when the "all
         * portfolios" row was chosen.
         */
        const val EXTRA_SELECTED_PORTFOLIO_ID = "extra_selected_portfolio_id"
        const val EXTRA_SELECTED_PORTFOLIO_NAME = "extra_selected_portfolio_name"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portfolio_selection)

        portfolioListView = findViewById(R.id.selectionPortfolioListView)

        // Adapter for the ListView to display Portfolio objects
        val adapter = object : ArrayAdapter<Portfolio>(this, R.layout.portfolio_list_item) {
            override fun getView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                // A recycled row from the ListView is reused when supplied; otherwise one is
                // inflated with attachToRoot false, since the ListView attaches rows itself.
                val view = convertView ?: LayoutInflater.from(context).inflate(
                    R.layout.portfolio_list_item, parent, false
                )
                val portfolio = getItem(position)
                val nameEl: TextView = view.findViewById(R.id.portfolioConfigName)
                nameEl.text = portfolio?.name
                return view
            }
        }
        portfolioListView.adapter = adapter

        val dataStoreHelper = DataStoreHelper(this)
        lifecycleScope.launch {
            try {
                // A missing token throws here and lands in the catch below, so the activity closes
                // with a toast instead of showing an empty list.
                val token: String = dataStoreHelper.readToken()
                    ?: throw RuntimeException("No token found")
                apiService = ApiHelper.createApiService(token)
                loadPortfolios()
            } catch (e: Exception) {
                Log.e(TAG, "Error initializing API service", e)
                Toast.makeText(
                    this@PortfolioSelectionActivity,
                    "Error initializing: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }
        }

        // Handle portfolio selection. When user clicks, return ID and name to caller.
        portfolioListView.setOnItemClickListener { parent, _, position, _ ->
            val selectedPortfolio = parent.adapter.getItem(position) as Portfolio
            val resultIntent = Intent().apply {
                // The cast selects the putExtra overload taking a Serializable, so a null id is
                // stored as a null extra rather than omitted.
                putExtra(EXTRA_SELECTED_PORTFOLIO_ID, selectedPortfolio.id as Serializable?)
                putExtra(EXTRA_SELECTED_PORTFOLIO_NAME, selectedPortfolio.name)
            }
            setResult(RESULT_OK, resultIntent)
            finish()
        }

        // Title indicating the selection context
        title = "Select Portfolio"
    }

    /**
     * Loads the list of portfolios from the API and populates the ListView.
     * When more than one portfolio exists, an "all portfolios" entry without ID is put first.
     */
    private suspend fun loadPortfolios() {
        try {
            // Only the request runs on the IO dispatcher; the coroutine then resumes on the main
            // thread, where the adapter and Toast calls below must happen.
            val response = withContext(Dispatchers.IO) { apiService.getPortfolioList(true) }
            if (response.isSuccessful) {
                val portfolios = response.body()?.toMutableList()
                if (portfolios.isNullOrEmpty()) {
                    Toast.makeText(this, "No portfolios found.", Toast.LENGTH_LONG).show()
                    Log.d(TAG, "No portfolios found or list is empty.")
                } else {
                    // For example, three portfolios from the server become four rows, with the
                    // null-id entry at position 0; a single portfolio gets no extra row.
                    if (portfolios.size > 1) {
                        portfolios.add(0, Portfolio(null, getString(R.string.all_portfolios)))
                    }
                    // This is the adapter installed in onCreate; clearing before addAll replaces
                    // any earlier rows instead of appending to them.
                    val adapter = portfolioListView.adapter as ArrayAdapter<Portfolio>
                    adapter.clear()
                    adapter.addAll(portfolios)
                }
            } else {
                // An error response still returns normally, so its code and body are logged while
                // the toast shows only the status message.
                val errorMsg = response.errorBody()?.string() ?: "Unknown error"
                Log.e(TAG, "Error fetching portfolios: ${response.code()} - $errorMsg")
                Toast.makeText(this, "Error loading portfolios: ${response.message()}", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // Unlike setup failures, errors here leave the activity open with whatever rows it
            // already had.
            Log.e(TAG, "Exception loading portfolios", e)
            Toast.makeText(this, "Could not load portfolios: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
