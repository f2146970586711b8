/*
 * Called on each registered callback every time a license success is reported.
 */
package com.taptap.sdk.license

interface TapTapLicenseCallback {
    fun onLicenseSuccess()
}
