/*
 * Serializable model describing one app by images, numeric id, stats, tags and title text.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to empty values and id 0.
 */
@Serializable
internal data class MessageAppInfo(
    val banner: Image = Image(),
    val icon: Image = Image(),
    val id: Long = 0L,
    val stat: GameStat = GameStat(),
    val tags: List<GameTag> = emptyList(),
    val title: String = "",
    @SerialName("title_labels")
    val titleLabels: List<String> = emptyList()
)
