/* Stand-in for the SDK initializer's region (com.taptap.sdk.initializer). */
package com.taptap.sdk.initializer.api.model

enum class RegionType {
    CN,
    GLOBAL;

    companion object {
        /** The options' region number: 1 is GLOBAL, anything else CN. */
        fun from(region: Int) = if (region == 1) GLOBAL else CN
    }
}
