/*
 * Holds a friend's activity label and SDK user id, read from "sdk_user_id"; missing fields take
 * their defaults.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class FriendActivityStatus(
    public var label: ActivityLabel = ActivityLabel(),
    @SerialName("sdk_user_id")
    public val sdkUserId: String = "",
)
