/*
 * Keeps the app's session data and settings in one private SharedPreferences file named by
 * PREF_NAME, which the constructor opens once. Each writer puts one or a few values under the key
 * constants and commits at once through a single shared editor, so any commit also flushes edits
 * that another method left pending on it. Readers return a stored flag with a fixed default, and
 * getUserDetails gathers the string values into one map. checkLogin and logoutUser build on that
 * data: the first opens mainPendaftaranLogin when key_fa is missing, and the second wipes the file
 * and opens kunciAppNew.
 */
package com.jalravo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.jalravo.kunciApp.kunciAppNew;
import com.jalravo.pendaftaran.mainPendaftaranLogin;

import java.util.HashMap;

@Keep
public class SessionManager {
    /**
     * Opened in the constructor and read by every getter; all writes go through editor instead.
     */
    SharedPreferences pref;
    /**
     * Made once in the constructor and reused by every writer, so edits put without a commit stay
     * pending until the next commit from any method.
     */
    SharedPreferences.Editor editor;
    /**
     * Used both to open the preferences and to start activities in checkLogin and logoutUser,
     * which add FLAG_ACTIVITY_NEW_TASK so that a non-activity context also works.
     */
    Context _context;
    // Sharedpref file name
    public static final String PREF_NAME = "Sesi";
    /**
     * The field is read only in the constructor, so changing it on an existing instance has no
     * effect.
     */
    public int PRIVATE_MODE = Context.MODE_PRIVATE;  // Shared pref mode
    /**
     * Set to true by createLoginSession and read by isLoggedIn; logoutUser writes it back as
     * false.
     */
    public static final String IS_SUKSES = "IsLoggedIn";     // All Shared Preferences Keys login

    /**
     * The context must be non-null. Within a process, getSharedPreferences returns the same object
     * for the same name, so several SessionManager instances see each other's commits.
     */
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * createLVLSession writes KEY_FEE, KEY_REFERAL, KEY_BONUS_SALDO_DOWNLINE, KEY_KODE_LEVEL and
     * the level flags below together; each other key in this group has a single setter of its own.
     */
    public static final String KEY_FEE = "fee";
    public static final String KEY_REFERAL = "sessionReferal";
    public static final String KEY_REFERAL_UPLINE = "sessionReferalUpline";
    public static final String KEY_BONUS_SALDO_DOWNLINE = "bonussaldoDownline";
    public static final String KEY_CASHBACK = "sessionCashback";
    public static final String KEY_KODE_LEVEL = "sessionKodeLevel";
    public static final String KEY_PENJELASAN_CASHBACK = "sessionPenjelasanCashback";
    /**
     * Stored under the name sessionSaldo and written by createSesiKomisi; it is a separate entry
     * from KEY_SALDO, whose stored name is sessionKomisi.
     */
    public static final String KEY_KOMISI = "sessionSaldo";
    public static final String KEY_NAMA = "sessionNama";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_UPGRADEMD = "UPGRADEMD";
    public static final String KEY_UPGRADE_PREMIUM = "UPGRADE_PREMIUM";
    public static final String KEY_USER_REVERAL = "USERREFERAL";
    public static final String KEY_MINDEPOSIT = "sessionMinDepo";
    public static final String KEY_TAMPIL_REWARD = "tampilReward";
    public static final String KEY_REWARD = "rewardApp";

