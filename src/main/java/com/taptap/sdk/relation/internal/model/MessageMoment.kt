/*
 * Holds a moment's ids, cover and topic, decoded with kotlinx.serialization and visible only
 * inside this module.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to empty ids and a default Cover and Topic.
 */
@Serializable
internal data class MessageMoment(
  val id: String = "",
  @SerialName("id_str") val idStr: String = "",
  val cover: Cover = Cover(),
  val topic: Topic = Topic()
)
