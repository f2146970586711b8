/*
 * Stand-in for the SDK's openlog service (com.taptap.sdk.common): hands out a reporter per module
 * that logs each business event and keeps it in memory, where the reporting server would get it.
 */
package com.taptap.sdk.common.services

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import java.util.concurrent.CopyOnWriteArrayList

interface OpenLogService {
    fun obtainOpenlog(module: String, version: String): ITapOpenlog?
}

/** One reported business event. */
data class OpenLogRecord(val module: String, val version: String, val event: String, val values: Map<String, String?>)

object LocalOpenLogService : OpenLogService {

    val records = CopyOnWriteArrayList<OpenLogRecord>()

    override fun obtainOpenlog(module: String, version: String): ITapOpenlog = object : ITapOpenlog {
        override fun reportBusinessLog(event: String, values: Map<String, String?>) {
            TapLogger.logi("OpenLog", "$module/$version $event $values")
            records.add(OpenLogRecord(module, version, event, values.toMap()))
        }
    }
}
