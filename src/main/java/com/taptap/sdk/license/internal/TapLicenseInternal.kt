/*
 * Shared state behind the public license API: the last activity, held weakly, lists of license and
 * DLC callbacks, and the DLC inventory. Each notify method logs the result and calls every
 * callback registered at that moment, on the caller's thread.
 */
package com.taptap.sdk.license.internal

import android.app.Activity
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicenseCallback
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

internal object TapLicenseInternal {

    /**
     * Only a weak reference is kept, so currentActivity turns null once the activity is collected;
     * assigning null drops the reference.
     */
    private var activityRef: WeakReference<Activity>? = null

    /** The activity the last license or DLC call was made for. */
    var currentActivity: Activity?
        get() = activityRef?.get()
        set(value) {
            activityRef = value?.let { WeakReference(it) }
        }

    // Callbacks unregister themselves while being called: the lists are iterated over a snapshot.
    private val licenseCallbacks = CopyOnWriteArrayList<TapTapLicenseCallback>()
    private val dlcCallbacks = CopyOnWriteArrayList<TapTapDLCCallback>()

    private val dlcInventory = DLCInventory()

    fun registerLicenseCallback(callback: TapTapLicenseCallback) {
        // addIfAbsent keeps out duplicates, so registering the same callback twice still yields
        // one call per notice.
        licenseCallbacks.addIfAbsent(callback)
    }

    fun unregisterLicenseCallback(callback: TapTapLicenseCallback) {
        licenseCallbacks.remove(callback)
    }

    fun registerDLCCallback(callback: TapTapDLCCallback) {
        dlcCallbacks.addIfAbsent(callback)
    }

    fun unregisterDLCCallback(callback: TapTapDLCCallback) {
        dlcCallbacks.remove(callback)
    }

    fun getDLCInventory(): DLCInventory = dlcInventory

    fun notifyLicenseSuccess(reason: String) {
        TapLogger.logi("TapLicense", "notifyLicenseSuccess: $reason")
        licenseCallbacks.toList().forEach { it.onLicenseSuccess() }
    }

    /**
     * code follows TapTapDLCCallback: 0 comes with a sku-to-owned map and 2 means failure, so
     * result may be null.
     */
    fun notifyQueryDLCResult(code: Int, result: HashMap<String, Int>?) {
        TapLogger.logi("TapLicense", "notifyQueryDLCResult: code=$code, result=$result")
        dlcCallbacks.toList().forEach { it.onQueryResult(code, result) }
    }

    fun notifyPurchaseDLCResult(skuId: String, code: Int) {
        TapLogger.logi("TapLicense", "notifyPurchaseDLCResult: skuId=$skuId, code=$code")
        dlcCallbacks.toList().forEach { it.onPurchaseResult(skuId, code) }
    }
}
