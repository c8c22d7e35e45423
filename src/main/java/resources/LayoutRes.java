/*
 * Copies layout resource ids from R into static int fields. Snake_case fields such as
 * activity_reset_pin keep the layout name unchanged, while camelCase fields such as chatLayout
 * stand for chat_layout.
 */
package resources;


// Layout resource ids.
public abstract class LayoutRes {

    public static int activity_aksi_upgrade_pro = com.jalravo.R.layout.activity_aksi_upgrade_pro;
    public static int activity_akun_mutasi_v2 = com.jalravo.R.layout.activity_akun_mutasi_v2;
    public static int activity_main_virtual_account = com.jalravo.R.layout.activity_main_virtual_account;
    public static int activity_nomor_terdaftar = com.jalravo.R.layout.activity_nomor_terdaftar;
    public static int activity_pro_user = com.jalravo.R.layout.activity_pro_user;
    public static int activity_reset_pin = com.jalravo.R.layout.activity_reset_pin;
    public static int activity_tambah_nomor = com.jalravo.R.layout.activity_tambah_nomor;
    public static int chatLayout = com.jalravo.R.layout.chat_layout;
    public static int customerService = com.jalravo.R.layout.customer_service;
    public static int emoney_mandiri = com.jalravo.R.layout.emoney_mandiri;
    public static int imagePreviewLayout = com.jalravo.R.layout.image_preview_layout;
    public static int item_terms = com.jalravo.R.layout.item_terms;
    /**
     * operatorItem and operatorSheet copy two different layouts, operator_item and operator_sheet.
     */
    public static int operatorItem = com.jalravo.R.layout.operator_item;
    public static int operatorSheet = com.jalravo.R.layout.operator_sheet;
    /**
     * rateLayout and rateNewChatLayout are separate ids; the second copies rate_new_chat_layout.
     */
    public static int rateLayout = com.jalravo.R.layout.rate_layout;
    public static int rateNewChatLayout = com.jalravo.R.layout.rate_new_chat_layout;
    public static int zoomImage = com.jalravo.R.layout.zoom_image;
}
