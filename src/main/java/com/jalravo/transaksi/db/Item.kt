/*
 * Record for one transaction entry; only id has a default of 0, so every other field must be
 * passed at construction and all except id stay reassignable afterwards.
 */
package com.jalravo.transaksi.db

import androidx.annotation.Keep

@Keep
data class Item(
    val id: Int = 0,

    var service: String,

    var idsql: String,

    var kodereseller: String,

    var nama: String,

    var harga: Int,

    var ganggaun: Int,

    var tujuan: String,

    var keterangan: String,

    var img: String,

    var status: String,

    var response: String,

    var jsonpembayaran: String,

    var hasmapkirim: String,

    var currentDateTime: String
)
