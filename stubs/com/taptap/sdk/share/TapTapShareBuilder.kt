/* Stand-in for the share module's builder (com.taptap.sdk.share): collects what TapTapShare sends. */
package com.taptap.sdk.share

import android.net.Uri

class TapTapShareBuilder {
    private var title = ""
    private var contents = ""
    private var hashtagIds = ""
    private var groupLabelId = ""
    private var failUrl = ""
    private var footerImageUrls: List<Uri> = emptyList()

    fun addTitle(title: String) = apply { this.title = title }

    fun addContents(contents: String) = apply { this.contents = contents }

    fun addHashtagIds(hashtagIds: String) = apply { this.hashtagIds = hashtagIds }

    fun addGroupLabelId(groupLabelId: String) = apply { this.groupLabelId = groupLabelId }

    fun addFailUrl(failUrl: String) = apply { this.failUrl = failUrl }

    fun addFooterImageUrls(footerImageUrls: List<Uri>) = apply { this.footerImageUrls = footerImageUrls }

    fun build() = TapTapShare(title, contents, hashtagIds, groupLabelId, failUrl, footerImageUrls)
}
