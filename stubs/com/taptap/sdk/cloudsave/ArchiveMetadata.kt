/* Stand-in for the cloud-save module's archive metadata and its builder (com.taptap.sdk.cloudsave). */
package com.taptap.sdk.cloudsave

class ArchiveMetadata private constructor(
    val name: String,
    val summary: String,
    val extra: String,
    val playtime: Int
) {
    class Builder {
        private var name = ""
        private var summary = ""
        private var extra = ""
        private var playtime = 0

        fun setName(name: String) = apply { this.name = name }

        fun setSummary(summary: String) = apply { this.summary = summary }

        fun setExtra(extra: String) = apply { this.extra = extra }

        fun setPlaytime(playtime: Int) = apply { this.playtime = playtime }

        fun build() = ArchiveMetadata(name, summary, extra, playtime)
    }
}
