/*
 * Holds a game's rating score as a string, which decodes to empty when the key is absent.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class GameRating(
    val score: String = ""
)
