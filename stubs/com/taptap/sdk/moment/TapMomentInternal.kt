/* Stand-in for the moment module's state (com.taptap.sdk.moment): the region that init set. */
package com.taptap.sdk.moment

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

object TapMomentInternal {
    val regionType: RegionType
        get() = (ServiceManagerComponent.services[InitializerService::class.java] as? InitializerService)?.region
            ?: RegionType.CN
}
