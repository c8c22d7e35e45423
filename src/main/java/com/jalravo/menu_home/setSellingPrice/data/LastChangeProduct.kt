/*
 * Bundles an operator name, a category and an adapter position into one value.
 */
package com.jalravo.menu_home.setSellingPrice.data

import androidx.annotation.Keep

@Keep
data class LastChangeProduct(
    val operatorName: String,
    val category: String,
    val adapterPosition: Int
)
