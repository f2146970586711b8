/*
 * Stand-in for the SDK's sign-in module (com.taptap.sdk.login), a sign-in service: a plain dialog
 * asks to sign in; OK signs in a local account whose ids derive from the client id. The account
 * lives in memory; sign-in and sign-out reach the LoginService listeners as 200001 / 200004.
 */
package com.taptap.sdk.login

import android.app.Activity
import android.app.AlertDialog
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

data class AccessToken(val kid: String?, val scopes: List<String> = emptyList())

/**
 * This stub's account holds only the two ids and the access token, while the SDK's TapTapAccount
 * also carries the player's name, avatar and email.
 */
data class TapTapAccount(val openId: String?, val unionId: String?, val accessToken: AccessToken?)

interface TapTapLoginCallback {
    fun onLoginStatusChange(status: Int)
}

object TapTapLogin {

    const val STATUS_LOGGED_IN = 200001
    const val STATUS_LOGGED_OUT = 200004

    @Volatile
    private var account: TapTapAccount? = null
    private val loginCallbacks = CopyOnWriteArrayList<TapTapLoginCallback>()

    fun getCurrentTapAccount(): TapTapAccount? = account

    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        if (!TapSdkChecker.checkInitialize()) {
            callback.onFail(TapTapException("SDK not initialized"))
            return
        }
        val clientId = ServiceManagerComponent.getService<InitializerService>().clientId
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle("登录")
                .setMessage("使用本地账号登录？")
                .setCancelable(false)
                .setPositiveButton("确定") { _, _ ->
                    val signedIn = TapTapAccount(
                        openId = "open-$clientId",
                        unionId = "union-$clientId",
                        accessToken = AccessToken(UUID.randomUUID().toString(), scopes.toList()),
                    )
                    account = signedIn
                    TapLogger.logi(TAG, "signed in ${signedIn.openId}")
                    callback.onSuccess(signedIn)
                    loginCallbacks.forEach { it.onLoginStatusChange(STATUS_LOGGED_IN) }
                }
                .setNegativeButton("取消") { _, _ -> callback.onCancel() }
                .show()
        }
    }

    fun logout() {
        if (account == null) return
        account = null
        TapLogger.logi(TAG, "signed out")
        loginCallbacks.forEach { it.onLoginStatusChange(STATUS_LOGGED_OUT) }
    }

    internal val service: LoginService = object : LoginService {
        override fun getCurrentTapAccount() = account

        override fun registerTapLoginCallback(callback: TapTapLoginCallback) {
            loginCallbacks.addIfAbsent(callback)
        }

        override fun unregisterTapLoginCallback(callback: TapTapLoginCallback) {
            loginCallbacks.remove(callback)
        }
    }

    private const val TAG = "TapLogin"
}
