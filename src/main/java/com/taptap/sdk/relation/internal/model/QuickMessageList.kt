/*
 * Serializable wrapper holding a list of QuickMessage entries, where a missing list decodes as
 * empty.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class QuickMessageList(
    val list: List<QuickMessage> = emptyList(),
)
