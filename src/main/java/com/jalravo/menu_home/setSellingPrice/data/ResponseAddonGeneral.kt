/*
 * Holds two required string fields, rc and rd, and neither can be null.
 */
package com.jalravo.menu_home.setSellingPrice.data

import androidx.annotation.Keep

@Keep
data class ResponseAddonGeneral(
    val rc: String,
    val rd: String
)
