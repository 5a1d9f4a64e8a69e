/*
 * Loads the top gainers or top losers list for the widget from the API. It maps the requested type
 * to a widget name, reads the stored auth token, builds an API service that reports its errors to
 * Sentry, and runs the request on the IO dispatcher. The failures checked here are thrown as
 * exceptions rather than returned as an empty list.
 */
package com.cynorix.widgets.glance.topmovers

import android.content.Context
import com.cynorix.helpers.ApiHelper
import com.cynorix.helpers.DataStoreHelper
import com.cynorix.helpers.GainersType
import com.cynorix.helpers.LOCALE
import com.cynorix.helpers.TopGainer
import com.cynorix.helpers.WidgetFamily
import com.cynorix.helpers.WidgetName
import io.sentry.Sentry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TopMoversDataFetcher(
    context: Context
) {
    private val dataStoreHelper = DataStoreHelper(context)

    companion object {
        private const val TAG = "TopMoversDataFetcher"
    }

    suspend fun fetchTopMovers(gainersType: GainersType): List<TopGainer> {
        // Only TopGainers and TopLosers are handled; any other type throws NotImplementedError
        // before the token is read.
        val widgetName = when (gainersType) {
            GainersType.TopGainers -> WidgetName.BigGainers
            GainersType.TopLosers -> WidgetName.BigLosers
            else -> throw NotImplementedError()
        }

        val authToken = dataStoreHelper.readToken() ?: throw RuntimeException("No token found")

        val apiService = ApiHelper.createApiService(authToken) { error ->
            Sentry.captureException(error)
        }

        // Moves the network call off the caller's dispatcher onto Dispatchers.IO.
        val topGainersResponse = withContext(Dispatchers.IO) {
            apiService.getTopGainers(
                type = gainersType,
                locale = LOCALE,
                widgetName = widgetName,
                widgetFamily = WidgetFamily.Widget
            )
        }

        // A non-2xx status, for example 401, becomes a RuntimeException carrying that code.
        if (topGainersResponse.isSuccessful.not()) {
            throw RuntimeException("Failed to fetch top movers: ${topGainersResponse.code()}")
        }

        return topGainersResponse.body()
            ?: throw RuntimeException("Failed to fetch top movers: null body")
    }
}
