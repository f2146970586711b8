package com.taptap.sdk.relation.internal.poller

import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.relationApiScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Fetches the friends' activity status every TapRelationInternal.activityLoopInterval ms; a
 * non-positive interval falls back to 5 minutes.
 */
internal class ActivityStatusPoller {

    private var job: Job? = null

    @Synchronized
    fun start() {
        if (job?.isActive == true) return
        job = relationApiScope.launch {
            while (isActive) {
                delay(TapRelationInternal.activityLoopInterval.takeIf { it > 0 } ?: DEFAULT_INTERVAL)
                TapRelationInternal.fetchActivityStatus()
            }
        }
    }

    /** Keeps the new interval and restarts the wait with it. */
    @Synchronized
    fun update(intervalMs: Long) {
        TapRelationInternal.activityLoopInterval = intervalMs
        job?.cancel()
        job = null
        start()
    }

    private companion object {
        const val DEFAULT_INTERVAL = 5L * 60 * 1000
    }
}
