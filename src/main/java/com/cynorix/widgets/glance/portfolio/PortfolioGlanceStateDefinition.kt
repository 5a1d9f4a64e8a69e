/*
 * Stores each portfolio widget's Glance state as JSON in its own DataStore file, named from a
 * fixed prefix plus the lowercased file key. A store whose file does not exist yet starts as a
 * Loading state, and content that cannot be decoded is read as an Error state rather than thrown.
 */
package com.cynorix.widgets.glance.portfolio

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import androidx.datastore.dataStoreFile
import androidx.glance.state.GlanceStateDefinition
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream

object PortfolioGlanceStateDefinition : GlanceStateDefinition<PortfolioGlanceState> {
    private const val DATA_STORE_FILENAME = "glance_portfolio_data_"

    /**
     * The file comes from getLocation, so this store and any caller of getLocation agree on the
     * path.
     */
    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<PortfolioGlanceState> =
        DataStoreFactory.create(
            serializer = PortfolioSerializer,
            produceFile = { getLocation(context, fileKey) }
        )

    /**
     * The key is lowercased, so keys differing only in case, such as ABC and abc, share one file.
     */
    override fun getLocation(context: Context, fileKey: String): File =
        context.dataStoreFile("$DATA_STORE_FILENAME${fileKey.lowercase()}")

    object PortfolioSerializer : Serializer<PortfolioGlanceState> {
        // DataStore returns this value when the file does not exist yet.
        override val defaultValue: PortfolioGlanceState.Loading =
            PortfolioGlanceState.Loading(-1, -1L, false, null)

        override suspend fun readFrom(input: InputStream): PortfolioGlanceState {
            return try {
                Json.decodeFromStream(PortfolioGlanceState.serializer(), input)
            } catch (e: Exception) {
                // Any decode failure, such as malformed JSON, is caught and read as an Error with
                // id -1 and the exception message, or an empty message when the exception has
                // none.
                PortfolioGlanceState.Error(id = -1, message = e.message ?: "")
            }
        }

        override suspend fun writeTo(t: PortfolioGlanceState, output: OutputStream) {
            Json.encodeToStream(PortfolioGlanceState.serializer(), t, output)
        }
    }
}
