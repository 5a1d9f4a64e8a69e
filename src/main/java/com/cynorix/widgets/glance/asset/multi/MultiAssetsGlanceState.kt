/*
 * Describes the state as one of three serializable variants, each carrying a sort type, a sort
 * order and a list of followed items.
 */
package com.cynorix.widgets.glance.asset.multi

import com.cynorix.helpers.FollowedItem
import com.cynorix.widgets.glance.asset.SortOrder
import com.cynorix.widgets.glance.asset.SortType
import kotlinx.serialization.Serializable

@Serializable
public sealed interface MultiAssetsGlanceState {

    public val sortOrder: SortOrder
    public val sortType: SortType

    /**
     * Nullable here because only Loaded guarantees a list, while Loading and Error may carry null.
     */
    public val items: List<FollowedItem>?

    @Serializable
    public data class Loaded(
        override val sortType: SortType,
        override val sortOrder: SortOrder,
        override val items: List<FollowedItem>,
    ) : MultiAssetsGlanceState

    @Serializable
    public data class Loading(
        override val sortType: SortType,
        override val sortOrder: SortOrder,
        override val items: List<FollowedItem>?,
    ) : MultiAssetsGlanceState

    /**
     * Built with only a message, an Error falls back to ascending order, sort type NONE and no
     * items.
     */
    @Serializable
    public data class Error(
        public val message: String,
        override val sortOrder: SortOrder = SortOrder.ASC,
        override val sortType: SortType = SortType.NONE,
        override val items: List<FollowedItem>? = null,
    ) : MultiAssetsGlanceState
}
