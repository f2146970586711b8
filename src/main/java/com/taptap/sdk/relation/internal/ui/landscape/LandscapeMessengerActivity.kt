package com.taptap.sdk.relation.internal.ui.landscape

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.taptap.sdk.relation.R

/**
 * Landscape messenger. It is itself the context of its views, which the chat view needs to open
 * its input dialog; the friends list opens on TapRelationInternal.anchorFriendId.
 */
internal class LandscapeMessengerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.relation_messenger_container })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.relation_messenger_container, LandscapeMessengerFragment())
                .commit()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.anim_landscape_slide_exit)
    }
}
