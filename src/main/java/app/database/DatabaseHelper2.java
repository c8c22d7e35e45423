package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * App lock settings, table dbuser with one row: _id, username ("united"), status ("1" lock on,
 * "0" off), password (lock key, "1234" = not set yet), waktu (idle seconds before the lock shows,
 * "0" = always). Callers read the columns by position (2 = status, 3 = password).
 */
public class DatabaseHelper2 extends SQLiteOpenHelper {

    public static final String TABLE = "dbuser";

    public DatabaseHelper2(Context context) {
        super(context, "dbUser", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "username TEXT, " +
                "status TEXT, " +
                "password TEXT, " +
                "waktu TEXT" +
                ");";
        db.execSQL(query);
        ContentValues values = new ContentValues();
        values.put("username", "united");
        values.put("status", "1");
        values.put("password", "1234");
        values.put("waktu", "0");
        db.insert(TABLE, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Keys username, status, password and waktu of the last row (empty map when there is none). */
    public HashMap<String, String> getLockSettings() {
        HashMap<String, String> settings = new HashMap<String, String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT username, status, password, waktu FROM " + TABLE, null);
        while (cursor.moveToNext()) {
            settings.put("username", cursor.getString(0));
            settings.put("status", cursor.getString(1));
            settings.put("password", cursor.getString(2));
            settings.put("waktu", cursor.getString(3));
        }
        cursor.close();
        return settings;
    }

    /** Lock key of the last row, null when there is none. */
    public String getPassword() {
        return getLockSettings().get("password");
    }

    public void updatePassword(ContentValues values, String whereClause) {
        getWritableDatabase().update(TABLE, values, whereClause, null);
    }

    /** Writes the values to every row. */
    public void updateStatus(ContentValues values) {
        getWritableDatabase().update(TABLE, values, null, null);
    }
}
