/*
 * Stand-in for the update module (com.taptap.sdk.update). No store answers here, so every check
 * finds an update: a dialog names the installed version and offers the store page (a view intent
 * for the app's market page). updateGame's dialog has a cancel button that calls onCancel;
 * checkForceUpdate is given no activity, so it opens TapUpdateActivity, whose dialog cannot be
 * dismissed. Before TapTapSdk.init checkForceUpdate only logs an error. Codes: none.
 */
package com.taptap.sdk.update

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit

object TapTapUpdate {

    fun checkForceUpdate() {
        val context = TapTapKit.contextOrNull ?: run {
            TapLogger.loge("TapUpdate", "TapTapSdk is not initialized")
            return
        }
        context.startActivity(Intent(context, TapUpdateActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun updateGame(activity: Activity, callback: TapTapUpdateCallback) {
        Handler(Looper.getMainLooper()).post { showDialog(activity, callback) }
    }

    internal fun showDialog(activity: Activity, callback: TapTapUpdateCallback?): AlertDialog {
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "?"
        val builder = AlertDialog.Builder(activity)
            .setTitle("发现新版本")
            .setMessage("当前版本 $version，请前往商店更新")
            .setPositiveButton("立即更新") { _, _ ->
                val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
                runCatching { activity.startActivity(store) }.onFailure { TapLogger.loge("TapUpdate", "no store app", it) }
            }
        if (callback == null) {
            builder.setCancelable(false)
        } else {
            builder.setNegativeButton("取消") { _, _ -> callback.onCancel() }
                .setOnCancelListener { callback.onCancel() }
        }
        return builder.show()
    }
}
