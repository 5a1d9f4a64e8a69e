/*
 * Loads portfolio details for the portfolio widget from the backend and reads each widget's stored
 * configuration, both through one DataStoreHelper. A fetch first reads the saved auth token,
 * builds an API client from it, runs the request on the IO dispatcher, then checks the response
 * before returning its body. Missing tokens, failed responses and empty bodies all end in
 * exceptions, so callers must catch them.
 */
package com.cynorix.widgets.glance.portfolio

import android.content.Context
import com.cynorix.helpers.ApiHelper
import com.cynorix.helpers.DataStoreHelper
import com.cynorix.helpers.LOCALE
import com.cynorix.helpers.PortfolioDetail
import com.cynorix.helpers.PortfolioWidgetConfig
import com.cynorix.helpers.WidgetFamily
import com.cynorix.helpers.WidgetName
import io.sentry.Sentry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class PortfolioDataFetcher(context: Context) {

    companion object {
        private const val TAG = "PortfolioDataFetcher"
    }

    // ----------------------------- Variables ----------------------------- \\
    private val dataStoreHelper = DataStoreHelper(context)

    // ----------------------------- Public Functions ----------------------------- \\
    suspend fun fetchOne(portfolioId: Long) = fetchPortfolioData(portfolioId)
    /**
     * The result is nullable, so callers must handle a widget with no stored config.
     */
    suspend fun getConfig(appWidgetId: Int): PortfolioWidgetConfig? =
        dataStoreHelper.readPortfolioWidgetConfig(appWidgetId)

    // ----------------------------- Functions ----------------------------- \\
    private suspend fun fetchPortfolioData(portfolioId: Long?): PortfolioDetail {
        // Without a stored token the fetch stops here with a SecurityException, before any client
        // is built or request sent.
        val token =
            dataStoreHelper.readToken() ?: throw SecurityException("No authentication token found")

        // The callback passed in reports any exception it is given to Sentry.
        val apiService = ApiHelper.createApiService(token) { exception ->
            Sentry.captureException(exception)
        }

        // A positive id loads that portfolio, anything else loads all portfolios
        val res = withContext(Dispatchers.IO) {
            // A null id takes the elvis branch, which also loads all portfolios, so 0, -1 and null
            // all send the same request.
            portfolioId?.let { id ->
                if (id > 0)
                    apiService.getPortfolioById(
                        portfolioId = id,
                        withGraphs = true,
                        locale = LOCALE,
                        widgetName = WidgetName.Portfolio,
                        widgetFamily = WidgetFamily.Widget
                    )
                else
                    apiService.getAllPortfolios(
                        true,
                        locale = LOCALE,
                        widgetName = WidgetName.Portfolio,
                        widgetFamily = WidgetFamily.Widget
                    )
            } ?: apiService.getAllPortfolios(
                true,
                locale = LOCALE,
                widgetName = WidgetName.Portfolio,
                widgetFamily = WidgetFamily.Widget
            )
        }

        // Retrofit counts only 2xx codes as successful; any other status becomes an HttpException
        // carrying the response, so callers can read its code.
        if (!res.isSuccessful) throw HttpException(res)
        // A successful response with a null body is still treated as a failure.
        return res.body() ?: throw RuntimeException("Portfolio data is empty")
    }
}
