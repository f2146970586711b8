/*
 * Builds one analytics event for the leaderboard module and reports it through the open-log
 * service. Callers chain Builder setters, each of which replaces an immutable TrackParams
 * snapshot, and then call build() and submit(). submit hands the work to a coroutine that flattens
 * the params into a string map, JSON-encoding the three map fields, logs it, and forwards it under
 * the action name. Empty fields are left out of the report.
 */
package com.taptap.sdk.leaderboard.event

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

class DefaultTrackEvent private constructor(
    override val trackParams: TrackEvent.TrackParams
) : TrackEvent {

    /**
     * Each event instance gets its own single-thread executor, with its thread named after the
     * module; the scope is exposed through the TrackEvent interface.
     */
    override val coroutineScope: CoroutineScope = CoroutineScope(
        Executors.newSingleThreadExecutor {
            Thread(it, "TapLeaderboard")
        }.asCoroutineDispatcher()
    )
    private val openLogService: OpenLogService by lazy {
        ServiceManagerComponent.requireService(OpenLogService::class.java)
    }

    /**
     * Reading openLogService here forces the lazy lookup during construction, so requireService
     * runs when build() is called rather than at submit time. A null openlog skips only the remote
     * report; the local log line in submitInternal is still written.
     */
    private val openLog: ITapOpenlog? =
        openLogService.obtainOpenlog("TapLeaderboard", "4.10.7")

    private constructor(builder: Builder) : this(builder.params)

    override fun submit() {
        // The explicit context replaces the scope's own dispatcher, so submitInternal runs on
        // Dispatchers.IO while the job still belongs to coroutineScope.
        coroutineScope.launch(context = Dispatchers.IO) {
            submitInternal()
        }
    }

    private fun submitInternal() {
        // The takeIf predicates ignore the map and test only trackParams, so a key is added only
        // when its field is non-empty; for example, page "" with objectType "rank" yields
        // {object_type=rank}.
        val args = HashMap<String, String?>().apply {
            takeIf { trackParams.page.isNotEmpty() }?.run {
                put("page", trackParams.page)
            }
            takeIf { trackParams.objectType.isNotEmpty() }?.run {
                put("object_type", trackParams.objectType)
            }
            takeIf { trackParams.ctx.isNotEmpty() }?.run {
                // When encoding fails, the key is still sent, carrying a fixed marker text instead
                // of JSON; the same fallback applies to extra and args.
                put("ctx", toJsonString(trackParams.ctx) ?: "json convert error")
            }
            takeIf { trackParams.extras.isNotEmpty() }?.run {
                put("extra", toJsonString(trackParams.extras) ?: "json convert error")
            }
            takeIf { trackParams.args.isNotEmpty() }?.run {
                put("args", toJsonString(trackParams.args) ?: "json convert error")
            }
        }
        TapLogger.logi(
            "TapLeaderboard",
            "reportBizLog: action=${trackParams.action}, params=$args"
        )
        openLog?.reportBusinessLog(
            event = trackParams.action,
            values = args
        )
    }

    // Serializes the map to JSON, returning null when encoding fails.
    private fun toJsonString(value: Map<String, String?>): String? {
        return try {
            TapJson.json.encodeToString(value)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }

    class Builder(action: String) {
        var params: TrackEvent.TrackParams = TrackEvent.TrackParams(action)
            private set

        /**
         * Every setter replaces params with the reduce result of a copy that changes one field,
         * and returns the builder for chaining. The map setters use Map.plus, so putting the same
         * key twice keeps the last value.
         */
        fun page(page: String) = apply { params = params.reduce { copy(page = page) } }
        fun putCtx(key: String, value: String) = apply {
            params = params.reduce { copy(ctx = ctx.plus(Pair(key, value))) }
        }

        fun objectType(objectType: String) = apply {
            params = params.reduce { copy(objectType = objectType) }
        }

        fun putExtras(key: String, value: String) = apply {
            params = params.reduce { copy(extras = extras.plus(Pair(key, value))) }
        }

        fun putArgs(key: String, value: String?) = apply {
            params = params.reduce { copy(args = args.plus(Pair(key, value))) }
        }

        fun build() = DefaultTrackEvent(this)
    }
}
