/*
 * Models one menu entry read by Gson from JSON. Each entry carries its own detail rows and a
 * submenu list of the same type, so menus nest as a tree of any depth.
 */
package com.jalravo.produk_cuan

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every scalar field, harga and poin included, is a string. An entry lacking detail or submenu
 * keys gets empty lists, not null.
 */
@Keep
data class MenuProdukCuan(
    @SerializedName("idpaket")
    @Expose
    var idpaket: String? = null,

    @SerializedName("image")
    @Expose
    var image: String? = null,

    @SerializedName("tag")
    @Expose
    var tag: String? = null,

    @SerializedName("nama_menu")
    @Expose
    var nama_menu: String? = null,

    @SerializedName("keterangan")
    @Expose
    var keterangan: String? = null,

    @SerializedName("url_path")
    @Expose
    var url_path: String? = null,

    @SerializedName("category")
    @Expose
    var category: String? = null,

    @SerializedName("kode")
    @Expose
    var kode: String? = null,

    @SerializedName("poin")
    @Expose
    var poin: String? = null,

    @SerializedName("formatTrx")
    @Expose
    var formatTrx: String? = null,

    @SerializedName("harga")
    @Expose
    var harga: String? = null,

    @SerializedName("detail")
    @Expose
    var detail: ArrayList<DetailProdukCuan> = arrayListOf(),

    @SerializedName("submenu")
    @Expose
    var submenu: ArrayList<MenuProdukCuan> = arrayListOf()

)
