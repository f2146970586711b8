/*
 * Runs license checks and DLC queries and purchases for a host activity as a headless Fragment. It
 * launches external billing activities for result through two services, cnIabService and
 * globalIabService. checkLicense picks a service by what is installed, connects it, then launches
 * the check intent. onActivityResult routes each result by its random request code to the license
 * or DLC handler, and those handlers report to TapLicenseInternal and LicenseTracker. An
 * activity-resume callback and a broadcast receiver re-check the license after the user returns
 * from the client; they are coordinated through isCheckingLicense, isCheckingDLC,
 * activityResultStatus and the cached launch intent. launch returns the single tagged instance,
 * and finishLicenseCheck and removeSelf tear it down once a result is delivered.
 */
package com.taptap.sdk.license.internal

import android.app.Activity
import android.app.ActivityManager
import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build

import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.license.TapTapDLCCallback
import com.taptap.sdk.license.TapTapLicenseCallback
import com.taptap.sdk.license.billingservice.AbsIabService
import com.taptap.sdk.license.billingservice.CNIabService
import com.taptap.sdk.license.billingservice.GlobalIabService
import com.taptap.sdk.license.extensions.runAsync
import com.taptap.sdk.license.extensions.runOnMain
import com.taptap.sdk.license.utils.LicenseSettings
import com.taptap.sdk.license.utils.UIUtil
import com.taptap.sdk.license.widget.OnDialogClickListener
import com.taptap.sdk.license.widget.TapIconTitle
import com.taptap.sdk.license.widget.TapLicenseAlertDialog

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.random.Random

import kotlinx.serialization.decodeFromString

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements both callback interfaces so it can register itself with TapLicenseInternal and remove
 * itself when a license or DLC result is delivered.
 */
internal class TapLicenseFragment : Fragment(), TapTapLicenseCallback, TapTapDLCCallback {

    /**
     * Used only when showLicenseCheckingDialog registers licenseReceiver.
     */
    private val receiverFilter: IntentFilter by lazy {
        IntentFilter("com.taptap.sdk.license.LICENSE_RESULT")
    }

    /**
     * Lazy so that `activity` is read on first use, after the fragment is attached; both services
     * are destroyed in finishLicenseCheck.
     */
    private val cnIabService: CNIabService by lazy {
        CNIabService(activity)
    }

    private val globalIabService: GlobalIabService by lazy {
        GlobalIabService(activity)
    }

    /**
     * Kept so onActivityResumed can skip its re-check while the chooser is visible.
     */
    private var licenseChooserDialog: TapLicenseAlertDialog? = null
    /**
     * Held only so hideLicenseCheckingDialog can dismiss it.
     */
    private var licenseCheckingDialog: TapLicenseAlertDialog? = null
    /**
     * Kept so notifyLicenseResult reuses a dialog that is still showing instead of stacking a
     * second one.
     */
    private var noLicenseDialog: TapLicenseAlertDialog? = null

    /**
     * Shared by every dialog this fragment opens; the two region buttons start a check against the
     * chosen service.
     */
    private val dialogClickListener: OnDialogClickListener =
        object : OnDialogClickListener {
            override fun onOpenTapTapCN(dialog: TapLicenseAlertDialog) {
                dialog.dismiss()
                checkLicenseInternal(cnIabService)
            }

            override fun onOpenTapTapGlobal(dialog: TapLicenseAlertDialog) {
                dialog.dismiss()
                checkLicenseInternal(globalIabService)
            }

            // The region opened is the one the last checkLicenseInternal targeted; the result then
            // returns through licenseReceiver (registered by showLicenseCheckingDialog) or through
            // onActivityResumed.
            override fun onNoLicense(dialog: TapLicenseAlertDialog) {
                dialog.dismiss()
                showLicenseCheckingDialog()
                // 在没有购买记录时，启动 TapTap 主界面
                if (isCheckingCNLicense) {
                    cnIabService.openTapTap()
                } else {
                    globalIabService.openTapTap()
                }
            }

            // ACTION_VIEW lets the system pick a handler, normally a browser, and NEW_TASK starts
            // it in its own task.
            override fun onDownloadTapTap(dialog: TapLicenseAlertDialog) {
                val downloadIntent = Intent()
                downloadIntent.action = Intent.ACTION_VIEW
                downloadIntent.data = Uri.parse("https://www.taptap.com/mobile")
                downloadIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(downloadIntent)
            }
        }

