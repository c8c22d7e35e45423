/*
 * Holds app-wide static values (server base addresses, action names, request key strings, version
 * and timing numbers) plus a few helpers that share no state: a JSON validity check, a zero-based
 * month-to-Indonesian-name lookup, a getter for a fixed API base address, and a reader for the
 * wlan0 interface's hardware address. IndonesianDateUtils calls getMonthName, so that method's
 * zero-based index is part of a contract with it.
 */
package com.jalravo.utils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so it is used through the class name and is
 * not instantiated directly.
 */
public abstract class AppConstants {
    /**
     * rw/rw2 and api/apis put the same two path suffixes on two different hosts; getApiUrl returns
     * apis, so editing api alone does not change what that getter hands out.
     */
    public static final String rw = "https://api.provider-one.example/addons/";
    public static final String rw2 = "https://api.provider-two.example/addons/";
    public static final String api = "https://api.provider-one.example/api2/public/";
    public static final String apis = "https://api.provider-two.example/api2/public/";
    /**
     * These fields are static final String literals, which javac inlines into every class that
     * reads them, so changing a value only takes effect in callers that are recompiled.
     */
    public static final String bsm = "bismillahaman";
    public static final String aksi = "aksi";
    @NotNull
    public static final String perintah = "perintah";
    public static final String itkn = "aktifasi_new2";
    public static final String log = "token_transaksi4";
    public static final String tkn = "tokenNew";
    /**
     * versi and versiCode are independent literals and nothing here keeps them in step, so
     * changing one does not update the other.
     */
    public static final String versi = "4.9.5";
    public static final int versiCode = 1270;
    public static final String UrlBlog = "https://provider-two.example/blog/bisnis/";
    /**
     * Plain int constants with no range check here; each is separate, so changing one leaves the
     * others untouched.
     */
    public static final int MENIT_SESI_LOKASI = 10;
    public static final int MENIT_SESI_PROUK = 10;
    public static final int MENIT_SESI_PROUK_LONG = 60;
    public static final int MENIT_SESI_PROUK2 = 5;

    public static final int NOTIFICATION_KONEKSI_SERVER_ERROR = 132;

    public static final String URL_webview = "https://rekap.provider-one.example";
    public static final String URL_HUTANG = "http://lunasi.provider-one.example/customerdebtlist/";
    public static final String URL_SETHARGA = "https://setharga.provider-one.example/listhargajual/";

    public static final String OTP_DELIMITER = ":";
    public static final String OTP_DELIMITER2 = "adalah";
    public static final String OTP_DELIMITER3 = "gunakan";

    /**
     * From here down, most fields are public static but not final: any code can reassign them at
     * run time, they are not compile-time constants, and so they cannot be used as switch case
     * labels. This one is a file URL into the Android asset folder, usable only where that scheme
     * is understood, such as a WebView.
     */
    public static String DEFAULT_ERROR_PAGE_PATH = "file:///android_asset/error_page/error_page.html";

    /**
     * The action strings below are matched by exact string equality wherever they are compared, so
     * renaming a value breaks the link for any sender or receiver still using the old text.
     */
    public static String UPDATE_SLIDER_ACTION = "com.jalravo.foregroundservice.action.sliderHomeApp";

    public static String PINDAH_HALAMAN_FRAGMENT_ACTION = "com.jalravo.customer.chat.new";

    public static String Refresh_paket_data = "com.jalravo.kirim.chat.refresh.paket_data";
    public static String Refresh_paket_data_favorit = "com.jalravo.kirim.chat.refresh.paket_data_favorit";

    public static String UPDATE_SALDO_APP = "com.jalravo.aksi.saldo.update";
    public static String SALDO_KURANG_ACTION = "com.jalravo.aksi.saldo.kurang";

    public static String STARTFOREGROUND_ACTION = "com.jalravo.foregroundservice.action.startforeground";
    public static String STOPFOREGROUND_ACTION = "com.jalravo.foregroundservice.action.stopforeground";
    public static String CEK_SERVICE_RUNNING = "com.jalravo.koneksi.cek.service.running";

    public static String SHOW_DIALOG_MESSAGE = "com.jalravo.notifikasi.dialog.open.1";
    public static String FINISH_DIALOG_MESSAGE = "com.jalravo.notifikasi.dialog.finish.1";

    public static String RESTART_CONNECTION_APP = "com.jalravo.koneksi.MyBroadcastReceiver";

    public static String LOAD_ALL_PRODUK_ACTION = "com.jalravo.load.all.produk";

    public static String OPEN_PRODUK = "com.jalravo.sortcut.open.produk";

    public static String CLOSE_KIRIM_ACTION = "com.jalravo.aksi.proses.ACTION_CLOSE";

