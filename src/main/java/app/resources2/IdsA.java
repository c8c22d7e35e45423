/*
 * Puts layout ids and view ids from R side by side in one class, plus ten short-named fields whose
 * values come from LayoutIds instead. Both kinds are plain ints, so only the R table a field reads
 * (R.layout or R.id) tells how it may be used; the field names do not. The fields are non-final
 * statics, set once at class initialization.
 */
package app.resources2;


// Layout and view ids.
public abstract class IdsA {

    /**
     * Copied from LayoutIds when IdsA initializes, so it holds whatever value LayoutIds had at
     * that moment.
     */
    public static int J2 = LayoutIds.J2;
    public static int V1 = LayoutIds.V1;
    public static int Z1 = LayoutIds.Z1;
    public static int activity_alfamart_doku = com.jalravo.R.layout.activity_alfamart_doku;
    public static int activity_bantuan_login = com.jalravo.R.layout.activity_bantuan_login;
    public static int activity_catatan_piutang = com.jalravo.R.layout.activity_catatan_piutang;
    public static int activity_detail_paket_data_new = com.jalravo.R.layout.activity_detail_paket_data_new;
    public static int activity_edit_profile = com.jalravo.R.layout.activity_edit_profile;
    public static int activity_handle_dialog_cek_trx = com.jalravo.R.layout.activity_handle_dialog_cek_trx;
    public static int activity_pending_chat = com.jalravo.R.layout.activity_pending_chat;
    public static int activity_pindah_kursi = com.jalravo.R.layout.activity_pindah_kursi;
    public static int activity_rate_chat_komplain = com.jalravo.R.layout.activity_rate_chat_komplain;
    public static int activity_transfer_uang = com.jalravo.R.layout.activity_transfer_uang;
    public static int activity_webview_selling_price = com.jalravo.R.layout.activity_webview_selling_price;
    /**
     * A view id listed among layout ids; R.id, not the name, marks its kind.
     */
    public static int berlakuText = com.jalravo.R.id.berlakuText;
    public static int bottom_sheet_seat_passengers = com.jalravo.R.layout.bottom_sheet_seat_passengers;
    public static int childContainer = com.jalravo.R.id.childContainer;
    public static int d2 = LayoutIds.d2;
    /**
     * Camel-case names map to snake-case files: dialogBackToMain reads dialog_back_to_main.
     */
    public static int dialogBackToMain = com.jalravo.R.layout.dialog_back_to_main;
    public static int dialogRepeat = com.jalravo.R.layout.dialog_repeat;
    public static int dialogRepeatConfirm = com.jalravo.R.layout.dialog_repeat_confirm;
    public static int dialogTransactionResult = com.jalravo.R.layout.dialog_transaction_result;
    /**
     * Same layout as dialog_voucher below and LayoutRes.dialogVoucher; reassigning one of these
     * fields leaves the others unchanged.
     */
    public static int dialogVoucher = com.jalravo.R.layout.dialog_voucher;
    public static int dialog_rename = com.jalravo.R.layout.dialog_rename;
    public static int dialog_tukar_komisi = com.jalravo.R.layout.dialog_tukar_komisi;
    public static int dialog_voucher = com.jalravo.R.layout.dialog_voucher;
    public static int e2 = LayoutIds.e2;
    public static int emptyImage = com.jalravo.R.id.emptyImage;
    public static int emptyLayout = com.jalravo.R.id.emptyLayout;
    public static int emptyMessage = com.jalravo.R.id.emptyMessage;
    public static int emptyTitle = com.jalravo.R.id.emptyTitle;
    public static int fragmentTokenListrik = com.jalravo.R.layout.fragment_token_listrik;
    public static int fragment_favorite = com.jalravo.R.layout.fragment_favorite;
    public static int fragment_paket_list = com.jalravo.R.layout.fragment_paket_list;
    public static int h2 = LayoutIds.h2;
    public static int icon = com.jalravo.R.id.icon;
    public static int item_customer_debt = com.jalravo.R.layout.item_customer_debt;
    public static int item_guide = com.jalravo.R.layout.item_guide;
    public static int item_seat = com.jalravo.R.layout.item_seat;
    /**
     * The field name differs from the layout it reads, item_product_selling_price.
     */
    public static int item_selling_price = com.jalravo.R.layout.item_product_selling_price;
    public static int j2 = LayoutIds.j2;
    public static int listView = com.jalravo.R.id.listView;
    public static int o2 = LayoutIds.o2;
    public static int parentTitle = com.jalravo.R.id.parentTitle;
    public static int popup_tag_filter = com.jalravo.R.layout.popup_tag_filter;
    /**
     * progressBar and webView hold the same R.id values as the fields of the same names in
     * app.res.Ids.
     */
    public static int progressBar = com.jalravo.R.id.progressBar;
    public static int qtyText = com.jalravo.R.id.qtyText;
    public static int recyclerView = com.jalravo.R.id.recyclerView;
    public static int sheet_token_verify = com.jalravo.R.layout.sheet_token_verify;
    public static int snackbar_favorit = com.jalravo.R.layout.snackbar_favorit;
    public static int tagText = com.jalravo.R.id.tagText;
    public static int u2 = LayoutIds.u2;
    public static int voucherText = com.jalravo.R.id.voucherText;
    public static int webView = com.jalravo.R.id.webView;
    public static int x2 = LayoutIds.x2;
}
