/*
 * Copies activity and dialog layout ids from R into static int fields in one class. Each camelCase
 * field stands for the snake_case layout with the same words, so aksiBpjs is aksi_bpjs and
 * editStrukSheet is edit_struk_sheet.
 */
package resources;


// Layout resource ids.
public abstract class Layouts {

    /**
     * Holds the same id as resources.ResourceLayouts.action_bar_custom; both read
     * R.layout.action_bar_custom.
     */
    public static int actionBarCustom = com.jalravo.R.layout.action_bar_custom;
    public static int activityKirim = com.jalravo.R.layout.activity_kirim;
    public static int activityPinTransaksiSalah = com.jalravo.R.layout.activity_pin_transaksi_salah;
    public static int activityPopUpCekHarga = com.jalravo.R.layout.activity_pop_up_cek_harga;
    public static int activityPopUpSuksesBayar = com.jalravo.R.layout.activity_pop_up_sukses_bayar;
    public static int activitySaldoTidakCukup = com.jalravo.R.layout.activity_saldo_tidak_cukup;
    /**
     * The trailing 2 belongs to the layout name activity_main_pendaftaran_login2.
     */
    public static int activity_main_pendaftaran_login2 = com.jalravo.R.layout.activity_main_pendaftaran_login2;
    public static int activity_main_term = com.jalravo.R.layout.activity_main_term;
    public static int activity_minta_otp = com.jalravo.R.layout.activity_minta_otp;
    public static int activity_pencarian_paket_data = com.jalravo.R.layout.activity_pencarian_paket_data;
    public static int aksiBpjs = com.jalravo.R.layout.aksi_bpjs;
    /**
     * The dialog_ fields keep underscores; nominal input, transaction result and warning each have
     * their own layout.
     */
    public static int dialog_nominal_input = com.jalravo.R.layout.dialog_nominal_input;
    public static int dialog_transaction_result = com.jalravo.R.layout.dialog_transaction_result;
    public static int dialog_warning = com.jalravo.R.layout.dialog_warning;
    public static int editStrukSheet = com.jalravo.R.layout.edit_struk_sheet;
    public static int item_pencarian_paket_data = com.jalravo.R.layout.item_pencarian_paket_data;
    public static int registrationFragment = com.jalravo.R.layout.registration_fragment;
    public static int saldo_downline = com.jalravo.R.layout.saldo_downline;
    public static int setting_komisi = com.jalravo.R.layout.setting_komisi;
    public static int spinner_item = com.jalravo.R.layout.spinner_item;
}
