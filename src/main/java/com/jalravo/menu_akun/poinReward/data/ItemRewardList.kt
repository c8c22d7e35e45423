/*
 * Describes one reward entry read by Gson, each property filled from the JSON key named in its
 * SerializedName annotation.
 */
package com.jalravo.menu_akun.poinReward.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep guards the class against removal during code shrinking.
 */
@Keep
data class ItemRewardList(
    @SerializedName("id") val id: Int,
    @SerializedName("foto") val image: String,
    @SerializedName("keterangan") val keterangan: String,
    @SerializedName("nama_reward") val namaReward: String,
    @SerializedName("nominal") val nominal: Int,
    @SerializedName("poin") val poin: Int,
    @SerializedName("reward") val type: String,

    @SerializedName("active") val active : Boolean

)
{

}
