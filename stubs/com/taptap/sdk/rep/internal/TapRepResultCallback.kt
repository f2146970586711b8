/* Stand-in for the rep module's result callback (com.taptap.sdk.rep); codes in TapTapRep. */
package com.taptap.sdk.rep.internal

interface TapRepResultCallback {
    fun onRepSuccess()

    fun onRepFail(errorCode: Int, errorMessage: String)
}
