/*
 * Turns license calls into business-log events: each track method names the event from the api
 * plus a phase suffix. report adds session_id, replacing any key of that name, logs the values and
 * sends them when the open-log service returned an instance.
 */
package com.taptap.sdk.license.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

/** Reports the license module's calls as business logs: "<api>_start", "<api>_success", "<api>_fail". */
internal object LicenseTracker {

    private val openLog: ITapOpenlog? by lazy {
        ServiceManagerComponent.requireService(OpenLogService::class.java)
            .obtainOpenlog("TapLicense", "4.10.7")
    }

    fun trackStart(api: String, sessionId: String, params: Map<String, String>) {
        report("${api}_start", sessionId, params)
    }

    fun trackSuccess(api: String, sessionId: String, params: Map<String, String>) {
        report("${api}_success", sessionId, params)
    }

    fun trackFail(api: String, sessionId: String, params: Map<String, String>, code: Int, message: String?) {
        // Map plus keeps the right-hand value on a clash. For example, trackFail("queryDLC", "s1",
        // mapOf("sku" to "a"), 2, null) sends queryDLC_fail with sku=a, error_code=2, an empty
        // error_msg and session_id=s1.
        report("${api}_fail", sessionId, params + mapOf("error_code" to code.toString(), "error_msg" to message.orEmpty()))
    }

    private fun report(action: String, sessionId: String, params: Map<String, String>) {
        val values = HashMap<String, String?>(params).apply { put("session_id", sessionId) }
        TapLogger.logi("TapLicense", "reportBizLog: action=$action, params=$values")
        openLog?.reportBusinessLog(event = action, values = values)
    }
}
