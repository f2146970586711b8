/*
 * Keeps one process-wide queue of tracking records. add only enqueues, and flush drains the queue,
 * logging each record and reporting it through the openlog instance obtained on first use.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.relation.BuildConfig
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Where relation tracking goes: records queue up and are reported through openlog on flush
 * (TapRelationInternal flushes every 30 s).
 */
internal object TrackEndpoint {

    val tracker = Tracker()

    class Tracker {
        private val queue = ConcurrentLinkedQueue<Pair<String, Map<String, String?>>>()
        // Resolved lazily, so the service lookup happens at the first flush, not when the tracker
        // is created.
        private val openLog: ITapOpenlog? by lazy {
            ServiceManagerComponent.requireService(OpenLogService::class.java)
                .obtainOpenlog("TapRelation", BuildConfig.VERSION_NAME)
        }

        fun add(action: String, values: Map<String, String?>) {
            queue.add(action to values)
        }

        fun flush() {
            while (true) {
                // poll returns null once the queue is empty, which ends the loop. Records added
                // while flushing are drained in the same call.
                val (action, values) = queue.poll() ?: return
                TapLogger.logi("TapRelation", "reportBizLog: action=$action, params=$values")
                // Each record is already removed from the queue, so if openLog is null the record
                // is logged and then dropped.
                openLog?.reportBusinessLog(event = action, values = values)
            }
        }
    }

    /**
     * Encodes a string map as JSON object text; for example, a=1 becomes {"a":"1"}.
     */
    fun toJsonString(value: Map<String, String>): String =
        TapJson.json.encodeToString(MapSerializer(String.serializer(), String.serializer()), value)
}
