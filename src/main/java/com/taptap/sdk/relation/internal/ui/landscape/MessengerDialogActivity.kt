/*
 * Hosts one relation page in a window sized to part of the screen, choosing the page from the
 * launch extras on first creation only. On recreation the fragment manager restores the page, so
 * no second fragment is added. The window size and keyboard observer are set on every creation,
 * and the observer is released in onDestroy.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.ui.input.KeyboardObserver
import com.taptap.sdk.relation.internal.ui.landscape.applylist.LandscapeApplyListFragment
import com.taptap.sdk.relation.internal.ui.portrait.invitelist.PortraitInviteListFragment

/**
 * Dialog-style page over a landscape game: the apply list (KEY_TARGET_PAGE 4) or the invite list,
 * which has one screen for both orientations.
 */
internal class MessengerDialogActivity : AppCompatActivity() {

    private var keyboardObserver: KeyboardObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.relation_messenger_container })
        if (savedInstanceState == null) {
            val extras = intent.extras
            // With no extras bundle this is null, which is not PAGE_APPLY_LIST, so the invite list
            // opens with an empty team id.
            val page = extras?.getInt(TapRelationInternal.KEY_TARGET_PAGE, TapRelationInternal.PAGE_INVITE_LIST)
            val fragment = if (page == TapRelationInternal.PAGE_APPLY_LIST) {
                LandscapeApplyListFragment.newInstance()
            } else {
                PortraitInviteListFragment.newInstance(extras?.getString(TapRelationInternal.KEY_TEAM_ID, "") ?: "")
            }
            supportFragmentManager.beginTransaction()
                .add(R.id.relation_messenger_container, fragment)
                .commit()
        }
        val metrics = resources.displayMetrics
        // The window takes three fifths of the display width and nine tenths of its height; a
        // 2400×1080 display gives 1440×972 pixels.
        window.setLayout(metrics.widthPixels * 3 / 5, metrics.heightPixels * 9 / 10)
        keyboardObserver = KeyboardObserver(window)
    }

    override fun onDestroy() {
        keyboardObserver?.release()
        super.onDestroy()
    }
}
