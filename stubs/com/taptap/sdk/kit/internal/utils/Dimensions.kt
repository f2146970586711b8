/* Stand-in for the SDK kit's dp helper (com.taptap.sdk.kit). */
package com.taptap.sdk.kit.internal.utils

import android.util.TypedValue
import com.taptap.sdk.kit.internal.TapTapKit

/** This many dp in pixels. */
val Int.dp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        toFloat(),
        TapTapKit.context.resources.displayMetrics
    )
