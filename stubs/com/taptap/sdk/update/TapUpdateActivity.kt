/* Stand-in for the update module's own screen (com.taptap.sdk.update): holds the forced update dialog and closes with it. */
package com.taptap.sdk.update

import android.app.Activity
import android.os.Bundle

class TapUpdateActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TapTapUpdate.showDialog(this, null).setOnDismissListener { finish() }
    }
}
