/* Stand-in for the SDK base's activity lifecycle listener (com.taptap.sdk.base). */
package com.taptap.sdk.base.utils.lifecycle

import android.app.Activity
import android.os.Bundle

interface TapActivityLifecycleCallbacks {
    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    fun onActivityStarted(activity: Activity) {}

    fun onActivityResumed(activity: Activity) {}

    fun onActivityPaused(activity: Activity) {}

    fun onActivityStopped(activity: Activity) {}

    fun onActivityDestroyed(activity: Activity) {}
}
