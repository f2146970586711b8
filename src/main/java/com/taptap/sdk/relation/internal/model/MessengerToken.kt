/*
 * Holds a token, service name and URL decoded from the JSON keys jwt, svc and url; missing keys
 * become empty strings.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class MessengerToken(
    @SerialName("jwt")
    val token: String = "",
    @SerialName("svc")
    val serviceName: String = "",
    val url: String = "",
)
