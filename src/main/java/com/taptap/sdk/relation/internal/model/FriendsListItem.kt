/*
 * One friend entry in a page, decoded with kotlinx.serialization; each field takes its default
 * when absent from the JSON.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FriendsListItem(
	@SerialName("user")
	val user: SdkFriendsInfo = SdkFriendsInfo(),
	@SerialName("activity_status")
	var activityStatus: FriendActivityStatus = FriendActivityStatus(),
	@SerialName("created_time")
	val createdTime: Long = 0,
	@SerialName("message_inbox_info")
	val messageInboxInfo: MessageInboxInfo = MessageInboxInfo(),
	@SerialName("hasDraft")
	var hasDraft : Boolean = false,
	@SerialName("isSelected")
	var isSelected : Boolean = false
)
