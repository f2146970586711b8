/*
 * Binds each message kind to its row: every view holder overrides bind and hands off to a shared
 * extension, which fills the row through BaseMessageVH helpers such as setText, loadImage and
 * bindCard. Sender and receiver pairs call the same binder. Timeline rows get a formatted date,
 * and empty and deleted rows bind nothing. Card taps either open the shared content in TapTap
 * through openSharing or, for invites, launch the game by its schema.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.extensions.goGame
import com.taptap.sdk.relation.internal.extensions.goTapTap
import com.taptap.sdk.relation.internal.model.MessageItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// Sender and receiver rows of a kind bind alike; only their layouts differ.

internal class MessageTimelineVH(itemView: View) : BaseMessageVH(itemView) {
    /**
     * The timeline timestamp is read as epoch milliseconds, which is what formatTimeline expects.
     */
    override fun bind(message: MessageItem) =
        setText(R.id.message_timeline, formatTimeline(message.timeline.timestamp))
}

internal class EmptyVH(itemView: View) : BaseMessageVH(itemView) {
    /**
     * This row has nothing to fill; binding leaves it as inflated.
     */
    override fun bind(message: MessageItem) {}
}

internal class SenderTextVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindText(message)
}

internal class ReceiverTextVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindText(message)
}

// A deleted message's row text is fixed in its layout.
internal class SenderDeletedVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) {}
}

internal class ReceiverDeletedVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) {}
}

internal class SenderUserVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindUser(message)
}

internal class ReceiverUserVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindUser(message)
}

internal class SenderEmojiVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindEmoji(message)
}

internal class ReceiverEmojiVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindEmoji(message)
}

internal class SenderImageVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindImage(message)
}

internal class ReceiverImageVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindImage(message)
}

internal class SenderGameDetailVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindGameDetail(message)
}

internal class ReceiverGameDetailVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindGameDetail(message)
}

internal class SenderGameInviteVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindInvite(message)
}

internal class ReceiverGameInviteVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindInvite(message)
}

internal class SenderTeamInviteVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindInvite(message)
}

internal class ReceiverTeamInviteVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindInvite(message)
}

internal class SenderDefaultInviteVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindDefaultInvite(message)
}

internal class ReceiverDefaultInviteVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindDefaultInvite(message)
}

internal class SenderMomentVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindMoment(message)
}

internal class ReceiverMomentVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindMoment(message)
}

internal class SenderReviewVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindReview(message)
}

internal class ReceiverReviewVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindReview(message)
}

internal class SenderForumVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindForum(message)
}

internal class ReceiverForumVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindForum(message)
}

internal class SenderSharingVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindSharing(message)
}

internal class ReceiverSharingVH(itemView: View) : BaseMessageVH(itemView) {
    override fun bind(message: MessageItem) = bindSharing(message)
}

/** Today "HH:mm", this year "M月d日 HH:mm", else with the year. */
internal fun formatTimeline(timeMillis: Long): String {
    // Both calendars use the device's default time zone, so today and this year are judged in
    // local time.
    val now = Calendar.getInstance()
    val time = Calendar.getInstance().apply { timeInMillis = timeMillis }
    // The year is checked before the day of year because day numbers repeat every year; a message
    // from the same date last year can share today's day number and would otherwise print as time
    // only.
    val pattern = when {
        now.get(Calendar.YEAR) != time.get(Calendar.YEAR) -> "yyyy年M月d日 HH:mm"
        now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR) -> "M月d日 HH:mm"
        else -> "HH:mm"
    }
    // The format uses a fixed locale, so the output does not follow the device language; a message
    // sent today at 09:05 shows as 09:05.
    return SimpleDateFormat(pattern, Locale.CHINA).format(time.time)
}

/**
 * Both the sharing url and the uri are passed on; goTapTap decides which one to use.
 */
private fun BaseMessageVH.openSharing(message: MessageItem) =
    goTapTap(targetUrl = message.sharing.url, targetUri = message.sharing.uri)

private fun BaseMessageVH.bindText(message: MessageItem) =
    setText(R.id.message_content, message.contents.text)

private fun BaseMessageVH.bindUser(message: MessageItem) =
    bindCard(message.user.name, message.sharing.description, message.user.avatar) {
        openSharing(message)
    }

/**
 * The emoji row's content view must be an ImageView, because the cast fails otherwise.
 */
private fun BaseMessageVH.bindEmoji(message: MessageItem) =
    loadImage(content as ImageView, message.emoji.image.url)

private fun BaseMessageVH.bindImage(message: MessageItem) {
    val image = itemView.findViewById<ImageView>(R.id.message_image_only_image)
    loadImage(image, message.getCoverImageUrl())
    // The adapter position is read at tap time and passed with the view to messageClickListener;
    // nothing happens while that listener is null.
    image.setOnClickListener { messageClickListener?.invoke(it, bindingAdapterPosition) }
}

private fun BaseMessageVH.bindGameDetail(message: MessageItem) = with(message.app) {
    // The subtitle is the tag values joined by single spaces; a game with no tags gets an empty
    // subtitle.
    bindCard(title, tags.joinToString(" ") { it.value }, icon.url) { openSharing(message) }
}

private fun BaseMessageVH.bindInvite(message: MessageItem) {
    // An objType of team_invite selects the team invite data; any other type uses the game invite
    // data.
    val invite = if (message.objType == "team_invite") message.teamInvite else message.gameInvite
    // A tap launches the game through the invite's schema instead of opening TapTap.
    bindCard(invite.title, invite.description, invite.banner.url) { goGame(invite.schema) }
}

/** An invite to another game: shown, but it opens in TapTap. */
private fun BaseMessageVH.bindDefaultInvite(message: MessageItem) {
    val invite = if (message.objType == "team_invite") message.teamInvite else message.gameInvite
    // The card data is the same as in bindInvite; only the tap target differs.
    bindCard(invite.title, invite.description, invite.banner.url) { openSharing(message) }
}

/**
 * The title and description come from sharing, while the cover comes from the moment.
 */
private fun BaseMessageVH.bindMoment(message: MessageItem) = bindCard(
    message.sharing.title, message.sharing.description, message.moment.cover.image.url
) { openSharing(message) }

private fun BaseMessageVH.bindReview(message: MessageItem) = with(message.review) {
    // The score is clamped to 0..5, so 7 shows five stars and -1 shows none; a score of 4 gives
    // the app title, a space and four stars.
    bindCard("${app.title} ${"★".repeat(score.coerceIn(0, 5))}", contents.text, app.icon.url) {
        openSharing(message)
    }
}

/**
 * The title and icon come from the group, while the description comes from sharing.
 */
private fun BaseMessageVH.bindForum(message: MessageItem) =
    bindCard(message.group.title, message.sharing.description, message.group.icon.url) {
        openSharing(message)
    }

private fun BaseMessageVH.bindSharing(message: MessageItem) = with(message.sharing) {
    bindCard(title, description, image.url) { openSharing(message) }
}