    public static String KIRIM_CHAT_REFRSEH_03 = "com.jalravo.kirim.chat.refresh.03";
    public static String KIRIM_RESPON_KONEKSI_XMPP = "com.jalravo.kirim.lporan.koneksi.xmpp";
    public static String KIRIM_CHATTRANSAKSI_ACTION = "com.jalravo.kirim.chat.trx";
    public static String UPDATE_CHAT_STATUS_ACTION_01 = "com.jalravo.kirim.chat.update.status.01";
    public static String CHAT_NEW_ACTION = "com.jalravo.customer.chat.new.counter";
    public static String KIRIM_IS_TYPING = "com.jalravo.kirim.chat.kirimistyping";

    public static String SMS_VALIDASI_ACTION = "com.jalravo.menerima.sms";

    public static String LAPOR_TANSAKSI_ACTION = "com.jalravo.customer.chat.lapor";

    public static String TRANSFER_SALDO_CUSTOM_NOMINAL = "com.jalravo.transfer.saldo.custom.nominal";

    public static String RECONNECTING_CHAT_OKE = "com.jalravo.chat.reconnecting.oke";

    public static String UPDATE_RSS = "com.jalravo.rss.news.update";
    public static String SET_NOMOR_HP_PENDAFTARAN = "com.jalravo.refresh.halaman.pendaftaran.set.nohp";
    public static String UPDATE_REFERRAL_PENDAFTARAN = "com.jalravo.refresh.halaman.pendaftaran.update.referral";
    public static String REFRESH_HALAMAN_PENDAFTARAN = "com.jalravo.refresh.halaman.pendaftaran";

    public static String UPDATE_LIST_HISTORI_TRX_ACTION = "com.jalravo.update_list_his_trx";

    public static String UPDATE_INBOX_ACTIVITY = "com.jalravo.inbox.update.view";

    public static String UPDATE_VIEW_LIST_KURSI_KERETA = "com.jalravo.kereta.update.view.kursi.penumpang";

    public static String SET_USER_CS = "com.jalravo.customer.chat.new.user.cs";

    public static String FINISH_PAGE = "com.jalravo.finish.topage";

    public static String Bismillah = "Bismillah";

    /**
     * Several field names differ from their values (for example downline holds "ldl" and no holds
     * "nominal"), so when tracing where a key is used, search by its value as well as by its field
     * name.
     */
    public static String akunProfile = "ambilDataProfile";
    public static String infoApp = "infoApp";
    public static String i_f2 = "pusatInformasi";
    public static String c_sal2 = "saldo_profile";
    public static String setHarga = "setHargaJual";
    public static String menuApp = "menuAppv6";
    public static String cekapp = "cekappnew";
    public static String sliderHome = "sliderHomeApp";
    public static String info_baru = "ambilInfo";
    public static String faq = "faq";
    public static String getRss = "getRss";
    public static String history = "history";
    public static String sync_u_favorit_v3 = "uploadFavorit";
    public static String sync_update_favorit_v3 = "updateFavorit";
    public static String atribut = "atribut";
    public static String hubungikami = "hubungikami";
    public static String syaratKetentuan = "premiumAndroid";
    public static String infoReward = "infoReward";
    public static String infoGuide = "infoGuide";
    public static String userKomplainv4 = "userKomplainv4";
    public static String rate_complain = "rate_complain";
    public static String komplainKategori = "komplainKategori";
    public static String keyApi = "keyApi";