    public static final String KEY_HP = "hp";
    public static final String KEY_ENIP = "sessionENIP";
    /**
     * Written both by createSesiSaldo and by the komisi argument of createLVLSession, so whichever
     * commits last wins.
     */
    public static final String KEY_SALDO = "sessionKomisi";
    public static final String KEY_DEPOSIT_DEFAULT = "depositDefault";
    public static final String KEY_USERCS_TRANSAKSI = "userCSTransaksi";
    public static final String KEY_USERCS_DEPOSIT = "userCSDeposit";
    public static final String KEY_EMAIL_1 = "EMAIL_FIREBASE_LOGIN";
    public static final String KEY_MAX_DEPOSIT = "maxDeposit";
    public static final String KEY_KATEGORI_MITRA = "sessionKategoriMitra";
    public static final String KEY_TGLDAFTAR = "tglDaftar";
    /**
     * key_con and key_date are always written together, by createTglSession.
     */
    public static final String key_con = "con";
    public static final String key_date = "date";
    /**
     * key_account_code and key_franchise_code are written only by createLoginSession, in the same
     * commit as IS_SUKSES.
     */
    public static final String key_account_code = "ac";
    /**
     * Written by setLevelUpline and returned by getUserDetails under the same key.
     */
    public static final String key_activitys_up = "ac_up";
    public static final String key_franchise_code = "fr";
    public static final String key_t = "t";
    /**
     * checkLogin treats a missing key_fa entry as logged out; createFaSession stores it.
     */
    public static final String key_fa = "fa";
    public static final String key_fb = "fb";
    /**
     * createServerUrl writes SERVER_URL. createServerSession writes KEY_SERVER together with the
     * IS_SERVER flag.
     */
    public static final String SERVER_URL = "url";
    public static final String KEY_SERVER = "server";
    public static final String KEY_VERIVICATIONID = "VerifikasiIdApp";
    /**
     * Written by createSkipInformasi, not by createTglSession.
     */
    public static final String KEY_SESSION_DATE = "sessiondate";
    public static final String KEY_AKTIVITAS_TERAHIR = "sessionaktifitasterahir";
    public static final String KEY_AKTIVITAS_SERVICE = "sessionAktifitasSession";
    public static final String KEY_VERSI_APP = "sessionVersiApp";
    public static final String KEY_KODE_UNIK_TIKET = "kodeUnikTiket";
    /**
     * The printer values are stored under the names address and nameaddress, through
     * createAddressPrinter and createNameAddressPrinter.
     */
    public static final String KEY_PRINTER = "address";
    public static final String KEY_NAME_PRINTER = "nameaddress";
    public static final String KEY_ALLOW_RATE_APP = "AllowRateApp";
    public static final String KEY_ALLOW_CLOUD_FIRESTORE = "AllowCloudFireStore";
    public static final String KEY_HIDEN_VOUCHER = "hiddenVoucher";
    public static final String KEY_TIPE_USER = "sessionTipeUser";
    public static final String KEY_REPLIKASI = "replikasi";
    /**
     * Holds its first stored value only; setKetBagikanRef and setKetBagikanRef2 write it only
     * while it is absent.
     */
    public static final String KEY_KET_BAGIKAN_REF_DEFAULT = "sessiKetDefaultRef";
    public static final String KEY_ROOT_DIIJINKAN = "isRootDiijinkan";
    public static final String KEY_PARAM_UPDATE = "paramUpdate";
    public static final String KEY_MENU_PREMIUM = "paramAppPremium";
    public static final String KEY_SYARAT = "sessionSyarat";
    public static final String KEY_SESSION_MESSAGE = "KEY_SESSION_MESSAGE";
    public static final String KEY_ID_FCM = "id_fcm";
    public static final String IS_NOTIFIKASI_ERROR = "sessionNotifikasiError";
    public static final String IS_TRANSAKSI_SIDIKJARI = "sessionTransaksiSidikJari";
    public static final String IS_KUNCI_SIDIKJARI = "sessionKunciSidikJari";
    public static final String IS_SERVER = "IsServerIn";
    public static final String chatVersi = "chatVersi";
    public static final String izin_perangkat = "izin_perangkat";
    public static final String refresh_pending_chat = "refresh_pending_chat";
    public static final String filter_paket_data = "filter_paket_data";
    public static final String id_youtube = "id_youtube";
    public static final String viewotp = "viewotp";
    public static final String notifhome = "notifhome";
    public static final String KEY_AUTOCOMPLETE_TUJUAN = "AUTOCOMPLETETUJUAN";
    public static final String KEY_IS_PILIH_METODE_PEMBAYARAN = "is_pilih_metode_pembayaran";
    public static final String KEY_METODE_PEMBYARAN = "json_metode_pembayaran";


