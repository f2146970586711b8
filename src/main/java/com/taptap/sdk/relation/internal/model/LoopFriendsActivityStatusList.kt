/*
 * Holds one decoded page of friends' activity statuses plus its next_page string.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent JSON keys decode as an empty list and an empty string.
 */
@Serializable
internal data class LoopFriendsActivityStatusList(
    val list: List<LoopFriendsActivityStatus> = emptyList(),
    @SerialName("next_page") val nextPage: String = ""
)
