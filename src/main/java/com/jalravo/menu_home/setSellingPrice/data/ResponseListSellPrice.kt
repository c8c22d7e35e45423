/*
 * Carries a status string and an optional list of SellPriceDataItem entries; @Keep keeps its
 * fields from being renamed or stripped by code shrinking.
 */
package com.jalravo.menu_home.setSellingPrice.data

import androidx.annotation.Keep

@Keep
data class ResponseListSellPrice  (

	val status  : String?      = null,
	val data    : List<SellPriceDataItem>? = null
)
