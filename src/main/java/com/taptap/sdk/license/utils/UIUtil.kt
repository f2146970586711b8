/*
 * Builds and shows the license dialogs: each public method fills in a title, a message and buttons
 * or a spinner through show. show returns the dialog it displayed, or null when there is no live
 * activity, so callers must handle null.
 */
package com.taptap.sdk.license.utils

import android.app.Activity
import android.widget.ProgressBar
import com.taptap.sdk.license.widget.OnDialogClickListener
import com.taptap.sdk.license.widget.TapIconTitle
import com.taptap.sdk.license.widget.TapLicenseAlertDialog

/** The license module's dialogs; call on the main thread. */
internal object UIUtil {

    fun showNotInstalledDialog(activity: Activity?, listener: OnDialogClickListener): TapLicenseAlertDialog? =
        show(activity, "未检测到 TapTap", "本游戏需要通过 TapTap 验证授权，请先安装 TapTap 客户端。") {
            addButton("下载 TapTap") { listener.onDownloadTapTap(it) }
        }

    fun showLicenseChooserDialog(
        activity: Activity?,
        listener: OnDialogClickListener,
        cnTitle: TapIconTitle,
        globalTitle: TapIconTitle
    ): TapLicenseAlertDialog? =
        show(activity, "选择 TapTap", "请选择购买本游戏时使用的 TapTap 客户端。") {
            // A null title falls back to a fixed label, and a null icon leaves the button without
            // a picture.
            addButton(cnTitle.title ?: "TapTap", cnTitle.icon) { listener.onOpenTapTapCN(it) }
            addButton(globalTitle.title ?: "TapTap 国际版", globalTitle.icon) { listener.onOpenTapTapGlobal(it) }
        }

    fun showNotLicensedDialog(activity: Activity?, listener: OnDialogClickListener): TapLicenseAlertDialog? =
        show(activity, "未获得游戏授权", "未查询到本游戏的购买记录，请前往 TapTap 购买后继续游戏。") {
            addButton("前往 TapTap 购买") { listener.onNoLicense(it) }
        }

    fun showLicenseCheckingDialog(activity: Activity?): TapLicenseAlertDialog? =
        show(activity, "正在验证授权", "完成购买后请返回游戏，授权将自动验证。") {
            // The checking dialog has no button and TapLicenseAlertDialog cannot be cancelled, so
            // it stays until the caller dismisses the returned dialog.
            addView(ProgressBar(context))
        }

    private fun show(
        activity: Activity?,
        title: String,
        message: String,
        build: TapLicenseAlertDialog.() -> Unit
    ): TapLicenseAlertDialog? {
        if (activity == null || activity.isFinishing || activity.isDestroyed) return null
        return TapLicenseAlertDialog(activity, title, message).apply {
            // Buttons are added before show, so the dialog is complete when it first appears.
            build()
            show()
        }
    }
}
