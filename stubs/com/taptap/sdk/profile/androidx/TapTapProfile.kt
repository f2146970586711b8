/*
 * Stand-in for the SDK's profile module (com.taptap.sdk.profile): opens the user's profile page,
 * which the local server serves at <base URL>/profile, in the browser.
 */
package com.taptap.sdk.profile.androidx

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapNetApi

object TapTapProfile {

    fun showProfile(openId: String, unionId: String) {
        val base = System.getProperty(TapNetApi.BASE_URL_PROPERTY) ?: return
        val uri = Uri.parse(base.trimEnd('/') + "/profile").buildUpon()
            .appendQueryParameter("open_id", openId)
            .appendQueryParameter("union_id", unionId)
            .build()
        TapTapKit.context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
