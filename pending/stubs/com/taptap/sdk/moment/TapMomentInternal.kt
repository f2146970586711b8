/* Stand-in for the moment module's internal state (com.taptap.sdk.moment): the region from TapTapSdk.init. */
package com.taptap.sdk.moment

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

internal object TapMomentInternal {
    val regionType: RegionType
        get() = ServiceManagerComponent.getService<InitializerService>().region
}
