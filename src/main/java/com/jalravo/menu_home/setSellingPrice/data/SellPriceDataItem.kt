/*
 * Groups an optional kategori with a non-null, mutable list of OperatorSellPrice entries that
 * callers can edit in place.
 */
package com.jalravo.menu_home.setSellingPrice.data

import androidx.annotation.Keep

@Keep
data class SellPriceDataItem (

	val kategori : String? = null,
	val operator : MutableList<OperatorSellPrice>
)
