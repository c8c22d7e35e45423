package com.jalravo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Favourites of the older screens: table tblfavorits in androidsqlite.db
 * (_id, judul, format, kategori, udpateStatus, agen), kept in step with the server by the
 * Service_sync_favorit* services.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "androidsqlite.db";
    public static final String TABLE = "tblfavorits";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, judul TEXT, format TEXT, "
                + "kategori TEXT, udpateStatus TEXT, agen TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores one favourite of the server list (keys userName, userFormat, userKategori, userId). */
    public void insertFavorite(HashMap<String, String> data) {
        ContentValues values = new ContentValues();
        values.put("judul", data.get("userName"));
        values.put("format", data.get("userFormat"));
        values.put("kategori", data.get("userKategori"));
        values.put("udpateStatus", "on");
        values.put("agen", data.get("userId"));
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** Removes the favourites with this format. */
    public void deleteFavorite(String format) {
        getWritableDatabase().delete(TABLE, "format = ?", new String[]{format});
    }
}
