/*
 * Saves each widget's MultiAssetsGlanceState as JSON in its own DataStore file, named from a fixed
 * prefix plus the lowercased file key. Glance asks getDataStore for the store, which finds its
 * file through getLocation. The serializer reads the JSON into a state and writes a state back.
 */
package com.cynorix.widgets.glance.asset.multi

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import androidx.datastore.dataStoreFile
import androidx.glance.state.GlanceStateDefinition
import com.cynorix.widgets.glance.asset.SortOrder
import com.cynorix.widgets.glance.asset.SortType
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream

internal object MultiAssetsGlanceStateDefinition : GlanceStateDefinition<MultiAssetsGlanceState> {
  private const val DATA_STORE_FILENAME = "glance_multi_assets_data_"

  override suspend fun getDataStore(
    context: Context,
    fileKey: String,
  ): DataStore<MultiAssetsGlanceState> = DataStoreFactory.create(
    serializer = MultiAssetsSerializer,
    produceFile = { getLocation(context, fileKey) },
  )

  override fun getLocation(context: Context, fileKey: String): File = context.dataStoreFile(
    DATA_STORE_FILENAME + fileKey.lowercase(),
  )

  object MultiAssetsSerializer : Serializer<MultiAssetsGlanceState> {
    // A widget with no saved file starts in Loading with SortType.NONE and ascending order.
    override val defaultValue = MultiAssetsGlanceState.Loading(SortType.NONE, SortOrder.ASC, null)

    override suspend fun readFrom(input: InputStream): MultiAssetsGlanceState = try {
      Json.decodeFromStream(MultiAssetsGlanceState.serializer(), input)
    } catch (e: Exception) {
      MultiAssetsGlanceState.Error(e.message.orEmpty())
    }

    override suspend fun writeTo(t: MultiAssetsGlanceState, output: OutputStream) =
      Json.encodeToStream(MultiAssetsGlanceState.serializer(), t, output)
  }
}
