/*
 * Stand-in for the compliance (anti-addiction) module (com.taptap.sdk.compliance), plain: no age
 * check runs here. startup lets the user in and exit ends the session, each reported on the main
 * thread through the registered callback, with the user identifier as extra.
 * Codes: 100 STARTUP_PASSED (startup), 110 EXITED (exit after a startup; exit without one reports nothing).
 */
package com.taptap.sdk.compliance

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.kit.internal.TapLogger

object TapTapCompliance {
    const val STARTUP_PASSED = 100
    const val EXITED = 110

    private val main = Handler(Looper.getMainLooper())
    private var callback: TapTapComplianceCallback? = null
    private var userIdentifier: String? = null

    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        this.callback = callback
    }

    fun startup(activity: Activity, userIdentifier: String) {
        TapLogger.logi("TapCompliance", "startup $userIdentifier in ${activity.localClassName}")
        this.userIdentifier = userIdentifier
        report(STARTUP_PASSED, userIdentifier)
    }

    fun exit() {
        val user = userIdentifier ?: return
        userIdentifier = null
        report(EXITED, user)
    }

    private fun report(code: Int, user: String) {
        main.post { callback?.onComplianceResult(code, mapOf("userIdentifier" to user)) }
    }
}
