package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

/**
 * type 1 = gaming, 2 = online; any other type hides the status row.
 */
@Serializable
data class ActivityLabel(
    val type: Int = 0,
    val text: String = "",
)
