/*
 * Stores each widget's SingleAssetGlanceState as JSON in its own DataStore file, named from the
 * widget's key. Glance calls getDataStore, which builds a store that uses SingleAssetSerializer
 * and takes its file from getLocation, so both resolve the same file for a given key.
 */
package com.cynorix.widgets.glance.asset.single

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

object SingleAssetGlanceStateDefinition : GlanceStateDefinition<SingleAssetGlanceState> {

    private const val DATA_STORE_FILENAME = "glance_single_asset_data_"

    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<SingleAssetGlanceState> {
        return DataStoreFactory.create(
            serializer = SingleAssetSerializer,
        ) { getLocation(context, fileKey) }
    }

    override fun getLocation(context: Context, fileKey: String): File {
        // The key is lowercased, so keys that differ only in case share one file; key "Abc" maps
        // to glance_single_asset_data_abc.
        return context.dataStoreFile(DATA_STORE_FILENAME + fileKey.lowercase())
    }

    object SingleAssetSerializer : Serializer<SingleAssetGlanceState> {
        /**
         * DataStore returns this state when the file does not exist yet, so a new widget starts
         * out Loading.
         */
        override val defaultValue = SingleAssetGlanceState.Loading(-1, null)

        override suspend fun readFrom(input: InputStream): SingleAssetGlanceState {
            return try {
                Json.decodeFromStream<SingleAssetGlanceState>(input)
            } catch (exception: Exception) {
                SingleAssetGlanceState.Error(-1, exception.message ?: "")
            }
        }

        override suspend fun writeTo(t: SingleAssetGlanceState, output: OutputStream) {
            // Uses the same default Json settings as readFrom, so what is written here is read
            // back with identical rules.
            Json.encodeToStream(t, output)
        }
    }
}
