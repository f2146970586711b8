/* Stand-in for the cloud-save module's per-request callback (com.taptap.sdk.cloudsave); codes in TapTapCloudSave. */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData

interface TapCloudSaveRequestCallback {
    fun onArchiveCreated(archive: ArchiveData)

    fun onArchiveUpdated(archive: ArchiveData)

    fun onArchiveDeleted(archive: ArchiveData)

    fun onArchiveListResult(archiveList: List<ArchiveData>)

    fun onArchiveDataResult(archiveData: ByteArray)

    fun onArchiveCoverResult(coverData: ByteArray)

    fun onRequestError(errorCode: Int, errorMessage: String)
}
