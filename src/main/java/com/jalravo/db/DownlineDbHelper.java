package com.jalravo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Messages of the chat with a downline (komplain.Message_Receiver, chat_downline.halamanChatDownline):
 * table tblchatdownline, one row per message with its text (isi), sender (pengirim) and status
 * ("0" notified, "1" stored silently), laid out like tblchat of app.database.ChatDatabase.
 */
public class DownlineDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dbChatDownline";
    private static final int DATABASE_VERSION = 1;

    public DownlineDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tblchatdownline (_id INTEGER PRIMARY KEY AUTOINCREMENT, isi TEXT, pengirim TEXT, status TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tblchatdownline");
        onCreate(db);
    }
}
