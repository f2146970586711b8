package com.taptap.sdk.license.widget

import android.graphics.drawable.Drawable

/** A store's icon and label, as shown in the chooser. */
class TapIconTitle(val icon: Drawable?, val title: String?)
