/*
 * Serializable request body whose only field, type, has no default and must be supplied.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class MarkAsReadRequest(
    val type: String
)
