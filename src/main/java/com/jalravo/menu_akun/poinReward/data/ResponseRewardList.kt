/*
 * Groups two reward lists read from the JSON keys "data" and "saldo", each an empty list by
 * default.
 */
package com.jalravo.menu_akun.poinReward.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResponseRewardList(
    @SerializedName("data") val norlaTecList: List<ItemRewardList> = listOf(),
    @SerializedName("saldo") val saldoList: List<ItemRewardList> = listOf()
)
{

}
