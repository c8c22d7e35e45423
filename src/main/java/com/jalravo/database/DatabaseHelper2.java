/*
 * Keeps a flat history of sent commands in tblhistori of dbHistori. insertTransaction appends one
 * row with its five text fields. findFormat does a LIKE search and returns the format text of the
 * most recently inserted match.
 */
package com.jalravo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * History of the commands the older screens send: command text, destination, label (e.g.
 * "Tambah Downline"), time and price. findFormat gives back the command of a repeated transaction.
 */
public class DatabaseHelper2 extends SQLiteOpenHelper {

    public static final String TABLE = "tblhistori";

    public DatabaseHelper2(Context context) {
        // The database is at version 1. Raising the version runs onUpgrade, which drops the whole
        // history.
        super(context, "dbHistori", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "format TEXT, " +
                "tujuan TEXT, " +
                "keterangan TEXT, " +
                "tanggal TEXT, " +
                "harga TEXT" +
                ");";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void insertTransaction(String format, String tujuan, String keterangan, String tanggal, String harga) {
        ContentValues values = new ContentValues();
        values.put("format", format);
        values.put("tujuan", tujuan);
        values.put("keterangan", keterangan);
        values.put("tanggal", tanggal);
        values.put("harga", harga);
        // Every value is stored as text, including price and date, so no number or date checks
        // happen here.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** Newest command that contains key, null when there is none. */
    public String findFormat(String key) {
        SQLiteDatabase db = getReadableDatabase();
        // The key is bound as an argument, but any % or _ inside it still act as LIKE wildcards.
        // The highest _id is the latest insert. For example, with "A 081" at id 3 and "B 081" at
        // id 7, key "081" gives "B 081".
        Cursor cursor = db.rawQuery("SELECT format FROM " + TABLE + " WHERE format LIKE ? ORDER BY _id DESC LIMIT 1",
                new String[]{"%" + key + "%"});
        String format = null;
        if (cursor.moveToFirst()) {
            format = cursor.getString(0);
        }
        // The cursor is closed on both the found and not-found paths before the result is
        // returned.
        cursor.close();
        return format;
    }
}
