/*
 * Decodes one page of friends; absent fields fall back to an empty list and empty next-page
 * string.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FriendsList(
	@SerialName("list")
	val list: List<FriendsListItem> = listOf(),
	@SerialName("next_page")
	val nextPage: String = ""
)
