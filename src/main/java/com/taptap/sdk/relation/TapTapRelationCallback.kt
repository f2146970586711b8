package com.taptap.sdk.relation

/**
 * 关系链消息回调
 */
interface TapTapRelationCallback {
    /**
     * 状态码回调, 如 400001 未登录
     */
    fun onMessengerCodeResult(code: Int)

    /**
     * 新粉丝数变化 (code 400002)
     */
    fun onNewFansCountChanged(code: Int, fansCount: Int)

    /**
     * 未读消息数变化 (code 400004)
     */
    fun onUnreadMessageCountChanged(code: Int, unreadMsgCount: Int)
}
