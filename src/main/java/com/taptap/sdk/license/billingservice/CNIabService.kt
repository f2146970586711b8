package com.taptap.sdk.license.billingservice

import android.app.Activity
import android.content.Intent

internal class CNIabService(private val activity: Activity?) : AbsIabService(activity) {

    override fun openTapTap() {
        val activity = activity ?: return
        activity.packageManager.getLaunchIntentForPackage(getPackageName())?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(it)
        }
    }

    // a constant: AbsIabService's init calls this before this class's fields are set
    override fun getPackageName(): String = "com.taptap"
}
