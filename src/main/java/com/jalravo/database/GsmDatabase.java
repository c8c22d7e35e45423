/*
 * Keeps three price tables in one database file, dbGsm. Each instance targets one table chosen in
 * its constructor, and deleteAll and insert touch only that table. onCreate and onUpgrade create
 * or drop all three tables together.
 */
package com.jalravo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jalravo.gsm.GsmOperator;

/**
 * Local copy of an operator price list (GSM pulsa, transfer or PLN), one table per list:
 * nama, hlr, harga, harga_jual (lists joined with ",").
 */
public class GsmDatabase extends SQLiteOpenHelper {

    public static final String TABLE_GSM = "tblgsm";
    public static final String TABLE_TRANSFER = "tbltransfer";
    public static final String TABLE_PLN = "tblpln";

    private final String table;

    public GsmDatabase(Context context) {
        this(context, TABLE_GSM);
    }

    public GsmDatabase(Context context, String table) {
        // All instances share the name "dbGsm" and version 1, whatever table they target.
        super(context, "dbGsm", null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables are created at once because they share one file. Whichever instance
        // opens the file first runs onCreate, for every table.
        for (String t : new String[]{TABLE_GSM, TABLE_TRANSFER, TABLE_PLN}) {
            db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, nama TEXT, hlr TEXT, harga TEXT, harga_jual TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String t : new String[]{TABLE_GSM, TABLE_TRANSFER, TABLE_PLN}) {
            db.execSQL("DROP TABLE IF EXISTS " + t);
        }
        onCreate(db);
    }

    public void deleteAll() {
        // A null where clause deletes every row of this instance's table; the other two tables are
        // untouched.
        getWritableDatabase().delete(table, null, null);
    }

    public void insert(GsmOperator operator) {
        ContentValues values = new ContentValues();
        values.put("nama", operator.getName());
        // Each list is joined with commas. For example, hlr [0811, 0812] is stored as "0811,0812",
        // and a null list stores SQL NULL.
        values.put("hlr", operator.getHlr() == null ? null : TextUtils.join(",", operator.getHlr()));
        values.put("harga", operator.getPrices() == null ? null : TextUtils.join(",", operator.getPrices()));
        values.put("harga_jual", operator.getSellPrices() == null ? null : TextUtils.join(",", operator.getSellPrices()));
        getWritableDatabase().insert(table, null, values);
    }
}
