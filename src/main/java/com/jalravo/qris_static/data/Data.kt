/*
 * Gson fills these nullable fields from the JSON keys saldo_qris, periode and link_qr, and @Keep
 * keeps them from being stripped by shrinking.
 */
package com.jalravo.qris_static.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Data(
    @SerializedName("saldo_qris") var saldoQris : Int? = null,
    @SerializedName("periode") var periode : String? = null,
    @SerializedName("link_qr") var linkQr : String? = null,
)
