/*
 * Stores each top-movers widget's state as JSON in its own DataStore file. Glance asks for a
 * DataStore per fileKey, getLocation turns that key into a lowercase filename, and the serializer
 * converts between file bytes and TopMoversGlanceState.
 */
package com.cynorix.widgets.glance.topmovers

import android.content.Context
import androidx.datastore.dataStoreFile
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import androidx.glance.state.GlanceStateDefinition
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream

object TopMoversGlanceStateDefinition : GlanceStateDefinition<TopMoversGlanceState> {

    object TopMoversSerializer : Serializer<TopMoversGlanceState> {
        /**
         * When no file exists yet, readers see Loading with both fields null.
         */
        override val defaultValue: TopMoversGlanceState.Loading = TopMoversGlanceState.Loading(null, null)

        override suspend fun readFrom(input: InputStream): TopMoversGlanceState {
            return try {
                // Unreadable or incompatible JSON yields an Error state holding the exception
                // message, or an empty string if there is none, instead of failing the read.
                Json.decodeFromStream<TopMoversGlanceState>(input)
            } catch (e: Exception) {
                TopMoversGlanceState.Error(e.message ?: "", null)
            }
        }

        override suspend fun writeTo(t: TopMoversGlanceState, output: OutputStream) {
            Json.encodeToStream(t, output)
        }
    }

    private const val DATA_STORE_FILENAME = "glance_top_movers_data_"

    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<TopMoversGlanceState> {
        return DataStoreFactory.create(
            serializer = TopMoversSerializer, produceFile = {
                getLocation(context, fileKey)
            })
    }

    /**
     * A fileKey of "ABC" maps to the file glance_top_movers_data_abc.
     */
    override fun getLocation(context: Context, fileKey: String): File {
        return context.dataStoreFile(
            "$DATA_STORE_FILENAME${fileKey.lowercase()}"
        )
    }
}
