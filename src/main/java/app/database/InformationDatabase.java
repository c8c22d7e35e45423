/*
 * Creates the tblinformasi table in database dbPInformasi at version 7; an upgrade drops the table
 * and rebuilds it empty, so stored rows don't survive a version change.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InformationDatabase extends SQLiteOpenHelper {

    public InformationDatabase(Context context) {
        super(context, "dbPInformasi", null, 7);
    }

    @Override
    public void close() {
        // Gets the connection through getReadableDatabase, which opens it first if needed, and
        // closes that instead of calling the inherited close.
        this.getReadableDatabase().close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String query = "CREATE TABLE tblinformasi " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_info TEXT, " +
                "tgl INT, " +
                "status TEXT " +
                ");";

        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tblinformasi");

        onCreate(db);
    }

}
