/*
 * Groups a game's rating with its topic and favorite counts; any missing field decodes to zero or
 * an empty rating.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GameStat(
    val rating: GameRating = GameRating(),
    @SerialName("topic_count")
    val topicCount: Long = 0,
    @SerialName("favorite_count")
    val favoriteCount: Long = 0
)
