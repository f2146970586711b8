/*
 * Builds the input's more-actions panel in code: one horizontal row holding a single invite entry,
 * with its icon above the label. A tap sends a sharing message to the friend being chatted with,
 * through the activity's shared view model. The message has object type game_invite and carries
 * this app's tapAppId as the object id.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.model.MessageParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.viewmodel.MessengerViewModel
import java.util.UUID

/**
 * More actions of the chat input: inviting the friend being chatted with to this game.
 */
internal class InputMoreActionFragment : Fragment() {

    private val activityViewModel: MessengerViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // 16dp of padding around the row. Half of it separates icon and label, so at density 2.0
        // that is 32px and 16px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val invite = TextView(context).apply {
            text = getString(R.string.relation_screens_more_invite)
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, R.color.relation_screens_text))
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.relation_screens_add_icon, 0, 0)
            compoundDrawablePadding = padding / 2
            setOnClickListener { inviteToGame() }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(invite)
        }
    }

    private fun inviteToGame() {
        val friendId = TapRelationInternal.currentChattingFriend.user.sdkUserId
        // With no friend chosen the id is empty, and nothing is sent.
        if (friendId.isEmpty()) return
        // A new random UUID is made on each tap, so two invites never share an id.
        activityViewModel.sendSharingMessage(
            listOf(friendId),
            null,
            UUID.randomUUID().toString(),
            MessageSharingReq(MessageParams(objType = "game_invite", objId = TapRelationInternal.tapAppId)),
            null
        )
    }
}
