/*
 * Request body that serializes a single user id as the JSON field sdk_user_id.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UserFollowRequest(
    @SerialName("sdk_user_id")
    val userId: String
)
