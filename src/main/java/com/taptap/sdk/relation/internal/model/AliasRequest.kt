/*
 * Serializable request body that pairs an alias with a user ID, sent under the JSON key
 * sdk_user_id.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AliasRequest(
    val alias: String,
    @SerialName("sdk_user_id")
    val userId: String,
)