    public static final String IS_ENIP = "IsENIP";
    /**
     * SESSION_MODE and SESSION_MODE_CUSTOM are preference keys, not mode values; createSessionMode
     * and createSessionModeCutom store the mode under them.
     */
    public static final String SESSION_MODE = "online";
    public static final String SESSION_MODE_CUSTOM = "online_custom";


    public void setLevelUpline(String up) {
        editor.putString(key_activitys_up, up);
        editor.commit();
    }

    /**
     * A null id is skipped and leaves the earlier id in place, because putString with null would
     * remove the entry.
     */
    public void setIDFCM(String send) {
        if (send != null) {
            editor.putString(KEY_ID_FCM, send);
            editor.commit();
        }
    }

    /**
     * Same null guard as setIDFCM: a null code keeps the stored one.
     */
    public void setKodeUnikTiket(String send) {
        if (send != null) {
            editor.putString(KEY_KODE_UNIK_TIKET, send);
            editor.commit();
        }
    }

    /**
     * Reads false until createServerSession has run; after that only clear or logoutUser make it
     * false again.
     */
    public boolean IsServer() {
        return pref.getBoolean(IS_SERVER, false);
    }

    /**
     * Defaults to true when nothing is stored, unlike IsTransaksiSidikJari and IsKunciSidikJari,
     * which default to false.
     */
    public boolean IsNotifikasiError() {
        return pref.getBoolean(IS_NOTIFIKASI_ERROR, true);
    }

    public boolean IsTransaksiSidikJari() {
        return pref.getBoolean(IS_TRANSAKSI_SIDIKJARI, false);
    }

    public boolean IsKunciSidikJari() {
        return pref.getBoolean(IS_KUNCI_SIDIKJARI, false);
    }

    public void createFbSession(String fb) {
        editor.putString(key_fb, fb);
        editor.commit();
    }

    /**
     * The value stored here decides checkLogin's result. Passing null removes the entry, and
     * checkLogin then redirects.
     */
    public void createFaSession(String fb) {
        editor.putString(key_fa, fb);
        editor.commit();
    }

    public void createHPSession(String hp) {
        editor.putString(KEY_HP, hp);
        editor.commit();
    }

    /**
     * A null Boolean throws NullPointerException when it is unboxed for putBoolean, so nothing is
     * committed. The same holds for createTransaksiSidikJari, createKunciSidikJari and
     * setENIPStatus.
     */
    public void createNotifikasiError(Boolean hp) {
        editor.putBoolean(IS_NOTIFIKASI_ERROR, hp);
        editor.commit();
    }

    public void createTransaksiSidikJari(Boolean hp) {
        editor.putBoolean(IS_TRANSAKSI_SIDIKJARI, hp);
        editor.commit();
    }

    public void createKunciSidikJari(Boolean hp) {
        editor.putBoolean(IS_KUNCI_SIDIKJARI, hp);
        editor.commit();
    }



    /**
     * Stores a string under KEY_ENIP. It is separate from the boolean IS_ENIP that setENIPStatus
     * writes and isENIPAplikasi reads.
     */
    public void createENIP(String isENIP) {
        editor.putString(KEY_ENIP, isENIP);
        editor.commit();
    }

    public void createTipeUser(String tipe) {
        editor.putString(KEY_TIPE_USER, tipe);
        editor.commit();
    }

    public void setStringKategoriMitra(String status) {
        editor.putString(KEY_KATEGORI_MITRA, status);
        editor.commit();
    }

    public void setEmail(String status) {
        editor.putString(KEY_EMAIL_1, status);
        editor.commit();
    }

    public void setDefaultDeposit(String status) {
        editor.putString(KEY_DEPOSIT_DEFAULT, status);
        editor.commit();
    }

    public void setSyaratKetentuan(String status) {
        editor.putString(KEY_SYARAT, status);
        editor.commit();
    }

