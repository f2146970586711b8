/*
 * One page of friend-apply items plus the "next_page" value; both default to empty when missing.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FriendsApplyList(
    val list: List<FriendsApplyListItem> = emptyList(),
    @SerialName("next_page") val nextPage: String = "",
)
