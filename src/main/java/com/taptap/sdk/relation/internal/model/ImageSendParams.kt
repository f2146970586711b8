/*
 * Serializable description of an image's size, type, local file and digest.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

/**
 * Only uploadUrl is a var, so it can be set after construction.
 */
@Serializable
internal data class ImageSendParams(
    val width: Int = 0,
    val height: Int = 0,
    val mimeType: String = "",
    val ext: String = "",
    val localPath: String = "",
    val md5: String = "",
    var uploadUrl: String = ""
)