    /**
     * Defaults to true, so it reads true until setENIPStatus(false) is committed.
     */
    public boolean isENIPAplikasi() {
        return pref.getBoolean(IS_ENIP, true);
    }

    public void setTglDaftar(String status) {
        editor.putString(KEY_TGLDAFTAR, status);
        editor.commit();
    }


    /**
     * Removes every entry, including IS_SUKSES and key_fa, but starts no activity. Afterwards
     * isLoggedIn returns false and checkLogin redirects.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    /**
     * Create login session
     */
    public void createLoginSession(String accountCode, String franchiseCode) {

        // Storing login value as TRUE
        editor.putBoolean(IS_SUKSES, true);

        // Both codes go out in the same commit as the flag, so isLoggedIn and the codes from
        // getUserDetails change together. A null code removes its entry instead.
        editor.putString(key_account_code, accountCode);
        editor.putString(key_franchise_code, franchiseCode);

        // commit changes
        editor.commit();
    }

    public void createAktifitasRestart(String aktivitas) {

        editor.putString(KEY_AKTIVITAS_SERVICE, aktivitas);
        editor.commit();
    }

    /**
     * IS_SERVER becomes true on every call, even when server is null and the putString below
     * removes KEY_SERVER.
     */
    public void createServerSession(String server) {

        // Storing server flag as TRUE
        editor.putBoolean(IS_SERVER, true);

        editor.putString(KEY_SERVER, server);
        // commit changes
        editor.commit();
    }

    public void createServerUrl(String serverUrl) {

        editor.putString(SERVER_URL, serverUrl);
        // commit changes
        editor.commit();
    }

    /**
     * The mode string is stored under the key named online and read back through getUserDetails.
     */
    public void createSessionMode(String mode) {

        editor.putString(SESSION_MODE, mode);

        editor.commit();
    }


    /**
     * getUserDetails reports 0 for this entry when nothing has been stored.
     */
    public void createSessionModeCutom(String mode) {


          editor.putString(SESSION_MODE_CUSTOM, mode);

          editor.commit();
        }


    public void createVersi(String versi) {

        editor.putString(KEY_VERSI_APP, versi);
        // commit changes
        editor.commit();
    }

    /**
     * Both values are applied in one commit, so a reader never sees a new con with an old date.
     */
    public void createTglSession(String con, String dat) {


        editor.putString(key_con, con);
        editor.putString(key_date, dat);
        // commit changes
        editor.commit();
    }

    public void createAktifitasTerahir(String akti) {


        editor.putString(KEY_AKTIVITAS_TERAHIR, akti);

        // commit changes
        editor.commit();
    }

    public void createVerifikasiIdApp(String act) {


        editor.putString(KEY_VERIVICATIONID, act);

        // commit changes
        editor.commit();
    }

    /**
     * Shares KEY_SALDO with createLVLSession, so a later level update with a non-empty level
     * replaces this value.
     */
    public void createSesiSaldo(String saldo) {


        editor.putString(KEY_SALDO, saldo);

        // commit changes
        editor.commit();
    }

    public void createSesiNama(String nama) {


        // Storing name in pref
        editor.putString(KEY_NAMA, nama);

        // commit changes
        editor.commit();
    }

    /**
     * Writes KEY_KOMISI, which is stored as sessionSaldo and is not read by createLVLSession.
     */
    public void createSesiKomisi(String komisi) {


        editor.putString(KEY_KOMISI, komisi);

        // commit changes
        editor.commit();
    }

    public void createSesiCSTransaksi(String komisi) {


        editor.putString(KEY_USERCS_TRANSAKSI, komisi);

        // commit changes
        editor.commit();
    }

    public void createSesiCSDeposit(String komisi) {


        editor.putString(KEY_USERCS_DEPOSIT, komisi);

        // commit changes
        editor.commit();
    }

    public void createReward(String reward) {
        editor.putString(KEY_REWARD, reward);

        // commit changes
        editor.commit();
    }

