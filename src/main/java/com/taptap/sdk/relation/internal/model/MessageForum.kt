/*
 * Holds a forum's icon, identifiers, stats and title as a kotlinx-serializable data record.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent JSON keys decode as empty or zero values; appId maps the key app_id.
 */
@Serializable
internal data class MessageForum(
    val icon: Image = Image(),
    val id: Int = 0,
    @SerialName("app_id")
    val appId: Long = 0L,
    val stat: GameStat = GameStat(),
    val title: String = "",
)