    /**
     * Fires on the license-result broadcast and asks cnIabService, then globalIabService, whether
     * it is licensed; the first licensed one marks hasLicensed and tears the check down.
     */
    private var licenseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            // Shares the flag with onActivityResumed so the two re-check paths never run the
            // service queries at the same time.
            if (isCheckingLicense) return
            isCheckingLicense = true
            runAsync {
                try {
                    // The dialog and task changes must run on the main thread, while the service
                    // queries below run on the runAsync thread.
                    activity.runOnUiThread {
                        hideLicenseCheckingDialog()
                        moveGameToFront()
                    }

                    val cmd = arrayOf(cnIabService, globalIabService)

                    // Unregistering before the queries stops a second broadcast from re-entering;
                    // clearing the flag lets showLicenseCheckingDialog register again later.
                    activity.unregisterReceiver(this)
                    hasReceiverRegistered = false

                    for (cmdObj in cmd) {
                        if (cmdObj.hasInstalled && cmdObj.isLicensed()) {
                            if (cmdObj.isLicensed()) {
                                isCheckingLicense = false
                                hasLicensed.set(true)

                                // With sendCallback false, notifyLicenseResult hides the dialog
                                // and tears down on the main thread but sends no success callback
                                // and no tracker event.
                                activity?.let { finishLicenseCheck(it) }
                                notifyLicenseResult(true, false)
                                break
                            }
                        }
                    }
                } catch (ex: Throwable) {
                    isCheckingLicense = false
                    ex.printStackTrace()
                    TapLogger.loge("TapLicense", "license check occurred error.", ex)
                }
            }
        }
    }


    /*
    --- FragmentLifeCycle Start ---
     */

    private val hasLicensed = AtomicBoolean(false)

    /**
     * Holds the code of the last check launch, in 1000..1999; the initial -1 matches no generated
     * code.
     */
    private var licenseRandomRequestCode = -1
    /**
     * Ties the tracker start, success and fail events of one checkLicense call together.
     */
    internal var currentLicenseSessionId: String = ""
    
    
    /**
     * The cache is set on each launch and cleared when a matching result arrives or on onStop.
     * Finding it still set here means no result came back, so the launch is repeated at most once.
     */
    override fun onResume() {
        super.onResume()
        TapLogger.logi("TapLicense", "LicenseFragment Resume ")

        if (cachedResultIntent != null && cachedResultRequestCode >= 0) {
            retryCachedStartActivityForResultOnce()
        }
    }

    /**
     * Clearing here limits the onResume retry to resumes that were not preceded by a stop.
     */
    override fun onStop() {
        super.onStop()
        clearCachedResult()
    }

    /*
    --- FragmentLifeCycle End ---
     */

    /*
    --- ActivityLifeCycle Start ---
     */

    private val activityLifecycleCallback: TapActivityLifecycleCallbacks =
        object : TapActivityLifecycleCallbacks {
            // Re-checks the license when the current activity resumes, for example after
            // onNoLicense sent the user to the client app.
            override fun onActivityResumed(activity: Activity) {
                if (activity != TapLicenseInternal.currentActivity) return

                if (licenseChooserDialog?.isShowing == true) return
                // Status 1 means a check activity is still in flight; the in-progress flags mean
                // another check or a DLC call owns the flow.
                if (activityResultStatus == 1 || isCheckingLicense || isCheckingDLC) return

                // Status 2 means this resume follows a check result that
                // onCheckLicenseActivityResult already handled, so it only resets the status.
                if (activityResultStatus == 2) {
                    activityResultStatus = 0
                    return
                }
                
                isCheckingLicense = true
                runAsync {
                    try {
                        activity.runOnUiThread {
                            hideLicenseCheckingDialog()
                            moveGameToFront()
                        }

                        val cmd = arrayOf(cnIabService, globalIabService)

                        for (cmdObj in cmd) {
                            if (cmdObj.isLicensed()) {
                                isCheckingLicense = false
                                hasLicensed.set(true)

                                activity?.let { finishLicenseCheck(it) }
                                notifyLicenseResult(true, false)

                                break
                            }
                        }
                        // Reset so later resumes can check again when neither service reported a
                        // license.
                        isCheckingLicense = false
                    } catch (ex: Throwable) {
                        isCheckingLicense = false
                        ex.printStackTrace()
                        TapLogger.loge("TapLicense", "license check occurred error.", ex)
                    }
                }

            }

            // Resetting on stop means the next resume re-checks even if a launched check never
            // delivered its result.
            override fun onActivityStopped(activity: Activity) {
                super.onActivityStopped(activity)
                activityResultStatus = 0
            }

            // finishLicenseCheck ignores any activity other than
            // TapLicenseInternal.currentActivity, so only the tracked activity's destruction tears
            // down.
            override fun onActivityDestroyed(activity: Activity) {
                if (hasLicensed.get()) {
                    finishLicenseCheck(activity)
                }
            }
        }

    /*
    --- ActivityLifeCycle End ---
     */

    /*
    --- ActivityResult onResume Start ---
     */
    private var activityResultStatus = 0
    
    /**
     * The last launched intent and its code, kept for the single retry in onResume.
     */
    private var cachedResultIntent: Intent? = null

    private var cachedResultRequestCode = -1

    /**
     * Caps the retry at one per launch; each startActivityForResultCached resets it.
     */
    private var hasRetriedCachedResult = false

    /**
     * Guards register and unregister so each happens once, since unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private var hasReceiverRegistered = false
    /*
    --- ActivityResult onResume End ---
     */

    /*
    --- DLC Start ---
     */
    internal var dlcRandomRequestCode = -1
    /**
     * Read back in onDlcActivityResult, because the result intent is not used to find which sku
     * was bought.
     */
    private var purchasingSkuId = ""
    /**
     * 0 for a query and 1 for a purchase; it selects the branch in onDlcActivityResult, and any
     * other value reports nothing.
     */
    internal var currentDlcCmd = -1
    /**
     * Ties the tracker events of one queryDLC or purchaseDLC call together.
     */
    private var currentPurchaseSessionId: String = ""
    /**
     * The skus of the last query; getCurrentSkuList reports exactly these, and purchaseDLC empties
     * the list.
     */
    private val dlcSkuList = ArrayList<String>()
    
    /**
     * Registers as the DLC callback so onQueryResult removes the fragment, then launches the
     * billing query only if queryIntentActivities finds a handler. When the launch throws after a
     * handler was found, isInstalled stays true, so a failure is tracked but the not-installed
     * dialog is skipped.
     */
    @Synchronized
    fun queryDLC(skuList: List<String>) {
        isCheckingDLC = true
        TapLicenseInternal.registerDLCCallback(this)
        dlcSkuList.clear()
        dlcSkuList.addAll(skuList)
        TapLogger.logi("TapLicense", "queryDLC start ")
        currentPurchaseSessionId = generateSessionId()
        val eventParams = mapOf(
            "sku_ids" to dlcSkuList.joinToString(",")
        )
        LicenseTracker.trackStart("queryDLC", currentPurchaseSessionId, eventParams)
        runOnMain {
            var isInstalled = false
            val intent = Intent()
            intent.action = "com.play.taptap.billing.InAppBillingAct"
            intent.putExtra("cmd", "query")
            intent.putExtra("pkg", activity.packageName)
            try {
                val activities: List<ResolveInfo> =
                    activity.packageManager.queryIntentActivities(intent, 0)
                if (activities.isNotEmpty()) {
                    isInstalled = true
                    // nextInt(0, 1000) yields 0..999, so 437 becomes 2437; DLC codes stay in
                    // 2000..2999, apart from license codes in 1000..1999, so onActivityResult
                    // cannot mix them up.
                    dlcRandomRequestCode = Random.nextInt(
                        0,
                        1000
                    ) + REQUEST_CODE_DLC_BASE
                    currentDlcCmd = 0
                    startActivityForResultCached(intent, dlcRandomRequestCode)
                    isInstalled = true
                }
            } catch (err: Throwable) {
                TapLogger.logi("TapLicense", "queryDLC startActivity failed ")
                err.printStackTrace()
                if (isInstalled) {
                    LicenseTracker.trackFail(
                        "queryDLC",
                        currentPurchaseSessionId,
                        eventParams,
                        -1,
                        "send request failed :${err.message}"
                    )
                }
            }
            if (!isInstalled) {
                LicenseTracker.trackFail(
                    "queryDLC",
                    currentPurchaseSessionId,
                    eventParams,
                    -1,
                    "tap client not installed"
                )
                UIUtil.showNotInstalledDialog(activity, dialogClickListener)
            }
        }
    }

    /**
     * Unlike queryDLC, it launches without first resolving a handler; a launch that throws is
     * reported at once as a failed purchase with code -1.
     */
    @Synchronized
    fun purchaseDLC(skuId: String) {
        isCheckingDLC = true
        dlcSkuList.clear()
        purchasingSkuId = skuId
        currentPurchaseSessionId = generateSessionId()
        LicenseTracker.trackStart("purchaseDLC", currentPurchaseSessionId, mapOf("sku_id" to skuId))
        runOnMain {
            val intent = Intent()
            intent.action = "com.play.taptap.billing.InAppBillingAct"
            intent.putExtra("cmd", "purchase")
            intent.putExtra("pkg", activity.packageName)
            intent.putExtra("sku_id", skuId)
            try {
                dlcRandomRequestCode = Random.nextInt(0, 1000) + REQUEST_CODE_DLC_BASE
                currentDlcCmd = 1
                startActivityForResultCached(intent, dlcRandomRequestCode)
            } catch (err: Throwable) {
                err.printStackTrace()
                notifyPurchaseDLCResult(skuId, -1)
            }
        }
    }

    /**
     * Rebuilds the shared DLC inventory from the "list" array of the purchase JSON, adding one
     * entry per element, or null when an element cannot be decoded. Null or empty data returns
     * before the clear, and so does unparsable outer JSON, because the JSONObject constructor
     * throws first; a missing "list" leaves the inventory empty.
     */
    private fun initInventory(purchaseData: String?) {
        if (purchaseData.isNullOrEmpty()) return
        try {
            val purchaseResultJson = JSONObject(purchaseData)
            val itemJsonArray: JSONArray? = purchaseResultJson.optJSONArray("list")
            TapLicenseInternal.getDLCInventory().clear()
            itemJsonArray?.takeIf { it.length() > 0 }?.let { jsonArray ->
                val size = jsonArray.length()
                for (i in 0 until size) {
                    // optJSONObject returns null for a non-object element, and Kotlin renders that
                    // null as the text "null", which then goes through the decode and its catch.
                    val itemJson = jsonArray.optJSONObject(i).toString()
                    val purchaseItem: PurchaseInfo? = if (itemJson.isNullOrEmpty()) {
                        null
                    } else {
                        try {
                            TapJson.json.decodeFromString<PurchaseInfo>(itemJson)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                    TapLicenseInternal.getDLCInventory().addPurchaseInfo(purchaseItem)
                }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * Maps each queried sku to 1 if the inventory has it, else 0: for [a, b] with only a bought,
     * the result is {a=1, b=0}; an empty list gives an empty map.
     */
    private fun getCurrentSkuList(): (HashMap<String, Int>) {
        val result = hashMapOf<String, Int>()
        for (sku in dlcSkuList) {
            result[sku] = if (TapLicenseInternal.getDLCInventory().hasPurchased(sku)) 1 else 0
        }
        return result
    }

    /**
     * Checks the cn service silently first, so no not-licensed dialog appears; the chooser opens
     * only when that check fails or reports no license.
     */
    private fun checkLicenseBothRegion() {
        runAsync {
            checkLicenseInternal(cnIabService, true, object : TapTapCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    if (!result) {
                        showLicenseChooserDialog()
                    }
                }

                override fun onFail(exception: TapTapException) {
                    showLicenseChooserDialog()
                }
            })
        }
    }

    /*
    --- DLC End ---
     */

    internal var isLicenseResultFromCheckLicenseInternal = false
    /**
     * The three pending values are stored when the connection succeeds and consumed, then cleared,
     * exactly once in onCheckLicenseActivityResult.
     */
    internal var pendingLicenseCheckCallback: TapTapCallback<Boolean>? = null
    internal var pendingLicenseCheckSilence: Boolean = false
    internal var pendingLicenseCheckService: AbsIabService? = null
    
    /**
     * Set while a resume or broadcast re-check runs, so a second one is skipped.
     */
    internal var isCheckingLicense = false
    /**
     * Chooses the package for getLicenseCheckIntent and which client onNoLicense opens.
     */
    internal var isCheckingCNLicense: Boolean = false
    /**
     * Set by queryDLC and purchaseDLC and cleared when their result is reported; while set,
     * onActivityResumed does not re-check the license.
     */
    private var isCheckingDLC: Boolean = false
    
    /**
     * With neither client installed it shows the not-installed dialog. A stored local license
     * without forceCheck succeeds immediately without launching anything. Otherwise both clients
     * go through checkLicenseBothRegion and a single client is checked directly on a background
     * thread.
     */
    fun checkLicense(forceCheck: Boolean) {
        currentLicenseSessionId = generateSessionId()
        LicenseTracker.trackStart("checkLicense", currentLicenseSessionId, mapOf("license_type" to if (forceCheck) "tap_license" else "local_license"))
        TapLicenseInternal.registerLicenseCallback(this)
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(activityLifecycleCallback)
        if (!cnIabService.hasInstalled && !globalIabService.hasInstalled) {
            UIUtil.showNotInstalledDialog(activity, dialogClickListener)
        } else if (forceCheck || !LicenseSettings.getLicensed()) {
            if (cnIabService.hasInstalled && globalIabService.hasInstalled) {
                checkLicenseBothRegion()
            } else if (cnIabService.hasInstalled) {
                runAsync {
                    checkLicenseInternal(cnIabService)
                }
            } else if (globalIabService.hasInstalled) {
                runAsync {
                    checkLicenseInternal(globalIabService)
                }
            }
        } else {
            TapLicenseInternal.notifyLicenseSuccess("settings licensed")
            LicenseTracker.trackSuccess("checkLicense", currentLicenseSessionId, mapOf("license_type" to "local_license"))
        }
    }
    /**
     * Each option shows the service's own icon and label; a tap goes through dialogClickListener
     * to checkLicenseInternal.
     */
    internal fun showLicenseChooserDialog() {
        runOnMain {
            val cnTitle = TapIconTitle(
                cnIabService.drawable,
                cnIabService.label
            )

            val globalTitle = TapIconTitle(
                globalIabService.drawable,
                globalIabService.label
            )
            licenseChooserDialog = UIUtil.showLicenseChooserDialog(
                activity, dialogClickListener,
                cnTitle, globalTitle
            )
        }
    }

    /**
     * Returns without calling the callback when the service is not installed. A successful
     * connection stores the pending state and launches the check intent, whose result arrives in
     * onActivityResult; a failed connection only reaches the callback, and an exception thrown by
     * connect is also logged and tracked.
     */
    internal fun checkLicenseInternal(
        service: AbsIabService,
        silence: Boolean = false,
        callback: TapTapCallback<Boolean>? = null
    ) {
        if (!service.hasInstalled) return
        TapLogger.logi("TapLicense", "start checkLicenseInternal: service=${service}, silence=${silence}")
        // Set before connecting because getLicenseCheckIntent reads it to pick the target package.
        isCheckingCNLicense = service is CNIabService
        // the connection result is handled only once
        var hasHandledConnect = false
        try {
            service.connect(object : TapTapCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    if (hasHandledConnect) return
                    hasHandledConnect = true
                    pendingLicenseCheckCallback = callback
                    pendingLicenseCheckSilence = silence
                    pendingLicenseCheckService = service
                    isLicenseResultFromCheckLicenseInternal = true
                    checkLicenseWithIntent(getLicenseCheckIntent())
                }

                override fun onFail(exception: TapTapException) {
                    if (hasHandledConnect) return
                    hasHandledConnect = true
                    callback?.onFail(exception)
                }
            })
        } catch (t: Throwable) {
            callback?.onFail(TapTapException("checkLicenseInternal failed: cause=${t.message}"))
            TapLogger.loge("TapLicense", "checkLicenseInternal failed: cause=${t.message}", t)
            LicenseTracker.trackFail("checkLicense", currentLicenseSessionId, mapOf("license_type" to "tap_license"), -1, t.message)
        }
    }

    /**
     * sendCallback decides whether success is tracked and forwarded to TapLicenseInternal; the
     * dialog and task work is posted to the main thread in both branches.
     */
    internal fun notifyLicenseResult(isLicensed: Boolean, sendCallback: Boolean) {
        hasLicensed.set(isLicensed)
        if (isLicensed) {
            if (sendCallback) {
                LicenseTracker.trackSuccess("checkLicense", currentLicenseSessionId, mapOf("license_type" to "tap_license"))
                TapLicenseInternal.notifyLicenseSuccess("license success")
            }
            runOnMain {
                hideLicenseCheckingDialog()
                moveGameToFront()
                finishLicenseCheck(activity)
            }
        } else {
            runOnMain {
                hideLicenseCheckingDialog()
                // A new not-licensed dialog is created only when none exists or the previous one
                // is no longer showing.
                noLicenseDialog = if (noLicenseDialog == null || (noLicenseDialog?.isShowing == false)) {
                    UIUtil.showNotLicensedDialog(activity, dialogClickListener)
                } else {
                    noLicenseDialog
                }
            }
        }
    }

    /**
     * Code 0 is tracked as success and any other code as failure; isCheckingDLC is cleared before
     * forwarding so resume checks start again.
     */
    private fun notifyQueryDLCResult(code: Int, result: HashMap<String, Int>?) {
        val eventParams = mapOf(
            "sku_ids" to dlcSkuList.joinToString(",")
        )
        if (code == 0) {
            LicenseTracker.trackSuccess("queryDLC", currentPurchaseSessionId, eventParams)
        } else {
            LicenseTracker.trackFail("queryDLC", currentPurchaseSessionId, eventParams, -1, "query dlc failed")
        }
        isCheckingDLC = false
        TapLicenseInternal.notifyQueryDLCResult(code, result)
    }

    /**
     * A code of 1 is tracked as success; the 0 (not owned after a successful reply) and -1 (error)
     * codes from onDlcActivityResult are tracked as failures.
     */
    internal fun notifyPurchaseDLCResult(skuId: String, code: Int) {
        isCheckingDLC = false
        TapLicenseInternal.notifyPurchaseDLCResult(skuId, code)
        if (code == 1) {
            // 购买成功
            LicenseTracker.trackSuccess("purchaseDLC", currentPurchaseSessionId, mapOf("sku_id" to skuId))
        } else {
            LicenseTracker.trackFail("purchaseDLC", currentPurchaseSessionId, mapOf("sku_id" to skuId), -1, "purchase dlc failed")
        }
    }

    /**
     * The intent and code are cached before launching so onResume can repeat the launch;
     * checkLicenseWithIntent clears the cache if the launch throws.
     */
    internal fun startActivityForResultCached(intent: Intent, requestCode: Int) {
        cachedResultIntent = intent
        cachedResultRequestCode = requestCode
        hasRetriedCachedResult = false
        startActivityForResult(intent, requestCode)
    }

    /**
     * Skips the retry once it has been used, when nothing is cached, when the code is negative, or
     * when the fragment is not added, since startActivityForResult needs an attached fragment.
     */
    private fun retryCachedStartActivityForResultOnce() {
        if (hasRetriedCachedResult) {
            return
        }

        val intent = cachedResultIntent ?: return
        val requestCode = cachedResultRequestCode
        if (requestCode < 0 || !isAdded) {
            return
        }

        hasRetriedCachedResult = true
        TapLogger.logw("TapLicense", "Fragment onResume with SENT, retry startActivityForResult once requestCode=$requestCode")
        try {
            startActivityForResult(intent, requestCode)
        } catch (throwable: Throwable) {
            TapLogger.loge("TapLicense", "retry startActivityForResult failed", throwable)
            // On failure both the cache and the status are reset, so onActivityResumed is not
            // blocked by a launch that never happened.
            clearCachedResult()
            activityResultStatus = 0
        }
    }

    private fun clearCachedResult() {
        cachedResultIntent = null
        cachedResultRequestCode = -1
        hasRetriedCachedResult = false
    }

    /**
     * Status 1 is set before launching so that the resume caused by the external activity does not
     * start a parallel check.
     */
    internal fun checkLicenseWithIntent(licenseIntent: Intent) {
        activityResultStatus = 1
        licenseRandomRequestCode = Random.nextInt(
            0,
            1000
        ) + REQUEST_CODE_LICENSE_BASE
        val requestCode = licenseRandomRequestCode
        try {
            startActivityForResultCached(licenseIntent, requestCode)
        } catch (err: Throwable) {
            TapLogger.logi("TapLicense", "checkLicenseWithIntent error : ${err.message} ")
            err.printStackTrace()
            activityResultStatus = 0
            clearCachedResult()
        }
    }

    /**
     * Targets the cn package for a cn check, otherwise the global package if that client is
     * installed; when neither applies, the intent stays implicit with no package set.
     */
    internal fun getLicenseCheckIntent(): Intent {
        val intent = Intent()
        intent.action = "com.play.taptap.billing.CheckLicenseAct"
        intent.putExtra("apiVersion", 3)
        intent.putExtra("packageName", activity?.packageName)
        intent.putExtra("wakeUp", 0)
        if (isCheckingCNLicense) {
            intent.setPackage(cnIabService.getPackageName())
        } else {
            if (globalIabService.hasInstalled) {
                intent.setPackage(globalIabService.getPackageName())
            }
        }
        return intent
    }

    /**
     * Brings the host's task back in front of the external client; it does nothing once the
     * fragment is detached.
     */
    private fun moveGameToFront() {
        val activity = activity ?: return
        val id = activity.taskId
        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.moveTaskToFront(id, ActivityManager.MOVE_TASK_WITH_HOME)
    }

    /**
     * Shows the waiting dialog and registers licenseReceiver at most once until it is
     * unregistered.
     */
    internal fun showLicenseCheckingDialog() {
        licenseCheckingDialog = UIUtil.showLicenseCheckingDialog(activity)
        if (!hasReceiverRegistered) {
            // From API 33 registerReceiver takes an export flag; RECEIVER_EXPORTED lets the
            // broadcast from the other app reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity?.registerReceiver(licenseReceiver, receiverFilter, Context.RECEIVER_EXPORTED)
            } else {
                activity?.registerReceiver(licenseReceiver, receiverFilter)
            }
            hasReceiverRegistered = true
        }
    }

    private fun hideLicenseCheckingDialog() {
        licenseCheckingDialog?.dismiss()
        licenseCheckingDialog = null
    }

    /**
     * Removes itself through its own fragment manager, or the activity's when that is null.
     * commitNow makes the removal immediate, and state loss is allowed so it does not throw after
     * the state has been saved.
     */
    private fun removeSelf() {
        runOnMain {
            (fragmentManager ?: activity?.fragmentManager)?.let {
                it.beginTransaction().remove(this).commitNowAllowingStateLoss()
            }
        }
    }

    /**
     * Called by TapLicenseInternal while this fragment is registered as the license callback.
     */
    override fun onLicenseSuccess() {
        removeSelf()
    }

    override fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?) {
        removeSelf()
        TapLicenseInternal.unregisterDLCCallback(this)
    }

    override fun onPurchaseResult(skuId: String, status: Int) {
        removeSelf()
        TapLicenseInternal.unregisterDLCCallback(this)
    }

    /**
     * Ignores a null activity or one that is not TapLicenseInternal.currentActivity. Otherwise it
     * drops both callback registrations, destroys both services and unregisters the receiver,
     * swallowing any error from that unregister.
     */
    internal fun finishLicenseCheck(activity: Activity?) {
        if (activity == null) return
        if (activity != TapLicenseInternal.currentActivity) return
        TapLicenseInternal.unregisterLicenseCallback(this)
        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(activityLifecycleCallback)
        cnIabService.destroy()
        globalIabService.destroy()
        if (hasReceiverRegistered) {
            try {
                activity.unregisterReceiver(licenseReceiver)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
            hasReceiverRegistered = false
        }
    }

    /**
     * Results whose code matches neither stored code are ignored; the cache is cleared first so
     * onResume will not relaunch a request that has already answered.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TapLogger.logi("TapLicense", "checkLicenseWithIntent onActivityResult resultCode : ${resultCode} ")
        if (requestCode == licenseRandomRequestCode) {
            clearCachedResult()
            onCheckLicenseActivityResult(resultCode, data)
        } else if (requestCode == dlcRandomRequestCode) {
            clearCachedResult()
            onDlcActivityResult(resultCode, data)
        }
    }

    /**
     * Purchase data is saved whenever present, whatever the response code. A response code of 0
     * rebuilds the inventory and reports the query map or the purchase as 1 or 0. Any other code,
     * or a result that is not RESULT_OK, reports 2 with null for a query and -1 for a purchase.
     */
    private fun onDlcActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val responseCode = data?.getIntExtra("RESPONSE_CODE", 6)
            val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
            purchaseData?.let {
                LicenseSettings.savePurchaseData(it)
            }
            when (responseCode) {
                0 -> {
                    initInventory(purchaseData)
                    when (currentDlcCmd) {
                        0 -> {
                            notifyQueryDLCResult(0, getCurrentSkuList())
                        }
                        1 -> {
                            val skuId = purchasingSkuId
                            val hasPurchased =
                                if (TapLicenseInternal.getDLCInventory().hasPurchased(skuId)) {
                                    1
                                } else {
                                    0
                                }
                            notifyPurchaseDLCResult(skuId, hasPurchased)
                        }
                    }
                }
                else -> {
                    when (currentDlcCmd) {
                        0 -> {
                            notifyQueryDLCResult(2, null)
                        }
                        1 -> {
                            notifyPurchaseDLCResult(purchasingSkuId, -1)
                        }
                    }
                }
            }
        } else {
            when (currentDlcCmd) {
                0 -> {
                    notifyQueryDLCResult(2, null)
                }
                1 -> {
                    notifyPurchaseDLCResult(purchasingSkuId, -1)
                }
            }
        }
    }

    /**
     * Licensed only when the result is RESULT_OK and RESPONSE_CODE is 0; a missing extra falls
     * back to 6 and counts as not licensed. Status 2 makes the next activity resume skip its
     * re-check.
     */
    private fun onCheckLicenseActivityResult(resultCode: Int, data: Intent?) {
        activityResultStatus = 2
        hideLicenseCheckingDialog()
        val isLicensed = resultCode == Activity.RESULT_OK && data?.getIntExtra("RESPONSE_CODE", 6) == 0
        // Set only by checkLicenseInternal; the pending values are read and cleared before the
        // callback runs, so a nested check from that callback starts clean.
        if (isLicenseResultFromCheckLicenseInternal) {
            isLicenseResultFromCheckLicenseInternal = false
            val callback = pendingLicenseCheckCallback
            val silence = pendingLicenseCheckSilence
            val service = pendingLicenseCheckService
            pendingLicenseCheckCallback = null
            pendingLicenseCheckSilence = false
            pendingLicenseCheckService = null
            TapLogger.logi("TapLicense", "checkLicenseInternal intent result: licensed=${isLicensed}, service=${service}")
            callback?.onSuccess(isLicensed)

            // A silent check that finds no license returns quietly and leaves the decision to its
            // callback, which for checkLicenseBothRegion opens the chooser.
            if (!isLicensed && !silence) {
                runOnMain {
                    isCheckingCNLicense = service is CNIabService
                    noLicenseDialog = UIUtil.showNotLicensedDialog(activity, dialogClickListener)
                }
                return
            }

            if (isLicensed) {
                // The first licensed result stores the licensed date, a later one stores the
                // second value once, and after that neither changes.
                if (LicenseSettings.getLicensedDate() == 0L) {
                    LicenseSettings.saveLicensedDate()
                } else if (LicenseSettings.getLicenseAfterFiveDays() == 0L) {
                    LicenseSettings.saveLicenseAfterFiveDays()
                }
                LicenseTracker.trackSuccess("checkLicense", currentLicenseSessionId, mapOf("license_type" to "tap_license"))
                finishLicenseCheck(activity)
                TapLicenseInternal.notifyLicenseSuccess("licensed")
                service?.destroy()
            }
            return
        }

        // Reached when checkLicenseWithIntent was called without checkLicenseInternal; success
        // goes through notifyLicenseResult with the callback sent.
        if (isLicensed) {
            if (LicenseSettings.getLicensedDate() == 0L) {
                LicenseSettings.saveLicensedDate()
            } else if (LicenseSettings.getLicenseAfterFiveDays() == 0L) {
                LicenseSettings.saveLicenseAfterFiveDays()
            }
            notifyLicenseResult(true, true)
        } else {
            UIUtil.showNotLicensedDialog(activity, dialogClickListener)
        }
    }
    
    companion object {

        /**
         * Each launch adds a random 0..999 to these bases, so license codes fall in 1000..1999 and
         * DLC codes in 2000..2999.
         */
        private const val REQUEST_CODE_LICENSE_BASE = 1000
        private const val REQUEST_CODE_DLC_BASE = 2000
        /**
         * Lets launch find an existing instance instead of adding a second one.
         */
        private const val TAG = "LICENSE_FRAGMENT_TAG"

        /**
         * Reuses the tagged instance or adds a new one; commitNow attaches it before returning, so
         * `activity` is set when the caller goes on to checkLicense or queryDLC.
         */
        fun launch(activity: Activity): TapLicenseFragment {
            val fm = activity.fragmentManager
            val frag = fm.findFragmentByTag(TAG)
            val licenseFragment: TapLicenseFragment
            if (frag is TapLicenseFragment) {
                licenseFragment = frag
            } else {
                licenseFragment = TapLicenseFragment()
                fm.beginTransaction()
                    .add(licenseFragment, TAG)
                    .commitNowAllowingStateLoss()
            }
            return licenseFragment
        }
    }
}