    /**
     * The parameter hides the static key_date field; the value goes under KEY_SESSION_DATE, and
     * the key_date entry is left untouched.
     */
    public void createSkipInformasi(String key_date) {


        editor.putString(KEY_SESSION_DATE, key_date);
        // commit changes
        editor.commit();
    }

    public void createReferalUpline(String versi) {


        editor.putString(KEY_REFERAL_UPLINE, versi);
        // commit changes
        editor.commit();
    }

    public void createAddressPrinter(String versi) {


        editor.putString(KEY_PRINTER, versi);
        // commit changes
        editor.commit();
    }

    public void createNameAddressPrinter(String versi) {


        editor.putString(KEY_NAME_PRINTER, versi);
        // commit changes
        editor.commit();
    }

    /**
     * isAutocomplete defaults to true, so calling this with false is the only way to make it read
     * false.
     */
    public void createAutocompleteTujuan(boolean versi) {


        editor.putBoolean(KEY_AUTOCOMPLETE_TUJUAN, versi);
        // commit changes
        editor.commit();
    }

    /**
     * Writes only once. The value is stored only while the entry is absent, so the first non-null
     * call wins and later calls are ignored until clear or logoutUser empties the file. For
     * example, "A" and then "B" leaves "A". A null argument leaves the entry absent.
     */
    public void setKetBagikanRef(String versi) {
        String isiSesi = pref.getString(KEY_KET_BAGIKAN_REF_DEFAULT, null);
        if (isiSesi == null) {
            editor.putString(KEY_KET_BAGIKAN_REF_DEFAULT, versi);
            editor.commit();
        }

    }

    /**
     * Runs the same check and write as setKetBagikanRef, so once either one has stored a value,
     * both ignore later calls.
     */
    public void setKetBagikanRef2(String versi) {
        String isiSesi = pref.getString(KEY_KET_BAGIKAN_REF_DEFAULT, null);
        if (isiSesi == null) {
            editor.putString(KEY_KET_BAGIKAN_REF_DEFAULT, versi);
            editor.commit();
        }

    }

    public void setIjinkanRoot(boolean versi) {


        editor.putBoolean(KEY_ROOT_DIIJINKAN, versi);
        // commit changes
        editor.commit();

    }

    public void setAllowRateApp(boolean rate) {


        editor.putBoolean(KEY_ALLOW_RATE_APP, rate);
        // commit changes
        editor.commit();
    }

    public void setAllowCloudFirestore(boolean cloud) {


        editor.putBoolean(KEY_ALLOW_CLOUD_FIRESTORE, cloud);
        // commit changes
        editor.commit();
    }

    /**
     * isHidenVoucher defaults to true, so the flag reads true until false is stored here.
     */
    public void setHidenVoucher(boolean rate) {


        editor.putBoolean(KEY_HIDEN_VOUCHER, rate);
        // commit changes
        editor.commit();
    }

    public void setMaxDeposit(String max) {


        editor.putString(KEY_MAX_DEPOSIT, max);
        // commit changes
        editor.commit();
    }

    public void createRepliaksi(String replikasi) {


        editor.putString(KEY_REPLIKASI, replikasi);
        // commit changes
        editor.commit();
    }

    public void SET_SESSION_MESSAGE(String message) {

        editor.putString(KEY_SESSION_MESSAGE, message);

        // commit changes
        editor.commit();
    }

    public void setpenjelasanCashBack(String param) {


        editor.putString(KEY_PENJELASAN_CASHBACK, param);
        // commit changes
        editor.commit();
    }

    public void cashBack(String cas) {


        editor.putString(KEY_CASHBACK, cas);
        // commit changes
        editor.commit();
    }

    public void createchatVersiSession(String versi) {


        editor.putString(chatVersi, versi);
        editor.commit();
    }

    public void createizin_perangkatSession(String versi) {


        editor.putString(izin_perangkat, versi);
        editor.commit();
    }

    public void createrefresh_pending_chat(String versi) {


        editor.putString(refresh_pending_chat, versi);
        editor.commit();
    }

