/*
 * Gives one facade over the app's session storage: the constructor builds a SessionManager from
 * the given Context, most getters read a single key from session.getUserDetails() and often swap a
 * missing value for a fixed default, and setters forward to matching SessionManager methods. A few
 * receipt-note and flag methods write SharedPreferences directly into the file named by
 * SessionManager.PREF_NAME. logout tears down local state in a fixed order. The token builders
 * hash a value with StringHasher, rearrange slices of that hash around fixed literals and hash the
 * result again.
 */
package com.jalravo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.jalravo.koneksi.NotifyService;

import app.database.ChatDatabase;
import app.database.DatabaseHelper2;
import app.database.InboxDatabase;
import app.database.TicketDatabase;

import java.security.MessageDigest;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSessionHelper {
    /**
     * Created once in the constructor; most reads and writes in this class delegate to it.
     */
    private final SessionManager session;
    /**
     * Used for stopping the notify service, opening the local databases, reading cache files and
     * reaching SharedPreferences directly.
     */
    private final Context context;

    public UserSessionHelper(Context context) {
        this.context = context;
        this.session = new SessionManager(context);
    }

    public void checkLogin() {
        session.checkLogin();
    }

    public void logout() {
        // This call and session.logoutUser below are the only logout steps not wrapped in
        // try/catch, so an exception from either one ends logout early.
        session.createLoginSession(null, null);

        // Each cleanup step below sits in its own try block that discards the exception, so one
        // failing store does not stop the remaining steps.
        try {
            session.create_notifhome("");
        } catch (Exception ignored) {}

        try {
            context.stopService(new Intent(context, NotifyService.class));
        } catch (Exception ignored) {}

        try {
            // The chat, ticket and inbox stores are emptied in turn, each through a fresh helper
            // instance.
            ChatDatabase db = new ChatDatabase(context);
            db.deleteAll();
        } catch (Exception ignored) {}

        try {
            TicketDatabase db = new TicketDatabase(context);
            db.deleteAll();
        } catch (Exception ignored) {}

        try {
            InboxDatabase db = new InboxDatabase(context);
            db.deleteAllMessages();
        } catch (Exception ignored) {}

        // Reset database password
        try {
            SQLiteDatabase db2 = new DatabaseHelper2(context).getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("password", "1234");
            // The where clause "1 = 1" matches every row, so the password column of all dbuser
            // rows gets the same fixed value.
            String where = "1" + " = 1";
            db2.update("dbuser", cv, where, null);
            db2.close();
        } catch (Exception ignored) {}

        // Runs after the local stores are cleared; the notify service is then stopped a second
        // time, again ignoring failures.
        session.logoutUser();

        try {
            context.stopService(new Intent(context, NotifyService.class));
        } catch (Exception ignored) {}
    }

    public String getHp() {
        return session.getUserDetails().get("hp");
    }

    public String getFr() {
        return session.getUserDetails().get("fr");
    }

    public String getEmailFirebase() {
        return session.getUserDetails().get("EMAIL_FIREBASE_LOGIN");
    }

    public void setEmail(String email) {
        session.setEmail(email);
    }

    public String getFa() {
        return session.getUserDetails().get("fa");
    }

    public String getFb() {
        return session.getUserDetails().get("fb");
    }

    public String getAc() {
        return session.getUserDetails().get("ac");
    }

    public String getAcUpper() {
        // The result is never null: a missing key or an exception from the session read gives "",
        // and otherwise the upper-cased value is returned.
        String ac = "";
        try {
            ac = session.getUserDetails().get("ac");
            if (ac == null) return "";
            try {
                ac = ac.toUpperCase();
            } catch (Exception e2) {
                return ac;
            }
        } catch (Exception e1) {
            return "";
        }
        return ac;
    }

    public String getNama() {
        String nama = session.getUserDetails().get("sessionNama");
        // A missing name reads as "-", not null.
        return nama == null ? "-" : nama;
    }

    public void setSessionName(String name) {
        session.createSesiNama(name);
    }

    public void setSesiNama(String nama) {
        session.createSesiNama(nama);
    }

    public String getReferal() {
        try {
            // Both a missing key and any exception from the session read yield "-".
            String ref = session.getUserDetails().get("sessionReferal");
            if (ref == null) return "-";
            return ref;
        } catch (Exception e) {
            return "-";
        }
    }

    public boolean isUserReferal() {
        return session.isUserReferal();
    }

    public String getTipeUser() {
        return session.getUserDetails().get("sessionTipeUser");
    }

    public String getSyarat() {
        return session.getUserDetails().get("sessionSyarat");
    }

    public String getVersiApp() {
        String versi = session.getUserDetails().get("sessionVersiApp");
        // A missing version reads as "0", so callers can compare it without a null check.
        return versi == null ? "0" : versi;
    }

    public void setVersi(String versi) {
        session.createVersi(versi);
    }

    public void setSesiCsTransaksi(String cs) {
        session.createSesiCSTransaksi(cs);
    }

    public String getCsTransaksi() {
        String cs = session.getUserDetails().get("userCSTransaksi");
        return cs == null ? "-" : cs;
    }

    public void setSesiCsDeposit(String cs) {
        session.createSesiCSDeposit(cs);
    }

    public void setServerUrl(String url) {
        session.createServerUrl(url);
    }

    public String getUrl() {
        String url = session.getUserDetails().get("url");
        // A missing url reads as "1".
        return url == null ? "1" : url;
    }

    public String getServer() {
        return session.getUserDetails().get("server");
    }

    public void setServerSession(String server) {
        session.createServerSession(server);
    }

    public void setSaldo(String saldo, String komisi) {
        session.createSesiSaldo(saldo);
    }

    public void setMetodePembayaran(String metodePembayaran) {
        session.setMetodePembayaran(metodePembayaran);
    }

    public boolean isPilihMetodePembayaran() {
        return session.isPilihMetodePembayaran();
    }

    public void setDefaultDeposit(String depositDefault) {
        session.setDefaultDeposit(depositDefault);
    }

    public void setReferalUpline(String referalUpline) {
        session.createReferalUpline(referalUpline);
    }

    public void setReward(String reward) {
        session.createReward(reward);
    }

    public boolean isTampilReward() {
        return session.isTampilReward();
    }

    public String getNameAddress() {
        return session.getUserDetails().get("nameaddress");
    }

    public String getPrinterAddress() {
        return session.getUserDetails().get(SessionManager.KEY_PRINTER);
    }

    public String getSaldo() {
        String saldo = session.getUserDetails().get("sessionSaldo");
        // Missing saldo and komisi values both read as "0".
        return saldo == null ? "0" : saldo;
    }

    public String getKomisi() {
        String komisi = session.getUserDetails().get("sessionKomisi");
        return komisi == null ? "0" : komisi;
    }

    public String getDepositDefault() {
        return session.getUserDetails().get("depositDefault");
    }

    public String getMetodePembayaranJson() {
        return session.getUserDetails().get("json_metode_pembayaran");
    }

    public void setKetBagikanRef2(String ket) {
        session.setKetBagikanRef2(ket);
    }

    public String getPenjelasanCashback() {
        String penjelasan = session.getUserDetails().get("sessionPenjelasanCashback");
        // A missing explanation reads as an empty string rather than null.
        return penjelasan == null ? "" : penjelasan;
    }

    public String getDefaultRefKet() {
        return session.getUserDetails().get("sessiKetDefaultRef");
    }

    public String getReferalUpline() {
        String upline = session.getUserDetails().get("sessionReferalUpline");
        return upline == null ? "" : upline;
    }

    public boolean isEnipAplikasi() {
        return session.isENIPAplikasi();
    }

    public String getFilterNorlaTec() {
        String filter = session.getUserDetails().get("filter_paket_data");
        return filter == null ? "0" : filter;
    }

    public boolean isTransaksiSidikJari() {
        return session.IsTransaksiSidikJari();
    }

    public void saveTransaksiSidikJari(Boolean show) {
        session.createTransaksiSidikJari(show);
    }

    public boolean isAllowRateApp() {
        return session.isAllowRateApp();
    }

    public void saveLastActivity() {
        String lastactivity = DateUtils.formatIsoDateTime();
        session.createAktifitasTerahir(lastactivity);
    }

    public boolean isMinDeposit() {
        return session.isMinDeposit();
    }

    public String getLastActivity() {
        String lastactivity = "";
        try {
            lastactivity = session.getUserDetails().get("sessionaktifitasterahir");
            if (lastactivity == null) {
                // A missing value becomes a fixed timestamp string; if getUserDetails throws, the
                // empty initial value is returned instead.
                lastactivity = "2017-05-02 10:48:00";
            }
        } catch (Exception ignored) {}
        return lastactivity;
    }

    public void setSessionMode(String mode) {
        session.createSessionMode(mode);
    }

    public String getOnlineMode() {
        // Defaults to "online2" when the key is missing or the session read throws.
        String sessionmode = "online2";
        try {
            String mode = session.getUserDetails().get("online");
            if (mode != null) {
                sessionmode = mode;
            }
        } catch (Exception ignored) {}
        return sessionmode;
    }

    public String getOnlineCustom() {
        String naon = "0";
        try {
            // The "0" default survives only when the read throws; a missing key returns null,
            // because the lookup result is assigned without a check.
            naon = session.getUserDetails().get("online_custom");
        } catch (Exception ignored) {}
        return naon;
    }

    public boolean isHidenVoucher() {
        return session.isHidenVoucher();
    }

    public boolean isAutocomplete() {
        return session.isAutocomplete();
    }

    public int getMaxDeposit() {
        // The stored value is parsed as an int; a missing, non-numeric (for example "10k") or
        // out-of-range value such as "99999999999" gives the fallback 10000000.
        String MaxDeposit = session.getUserDetails().get("maxDeposit");
        try {
            if (MaxDeposit != null) {
                return Integer.parseInt(MaxDeposit);
            }
        } catch (Exception e) {
            return 10000000;
        }
        return 10000000;
    }

    public String getRewardApp() {
        String rewardapp = session.getUserDetails().get("rewardApp");
        return rewardapp == null ? "0" : rewardapp;
    }

    public void saveAutocompleteTujuan(Boolean broadcast) {
        session.createAutocompleteTujuan(broadcast);
    }

    public void saveKunciSidikJari(Boolean broadcast) {
        session.createKunciSidikJari(broadcast);
    }

    public boolean isKunciSidikJari() {
        return session.IsKunciSidikJari();
    }

    public String getViewOtp() {
        return session.getUserDetails().get("viewotp");
    }

    public void saveNotifikasiError(Boolean broadcast) {
        session.createNotifikasiError(broadcast);
    }

    public boolean isNotifikasiError() {
        return session.IsNotifikasiError();
    }

    public void setEnipStatus(boolean broadcast) {
        session.setENIPStatus(broadcast);
    }

    // The ENIP is stored encrypted with a key derived from the upper-cased account code
    public void saveEnip(String enip) {
        // Null or empty input, or a null from StringHasher.create, stores null instead of
        // ciphertext.
        if (enip != null && enip.length() > 0) {
            // getEnip builds its cipher from exactly these arguments, so changing one call without
            // the other leaves saved values unreadable; the first argument comes from getAcUpper
            // at call time.
            StringHasher cipher = StringHasher.create(getAcUpper() + "1", "Salt", new byte[16]);
            if (cipher != null) {
                String encrypted = cipher.encrypt(enip);
                session.createENIP(encrypted);
                return;
            }
        }
        session.createENIP(null);
    }

    public String getEnip() {
        String stored = session.getUserDetails().get("sessionENIP");
        String enip = null;
        // Returns null when nothing is stored, when StringHasher.create returns null, or when
        // decryption yields an empty string.
        if (stored != null) {
            StringHasher cipher = StringHasher.create(getAcUpper() + "1", "Salt", new byte[16]);
            if (cipher != null) {
                enip = cipher.decrypt(stored);
                if (enip.length() <= 0) {
                    return null;
                }
            }
        }
        return enip;
    }

    public String getIdYoutube() {
        return session.getUserDetails().get("id_youtube");
    }

    public void saveYoutubeId(String id_youtube, String status_update) {
        session.create_id_youtube(id_youtube, status_update);
    }

    public boolean isUpgradePremium() {
        return session.isUpgradePremium();
    }

    public String getIzinPerangkat() {
        String value = session.getUserDetails().get("izin_perangkat");
        return value == null ? "0" : value;
    }

    public String getNotifHome() {
        String value = session.getUserDetails().get("notifhome");
        return value;
    }

    public String getRefreshPendingChat() {
        String refresh = session.getUserDetails().get("refresh_pending_chat");
        return refresh == null ? "0" : refresh;
    }

    public String getAktifitasSession() {
        String aktifitas_session = "0";
        try {
            String aktivitas = session.getUserDetails().get("sessionAktifitasSession");
            // When the value is missing, this call seeds one through saveRestartActivity but still
            // returns "0" itself.
            if (aktivitas == null) {
                saveRestartActivity();
            } else {
                aktifitas_session = aktivitas;
            }
        } catch (Exception ignored) {}
        return aktifitas_session;
    }

    public void saveRestartActivity() {
        // Stores whatever DateUtils.formatCompactDateTimePlusMinutes returns for 3, through
        // createAktifitasRestart.
        String nilai = DateUtils.formatCompactDateTimePlusMinutes(3);
        session.createAktifitasRestart(nilai);
    }

    public boolean isParameterUpdateApp() {
        return session.isParameterUpdateApp();
    }

    public String getAccountKey() {
        String savedData = "-";
        try {
            StringBuilder sb = new StringBuilder();
            // Hashes the lower-cased "ac" value, moves the first five characters of that hash to
            // the end, drops the character at index 5, then hashes again. A first hash of
            // "abcdefghij" gives bh "abcde", ch "ghij" and the second input "ghijabcde". A null
            // "ac" or a first hash shorter than six characters throws inside the try, so the hash
            // of "-" is returned instead.
            String accountKey = getAc().toLowerCase();
            String ah0 = StringHasher.hash(accountKey);
            String bh = ah0.substring(0, 5);
            String ch = ah0.substring(6, ah0.length());
            sb.append(ch).append(bh);
            savedData = sb.toString();
        } catch (Exception ignored) {}
        return StringHasher.hash(savedData);
    }

    public String getAccountToken() {
        String savedData = "-";
        try {
            StringBuilder sb = new StringBuilder();
            // Uses the same bh and ch as getAccountKey, plus dh, the hash from index 10 on, joined
            // as ch, a fixed literal, dh, bh; a first hash shorter than ten characters falls back
            // to hashing "-".
            String accountKey = getAc().toLowerCase();
            String ah0 = StringHasher.hash(accountKey);
            String bh = ah0.substring(0, 5);
            String ch = ah0.substring(6, ah0.length());
            String dh = ah0.substring(10, ah0.length());
            sb.append(ch).append("bismillah").append(dh).append(bh);
            savedData = sb.toString();
        } catch (Exception ignored) {}
        return StringHasher.hash(savedData);
    }

    public String getSaltedFr(String saltTambahan) {
        StringBuilder sb = new StringBuilder();
        String fr = getFr();
        // A null "fr" is appended as the text "null" by StringBuilder, so the result is never
        // null.
        sb.append(fr).append(saltTambahan).append("insafbro");
        return sb.toString();
    }

    public String getSmsCenterNumber() {
        String savedData = "081200000000";

        try {
            // Expects the cached "smsCenter" file to hold a JSON array whose first object has a
            // space-separated "nomor" string, and returns its second token, so "A B C" gives "B".
            // A missing file, bad JSON or fewer than two tokens keeps the fixed default number.
            String cache = CacheFiles.readFile(context, "smsCenter");
            JSONArray jArrayKomisi = new JSONArray(cache);
            JSONObject smsCenterJson = jArrayKomisi.getJSONObject(0);
            StringTokenizer stringTokenizer = new StringTokenizer(smsCenterJson.getString("nomor"), " ");
            stringTokenizer.nextToken();
            savedData = stringTokenizer.nextToken();
        } catch (Exception ignored) {}
        return savedData;
    }

    public boolean isParameterMenuPremium() {
        return session.isParameterMenuPremium();
    }

    public String getCashback() {
        String value = session.getUserDetails().get("sessionCashback");
        return value == null ? "0" : value;
    }

    public void applyCashBack(String cashback) {
        session.cashBack(cashback);
    }

    public String getKodeLevel() {
        String kode_level = session.getUserDetails().get("sessionKodeLevel");
        return kode_level == null ? "0" : kode_level;
    }

    public void setKodeUnikTiket(String kodeUnik) {
        session.setKodeUnikTiket(kodeUnik);
    }

    public String getKodeUnikTiket() {
        String kodeunik = session.getUserDetails().get("kodeUnikTiket");
        return kodeunik == null ? "0" : kodeunik;
    }

    public boolean isIdFcmChanged(String idfcmbaru) {
        // Returns true when a non-null new id differs from the stored one or nothing is stored
        // yet; a null new id always gives false, even when an id is stored.
        String savedData = getIdFcm();
        if (idfcmbaru != null) {
            return savedData == null || !savedData.equals(idfcmbaru);
        }
        return false;
    }

    public String randomDigits(int length) {
        // Builds exactly length decimal digits with java.util.Random and keeps leading zeros, so
        // the result is text, not a number; a length of zero or less returns "".
        String alfabetNomor = "0123456789";
        StringBuilder result = new StringBuilder();
        Random rnd = new Random();
        while (result.length() < length) {
            int index = rnd.nextInt(alfabetNomor.length());
            result.append(alfabetNomor.charAt(index));
        }
        return result.toString();
    }

    public String buildAltToken(String fr) {
        String savedData = "errorApiMas";
        try {
            StringBuilder sb = new StringBuilder();
            // Slices the hash of the lower-cased input into bh (indices 0 to 4), ch (from index
            // 10) and dh (from index 20), then joins them with fixed literals in the order ch, bh,
            // dh before hashing again. A null fr or a first hash shorter than 20 characters
            // triggers the fallback, which hashes the fixed error string.
            String ah0 = StringHasher.hash(fr.toLowerCase());
            String bh = ah0.substring(0, 5);
            String ch = ah0.substring(10, ah0.length());
            String dh = ah0.substring(20, ah0.length());
            sb.append(ch).append("janganLupa").append(bh).append("Sholat").append(dh).append("IngatAllah");
            savedData = sb.toString();
        } catch (Exception ignored) {}
        return StringHasher.hash(savedData);
    }

    public String buildSecureToken(String fr) {
        String savedData = "errorApiMas";
        try {
            StringBuilder sb = new StringBuilder();
            // Follows the same pattern with ch from index 6 and dh from index 10, joined as ch,
            // bh, dh with different literals; it falls back when fr is null or the first hash is
            // shorter than 10 characters.
            String ah0 = StringHasher.hash(fr.toLowerCase());
            String bh = ah0.substring(0, 5);
            String ch = ah0.substring(6, ah0.length());
            String dh = ah0.substring(10, ah0.length());
            sb.append(ch).append("bismillah").append(bh).append("ingatAllah").append(dh).append("ingatdosa");
            savedData = sb.toString();
        } catch (Exception ignored) {}
        return StringHasher.hash(savedData);
    }

    public String sha1Hash(String input) {
        // Delegates to sha1Hex, so null input yields null.
        return sha1Hex(input);
    }

    public String buildSecureTokenB(String fr) {
        StringBuilder sb = new StringBuilder();
        // Produces the same second hash that getAccountKey gives when "ac" equals fr, but has no
        // try block: a null fr or a first hash shorter than six characters throws to the caller.
        String ah0 = StringHasher.hash(fr.toLowerCase());
        String bh = ah0.substring(0, 5);
        String ch = ah0.substring(6, ah0.length());
        sb.append(ch).append(bh);
        return StringHasher.hash(sb.toString());
    }

    public String hashConcat(String saltedFr, String key1) {
        StringBuilder sb = new StringBuilder();
        // The two parts are joined without a separator, so ("ab", "c") and ("a", "bc") hash to the
        // same value.
        sb.append(saltedFr).append(key1);
        return StringHasher.hash(sb.toString());
    }

    public String randomCode(int length) {
        // Each character is drawn uniformly from this 22-character alphabet of ten digits and
        // twelve letters; as in randomDigits, a length of zero or less returns "".
        String alfabetNomor = "0123456789GHIJKLMNOPQZ";
        StringBuilder result = new StringBuilder();
        Random rnd = new Random();
        while (result.length() < length) {
            int index = rnd.nextInt(alfabetNomor.length());
            result.append(alfabetNomor.charAt(index));
        }
        return result.toString();
    }

    public void setSesiKomisi(String komisi) {
        session.createSesiKomisi(komisi);
    }

    public String getIdFcm() {
        return session.getUserDetails().get("id_fcm");
    }

    public String getAddress() {
        return session.getUserDetails().get("address");
    }

    public String buildTokenFromFr() {
        // Reads "fr" from the session on every call, so the token follows whatever value is stored
        // at that moment.
        String fr = getFr();
        return buildAltToken(fr);
    }

    public String sha1Hex(String v) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] toEncode = digest.digest(v.getBytes("UTF-8"));
            StringBuilder result = new StringBuilder();
            for (byte anEncode : toEncode) {
                // Adding 0x100 to each unsigned byte forces three hex digits, and substring(1)
                // keeps the last two: byte 0x0a becomes 266, then "10a", then "0a". On success the
                // output is 40 lower-case hex characters; a null input or any exception returns
                // null.
                result.append(Integer.toString((anEncode & 0xff) + 0x100, 16).substring(1));
            }
            return result.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    /** V1 (master dealer) tier: the upgradeMD flag of cekappnew. */
    public boolean isUplineV1() {
        return session.isUpgradeMD();
    }

    /** Note printed on receipts; null until the user saved one. */
    public String getKeteranganStruk() {
        // Read directly from the SessionManager.PREF_NAME preferences rather than through
        // getUserDetails, under a key defined in this class.
        return context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).getString(KEY_KETERANGAN_STRUK, null);
    }

    public void setKeteranganStruk(String keterangan) {
        // commit() writes synchronously, so the note is persisted before the method returns.
        context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_KETERANGAN_STRUK, keterangan).commit();
    }

    /** Whether the receipt note may still be edited. */
    public boolean isKeteranganEditable() {
        // Returns false until setKeteranganEditable has stored a value.
        return context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_KETERANGAN_EDITABLE, false);
    }

    public void setKeteranganEditable(boolean editable) {
        context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_KETERANGAN_EDITABLE, editable).commit();
    }

    /** Removes every session value (SessionManager.clear). */
    public void clearSession() {
        session.clear();
    }

    /** The login flag (SessionManager.IS_SUKSES). */
    public void setLoginFlag(boolean loggedIn) {
        // Written directly with commit(), bypassing SessionManager, so the flag is persisted
        // before the method returns.
        context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(SessionManager.IS_SUKSES, loggedIn).commit();
    }

    /** The server-session flag (SessionManager.IS_SERVER). */
    public void setSessionFlag(boolean flag) {
        context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(SessionManager.IS_SERVER, flag).commit();
    }

    /** Clears the session and restarts at the lock screen (SessionManager.logoutUser). */
    public void logoutUser() {
        // Only delegates, so none of logout's database, password and notify-service cleanup
        // happens here.
        session.logoutUser();
    }

    /**
     * Preference keys for the receipt-note methods, kept in the same preference file as
     * SessionManager's values.
     */
    private static final String KEY_KETERANGAN_STRUK = "keteranganStruk";
    private static final String KEY_KETERANGAN_EDITABLE = "keteranganStrukEditable";
}
