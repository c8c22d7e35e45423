/*
 * An operator with an optional name and product list; the adapter treats a null detail as an empty
 * list.
 */
package com.jalravo.menu_home.setSellingPrice.data

import androidx.annotation.Keep

@Keep
data class OperatorSellPrice(
    val name: String? = null,
    val detail: List<ProductSellPrice>? = null,
)
