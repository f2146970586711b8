/* Stand-in for the moment module's HTTP entry (com.taptap.sdk.moment). */
package com.taptap.sdk.moment

import com.taptap.sdk.kit.internal.http.TapNetApi

object TapMomentApi {
    val netApi = TapNetApi()
}
