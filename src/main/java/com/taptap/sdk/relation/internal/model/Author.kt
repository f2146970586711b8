/*
 * Serializable author record; a missing avatar or name decodes to an empty string and a missing id
 * to zero.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class Author(
    val avatar: String = "",
    val name: String = "",
    val id: Long = 0
)
