/*
 * Stand-in for the review module (com.taptap.sdk.review): opens the game's store page, where
 * reviews are written, in a view intent. Before TapTapSdk.init it only logs an error. Codes: none.
 */
package com.taptap.sdk.review

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit

object TapTapReview {
    fun openReview() {
        val context = TapTapKit.contextOrNull ?: run {
            TapLogger.loge("TapReview", "TapTapSdk is not initialized")
            return
        }
        val page = Uri.parse("market://details?id=${context.packageName}&show=review")
        context.startActivity(Intent(Intent.ACTION_VIEW, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
