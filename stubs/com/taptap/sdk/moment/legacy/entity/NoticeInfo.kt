/* Stand-in for the moment module's reminder answer (com.taptap.sdk.moment): unread notices. */
package com.taptap.sdk.moment.legacy.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NoticeInfo(
    @SerialName("unread_count")
    val unreadCount: Int = 0,
)
