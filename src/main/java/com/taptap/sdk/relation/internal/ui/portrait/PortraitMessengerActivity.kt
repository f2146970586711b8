/*
 * Hosts the relation pages in one full-screen container and stacks chats over them. On first
 * creation it adds the page chosen from the launch extras. openChat hides the fragment in the
 * container and adds the chat on the back stack, so Back pops the chat and shows the page again.
 * Touch-downs go to a visible chat first, and a keyboard observer lives from onCreate to
 * onDestroy.
 */
package com.taptap.sdk.relation.internal.ui.portrait

import android.os.Bundle
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.input.KeyboardObserver
import com.taptap.sdk.relation.internal.ui.landscape.applylist.LandscapeApplyListFragment
import com.taptap.sdk.relation.internal.ui.portrait.chat.PortraitChatFragment
import com.taptap.sdk.relation.internal.ui.portrait.friendslist.PortraitFriendsListFragment
import com.taptap.sdk.relation.internal.ui.portrait.invitelist.PortraitInviteListFragment

/**
 * Portrait messenger: the page named by KEY_TARGET_PAGE (friends list by default, invite list,
 * apply list), with chats pushed over it. Its view model is shared by all its pages.
 */
internal class PortraitMessengerActivity : AppCompatActivity() {

    private var keyboardObserver: KeyboardObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.relation_messenger_container })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.relation_messenger_container, pageFragment())
                .commit()
        }
        keyboardObserver = KeyboardObserver(window)
    }

    private fun pageFragment(): Fragment {
        val extras = intent.extras
        // With no extras the subject is null, so it falls to the friends list, as does any unknown
        // page number.
        return when (extras?.getInt(TapRelationInternal.KEY_TARGET_PAGE, TapRelationInternal.PAGE_FRIENDS_LIST)) {
            TapRelationInternal.PAGE_INVITE_LIST ->
                PortraitInviteListFragment.newInstance(extras?.getString(TapRelationInternal.KEY_TEAM_ID, "") ?: "")
            // The apply list has one screen for both orientations.
            TapRelationInternal.PAGE_APPLY_LIST -> LandscapeApplyListFragment.newInstance()
            else -> PortraitFriendsListFragment()
        }
    }

    /** Opens the chat with TapRelationInternal.currentChattingFriend over the current page. */
    fun openChat() {
        val transaction = supportFragmentManager.beginTransaction()
        // The fragment found is the latest one added to the container, so the page, or a chat
        // already open, is hidden under the new chat; popping the back stack undoes both the hide
        // and the add.
        supportFragmentManager.findFragmentById(R.id.relation_messenger_container)?.let { transaction.hide(it) }
        transaction.add(R.id.relation_messenger_container, PortraitChatFragment.newInstance(), CHAT_TAG)
            .addToBackStack(CHAT_TAG)
            .commit()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is forwarded to the chat, and every event still goes through super, so
        // normal dispatch continues.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            (supportFragmentManager.findFragmentByTag(CHAT_TAG) as? PortraitChatFragment)
                ?.takeIf { it.isVisible }
                ?.dispatchTouch(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.anim_portrait_slide_exit_top_bottom)
    }

    override fun onDestroy() {
        keyboardObserver?.release()
        super.onDestroy()
    }

    private companion object {
        const val CHAT_TAG = "portrait_chat"
    }
}
