/* Stand-in for the sign-in module's service that other modules find in the service manager. */
package com.taptap.sdk.login.api

import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLoginCallback

interface LoginService {
    fun getCurrentTapAccount(): TapTapAccount?

    fun registerTapLoginCallback(callback: TapTapLoginCallback)

    fun unregisterTapLoginCallback(callback: TapTapLoginCallback)
}
