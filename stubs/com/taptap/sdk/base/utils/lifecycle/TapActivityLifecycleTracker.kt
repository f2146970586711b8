/*
 * Stand-in for the SDK base's activity lifecycle tracker (com.taptap.sdk.base): fed by the
 * application's activity lifecycle once installed, it hands each event to the registered listeners.
 */
package com.taptap.sdk.base.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

object TapActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    private val listeners = CopyOnWriteArrayList<TapActivityLifecycleCallbacks>()
    private var installedIn: Application? = null

    /** Feeds the tracker from the application's activity lifecycle; once per application. */
    fun install(application: Application) {
        if (installedIn === application) return
        installedIn?.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        installedIn = application
    }

    fun registerActivityLifecycleCallbacks(callbacks: TapActivityLifecycleCallbacks) {
        listeners.addIfAbsent(callbacks)
    }

    fun unregisterActivityLifecycleCallbacks(callbacks: TapActivityLifecycleCallbacks) {
        listeners.remove(callbacks)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
        listeners.forEach { it.onActivityCreated(activity, savedInstanceState) }

    override fun onActivityStarted(activity: Activity) = listeners.forEach { it.onActivityStarted(activity) }

    override fun onActivityResumed(activity: Activity) = listeners.forEach { it.onActivityResumed(activity) }

    override fun onActivityPaused(activity: Activity) = listeners.forEach { it.onActivityPaused(activity) }

    override fun onActivityStopped(activity: Activity) = listeners.forEach { it.onActivityStopped(activity) }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) = listeners.forEach { it.onActivityDestroyed(activity) }
}
