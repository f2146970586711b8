package com.taptap.sdk.license.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One item of the "list" in the store's INAPP_PURCHASE_DATA. */
@Serializable
internal data class PurchaseInfo(
    @SerialName("sku_id")
    val skuId: String = "",
)
