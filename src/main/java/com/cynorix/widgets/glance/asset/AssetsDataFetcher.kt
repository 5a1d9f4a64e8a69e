/*
 * Loads followed items for widgets from the API, using a token read from the data store.
 * fetchMulti reads the token and builds a service that reports its errors to Sentry. It runs the
 * list request on the IO dispatcher, then returns the body or throws. fetchOne reads the widget's
 * saved config and picks the matching item from a single-item list request.
 */
package com.cynorix.widgets.glance.asset

import android.content.Context
import android.util.Log
import com.cynorix.helpers.ApiHelper
import com.cynorix.helpers.DataStoreHelper
import com.cynorix.helpers.FollowWidgetConfig
import com.cynorix.helpers.FollowedItem
import com.cynorix.helpers.LOCALE
import com.cynorix.helpers.WidgetFamily
import com.cynorix.helpers.WidgetName
import io.sentry.Sentry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AssetsDataFetcher(context: Context) {
    private val dataStoreHelper = DataStoreHelper(context)

    /**
     * Fetches multi items widget data.
     * [widgetName] defaults to [WidgetName.FollowingMultiple].
     */
    suspend fun fetchMulti(
        widgetName: WidgetName = WidgetName.FollowingMultiple,
    ): List<FollowedItem> {
        // A missing token throws instead of yielding an empty list, so callers must catch it.
        val token = dataStoreHelper.readToken() ?: throw RuntimeException("No token found")
        val service = ApiHelper.createApiService(token) { e -> Sentry.captureException(e) }

        val response = withContext(Dispatchers.IO) {
            service.getFollowingList(
                LOCALE,
                widgetName,
                WidgetFamily.Widget,
            )
        }
        // Both a non-2xx code and a null body throw, so only a successful non-null body is
        // returned.
        return if (response.isSuccessful) {
            response.body() ?: throw RuntimeException("Failed to fetch followed items: null body")
        } else {
            throw RuntimeException("Failed to fetch followed items: ${response.code()}")
        }
    }

    /**
     * Fetches followed item data.
     */
    suspend fun fetchOne(appWidgetId: Int): FollowedItem? {
        val config = dataStoreHelper.readFollowWidgetConfig(appWidgetId)
        if (config == null) {
            Log.w(TAG, "No config found for widget $appWidgetId")
            return null
        }

        // Null comes back both when no item has the stored id and when the config is missing.
        return fetchMulti(WidgetName.FollowingSingle).find { followedItem ->
            followedItem.id == config.followedItemId
        }
    }

    companion object {
        private const val TAG = "AssetsDataFetcher"
    }
}
