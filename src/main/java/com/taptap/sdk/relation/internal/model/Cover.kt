/*
 * Serializable wrapper around one image, which falls back to Image() when the key is absent.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.Serializable

@Serializable
internal data class Cover(
    val image: Image = Image()
)
