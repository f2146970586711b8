/*
 * Models one friend's profile, decoded from JSON with kotlinx.serialization.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode as empty strings; only alias can be changed afterwards.
 */
@Serializable
data class SdkFriendsInfo(
    @SerialName("sdk_user_id")
    val sdkUserId: String = "",
    @SerialName("name")
    val name: String = "",
    @SerialName("alias")
    var alias: String = "",
    @SerialName("avatar")
    val avatar: String = "",
)
