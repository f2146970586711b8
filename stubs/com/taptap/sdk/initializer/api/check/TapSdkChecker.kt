/* Stand-in for the SDK initializer's check (com.taptap.sdk.initializer): has TapTapSdk.init run. */
package com.taptap.sdk.initializer.api.check

import com.taptap.sdk.kit.internal.TapLogger

object TapSdkChecker {

    @Volatile
    var initialized = false

    fun checkInitialize(): Boolean {
        if (!initialized) TapLogger.loge("TapSdkChecker", "call TapTapSdk.init first")
        return initialized
    }
}
