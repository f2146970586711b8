/* Stand-in for the cloud-save module's archive record (com.taptap.sdk.cloudsave); kept as JSON beside the files. */
package com.taptap.sdk.cloudsave

import kotlinx.serialization.Serializable

@Serializable
data class ArchiveData(
    val uuid: String,
    val fileId: String,
    val name: String,
    val summary: String,
    val extra: String,
    val playtime: Int,
    val saveSize: Long,
    val coverSize: Long,
    val createdTime: Long,
    val modifiedTime: Long
)
