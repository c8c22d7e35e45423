/*
 * Keeps payment tickets in a local SQLite table with a six-hour live window. insertTicket first
 * prunes expired rows. It then asks hasTicket whether a matching ticket is still live, and stores
 * a row stamped six hours ahead unless one is. getDeposits and getLatestDate read only rows whose
 * tanggal lies between now and six hours ahead. Bounds are spliced in as quoted DateUtils strings,
 * so comparisons follow text order.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalravo.head_deposit.model.DataDeposit;
import com.jalravo.utils.DateUtils;

import java.util.ArrayList;

public class TicketDatabase extends SQLiteOpenHelper {

    public TicketDatabase(Context context) {
        // Schema version 20; any version change goes through onUpgrade, which drops every ticket.
        super(context, "dbTiket", null, 20);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // tanggal gets the value from formatIsoDateTimePlusHours(6) at insert time; tanggalserver
        // keeps the converted server time passed to insertTicket.
        String query = "CREATE TABLE dbTiket " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "isi TEXT, " +
                "nominal INT(10), " +
                "tanggal DATETIME, " +
                "kategori TEXT, " +
                "idMerchant TEXT, " +
                "sessionID TEXT, " +
                "tanggalserver TEXT , " +
                "kode_unik_nominal TEXT " +
                ");";

        db.execSQL(query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS dbTiket");

        onCreate(db);

    }

    private void deleteOldTickets(){

        // Deletes rows whose tanggal lies between six hours ago and now. Since tanggal is set six
        // hours past insertion, these are tickets inserted between twelve and six hours ago, which
        // the live-window queries no longer return.
        String waktuServer = DateUtils.formatIsoDateTime();
        String waktuDeleteOld = DateUtils.formatIsoDateTimePlusHours(-6);

        SQLiteDatabase daftar = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM dbTiket WHERE tanggal BETWEEN '" + waktuDeleteOld + "' AND '" + waktuServer + "'";
        daftar.execSQL(deleteQuery);
        daftar.close();
    }

    //cekTiket
    private boolean hasTicket(String kategori, String idVendor, String calNomor){
        // Checks for a live match. A category containing "va|" in any case matches on merchant id,
        // so "VA|x" ignores calNomor. One containing "alfamart" matches on amount plus exact
        // category, and both alfamart branches run the same query. Any other matches on amount
        // alone.
        SQLiteDatabase ambil = this.getWritableDatabase();

        final String mulaiQrcode = DateUtils.formatIsoDateTime();
        final String akhirQrcode = DateUtils.formatIsoDateTimePlusHours(6);

        if (kategori.toLowerCase().contains("va|")) {
            final Cursor cursor =
                    ambil.rawQuery("SELECT _id, idMerchant, tanggal, kategori FROM dbTiket WHERE idMerchant = ?" +
                            " AND tanggal BETWEEN '" + mulaiQrcode + "' AND '" + akhirQrcode + "'",
                            new String[]{String.valueOf(idVendor)});
            if (cursor.getCount() > 0) {
                cursor.close();
                ambil.close();
                return true;
            }
            cursor.close();
        } else if (kategori.toLowerCase().contains("alfamart2|")){
            // Lower-casing applies only to the contains test; the query compares kategori exactly
            // as given.
            final Cursor cursor =
                    ambil.rawQuery("SELECT _id, idMerchant, tanggal, kategori FROM dbTiket WHERE nominal = ?" +
                            " AND kategori = ? AND tanggal BETWEEN '" + mulaiQrcode + "' AND '" + akhirQrcode + "'",
                            new String[]{String.valueOf(calNomor), kategori});

            if (cursor.getCount() > 0) {
                cursor.close();
                ambil.close();
                return true;
            }
            cursor.close();
        } else if (kategori.toLowerCase().contains("alfamart")) {
            final Cursor cursor =
                    ambil.rawQuery("SELECT _id, idMerchant, tanggal, kategori FROM dbTiket WHERE nominal = ?" +
                            " AND kategori = ? AND tanggal BETWEEN '" + mulaiQrcode + "' AND '" + akhirQrcode + "'",
                            new String[]{String.valueOf(calNomor), kategori});

            if (cursor.getCount() > 0) {
                cursor.close();
                ambil.close();
                return true;
            }
            cursor.close();
        } else {
            final Cursor cursor =
                    ambil.rawQuery("SELECT _id, idMerchant, tanggal, kategori FROM dbTiket WHERE nominal = ?" +
                            " AND tanggal BETWEEN '" + mulaiQrcode + "' AND '" + akhirQrcode + "'",
                            new String[]{String.valueOf(calNomor)});
            if (cursor.getCount() > 0) {
                // With idVendor "qris" in any case, the cursor starts before the first row, so
                // isLast is false and each matching row is deleted by id; true is still returned
                // afterwards.
                if (idVendor.equalsIgnoreCase("qris")) {
                    if (!cursor.isLast()) {
                        while (cursor.moveToNext()) {
                            final String idTerakhir = cursor.getString(0);

                            //hapus tiket lama
                            deleteById(idTerakhir);
                        }
                    }
                }

                cursor.close();
                ambil.close();
                return true;
            }
            cursor.close();
        }

        ambil.close();
        return false;
    }

    //Hapus semua tiket
    public void deleteAll(){
        SQLiteDatabase daftar = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM dbTiket";
        daftar.execSQL(deleteQuery);
        daftar.close();
    }

    //Insert tiket
    public void insertTicket(String idiniTiket, String nominal, String nominal_unik, String kategori, String waktuServer, String idVendor, String sessionID) {

        // The new row's tanggal is fixed before pruning and checking, six hours past the current
        // time.
        final String waktuClient = DateUtils.formatIsoDateTimePlusHours(6);

        deleteOldTickets();

        final String newWaktuServer = DateUtils.convertToIsoDateTime(waktuServer);

        // hasTicket runs even for qris sessions, so its deletions for a "qris" idVendor still
        // happen; only the insert decision ignores the result.
        final boolean existsTicket = hasTicket(kategori, idVendor, nominal);
        boolean newTicketCond = true;
        // A "qris" sessionID in any case always inserts. Otherwise a live match blocks the insert.
        // For example, two calls within six hours with the same amount, a category outside
        // va/alfamart and a non-qris idVendor store one row.
        if (sessionID.equalsIgnoreCase("qris")) {
            newTicketCond = true;
        } else {
            if (existsTicket) {
                newTicketCond = false;
            }
        }

        if (newTicketCond) {
            SQLiteDatabase daftar = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("isi", idiniTiket);
            values.put("tanggalserver", newWaktuServer);
            values.put("nominal", nominal);
            values.put("kategori", kategori);
            values.put("idMerchant", idVendor);
            values.put("tanggal", waktuClient);
            values.put("sessionID", sessionID);
            values.put("kode_unik_nominal", nominal_unik);

            daftar.insert("dbTiket", null, values);
            daftar.close();
        }
    }

    public ArrayList getDeposits(){
        // Returns live tickets newest first by _id as DataDeposit objects, each starting with
        // status "loading..." and remaining time "00:00:00"; the list is empty when none are live.
        deleteOldTickets();

        final ArrayList<DataDeposit> mData = new ArrayList<DataDeposit>();
        SQLiteDatabase daftar = this.getWritableDatabase();

        final String mulaiQrcode = DateUtils.formatIsoDateTime();
        final String akhirQrcode = DateUtils.formatIsoDateTimePlusHours(6);

        Cursor dt = daftar.rawQuery("SELECT _id, isi, nominal, kategori, tanggal, idMerchant, tanggalserver, sessionID, kode_unik_nominal FROM dbTiket WHERE tanggal BETWEEN '" +
                mulaiQrcode + "' AND '" + akhirQrcode + "' ORDER BY _id DESC", null);

        if (dt != null) {
            // Before the first moveToNext the cursor sits at position -1, so this check never
            // skips the loop.
            if (!dt.isLast()) {
                while (dt.moveToNext()) {
                    final DataDeposit dd = new DataDeposit();
                    dd.setIddeposit(dt.getString(0));
                    dd.setIsi(dt.getString(1));
                    dd.setNominal(dt.getString(2));
                    dd.setKategori(dt.getString(3));
                    dd.setStatus("loading...");
                    dd.setSisaWaktu("00:00:00");
                    dd.setIdMerchant(dt.getString(5));
                    dd.setWaktuServer(dt.getString(6));
                    dd.setKodeUnik(dt.getString(8));
                    mData.add(dd);
                }
            }
            dt.close();
        }
        daftar.close();
        return mData;
    }

    public void deleteById(String id) {
        SQLiteDatabase daftar = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM dbTiket WHERE _id  = ?";
        // The id is bound as a parameter; an id with no row deletes nothing.
        daftar.execSQL(deleteQuery, new Object[]{id});
        daftar.close();
    }

    public void deleteByIsi(String isi) {
        SQLiteDatabase daftar = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM dbTiket WHERE isi=?";
        daftar.execSQL(deleteQuery, new Object[]{isi});
        daftar.close();
    }

    public void deleteByMerchantId(String merchantId) {
        SQLiteDatabase daftar = this.getWritableDatabase();
        // Removes every ticket for the merchant, whether or not it is still live.
        String deleteQuery = "DELETE FROM dbTiket WHERE idMerchant=?";
        daftar.execSQL(deleteQuery, new Object[]{merchantId});
        daftar.close();
    }

    /**
     * Returns the tanggal of the last live row the cursor yields, or null when none match. With no
     * ORDER BY, "last" follows SQLite's scan order. "va|" categories match on merchant id and all
     * others on amount only, without hasTicket's category comparison for alfamart.
     */
    public String getLatestDate(String kategori, String idVendor, String calNomor) {

        String hasil = null;

        SQLiteDatabase daftar = this.getWritableDatabase();

        final String mulaiQrcode = DateUtils.formatIsoDateTime();
        final String akhirQrcode = DateUtils.formatIsoDateTimePlusHours(6);

        if (kategori.toLowerCase().contains("va|")) {
            Cursor dt = daftar.rawQuery("SELECT _id, idMerchant, tanggal, kategori FROM dbTiket WHERE idMerchant = ?" +
                    " AND tanggal BETWEEN '" + mulaiQrcode + "' AND '" + akhirQrcode + "'",
                    new String[]{String.valueOf(idVendor)});

            if (dt == null) {
                return hasil;
            } else {
                if (!dt.isLast()) {
                    while (dt.moveToNext()) {
                        hasil = dt.getString(2);
                    }
                }
            }

            dt.close();
        } else {
            Cursor dt = daftar.rawQuery("SELECT _id, idMerchant, tanggal, kategori FROM dbTiket WHERE nominal = ?" +
                    " AND tanggal BETWEEN '" + mulaiQrcode + "' AND '" + akhirQrcode + "'",
                    new String[]{String.valueOf(calNomor)});

            if (dt == null) {
                return hasil;
            } else {
                if (!dt.isLast()) {
                    while (dt.moveToNext()) {
                        hasil = dt.getString(2);
                    }
                }
            }

            dt.close();
        }

        return hasil;
    }

}
