/*
 * Holds reward fields as plain properties; without SerializedName, any Gson mapping would use
 * these property names directly.
 */
package com.jalravo.menu_akun.poinReward.data

import androidx.annotation.Keep

@Keep
data class RewardDetails(
    val id : Int,
    val image : String,
    val name :  String,
    val nominal : Int,
    val poin : Int,
    val description: String,
    val isActive : Boolean,

)
