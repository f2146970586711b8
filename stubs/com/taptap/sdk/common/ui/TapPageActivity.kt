/*
 * Stand-in for the screens of the SDK's UI modules (moment, achievement and leaderboard pages, the
 * user profile): one plain page that shows a title and the lines it is given. Codes: none.
 */
package com.taptap.sdk.common.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class TapPageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val texts = listOf(intent.getStringExtra(EXTRA_TITLE).orEmpty()) +
            intent.getStringArrayListExtra(EXTRA_LINES).orEmpty()
        texts.forEach { page.addView(TextView(this).apply { text = it }) }
        setContentView(ScrollView(this).apply { addView(page) })
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_LINES = "lines"

        fun show(context: Context, title: String, lines: List<String>) {
            val intent = Intent(context, TapPageActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putStringArrayListExtra(EXTRA_LINES, ArrayList(lines))
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
