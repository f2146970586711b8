/*
 * Carries an optional team_id, which decodes as empty when missing.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class Extra(
    @SerialName("team_id")
    val teamId: String = "",
)
