package com.taptap.sdk.license

import java.util.HashMap

interface TapTapDLCCallback {
    /** resultCode 0: queried, resultList sku -> 1 owned / 0 not owned; 2: query failed. */
    fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?)

    /** status 1: owned, 0: not owned, -1: failed or cancelled. */
    fun onPurchaseResult(skuId: String, status: Int)
}
