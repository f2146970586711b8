package com.taptap.sdk.relation

/**
 * 关系链邀请信息回调
 */
interface TapTapRelationInviteCallback {
    /**
     * 收到游戏邀请信息.
     * @param openId 用户 openId
     * @param unionId 用户 unionId
     */
    fun onGameInviteReceived(openId: String, unionId: String)

    /**
     * 收到组队邀请信息.
     * @param openId 用户 openId
     * @param unionId 用户 unionId
     * @param teamId 队伍 id
     */
    fun onTeamInviteReceived(openId: String, unionId: String, teamId: String)
}
