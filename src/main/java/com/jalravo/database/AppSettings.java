package com.jalravo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The alarm table of the SMS mode (tblalaram: _id, isi, value) that Dialog_error reads.
 */
public class AppSettings extends SQLiteOpenHelper {

    public AppSettings(Context context) {
        super(context, "dbAlaram", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tblalaram (_id INTEGER PRIMARY KEY AUTOINCREMENT, isi TEXT, value TEXT)");
        // as first created: the reports are shown (value "ON")
        ContentValues values = new ContentValues();
        values.put("isi", "laporan");
        values.put("value", "ON");
        db.insert("tblalaram", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tblalaram");
        onCreate(db);
    }
}
