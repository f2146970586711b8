package com.taptap.sdk.relation.internal.ui.portrait.friendslist

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.portrait.PortraitMessengerActivity
import java.util.concurrent.Executor

/** Names the screen that asks for data, so the server can tell the requests apart. */
internal object RelationApiRequestTag {
    const val REQUEST_TIPS_FANS_LIST = "tips_fans_list"
}

/**
 * Opens the messenger's own pages: the fans (apply list) and the message box, i.e. the chat with
 * TapRelationInternal.currentChattingFriend, pushed over the current page.
 */
internal object AndroidIntentCenter {
    const val SCHEME_FANS = "fans"
    const val SCHEME_BOX = "box"

    fun goTo(context: Context, scheme: String, queryParameters: Map<String, String> = emptyMap()) {
        logInfo("goTo $scheme $queryParameters")
        when (scheme) {
            SCHEME_FANS -> TapRelationInternal.openApplyList()
            SCHEME_BOX -> (context as? PortraitMessengerActivity)?.openChat()
        }
    }
}

internal object TapTapExecutors {
    val MAIN_THREAD: Executor = object : Executor {
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) command.run() else handler.post(command)
        }
    }
}
