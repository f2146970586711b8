/* Stand-in for the SDK kit's clock (com.taptap.sdk.kit). */
package com.taptap.sdk.kit.internal.http

object TapTime {
    val currentTimeInMillis: Long
        get() = System.currentTimeMillis()
}