    public void create_filter_paket_data(String versi) {


        editor.putString(filter_paket_data, versi);
        editor.commit();
    }

    public void create_id_youtube(String link, String link_chat) {


        editor.putString(id_youtube, link);
        editor.commit();
    }

    public void create_viewotp(String link) {


        editor.putString(viewotp, link);
        editor.commit();
    }

    public void create_notifhome(String link) {


        editor.putString(notifhome, link);
        editor.commit();
    }

    /**
     * Read back by isPilihMetodePembayaran, which defaults to false.
     */
    public void setPilihMetodePembayaran(boolean param) {

        editor.putBoolean(KEY_IS_PILIH_METODE_PEMBAYARAN, param);
        editor.commit();
    }

    /**
     * The string is stored as given and reaches callers only through getUserDetails.
     */
    public void setMetodePembayaran(String param) {

        editor.putString(KEY_METODE_PEMBYARAN, param);
        editor.commit();
    }

    /**
     * Store level data; only the premium menu flag is written when the level is empty
     */
    public void createLVLSession(String lvl, Boolean upgrademd, Boolean upgradepremium, Boolean userref, Boolean minDepo, Boolean tampilReward, String fee, String ref, String komisi, Boolean paramUpdate, Boolean paramMenuPremium, String bonussaldoDownline, String kodeunik) {

        // lvl must be non-null. An empty lvl skips the whole block and keeps the earlier level
        // data, so createLVLSession("", ..., false, ...) stores only KEY_MENU_PREMIUM as false.
        // Each Boolean is unboxed by putBoolean, so a null flag throws before the commit. The puts
        // made before that point stay pending on the shared editor and go out with the next commit
        // from any method.
        if (lvl.length() > 0) {
            editor.putString(KEY_LEVEL, lvl);
            editor.putBoolean(KEY_UPGRADEMD, upgrademd);
            editor.putBoolean(KEY_UPGRADE_PREMIUM, upgradepremium);
            editor.putBoolean(KEY_USER_REVERAL, userref);
            editor.putBoolean(KEY_MINDEPOSIT, minDepo);
            editor.putBoolean(KEY_TAMPIL_REWARD, tampilReward);
            editor.putString(KEY_FEE, fee);
            editor.putString(KEY_REFERAL, ref);
            // komisi goes under KEY_SALDO, the same entry that createSesiSaldo writes.
            editor.putString(KEY_SALDO, komisi);
            editor.putBoolean(KEY_PARAM_UPDATE, paramUpdate);
            editor.putString(KEY_BONUS_SALDO_DOWNLINE, bonussaldoDownline);
            editor.putString(KEY_KODE_LEVEL, kodeunik);
        }
        // Written whether or not lvl is empty, so paramMenuPremium must be non-null on every call.
        editor.putBoolean(KEY_MENU_PREMIUM, paramMenuPremium);
        // commit changes
        editor.commit();
    }



    /**
     * This flag and the other level flags below default to false until createLVLSession stores
     * them with a non-empty level.
     */
    public boolean isUpgradeMD() {
        return pref.getBoolean(KEY_UPGRADEMD, false);
    }

    public boolean isUpgradePremium() {
        return pref.getBoolean(KEY_UPGRADE_PREMIUM, false);
    }

    public boolean isUserReferal() {
        return pref.getBoolean(KEY_USER_REVERAL, false);
    }

    public boolean isRootDiijinkan() {
        return pref.getBoolean(KEY_ROOT_DIIJINKAN, false);
    }

    public boolean isAutocomplete() {
        return pref.getBoolean(KEY_AUTOCOMPLETE_TUJUAN, true);
    }

    public boolean isMinDeposit() {
        return pref.getBoolean(KEY_MINDEPOSIT, false);
    }

    public boolean isPilihMetodePembayaran() {
        return pref.getBoolean(KEY_IS_PILIH_METODE_PEMBAYARAN, false);
    }

    public boolean isAllowRateApp() {
        return pref.getBoolean(KEY_ALLOW_RATE_APP, false);
    }

