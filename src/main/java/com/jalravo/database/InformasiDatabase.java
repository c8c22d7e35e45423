package com.jalravo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.database.InformationDatabase;

/**
 * The information-centre table tblinformasi (id_info, tgl, status) with the reads and writes of
 * the older screens: ServiceIDNew marks the ids the server still reports with status "1",
 * MainActivity2 shows their count.
 */
public class InformasiDatabase extends InformationDatabase {

    public InformasiDatabase(Context context) {
        super(context);
    }

    public int countById(int id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id FROM tblinformasi WHERE id_info = ?",
                new String[]{String.valueOf(id)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void insert(int id, String status, String tgl) {
        ContentValues values = new ContentValues();
        values.put("id_info", String.valueOf(id));
        values.put("tgl", tgl);
        values.put("status", status);
        getWritableDatabase().insert("tblinformasi", null, values);
    }

    public void updateAllStatus(String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        getWritableDatabase().update("tblinformasi", values, null, null);
    }

    public void updateStatus(String status, String id) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        getWritableDatabase().update("tblinformasi", values, "id_info = ?", new String[]{id});
    }

    /** Number of information items the server still reports (status "1"). */
    public int getCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id FROM tblinformasi WHERE status = ?", new String[]{"1"});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
