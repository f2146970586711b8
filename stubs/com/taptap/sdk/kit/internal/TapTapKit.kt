/*
 * Stand-in for the SDK kit's TapTapKit (com.taptap.sdk.kit): holds the application context that
 * TapTapSdk.init sets.
 */
package com.taptap.sdk.kit.internal

import android.content.Context

object TapTapKit {
    lateinit var context: Context

    /** The context once TapTapSdk.init has set it, else null. */
    val contextOrNull: Context? get() = if (::context.isInitialized) context else null
}
