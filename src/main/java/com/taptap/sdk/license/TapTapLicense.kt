/*
 * Public entry point for license and DLC requests: each request moves to the main thread, records
 * the activity and goes to the TapLicenseFragment returned for that activity. Results come back
 * through the callbacks registered here.
 */
package com.taptap.sdk.license

import android.app.Activity
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.license.extensions.runOnMain
import com.taptap.sdk.license.internal.TapLicenseFragment
import com.taptap.sdk.license.internal.TapLicenseInternal

object TapTapLicense {

    fun checkLicense(activity: Activity, forceCheck: Boolean) {
        launch(activity) { it.checkLicense(forceCheck) }
    }

    fun queryDLC(activity: Activity, skuIds: List<String>) {
        launch(activity) { it.queryDLC(skuIds) }
    }

    fun purchaseDLC(activity: Activity, skuId: String) {
        launch(activity) { it.purchaseDLC(skuId) }
    }

    fun registerLicenseCallback(callback: TapTapLicenseCallback) {
        TapLicenseInternal.registerLicenseCallback(callback)
    }

    fun registerDLCCallback(callback: TapTapDLCCallback) {
        TapLicenseInternal.registerDLCCallback(callback)
    }

    private fun launch(activity: Activity, job: (TapLicenseFragment) -> Unit) {
        // Runs inline when already on the main thread, else it is posted, so the request may start
        // after this call returns.
        runOnMain {
            // the fragment follows the game activity's resumes through the tracker
            TapActivityLifecycleTracker.install(activity.application)
            // Must be set before the job runs, because LicenseSettings opens its SharedPreferences
            // through currentActivity and fails if it is null.
            TapLicenseInternal.currentActivity = activity
            job(TapLicenseFragment.launch(activity))
        }
    }
}
