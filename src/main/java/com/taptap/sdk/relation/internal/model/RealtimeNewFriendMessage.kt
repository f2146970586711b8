/*
 * Carries a realtime new-friend notice as a Message; a missing friend_user_id key decodes to an
 * empty string.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RealtimeNewFriendMessage(
    @SerialName("friend_user_id")
    val friendUserId: String = ""
) : Message
