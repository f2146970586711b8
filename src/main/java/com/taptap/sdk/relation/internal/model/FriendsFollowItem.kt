/*
 * Both follow flags from is_following and is_followed. A missing field decodes as false.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FriendsFollowItem(
    @SerialName("is_following")
    val isFollowing: Boolean = false,
    @SerialName("is_followed")
    val isFollowed: Boolean = false,
)
