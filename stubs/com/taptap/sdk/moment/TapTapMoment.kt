/*
 * Stand-in for the moment module (com.taptap.sdk.moment). open fetches the reminder through
 * NoticeUtils while the calling thread (the engine's) waits, then on the main thread reports it
 * through the callback set with setCallback and shows the moment page (a TapPageActivity with the
 * unread count).
 * Codes: 10 PAGE_OPENED, 20 NOTICE_FETCHED (msg: the notice JSON), 21 NOTICE_FAILED (msg: the
 * error; the page still opens, without notices), 30 NOT_INITIALIZED (before TapTapSdk.init).
 */
package com.taptap.sdk.moment

import android.os.Handler
import android.os.Looper
import com.taptap.sdk.common.ui.TapPageActivity
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.moment.legacy.entity.NoticeInfo
import com.taptap.sdk.moment.wrapper.NoticeUtils
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.coroutines.runBlocking

object TapTapMoment {
    const val PAGE_OPENED = 10
    const val NOTICE_FETCHED = 20
    const val NOTICE_FAILED = 21
    const val NOT_INITIALIZED = 30

    interface TapTapMomentCallback {
        fun onCallback(code: Int, msg: String?)
    }

    private val main = Handler(Looper.getMainLooper())
    private var callback: TapTapMomentCallback? = null

    fun setCallback(callback: TapTapMomentCallback) {
        this.callback = callback
    }

    fun open() {
        val context = TapTapKit.contextOrNull
        if (context == null) {
            main.post { callback?.onCallback(NOT_INITIALIZED, "TapTapSdk is not initialized") }
            return
        }
        val clientId = ServiceManagerComponent.getService<InitializerService>().clientId
        val notice = runBlocking { NoticeUtils.getNoticeInfo(clientId) }
        main.post {
            notice.fold(
                { callback?.onCallback(NOTICE_FETCHED, TapJson.json.encodeToString(NoticeInfo.serializer(), it)) },
                { callback?.onCallback(NOTICE_FAILED, it.message) }
            )
            TapPageActivity.show(context, "动态", listOfNotNull(notice.getOrNull()?.let { "${it.unreadCount} 条未读" }))
            callback?.onCallback(PAGE_OPENED, null)
        }
    }
}
