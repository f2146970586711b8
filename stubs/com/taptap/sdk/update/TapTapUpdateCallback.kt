/* Stand-in for the update module's callback (com.taptap.sdk.update): the user closed the update dialog. */
package com.taptap.sdk.update

interface TapTapUpdateCallback {
    fun onCancel()
}