    public static String change = "change";
    public static String ubahProfile = "ubahDataProfile";
    public static String from = "reg_from";
    public static String listBank = "dataBank";
    public static String downline = "ldl";
    public static String downline_pg = "ldl_pg";
    public static String verifikasi_ktp = "verifikasi_ktp";
    public static String config_regex = "config_regex";
    public static String hplist = "list_no";
    public static String hplist_aksi = "aksi_nomor";
    public static String list = "list";
    public static String dtf_new = "daftarNew5";
    public static String dtf_downline = "reg_downline";
    public static String cek_sesi_chat = "cek_sesi_chat";
    public static String add = "addSchedulexNew2";
    public static String pilih = "pilihan";
    public static String terjadwal = "terjadwal";
    public static String add_tiket = "tiket_deposit_create";
    public static String getAllTIket = "ambilSemuaTiket";
    public static String status_tiket = "statusTiket";
    public static String batalkan_tiket = "batalkan_tiket";
    public static String deleteSchedule = "scheduleHapus";
    public static String h_transaksi = "his_transaksi2";
    public static String h_mutasi_2 = "his_mutasi2";
    public static String h_mutasi = "his_mutasi";
    public static String info_dep = "p_deposit";
    public static String mutasi_exel = "mutasi_excel";
    public static String info_bank = "bank";
    public static String poin = "l_poin";
    public static String no = "nominal";
    public static String konfirmasi_deposit = "konfirmasi_deposit";
    public static String depVA = "depVA";
    public static String listBankVA = "dataBankVA";
    public static String listAllMerchantDeposit = "listAllMerchantDeposit";
    public static String depAlfa = "depAlfamart";
    public static String depWinpayInomart = "winpayIndomart";
    public static String listBankAlfa = "dataBankAlfa";
    public static String del_favorite_new = "delFavoritNew";
    public static String get_favorite_new = "getFavoritNew";
    public static String addon = "addon";
    public static String addonKategori = "addonKategori";
    public static String addonKereta = "kereta";
    public static String histori_transaksi_pdf = "histori_transaksi_pdf";
    public static String updateLokasi = "upLok";
    public static String cekVoucher = "cekVoucher";
    public static String allVoucher = "allVoucher";
    public static String detailVoucher = "detailVoucher";
    public static String updateUserPro = "updateUserPro";
    public static String listBankChat = "listBankChat";
    public static String log_push_app = "logPushApp";
    public static String scan_login_terjadwal = "scan_login_terjadwal";
    public static String perulangan = "perulanganTransaksi";
    public static String historiChat = "historiChat";
    public static String scheduleList = "listSchedule";
    public static String cetak_struk_v2 = "cetak_struk_v2";
    public static String edit_keterangan_struk_v2 = "edit_keterangan_struk_v2";
    public static String layanan_pelanggan_v1 = "layanan_pelanggan_v1";
    public static String layanan_pelanggan_v1_finish = "layanan_pelanggan_v1_finish";
    public static String harga_produk = "harga_produk";
    public static String listPenumpang = "listPenumpang2";
    public static String jejakInstalasi = "jejakInstalasi";
    public static String key_catatan_hutang = "key_catatan_hutang";
    public static String harga_jual_catatan_hutang = "harga_jual_catatan_hutang";
    public static String list_pelanggan_catatan_hutang = "list_pelanggan_catatan_hutang";
    public static String tambah_pelanggan_catatan_hutang = "tambah_pelanggan_catatan_hutang";

    public static String paymentApi = "apiPay";
    public static String paymentApi2 = "apiPay2";
    /**
     * status_paymentApi2 is the only final field in this group, so unlike paymentApi and
     * paymentApi2 it is inlined into callers at compile time and cannot be reassigned.
     */
    public static final String status_paymentApi2 = "status_apiPay2";

    /**
     * Returns true if the text parses as a JSON object, or failing that as a JSON array; the
     * parsed values are thrown away.
     */
    public static boolean isValidJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
        } catch (JSONException ex) {
            try {
                // Reached only after the object parse fails, so "[1,2]" fails as an object and
                // then passes here.
                JSONArray obj = new JSONArray(json);
            } catch (JSONException ex1) {
                // Reached only when both parses fail, so bare scalars such as "42" or "abc" give
                // false.
                return false;
            }
        }
        return true;
    }

    /**
     * The index is zero-based (0 is Januari, 11 is Desember); IndonesianDateUtils subtracts one
     * from a 1-based month before calling.
     */
    public static String getMonthName(int bulan) {
        switch (bulan) {
            case 0:
                return "Januari";
            case 1:
                return "Februari";
            case 2:
                return "Maret";
            case 3:
                return "April";
            case 4:
                return "Mei";
            case 5:
                return "Juni";
            case 6:
                return "Juli";
            case 7:
                return "Agustus";
            case 8:
                return "September";
            case 9:
                return "Oktober";
            case 10:
                return "November";
            case 11:
                return "Desember";
        }
        // Out-of-range values fall back to the number itself, so 12 returns "12" and -1 returns
        // "-1" instead of throwing.
        return Integer.toString(bulan);
    }

    // session tidak dipakai; selalu mengembalikan URL api tetap
    public static String getApiUrl(UserSessionHelper session) {
        return apis;
    }

    /**
     * Scans the network interfaces for one named wlan0 (case-insensitive) and formats its hardware
     * address as uppercase hex pairs separated by colons; every failure path yields the empty
     * string.
     */
    public static String getWlanMacAddress() {
        String f_address = "";

        try {
            // getNetworkInterfaces can throw SocketException; that and any other exception in the
            // loop are swallowed by the catch below, leaving the empty default.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac_bytes = intf.getHardwareAddress();

                    // A null hardware address returns empty at once instead of going on to later
                    // interfaces.
                    if (mac_bytes == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();

                    for (byte mac_byte : mac_bytes) {

                        // For a Byte argument, Formatter treats a negative value as unsigned under
                        // %X, so 0xAB prints as "AB" rather than a sign-extended value; each byte
                        // adds two digits and a colon.
                        buf.append(String.format("%02X:", mac_byte));
                    }

                    // Drops the trailing colon: bytes 0x02 and 0xAB give "02:AB:" and then
                    // "02:AB". An empty array leaves the buffer empty and this step is skipped.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    f_address = buf.toString();

                    // Returns on the first wlan0 match; later interfaces are not examined.
                    return f_address;
                }
            }
        } catch (Exception ignored) {
        }

        // Reached when no interface is named wlan0 or an exception was caught, and still empty in
        // both cases.
        return f_address;
    }


}
