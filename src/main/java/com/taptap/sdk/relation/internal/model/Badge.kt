/*
 * Serializable badge holding one icon image, which falls back to a default-constructed Image when
 * the field is missing.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.Serializable

@Serializable
data class Badge(
    val icon: Image = Image()
)
