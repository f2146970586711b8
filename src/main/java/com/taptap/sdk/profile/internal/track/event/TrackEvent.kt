/*
 * Describes a tracking event that owns a coroutine scope, exposes its base TrackParams, and is
 * committed for storage through submit(). TrackParams is an immutable data holder whose fields all
 * default to empty.
 */
package com.taptap.sdk.profile.internal.track.event

import kotlinx.coroutines.CoroutineScope

/**
 * 上报事件
 */
interface TrackEvent {

    /**
     * 协程域
     */
    val coroutineScope: CoroutineScope

    /**
     * 提交入库
     */
    fun submit()

    /**
     * 基础的上报参数
     */
    val trackParams: TrackParams

    /**
     * 事件上传携带参数
     */
    data class TrackParams(
        val action: String = "",
        val page: String = "",
        val objectType: String = "",
        val ctx: Map<String, String> = mapOf(),
        val extras: Map<String, String> = mapOf(),
        val args: Map<String, String> = mapOf()
    ) {

        /**
         * The reducer receives a copy, so a reducer that returns copy(...) leaves this instance
         * untouched. The copy is shallow, and its maps are the same objects as this instance's.
         */
        inline fun reduce(reducer: (TrackParams) -> TrackParams): TrackParams {
            return reducer(this.copy())
        }
    }
}
