/* Stand-in for the cloud-save module's status callback (com.taptap.sdk.cloudsave); codes in TapTapCloudSave. */
package com.taptap.sdk.cloudsave.internal

interface TapCloudSaveCallback {
    fun onResult(resultCode: Int)
}
