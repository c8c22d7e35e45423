/*
 * Copies layout resource ids from R into static int fields, in ASCII order of field name, so
 * upper-case and camelCase names sort before underscored names with the same start. Each field
 * copies the layout named by its own words in snake_case, so the field name also locates the XML
 * file.
 */
package resources;


// Layout resource ids.
public abstract class LayoutIds {

    /**
     * PRODUCT_ITEM is the only upper-case field, which is why it sorts first; it copies
     * product_item.
     */
    public static int PRODUCT_ITEM = com.jalravo.R.layout.product_item;
    public static int actionBarTitle = com.jalravo.R.layout.action_bar_title;
    /**
     * activityVerifikasiKtp sorts before activity_akun_cashback because 'V' comes below '_' in
     * ASCII; keep that order when inserting.
     */
    public static int activityChangePin = com.jalravo.R.layout.activity_change_pin;
    public static int activityContactUs = com.jalravo.R.layout.activity_contact_us;
    public static int activityFaq = com.jalravo.R.layout.activity_faq;
    public static int activityNorlaTec = com.jalravo.R.layout.activity_norla_tec;
    public static int activitySettingKunci = com.jalravo.R.layout.activity_setting_kunci;
    public static int activityVerifikasiKtp = com.jalravo.R.layout.activity_verifikasi_ktp;
    /**
     * The activity_ block runs through activity_webview_url, and each field copies the layout of
     * the same name.
     */
    public static int activity_akun_cashback = com.jalravo.R.layout.activity_akun_cashback;
    public static int activity_close_app_main = com.jalravo.R.layout.activity_close_app_main;
    public static int activity_daftar_harga = com.jalravo.R.layout.activity_daftar_harga;
    public static int activity_detail_history = com.jalravo.R.layout.activity_detail_history;
    public static int activity_detail_top_up_va = com.jalravo.R.layout.activity_detail_top_up_va;
    public static int activity_downline = com.jalravo.R.layout.activity_downline;
    public static int activity_info_help = com.jalravo.R.layout.activity_info_help;
    public static int activity_menu_grid = com.jalravo.R.layout.activity_menu_grid;
    public static int activity_outbox = com.jalravo.R.layout.activity_outbox;
    public static int activity_poin_reward = com.jalravo.R.layout.activity_poin_reward;
    public static int activity_qrcode_deposit = com.jalravo.R.layout.activity_qrcode_deposit;
    public static int activity_tiket_kereta = com.jalravo.R.layout.activity_tiket_kereta;
    public static int activity_transfer_saldo = com.jalravo.R.layout.activity_transfer_saldo;
    public static int activity_webview_url = com.jalravo.R.layout.activity_webview_url;
    public static int bottom_sheet_hutang = com.jalravo.R.layout.bottom_sheet_hutang;
    public static int detailInfoApp = com.jalravo.R.layout.detail_info_app;
    public static int dialogUbahKunci = com.jalravo.R.layout.dialog_ubah_kunci;
    /**
     * dialogVoucher and dialog_voucher hold the same id, R.layout.dialog_voucher, as does
     * res.Layouts.dialog_voucher; assigning one of these copies leaves the others unchanged.
     */
    public static int dialogVoucher = com.jalravo.R.layout.dialog_voucher;
    public static int dialog_rename_favorite = com.jalravo.R.layout.dialog_rename_favorite;
    public static int dialog_voucher = com.jalravo.R.layout.dialog_voucher;
    /**
     * fragmentBpjs and fragmentHistory copy fragment_bpjs and fragment_history.
     */
    public static int fragmentBpjs = com.jalravo.R.layout.fragment_bpjs;
    public static int fragmentHistory = com.jalravo.R.layout.fragment_history;
    public static int inboxActivity = com.jalravo.R.layout.inbox_activity;
    public static int inboxRow = com.jalravo.R.layout.inbox_row;
    public static int indomart = com.jalravo.R.layout.indomart;
    public static int itemSlider = com.jalravo.R.layout.item_slider;
    /**
     * The item_ block holds layouts named item_*; itemSlider copies item_slider and sorts ahead of
     * them because 'S' is below '_'.
     */
    public static int item_data_penumpang = com.jalravo.R.layout.item_data_penumpang;
    public static int item_kursi = com.jalravo.R.layout.item_kursi;
    public static int item_outbox = com.jalravo.R.layout.item_outbox;
    public static int item_pindah_kursi = com.jalravo.R.layout.item_pindah_kursi;
    public static int item_schedule = com.jalravo.R.layout.item_schedule;
    public static int item_tambahan_button = com.jalravo.R.layout.item_tambahan_button;
    public static int item_tambahan_text = com.jalravo.R.layout.item_tambahan_text;
    public static int item_text = com.jalravo.R.layout.item_text;
    public static int ktpCameraFragment = com.jalravo.R.layout.ktp_camera_fragment;
    public static int ktpLayout = com.jalravo.R.layout.ktp_layout;
    public static int mainDeposit = com.jalravo.R.layout.main_deposit;
    public static int menuGridItem = com.jalravo.R.layout.menu_grid_item;
    /**
     * notificationLarge and notificationSmall are two separate layouts, notification_large and
     * notification_small.
     */
    public static int notificationLarge = com.jalravo.R.layout.notification_large;
    public static int notificationSmall = com.jalravo.R.layout.notification_small;
    public static int openImage = com.jalravo.R.layout.open_image;
    public static int paket_data_detail_sheet = com.jalravo.R.layout.paket_data_detail_sheet;
    /**
     * plnSuksesLayout and trxSuksesLayout have names of the same shape but copy different layouts.
     */
    public static int plnSuksesLayout = com.jalravo.R.layout.pln_sukses_layout;
    public static int produkGsmItem = com.jalravo.R.layout.produk_gsm_item;
    public static int produk_pln_new_material_activity = com.jalravo.R.layout.produk_pln_new_material_activity;
    public static int referralLayout = com.jalravo.R.layout.referral_layout;
    public static int reportDialog = com.jalravo.R.layout.report_dialog;
    /**
     * Three fields name schedule layouts: schedule_detail_dialog, schedule_fragment and the
     * underscored item_schedule above.
     */
    public static int scheduleDetailDialog = com.jalravo.R.layout.schedule_detail_dialog;
    public static int scheduleFragment = com.jalravo.R.layout.schedule_fragment;
    public static int trainListItem = com.jalravo.R.layout.train_list_item;
    public static int trainSearchResult = com.jalravo.R.layout.train_search_result;
    public static int trxSuksesLayout = com.jalravo.R.layout.trx_sukses_layout;
}
