/*
 * Keeps a widget token and per-widget settings for three kinds of widget in one Preferences
 * DataStore, with each setting's key built from the widget id. Each config kind has a write that
 * sets all its keys in one edit, and a read that takes a single snapshot of the data flow. On
 * reads, an IOException becomes empty preferences, so a failed read gives null instead of
 * throwing. Every call switches to the IO dispatcher. A read returns only what an earlier write
 * stored for the same appWidgetId.
 */
package com.cynorix.helpers

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

/**
 * The app's one Preferences DataStore: the widget token and the per-widget settings.
 */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "widget_settings")

class DataStoreHelper(private val context: Context) {

    // Each name is a suffix after "widget_<id>|", so widget 7's sort type lives under
    // "widget_7|multiAssetSortType". Renaming a constant strands values already saved under the
    // old key.
    private companion object {
        private const val WIDGET_FOLLOW_ITEM_ID = "followedItemId"
        private const val WIDGET_FOLLOW_ASSET_ID = "followedAssetId"
        private const val WIDGET_PORTFOLIO_ID = "portfolioId"
        private const val WIDGET_PORTFOLIO_NAME = "portfolioName"
        private const val SHOW_RELATIVE = "showRelativeOnly"
        private const val SORT_TYPE = "multiAssetSortType"
        private const val SORT_ORDER = "multiAssetSortOrder"

        /**
         * Unlike the others, this key has no widget prefix, so one token is shared by all widgets.
         */
        private const val TOKEN_KEY = "widgetToken"
    }

    // Goes through the Context extension, whose preferencesDataStore delegate gives a single
    // DataStore for "widget_settings" per process.
    private val dataStore: DataStore<Preferences> by lazy {
        context.dataStore
    }

    /**
     * Read token from DataStore
     * Runs on IO dispatcher (suspend function)
     */
    suspend fun readToken(): String? = withContext(Dispatchers.IO) {
        val prefs = dataStore.data
            .catch { exception ->
                if (exception is IOException) {
                    // A read failure is treated as "nothing stored", so the caller gets null. Any
                    // other exception still propagates.
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }
            .firstOrNull()

        // Null when no token has ever been written.
        return@withContext prefs?.get(stringPreferencesKey(TOKEN_KEY))
    }

    /**
     * Write token to DataStore
     * Runs on IO dispatcher (suspend function)
     */
    suspend fun writeToken(token: String) {
        withContext(Dispatchers.IO) {
            // The edit is an atomic read-modify-write, so a later write replaces the earlier
            // token.
            dataStore.edit { prefs ->
                prefs[stringPreferencesKey(TOKEN_KEY)] = token
            }
        }
    }

    suspend fun writeFollowWidgetConfig(appWidgetId: Int, config: FollowWidgetConfig) {
        withContext(Dispatchers.IO) {
            // Both ids go in the same edit transaction, so a reader never sees one id without the
            // other.
            dataStore.edit { prefs ->
                prefs[longPreferencesKey("widget_${appWidgetId}|$WIDGET_FOLLOW_ITEM_ID")] =
                    config.followedItemId
                prefs[longPreferencesKey("widget_${appWidgetId}|$WIDGET_FOLLOW_ASSET_ID")] =
                    config.followedAssetId
            }
        }
    }

    suspend fun readFollowWidgetConfig(appWidgetId: Int): FollowWidgetConfig? =
        withContext(Dispatchers.IO) {
            val prefs = dataStore.data
                .catch { exception ->
                    if (exception is IOException) emit(emptyPreferences())
                    else throw exception
                }
                .firstOrNull() ?: return@withContext null

            // If either id is absent, the result is null. For example, if only the item id is
            // stored, there is no config.
            val itemId = prefs[longPreferencesKey("widget_${appWidgetId}|$WIDGET_FOLLOW_ITEM_ID")]
                ?: return@withContext null
            val assetId = prefs[longPreferencesKey("widget_${appWidgetId}|$WIDGET_FOLLOW_ASSET_ID")]
                ?: return@withContext null

            FollowWidgetConfig(itemId, assetId)
        }

    suspend fun writePortfolioWidgetConfig(appWidgetId: Int, config: PortfolioWidgetConfig) {
        withContext(Dispatchers.IO) {
            // A null portfolioId removes an id stored earlier for this widget.
            dataStore.edit { prefs ->
                config.portfolioId?.let {
                    // The name and showRelativeOnly below are written on every call.
                    prefs[longPreferencesKey("widget_${appWidgetId}|$WIDGET_PORTFOLIO_ID")] = it
                } ?: prefs.remove(longPreferencesKey("widget_${appWidgetId}|$WIDGET_PORTFOLIO_ID"))
                prefs[stringPreferencesKey("widget_${appWidgetId}|$WIDGET_PORTFOLIO_NAME")] =
                    config.portfolioName
                prefs[booleanPreferencesKey("widget_${appWidgetId}|$SHOW_RELATIVE")] =
                    config.showRelativeOnly
            }
        }
    }

    suspend fun readPortfolioWidgetConfig(appWidgetId: Int): PortfolioWidgetConfig? =
        withContext(Dispatchers.IO) {
            val prefs = dataStore.data
                .catch { exception ->
                    if (exception is IOException) emit(emptyPreferences())
                    else throw exception
                }
                .firstOrNull() ?: return@withContext null

            val id = prefs[longPreferencesKey("widget_${appWidgetId}|$WIDGET_PORTFOLIO_ID")]
            val name = prefs[stringPreferencesKey("widget_${appWidgetId}|$WIDGET_PORTFOLIO_NAME")]
            // Comparing to true turns a missing flag into false.
            val showRelative = prefs[booleanPreferencesKey("widget_${appWidgetId}|$SHOW_RELATIVE")] == true

            // A config exists if either the id or the name is stored. With id absent and name
            // "Main", the result is PortfolioWidgetConfig(null, "Main", stored flag). A missing
            // name becomes "".
            if (id == null && name == null) return@withContext null
            PortfolioWidgetConfig(id, name ?: "", showRelative)
        }

    suspend fun writeMultiAssetWidgetConfig(appWidgetId: Int, config: MultiAssetWidgetConfig) {
        withContext(Dispatchers.IO) {
            dataStore.edit { prefs ->
                prefs[stringPreferencesKey("widget_${appWidgetId}|$SORT_TYPE")] = config.sortType
                prefs[stringPreferencesKey("widget_${appWidgetId}|$SORT_ORDER")] = config.sortOrder
            }
        }
    }

    suspend fun readMultiAssetWidgetConfig(appWidgetId: Int): MultiAssetWidgetConfig? =
        withContext(Dispatchers.IO) {
            val prefs = dataStore.data
                .catch { exception ->
                    if (exception is IOException) emit(emptyPreferences())
                    else throw exception
                }
                .firstOrNull() ?: return@withContext null

            val sortType = prefs[stringPreferencesKey("widget_${appWidgetId}|$SORT_TYPE")]
            val sortOrder = prefs[stringPreferencesKey("widget_${appWidgetId}|$SORT_ORDER")]

            // Null only when both keys are absent. With just sortOrder "desc" stored, the result
            // is MultiAssetWidgetConfig("", "desc").
            if (sortType == null && sortOrder == null) return@withContext null
            MultiAssetWidgetConfig(sortType ?: "", sortOrder ?: "")
        }
}
