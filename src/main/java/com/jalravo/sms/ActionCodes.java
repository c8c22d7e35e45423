/*
 * String constants for request actions and field keys. Aliases are assigned from one base
 * constant, so every name for a request holds the same compile-time string, and equals or a switch
 * on any of them matches the same value. Changing a base value changes every alias with it.
 */
package com.jalravo.sms;

/**
 * "aksi" values and request keys of the older screens. Where several names stand for one request
 * (same fields, same reply), they share one value.
 */
public class ActionCodes {

    // balance, level, points
    public static final String SALDO = "saldo";
    public static final String LEVEL = "level";
    /**
     * Base value for the point check. The three constants below are aliases of it, not separate
     * actions.
     */
    public static final String cekPoin = "cekpoin";
    public static final String POINT_ACTION = cekPoin;
    public static final String ACTION_POINTS = cekPoin;
    public static final String ACTION_CHECK_POIN = cekPoin;
    // key of the product code in a point check
    public static final String produk = "produk";
    /**
     * All three key names resolve to "produk", so a request built with any of them sends the same
     * field.
     */
    public static final String CODE_KEY = produk;
    public static final String PRODUCT_CODE_KEY = produk;
    public static final String PARAM_PRODUCT = produk;

    // registration
    public static final String REGISTER = "register";
    public static final String CHECK_PHONE = "check_phone";
    public static final String LOAD_PROVINCES = "load_provinces";
    public static final String REGISTER_FCM = "register_fcm";

    // product lists
    public static final String plnProduk = "plnproduk";
    public static final String GSM_LIST = "gsm_list";
    /**
     * Alias, so checking against GSM_LIST or ACTION_GSM_LIST compares the same string.
     */
    public static final String ACTION_GSM_LIST = GSM_LIST;
    public static final String ACTION_GSM_PRICE = "action_gsm_price";
    public static final String PARAM_HSL = "param_hsl";
    public static final String PARAM_HLR = "param_hlr";
    public static final String ACTION_PPOB_LIST = "action_ppob_list";
    public static final String ACTION_VOUCHER_GAME = "action_voucher_game";

    // transactions
    public static final String REPEAT_TRANSACTION = "repeat_transaction";
    public static final String CEK_PERULANGAN = "cek_perulangan";
    public static final String HISTORY_LIST = "history_list";
    /**
     * A transaction search sends the same action string as the plain history list, so the action
     * alone does not tell them apart.
     */
    public static final String SEARCH_TRANSACTIONS = HISTORY_LIST;

    // downlines, numbers, information
    public static final String DOWNLINE_LIST = "ldl_pg";
    public static final String LIST_NOMOR_PARALEL = "list_nomor_paralel";
    public static final String IKLAN = "iklan";
    public static final String INFORMASI = "informasi";
    public static final String INFORMASI_BARU = "informasi_baru";
    public static final String ONLINE_STATUS = "online_status";

    // favourites
    public static final String addFavorite = "addfavorite";
    public static final String editFavorite = "editfavorite";
    public static final String deleteFavorite = "deletefavorite";
    public static final String getFavorites = "getfavorites";
}
