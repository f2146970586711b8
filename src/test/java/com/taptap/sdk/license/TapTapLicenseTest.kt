/*
 * Robolectric tests for TapTapLicense's license check and its DLC query and purchase, run on a
 * Godot activity where the store app is either absent or faked through the shadow package manager.
 * setUp builds the activity and registers callbacks that record every license success, query
 * result and purchase result in the fields below. Each test calls the module, drains the main
 * looper, and may answer the intent the module started through receiveResult. It then asserts on
 * the recorded results or on the latest dialog. The license check sends its request from a
 * background thread, so those tests poll for the started intent instead of idling once.
 */
package com.taptap.sdk.license

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.HashMap
import org.godotengine.godot.GodotActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TapTapLicenseTest {

    private lateinit var controller: ActivityController<GodotActivity>
    private lateinit var activity: GodotActivity
    /**
     * Counts onLicenseSuccess calls, so a callback delivered twice shows up as 2 rather than 1.
     */
    private var licensed = 0
    /**
     * One (resultCode, map) pair per query answer, in arrival order; a cancelled query is expected
     * to arrive as (2, null).
     */
    private val queries = ArrayList<Pair<Int, HashMap<String, Int>?>>()
    /**
     * One (skuId, status) pair per purchase answer, in arrival order.
     */
    private val purchases = ArrayList<Pair<String, Int>>()

    @Before
    fun setUp() {
        controller = Robolectric.buildActivity(GodotActivity::class.java).setup()
        activity = controller.get()
        TapTapLicense.registerLicenseCallback(object : TapTapLicenseCallback {
            override fun onLicenseSuccess() {
                licensed++
            }
        })
        TapTapLicense.registerDLCCallback(object : TapTapDLCCallback {
            override fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?) {
                queries += resultCode to resultList
            }

            override fun onPurchaseResult(skuId: String, status: Int) {
                purchases += skuId to status
            }
        })
    }

    @After
    fun tearDown() {
        // Walks the activity through the rest of its lifecycle, so each test gets a fresh activity
        // from setUp.
        controller.pause().stop().destroy()
    }

    @Test
    fun checkLicenseWithoutStoreShowsNotInstalledDialog() {
        // false asks for an unforced check; with no store installed the test expects a dialog and
        // no license callback.
        TapTapLicense.checkLicense(activity, false)
        idle()

        val dialog = ShadowDialog.getLatestDialog()
        // texts flattens the dialog's whole view tree, so the not-installed message is found in
        // whichever TextView holds it.
        assertTrue(dialog.isShowing && "未检测到 TapTap" in texts(dialog))
        // click also idles the looper, so the download intent has been started before
        // nextStartedActivity reads it.
        click(dialog, "下载 TapTap")
        val download = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("https://www.taptap.com/mobile", download.dataString)
        // Following the download path must not count as a license success.
        assertEquals(0, licensed)
    }

    @Test
    fun checkLicenseAnsweredLicensedCallsBackOnceAndKeepsTheDate() {
        installStore()
        // true forces the module to ask the store even if it kept an earlier answer.
        TapTapLicense.checkLicense(activity, true)
        val check = awaitStartedForResult()
        // The license request goes by action and package, not by the billing activity registered
        // in installStore.
        assertEquals("com.play.taptap.billing.CheckLicenseAct", check.intent.action)
        assertEquals("com.taptap", check.intent.`package`)

        // RESPONSE_CODE 0 is the answer these tests treat as licensed.
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, Intent().putExtra("RESPONSE_CODE", 0))
        idle()
        assertEquals(1, licensed)

        // the kept date licenses the next unforced check without asking the store
        TapTapLicense.checkLicense(activity, false)
        idle()
        assertEquals(2, licensed)
        // Null here means the second check was served from the kept date and no request reached
        // the store.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun checkLicenseAnsweredUnlicensedShowsNotLicensedDialog() {
        installStore()
        TapTapLicense.checkLicense(activity, true)
        val check = awaitStartedForResult()

        // RESPONSE_CODE 1 is expected to produce the not-licensed dialog and no success callback.
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, Intent().putExtra("RESPONSE_CODE", 1))
        idle()
        assertTrue("未获得游戏授权" in texts(ShadowDialog.getLatestDialog()))
        assertEquals(0, licensed)
    }

    @Test
    fun queryDLCReportsOwnedSkus() {
        installStore()
        TapTapLicense.queryDLC(activity, listOf("a", "b"))
        idle()
        val query = shadowOf(activity).nextStartedActivityForResult
        // DLC requests share one intent and tell queries from purchases by the "cmd" extra.
        assertEquals("query", query.intent.getStringExtra("cmd"))

        shadowOf(activity).receiveResult(query.intent, Activity.RESULT_OK, purchaseData("a"))
        idle()
        // Only "a" appears in the purchase data, so the expected map marks "a" with 1 and "b" with
        // 0 under result code 0.
        assertEquals(listOf(0 to hashMapOf("a" to 1, "b" to 0)), queries)
    }

    @Test
    fun queryDLCCancelledReportsFailure() {
        installStore()
        TapTapLicense.queryDLC(activity, listOf("a"))
        idle()

        // A cancelled result with no data Intent is the failure case.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(listOf(2 to null), queries)
    }

    @Test
    fun queryDLCWithoutStoreShowsNotInstalledDialog() {
        // No installStore here, so the query must stop at the not-installed dialog.
        TapTapLicense.queryDLC(activity, listOf("a"))
        idle()
        assertTrue("未检测到 TapTap" in texts(ShadowDialog.getLatestDialog()))
        // No query answer is expected when the store is missing.
        assertEquals(emptyList<Any>(), queries)
    }

    @Test
    fun purchaseDLCReportsOwned() {
        installStore()
        TapTapLicense.purchaseDLC(activity, "a")
        idle()
        val purchase = shadowOf(activity).nextStartedActivityForResult
        assertEquals("purchase", purchase.intent.getStringExtra("cmd"))
        // The SKU travels in the "sku_id" extra next to the command.
        assertEquals("a", purchase.intent.getStringExtra("sku_id"))

        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, purchaseData("a"))
        idle()
        // The owned SKU comes back with status 1.
        assertEquals(listOf("a" to 1), purchases)
    }

    @Test
    fun purchaseDLCWithoutStoreFails() {
        // as on a device: starting an activity that nothing resolves throws
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        TapTapLicense.purchaseDLC(activity, "a")
        idle()
        // When starting the purchase activity throws, the module is expected to report status -1
        // for the SKU.
        assertEquals(listOf("a" to -1), purchases)
    }

    /** The store app, and its billing activity answering the module's intents: the test's own doing. */
    private fun installStore() {
        val pkg = "com.taptap"
        // Installing the package lets an installed-app lookup for "com.taptap" succeed.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        val resolveInfo = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Billing" } }
        // Only the billing action gets a resolver; the license action stays unresolved, and
        // Robolectric still records its start as long as checkActivities is left off.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent("com.play.taptap.billing.InAppBillingAct"), resolveInfo)
    }

    /**
     * Builds a store answer with RESPONSE_CODE 0 and a JSON list holding one object per SKU;
     * purchaseData("a") yields {"list":[{"sku_id":"a"}]}.
     */
    private fun purchaseData(vararg skus: String) = Intent()
        .putExtra("RESPONSE_CODE", 0)
        .putExtra("INAPP_PURCHASE_DATA", """{"list":[${skus.joinToString(",") { """{"sku_id":"$it"}""" }}]}""")

    /**
     * Runs everything queued on the main looper, such as dialogs and posted callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The license check asks the store from a background thread. */
    private fun awaitStartedForResult(): ShadowActivity.IntentForResult {
        // At most 500 rounds with a 10 ms sleep each, about 5 s, before the test fails.
        repeat(500) {
            idle()
            shadowOf(activity).nextStartedActivityForResult?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("the store was not asked")
    }

    /**
     * Collects the text of every TextView in the dialog's window, including nested ones.
     */
    private fun texts(dialog: Dialog): List<String> = views(dialog.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    private fun click(dialog: Dialog, text: String) {
        views(dialog.window!!.decorView).filterIsInstance<TextView>().first { it.text == text }.performClick()
        idle()
    }

    /**
     * Depth-first walk that lists each view before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
