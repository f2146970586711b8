/* Stand-in for the moment module's net entry (com.taptap.sdk.moment): the kit's request API. */
package com.taptap.sdk.moment

import com.taptap.sdk.kit.internal.http.TapNetApi

internal object TapMomentApi {
    val netApi = TapNetApi()
}
