/*
 * Read-only holder for one payment method's eight values, seven strings plus an enable flag; as a
 * data class, equality compares all of them.
 */
package com.jalravo.transaksi.data

import androidx.annotation.Keep

@Keep
data class DataMetodePembayaran(
    val kode: String,
    val img: String,
    val panduan: String,
    val keterangan: String,
    val nama: String,
    val kategori: String,
    val service: String,
    val enable: Boolean
)
