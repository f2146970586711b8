/*
 * Stand-in for the moment module's reminder (com.taptap.sdk.moment): the "data" of
 * GET /feed/v1/reminder-with-user, e.g. {"unread_count":2,"notices":["...","..."]}.
 */
package com.taptap.sdk.moment.legacy.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class NoticeInfo(
    @SerialName("unread_count") val unreadCount: Int = 0,
    val notices: List<String> = emptyList()
)
