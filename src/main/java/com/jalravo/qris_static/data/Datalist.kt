/*
 * Gson reads each list entry's nominal, tanggal and keterangan keys into nullable fields, and a
 * missing key leaves its field null.
 */
package com.jalravo.qris_static.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Datalist(
    @SerializedName("nominal") var nominal : Int? = null,
    @SerializedName("tanggal") var tanggal : String? = null,
    @SerializedName("keterangan") var keterangan : String? = null
)
