package com.taptap.sdk.license.internal

import java.util.concurrent.ConcurrentHashMap

/** The DLCs the store reported as purchased, by sku id. */
internal class DLCInventory {

    private val purchases = ConcurrentHashMap<String, PurchaseInfo>()

    fun clear() {
        purchases.clear()
    }

    fun addPurchaseInfo(info: PurchaseInfo?) {
        if (info == null || info.skuId.isEmpty()) return
        purchases[info.skuId] = info
    }

    fun hasPurchased(skuId: String): Boolean = purchases.containsKey(skuId)
}
