/*
 * Stand-in for the share module's built share (com.taptap.sdk.share): share() builds a send intent
 * (SEND, or SEND_MULTIPLE with the footer images as streams) and starts it when an app takes it.
 * When none does, it opens the fail url (if any) in a view intent instead.
 * Codes returned: 0 SHARE_STARTED, 1 SHARE_NO_APP.
 */
package com.taptap.sdk.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.kit.internal.TapLogger

class TapTapShare internal constructor(
    private val title: String,
    private val contents: String,
    private val hashtagIds: String,
    private val groupLabelId: String,
    private val failUrl: String,
    private val footerImageUrls: List<Uri>
) {
    fun share(activity: Activity): Int {
        val intent = Intent(if (footerImageUrls.isEmpty()) Intent.ACTION_SEND else Intent.ACTION_SEND_MULTIPLE)
            .setType(if (footerImageUrls.isEmpty()) "text/plain" else "image/*")
            .putExtra(Intent.EXTRA_TITLE, title)
            .putExtra(Intent.EXTRA_TEXT, contents)
            .putExtra("hashtag_ids", hashtagIds)
            .putExtra("group_label_id", groupLabelId)
        if (footerImageUrls.isNotEmpty()) intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(footerImageUrls))
        if (intent.resolveActivity(activity.packageManager) == null) {
            TapLogger.logw("TapShare", "no app takes the share")
            if (failUrl.isNotBlank()) activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(failUrl)))
            return SHARE_NO_APP
        }
        activity.startActivity(intent)
        return SHARE_STARTED
    }

    companion object {
        const val SHARE_STARTED = 0
        const val SHARE_NO_APP = 1
    }
}