    public boolean allowCloudFirestore() {
        return pref.getBoolean(KEY_ALLOW_CLOUD_FIRESTORE, false);
    }

    public boolean isHidenVoucher() {
        return pref.getBoolean(KEY_HIDEN_VOUCHER, true);
    }

    public boolean isTampilReward() {
        return pref.getBoolean(KEY_TAMPIL_REWARD, false);
    }

    public boolean isParameterUpdateApp() {
        return pref.getBoolean(KEY_PARAM_UPDATE, false);
    }

    /**
     * Defaults to true, unlike the other level flags, because createLVLSession may not have run
     * yet.
     */
    public boolean isParameterMenuPremium() {
        return pref.getBoolean(KEY_MENU_PREMIUM, true);
    }



    public void setENIPStatus(Boolean Sta) {
        editor.putBoolean(IS_ENIP, Sta);
        editor.commit();
    }




    /**
     * Check login method will check user login status
     * If false it will redirect user to login page
     * Else no need to do anything
     */
    public void checkLogin() {
        // This method counts a user as logged in when key_fa is stored; it does not read the
        // IS_SUKSES flag that isLoggedIn uses. It builds the whole map only to read that one
        // entry.
        HashMap<String, String> user = getUserDetails();
        if (user.get(key_fa) == null) {


            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, mainPendaftaranLogin.class);

            // Closing all the Activities from stack
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // With NEW_TASK, CLEAR_TASK replaces the whole current task, so Back cannot return to
            // the screen that called checkLogin. The method returns right after starting the
            // activity, and the caller keeps running.
            _context.startActivity(i);
        }

    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        // Returns a fresh map on each call, so changes to it are never written back. Every key
        // listed is present, with null for a missing entry, except SESSION_MODE_CUSTOM, which
        // falls back to "0", and KEY_MAX_DEPOSIT, which falls back to "10000000". Boolean flags
        // are not in the map; read them through the is methods.
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(key_fa, pref.getString(key_fa, null));
        user.put(KEY_LEVEL, pref.getString(KEY_LEVEL, null));
        user.put(KEY_HP, pref.getString(KEY_HP, null));
        user.put(key_fb, pref.getString(key_fb, null));
        user.put(key_t, pref.getString(key_t, null));
        user.put(key_con, pref.getString(key_con, null));
        user.put(key_date, pref.getString(key_date, null));
        user.put(key_account_code, pref.getString(key_account_code, null));
        user.put(key_franchise_code, pref.getString(key_franchise_code, null));
        user.put(KEY_SERVER, pref.getString(KEY_SERVER, null));
        user.put(SESSION_MODE, pref.getString(SESSION_MODE, null));
        user.put(SERVER_URL, pref.getString(SERVER_URL, null));
        user.put(KEY_PRINTER, pref.getString(KEY_PRINTER, null));
        user.put(KEY_REPLIKASI, pref.getString(KEY_REPLIKASI, null));
        user.put(KEY_SESSION_DATE, pref.getString(KEY_SESSION_DATE, null));
        user.put(KEY_AKTIVITAS_TERAHIR, pref.getString(KEY_AKTIVITAS_TERAHIR, null));
        user.put(KEY_VERIVICATIONID, pref.getString(KEY_VERIVICATIONID, null));
        user.put(KEY_KOMISI, pref.getString(KEY_KOMISI, null));
        user.put(KEY_SALDO, pref.getString(KEY_SALDO, null));
        user.put(KEY_NAMA, pref.getString(KEY_NAMA, null));
        user.put(KEY_ENIP, pref.getString(KEY_ENIP, null));
        user.put(KEY_USERCS_TRANSAKSI, pref.getString(KEY_USERCS_TRANSAKSI, null));
        user.put(KEY_USERCS_DEPOSIT, pref.getString(KEY_USERCS_DEPOSIT, null));
        user.put(KEY_FEE, pref.getString(KEY_FEE, null));
        user.put(KEY_REFERAL, pref.getString(KEY_REFERAL, null));
        user.put(KEY_REFERAL_UPLINE, pref.getString(KEY_REFERAL_UPLINE, null));
        user.put(KEY_BONUS_SALDO_DOWNLINE, pref.getString(KEY_BONUS_SALDO_DOWNLINE, null));
        user.put(KEY_CASHBACK, pref.getString(KEY_CASHBACK, null));
        user.put(KEY_KODE_LEVEL, pref.getString(KEY_KODE_LEVEL, null));
        user.put(KEY_PENJELASAN_CASHBACK, pref.getString(KEY_PENJELASAN_CASHBACK, null));
        user.put(KEY_AKTIVITAS_SERVICE, pref.getString(KEY_AKTIVITAS_SERVICE, null));
        user.put(KEY_VERSI_APP, pref.getString(KEY_VERSI_APP, null));
        user.put(KEY_TIPE_USER, pref.getString(KEY_TIPE_USER, null));
        user.put(KEY_KATEGORI_MITRA, pref.getString(KEY_KATEGORI_MITRA, null));
        user.put(key_activitys_up, pref.getString(key_activitys_up, null));
        user.put(KEY_SYARAT, pref.getString(KEY_SYARAT, null));
        user.put(KEY_DEPOSIT_DEFAULT, pref.getString(KEY_DEPOSIT_DEFAULT, null));
        user.put(KEY_TGLDAFTAR, pref.getString(KEY_TGLDAFTAR, null));
        user.put(SESSION_MODE_CUSTOM, pref.getString(SESSION_MODE_CUSTOM, "0"));
        user.put(KEY_MAX_DEPOSIT, pref.getString(KEY_MAX_DEPOSIT, "10000000"));
        user.put(KEY_KET_BAGIKAN_REF_DEFAULT, pref.getString(KEY_KET_BAGIKAN_REF_DEFAULT, null));
        user.put(KEY_EMAIL_1, pref.getString(KEY_EMAIL_1, null));
        user.put(KEY_KODE_UNIK_TIKET, pref.getString(KEY_KODE_UNIK_TIKET, null));
        user.put(KEY_REWARD, pref.getString(KEY_REWARD, null));
        user.put(KEY_SESSION_MESSAGE, pref.getString(KEY_SESSION_MESSAGE, null));
        user.put(KEY_ID_FCM, pref.getString(KEY_ID_FCM, null));
        user.put(chatVersi, pref.getString(chatVersi, null));
        user.put(izin_perangkat, pref.getString(izin_perangkat, null));
        user.put(refresh_pending_chat, pref.getString(refresh_pending_chat, null));
        user.put(filter_paket_data, pref.getString(filter_paket_data, null));
        user.put(id_youtube, pref.getString(id_youtube, null));
        user.put(viewotp, pref.getString(viewotp, null));
        user.put(KEY_NAME_PRINTER, pref.getString(KEY_NAME_PRINTER, null));
        user.put(notifhome, pref.getString(notifhome, null));
        user.put(KEY_METODE_PEMBYARAN, pref.getString(KEY_METODE_PEMBYARAN, null));
        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {

        // Clearing all data from Shared Preferences
        editor.putBoolean(IS_SUKSES, false);
        // At commit time, Editor applies clear before any puts, whatever order they were called
        // in. The file therefore ends up holding only IsLoggedIn set to false rather than being
        // empty.
        editor.clear();

        editor.commit();

        // Opens kunciAppNew as the root of a new task, which drops the existing back stack.
        Intent i = new Intent(_context, kunciAppNew.class);

        // Closing all the Activities from stack
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // This path always sends false for pindahServer.
        i.putExtra("pindahServer", false);

        _context.startActivity(i);

    }


    // Get Login State
    public boolean isLoggedIn() {
        // Reads true only between createLoginSession and the next clear or logoutUser. logoutUser
        // stores false explicitly, and clear removes the key, which then reads as the default
        // false.
        return pref.getBoolean(IS_SUKSES, false);
    }
}
