/*
 * Wraps TapTap SDK setup and login for a host app. A Builder collects credentials, region and a
 * log flag. initialize checks the credentials and runs SDK init on the UI thread. Login, profile
 * and logout calls then go through TapTapLogin's current account. Login results come back as an
 * integer status code plus a JSON string holding openId and unionId.
 */
package com.weldario.godot_taptap.taptap

import android.app.Activity
import android.util.Log
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import org.json.JSONObject

/**
 * TapTap SDK Kotlin 封装类
 */
class GodotTapTap(
    private val clientId: String,
    private val clientToken: String,
    private val region: String,
    private val enableLog: Boolean
) {

    /**
     * Status codes passed as the first argument to login's onResult; the failure and cancel paths
     * pair them with an empty string rather than null.
     */
    companion object {
        private const val TAG = "GodotTapTapSDK"
        const val LOGIN_SUCCESS = 200
        const val LOGIN_CANCELLED = 499
        const val LOGIN_FAILED = 400

        /**
         * Applies block to a fresh Builder, e.g. build { setClientId("a") }, so any field left
         * unset keeps the Builder default, such as region "CN".
         */
        fun build(block: Builder.() -> Unit): GodotTapTap = Builder().apply(block).build()
    }

    fun initialize(activity: Activity, onInitialized: () -> Unit) {
        // Blank credentials return here without calling onInitialized, so a caller waiting on that
        // callback gets no signal.
        if (clientId.isBlank() || clientToken.isBlank()) {
            Log.e(TAG, "Client ID and Client Token are required to initialize TapSDK")
            return
        }

        // Both SDK init and onInitialized run inside this block on the UI thread, so the callback
        // fires there only after init returns.
        activity.runOnUiThread {
            val options = TapTapSdkOptions(
                clientId = clientId,
                clientToken = clientToken,
                region = parseRegion(region),
                enableLog = enableLog
            )
            val configOption = TapTapComplianceOptions(showSwitchAccount = true, enableFee = false)
            TapTapSdk.init(activity, options, configOption)

            // 调用初始化完成回调
            onInitialized()
        }
    }

    /**
     * False exactly when getCurrentProfile and getCurrentOpenId return null, since all three read
     * the same current account.
     */
    fun isLogin(): Boolean = TapTapLogin.getCurrentTapAccount() != null

    fun login(activity: Activity, onResult: (Int, String?) -> Unit) {
        val loginCallback = object : TapTapCallback<TapTapAccount> {
            override fun onSuccess(result: TapTapAccount) {
                onResult(LOGIN_SUCCESS, accountToJson(result))
            }

            override fun onFail(exception: TapTapException) {
                Log.e(TAG, "TapTap login failed", exception)
                onResult(LOGIN_FAILED, "")
            }

            override fun onCancel() {
                onResult(LOGIN_CANCELLED, "")
            }
        }

        TapTapLogin.loginWithScopes(activity, arrayOf("public_profile"), loginCallback)
    }

    fun getCurrentProfile(): String? = TapTapLogin.getCurrentTapAccount()?.let { accountToJson(it) }

    fun getCurrentOpenId(): String? = TapTapLogin.getCurrentTapAccount()?.openId

    fun logOut() = TapTapLogin.logout()

    /**
     * Produces {"openId":…,"unionId":…}; org.json's put removes the key instead of storing a null
     * value.
     */
    internal fun accountToJson(account: TapTapAccount): String {
        return JSONObject()
            .put("openId", account.openId)
            .put("unionId", account.unionId)
            .toString()
    }

    // "GLOBAL" (any case) maps to 1, everything else to 0
    private fun parseRegion(value: String): Int = when {
        value.equals("GLOBAL", ignoreCase = true) -> 1
        else -> 0
    }

    /**
     * Defaults are empty credentials, which initialize rejects, region "CN", which parseRegion
     * maps to 0, and logging off.
     */
    class Builder {
        private var clientId: String = ""
        private var clientToken: String = ""
        private var region: String = "CN"
        private var enableLog: Boolean = false

        fun setClientId(clientId: String) = apply { this.clientId = clientId }
        fun setClientToken(clientToken: String) = apply { this.clientToken = clientToken }
        fun setRegion(region: String) = apply { this.region = region }
        fun setEnableLog(enableLog: Boolean) = apply { this.enableLog = enableLog }

        fun build(): GodotTapTap = GodotTapTap(clientId, clientToken, region, enableLog)
    }
}
