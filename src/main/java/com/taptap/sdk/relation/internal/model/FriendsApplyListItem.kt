package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A fan who is not yet a friend; following back makes the two friends.
 */
@Serializable
internal data class FriendsApplyListItem(
    val info: SdkUserInfo = SdkUserInfo(),
    @SerialName("is_following")
    var isFollowing: Boolean = false,
    @SerialName("created_time")
    val createdTime: Long = 0,
)
