/*
 * Holds banner, ids, text and schema values decoded from JSON with kotlinx.serialization.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field has a default, so keys missing from the JSON decode as empty strings, 0L or a default
 * Image.
 */
@Serializable
data class MessageInviteInfo(
  val banner: Image = Image(),
  @SerialName("client_id") val clientId: String = "",
  @SerialName("app_id") val appId: Long = 0L,
  val description: String = "",
  val schema: String = "",
  val title: String = ""
)
