/*
 * A topic with numeric id and its text form id_str, plus title, summary and author. All fields
 * have defaults.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Topic(
    val id: Long = 0L,
    val title: String = "",
    val summary: String = "",
    val author: Author = Author(),
    @SerialName("id_str")
    val idStr: String = "",
)
