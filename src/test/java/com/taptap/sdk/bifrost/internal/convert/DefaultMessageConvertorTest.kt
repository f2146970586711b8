package com.taptap.sdk.bifrost.internal.convert

import com.taptap.sdk.bifrost.internal.cmd.BizServiceCmd
import com.taptap.sdk.bifrost.internal.error.BifrostErrorCode
import com.taptap.sdk.bifrost.internal.messages.DeadlineExceededMessage
import com.taptap.sdk.bifrost.internal.messages.DisconnectMessage
import com.taptap.sdk.bifrost.internal.messages.InvalidRequestMessage
import com.taptap.sdk.bifrost.internal.messages.InvalidTokenMessage
import com.taptap.sdk.bifrost.internal.messages.RawReceivedMessage
import com.taptap.sdk.bifrost.internal.messages.RawSubScribeMessage
import com.taptap.sdk.bifrost.internal.messages.ServiceErrorMessage
import com.taptap.sdk.bifrost.internal.messages.ServiceUnavailableMessage
import com.taptap.sdk.bifrost.internal.messages.SubScribeSuccessMessage
import com.taptap.sdk.bifrost.internal.messages.SystemBusyMessage
import com.taptap.sdk.bifrost.internal.messages.SystemErrorMessage
import com.taptap.sdk.bifrost.internal.messages.UnrecognizedMessage
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeClearFollowMessage
import com.taptap.sdk.relation.internal.model.RealtimeClearThreadMessage
import com.taptap.sdk.relation.internal.model.RealtimeFollowMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.RealtimeNewFriendMessage
import com.taptap.sdk.relation.internal.model.RealtimeSendMessage
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class DefaultMessageConvertorTest {

    private val convertor = DefaultMessageConvertor()

    private fun push(cmd: Int, json: String) = convertor.convert(RawReceivedMessage(cmd, json.encodeToByteArray()))

    private fun subscribe(cmd: Int, code: Int) = convertor.convert(RawSubScribeMessage("chat", cmd, code))

    @Test
    fun eachPushCommandDecodesToItsEvent() {
        val expected = mapOf(
            BizServiceCmd.CHAT_SERVICE_CMD_NEW_MESSAGE to ("""{"banner_setting":true}""" to RealtimeChatMessage(bannerSetting = true)),
            BizServiceCmd.CHAT_SERVICE_CMD_SEND_RESPONSE to ("""{"is_reload_required":true}""" to RealtimeSendMessage(isReloadRequired = true)),
            BizServiceCmd.CHAT_SERVICE_CMD_CLEAR_UNREAD_SYNC to ("""{"sender_id":"u-1"}""" to RealtimeClearThreadMessage(senderId = "u-1")),
            BizServiceCmd.CHAT_SERVICE_CMD_CLEAR_FOLLOW_SYNC to ("""{"types":[1]}""" to RealtimeClearFollowMessage(listOf(1))),
            BizServiceCmd.CHAT_SERVICE_CMD_NOTIFICATION_MUTE_SYNC to ("""{"is_mute":true}""" to RealtimeMuteMessage(isMute = true)),
            BizServiceCmd.USER_SERVICE_CMD_USER_FOLLOW_RESPONSE to ("""{"follower_id":"u-3","x":0}""" to RealtimeFollowMessage(followerId = "u-3")),
            BizServiceCmd.USER_SERVICE_CMD_NEW_FRIEND_RESPONSE to ("""{"friend_user_id":"u-4"}""" to RealtimeNewFriendMessage("u-4")),
        )
        expected.forEach { (cmd, case) -> assertEquals(cmd.name, case.second, push(cmd.code, case.first)) }
    }

    @Test
    fun unknownPushesAndOtherMessagesGiveNullUnparsed() {
        assertNull(push(999, "not json"))
        assertNull(convertor.convert(SubScribeSuccessMessage("chat", 1)))
    }

    @Test
    fun badPayloadOfAKnownPushThrows() {
        assertThrows(SerializationException::class.java) { push(BizServiceCmd.CHAT_SERVICE_CMD_NEW_MESSAGE.code, "not json") }
    }

    @Test
    fun subscribeResultsMapByCodeAndSuccessOnlyForTheRequestCommand() {
        assertEquals(SubScribeSuccessMessage("chat", 1), subscribe(1, BifrostErrorCode.ERROR_SUCCESS.code))
        assertNull(subscribe(2, BifrostErrorCode.ERROR_SUCCESS.code))
        val errors = listOf(
            SystemErrorMessage("chat", 2), SystemBusyMessage("chat", 2), ServiceErrorMessage("chat", 2),
            InvalidRequestMessage("chat", 2), InvalidTokenMessage("chat", 2), ServiceUnavailableMessage("chat", 2),
            DeadlineExceededMessage("chat", 2), DisconnectMessage("chat", 2),
        )
        errors.forEachIndexed { i, message -> assertEquals(message, subscribe(2, i + 1)) }
        assertEquals(UnrecognizedMessage("chat", 2), subscribe(2, 42))
    }
}
