/* Stand-in for the SDK kit's business-log reporter (com.taptap.sdk.kit). */
package com.taptap.sdk.kit.internal.openlog

interface ITapOpenlog {
    fun reportBusinessLog(event: String, values: Map<String, String?>)
}
