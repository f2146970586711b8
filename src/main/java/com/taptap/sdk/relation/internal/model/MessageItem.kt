/*
 * Holds one chat message decoded with kotlinx.serialization, with a default for every field so
 * that missing JSON keys decode to empty or zero values. It also implements OpenImageUrl, so an
 * image viewer can read its media straight from the sharing image.
 */
package com.taptap.sdk.relation.internal.model

import com.flyjingfish.openimagelib.beans.OpenImageUrl
import com.flyjingfish.openimagelib.enums.MediaType
import com.taptap.sdk.bifrost.internal.Message
import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class MessageItem(
    @SerialName("message_id")
    var messageId: String = "",
    @SerialName("send_message_id")
    val sendMessageId: String = "",
    @SerialName("id")
    val id: Long = 0L,
    @SerialName("summary")
    var summary: String = "",
    @SerialName("image")
    val image: Image = Image(),
    @SerialName("type")
    val type: String = "", // 消息类型
    @SerialName("obj_type")
    val objType: String = "", // object 类型消息的对象类型
    @SerialName("time")
    val time: Long = 0L,
    var isSender: Boolean = false,
    @SerialName("sender")
    val sender: Sender = Sender(),
    @SerialName("emoji")
    val emoji: MessageEmoji = MessageEmoji(),
    @SerialName("contents")
    val contents: MessageContents = MessageContents(),
    @SerialName("sharing")
    val sharing: MessageSharing = MessageSharing(),
    @SerialName("app")
    val app: MessageAppInfo = MessageAppInfo(),
    @SerialName("game_invite")
    val gameInvite: MessageInviteInfo = MessageInviteInfo(),
    @SerialName("team_invite")
    val teamInvite: MessageInviteInfo = MessageInviteInfo(),
    @SerialName("group")
    val group: MessageForum = MessageForum(),
    @SerialName("moment_v2")
    val moment: MessageMoment = MessageMoment(),
    @SerialName("review")
    val review: MessageReview = MessageReview(),
    @SerialName("user")
    val user: SdkUserInfo = SdkUserInfo(),
    val timeline: Timeline = Timeline(),
    var sendParams: MessageSendParams = MessageSendParams()
) : Message,OpenImageUrl{

    /**
     * Uses originalUrl when it is set and falls back to url when it is empty.
     */
    override fun getImageUrl(): String {
        return if (sharing.image.originalUrl.isEmpty()){
            sharing.image.url
        }else{
            sharing.image.originalUrl
        }

    }

    /**
     * These messages carry no video, so the URL is always empty.
     */
    override fun getVideoUrl(): String {
        return ""
    }

    /**
     * Prefers gifUrl for the cover and falls back to url when no GIF is set.
     */
    override fun getCoverImageUrl(): String {
        return  if (sharing.image.gifUrl.isEmpty()){
            sharing.image.url
        }else{
            sharing.image.gifUrl
        }
    }

    /**
     * Only type "object" with objType "image" counts as an image; for example, objType "video"
     * gives NONE.
     */
    override fun getType(): MediaType {
        return if (type == "object" && objType =="image")  MediaType.IMAGE else MediaType.NONE
    }
}
