/*
 * Serializable model holding one text value, empty when its key is absent.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class MessageContents(
    val text: String = ""
)
