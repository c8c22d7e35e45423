/*
 * Pairs an optional status string with a required ResponseAddonGeneral payload, and @Keep keeps
 * both fields through code shrinking.
 */
package com.jalravo.menu_home.setSellingPrice.data

import androidx.annotation.Keep

@Keep
data class ResponseUpdateSellPrice(
    val status: String? = null,
    val data: ResponseAddonGeneral
)
