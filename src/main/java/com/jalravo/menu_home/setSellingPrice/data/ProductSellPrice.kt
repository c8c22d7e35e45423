/*
 * All eleven fields are nullable strings that default to null, so any of them can be missing; the
 * adapter matches nama_operator against an operator's name.
 */
package com.jalravo.menu_home.setSellingPrice.data

import androidx.annotation.Keep

@Keep
data class ProductSellPrice(
    val nama_operator: String? = null,
    val harga_bulat: String? = null,
    val nama: String? = null,
    val admin_default: String? = null,
    val kode: String? = null,
    val kode_operator: String? = null,
    val catatan: String? = null,
    val admin: String? = null,
    val kategori: String? = null,
    val harga_jual: String? = null,
    val harga_beli: String? = null,
)
