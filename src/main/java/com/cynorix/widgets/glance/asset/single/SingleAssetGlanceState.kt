/*
 * Models three serializable states, each carrying an Int id and a FollowedItem that is non-null
 * only in Loaded, so a when over the sealed type can cover every case.
 */
package com.cynorix.widgets.glance.asset.single

import com.cynorix.helpers.FollowedItem
import kotlinx.serialization.Serializable

@Serializable
sealed interface SingleAssetGlanceState {

    val id: Int
    val item: FollowedItem?

    @Serializable
    data class Loading(
        override val id: Int,
        override val item: FollowedItem?
    ) : SingleAssetGlanceState

    @Serializable
    data class Loaded(
        override val id: Int,
        override val item: FollowedItem
    ) : SingleAssetGlanceState

    /**
     * Error needs a message but no item, which defaults to null when not passed.
     */
    @Serializable
    data class Error(
        override val id: Int,
        val message: String,
        override val item: FollowedItem? = null
    ) : SingleAssetGlanceState
}
