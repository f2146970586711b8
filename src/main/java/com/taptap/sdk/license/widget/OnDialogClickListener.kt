/*
 * Receives taps on the license dialogs' buttons; each method gets the dialog so the handler can
 * dismiss it.
 */
package com.taptap.sdk.license.widget

interface OnDialogClickListener {
    fun onOpenTapTapCN(dialog: TapLicenseAlertDialog)

    fun onOpenTapTapGlobal(dialog: TapLicenseAlertDialog)

    fun onNoLicense(dialog: TapLicenseAlertDialog)

    fun onDownloadTapTap(dialog: TapLicenseAlertDialog)
}
