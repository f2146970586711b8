/*
 * Public relation-chain entry point whose members are exposed to Java as static methods. Each
 * method first calls TapSdkChecker.checkInitialize(). If that check returns false, the method
 * returns without effect, and the two count getters return -1. Otherwise it passes its arguments
 * unchanged to the matching TapRelationInternal method. The SDK therefore has to be initialized
 * before any call, including registering or unregistering callbacks and destroy, or the call is
 * silently ignored.
 */
package com.taptap.sdk.relation

import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.relation.internal.TapRelationInternal

/**
 * TapTap 关系链
 */
object TapTapRelation {
    /**
     * 打开官方 IM
     */
    @JvmStatic
    fun startMessenger() {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapRelationInternal.startMessenger()
    }

    @JvmStatic
    fun prepare() {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        // prepare has no doc comment of its own, but it is gated by the same initialization check
        // as the other methods.
        TapRelationInternal.prepare()
    }

    /**
     * 邀请玩游戏
     */
    @JvmStatic
    fun inviteGame() {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapRelationInternal.inviteGame()
    }

    /**
     * 邀请组队 (邀请的时候必填)
     * @param teamId teamId
     */
    @JvmStatic
    fun inviteTeam(teamId: String) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        // teamId is forwarded without validation, so an empty string reaches TapRelationInternal
        // as is.
        TapRelationInternal.inviteTeam(teamId)
    }

    /**
     * 显示 Tap 用户信息.
     * @param openId 用户 openId
     * @param unionId 用户 unionId
     */
    @JvmStatic
    @JvmOverloads
    fun showTapUserProfile(openId: String = "", unionId: String = "") {
        // Both ids default to empty strings, and @JvmOverloads gives Java callers overloads with
        // zero, one or two arguments. Any omitted id is forwarded as "".
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapRelationInternal.showTapUserProfile(openId, unionId)
    }

    /**
     * 获取新粉丝数
     * @return 新粉丝数, SDK 未初始化时返回 -1
     */
    @JvmStatic
    fun getNewFansCount(): Int {
        if (!TapSdkChecker.checkInitialize()) {
            // -1 marks the uninitialized case, so callers should check for it before treating the
            // result as a count.
            return -1
        }
        return TapRelationInternal.getNewFansCount()
    }

    /**
     * 获取未读消息数
     * @return 未读消息数, SDK 未初始化时返回 -1
     */
    @JvmStatic
    fun getUnreadMessageCount(): Int {
        if (!TapSdkChecker.checkInitialize()) {
            return -1
        }
        return TapRelationInternal.getUnreadMessageCount()
    }

    /**
     * 注册 Tap 消息回调
     * @param callback 消息回调
     */
    @JvmStatic
    fun registerRelationCallback(callback: TapTapRelationCallback) {
        // A callback passed in before initialization is dropped, not kept for later, so
        // registration must come after the SDK is initialized.
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapRelationInternal.registerRelationCallback(callback)
    }

    /**
     * 销毁数据实例
     */
    @JvmStatic
    fun destroy() {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        // Only reached after a successful initialization check. Calling destroy before
        // initialization does nothing.
        TapRelationInternal.destroy()
    }

    /**
     * 取消注册 Tap 消息回调
     * @param callback 消息回调
     */
    @JvmStatic
    fun unregisterRelationCallback(callback: TapTapRelationCallback) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        // This mirrors registration, and is likewise skipped when the SDK is uninitialized.
        TapRelationInternal.unregisterRelationCallback(callback)
    }

    /**
     * 注册 Tap 用户邀请回调.
     * 注册此回调后，可以收到用户邀您一起玩（好友）／组队的信息
     * @param callback 消息回调
     */
    @JvmStatic
    fun registerRelationInviteCallback(callback: TapTapRelationInviteCallback) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        // Invite callbacks are tracked separately from the message callback above and have their
        // own unregister call.
        TapRelationInternal.registerRelationInviteCallback(callback)
    }

    /**
     * 取消注册 Tap 用户邀请回调
     * @param callback 消息回调
     */
    @JvmStatic
    fun unregisterRelationInviteCallback(callback: TapTapRelationInviteCallback) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        TapRelationInternal.unregisterRelationInviteCallback(callback)
    }
}
