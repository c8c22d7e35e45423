/*
 * Stores favourite product codes in a local SQLite table, each row tagged with a category and an
 * optional note. The two insert methods write rows. The lookups return plain lists of codes,
 * filtered by category, by code and note, or by note alone. Rows are removed by code within a
 * category. Every method opens the database itself and closes it before returning, so calls need
 * no set-up order.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class FavoriteProductDatabase extends SQLiteOpenHelper {

    /**
     * Opens database file dbLovesProcuk at schema version 1; raising that number makes the helper
     * run onUpgrade.
     */
    public FavoriteProductDatabase(Context context) {
        super(context, "dbLovesProcuk", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String query = "CREATE TABLE lovesProduk " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "COL_KODE TEXT, " +
                "COL_KATEGORI TEXT, " +
                "COL_STATUS TEXT, " +
                "COL_CATATAN TEXT " +
                ");";

        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // An upgrade discards every stored favourite, because the table is dropped and rebuilt
        // empty with nothing carried across.
        db.execSQL("DROP TABLE IF EXISTS lovesProduk");

        onCreate(db);
    }

    /**
     * No duplicate check is made, so inserting the same code and category twice leaves two rows,
     * and both show up in getCodesByCategory. COL_CATATAN stays null here, so these rows never
     * match the note-based lookups, since "=" never matches null.
     */
    public void insertProduct(String kategori, String idVendor) {
        SQLiteDatabase daftar = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("COL_KATEGORI", kategori);
        values.put("COL_KODE", idVendor);

        daftar.insert("lovesProduk", null, values);
        daftar.close();
    }

    public void insertProductWithNote(String kategori, String idVendor, String catatan) {
        SQLiteDatabase daftar = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("COL_KATEGORI", kategori);
        values.put("COL_KODE", idVendor);
        values.put("COL_CATATAN", catatan);

        daftar.insert("lovesProduk", null, values);
        daftar.close();
    }

    /**
     * Returns the COL_KODE values (cursor column 1) of rows in the category, oldest _id first.
     * Unlike the note lookups it has no catch, so a failing query reaches the caller.
     */
    public ArrayList getCodesByCategory(String kategori) {
        ArrayList mdata = new ArrayList();
        SQLiteDatabase daftar = this.getWritableDatabase();

        Cursor dt = daftar.query("lovesProduk",
                new String[]{"_id", "COL_KODE", "COL_KATEGORI"}, "COL_KATEGORI =? ",
                new String[]{kategori}, null, null, "_id ASC", null);

        if (dt != null) {
            while (dt.moveToNext()) {
                mdata.add(dt.getString(1));
            }
            dt.close();
        }
        daftar.close();

        return mdata;
    }

    public ArrayList getCodesByCodeAndNote(String idVendor, String catatan) {
        ArrayList mdata = new ArrayList();
        // Any exception is swallowed, so the caller gets an empty or partly filled list instead of
        // an error.
        try {
            SQLiteDatabase daftar = this.getWritableDatabase();

            Cursor dt = daftar.query("lovesProduk",
                    new String[]{"_id", "COL_KODE", "COL_KATEGORI", "COL_CATATAN"}, "COL_KODE =? "
                            + " AND " + "COL_CATATAN=?",
                    new String[]{idVendor, catatan}, null, null, "_id ASC", null);

            if (dt != null) {
                while (dt.moveToNext()) {
                    mdata.add(dt.getString(1));
                }
                dt.close();
            }
            daftar.close();
        } catch (Exception e) {
        }

        return mdata;
    }

    public ArrayList getCodesByNote(String catatan) {
        ArrayList mdata = new ArrayList();
        // Two rows carrying the same note return both their codes, in _id order.
        try {
            SQLiteDatabase daftar = this.getWritableDatabase();

            Cursor dt = daftar.query("lovesProduk",
                    new String[]{"_id", "COL_KODE", "COL_KATEGORI", "COL_CATATAN"},
                    "COL_CATATAN=?",
                    new String[]{catatan}, null, null, "_id ASC", null);

            if (dt != null) {
                while (dt.moveToNext()) {
                    mdata.add(dt.getString(1));
                }
                dt.close();
            }
            daftar.close();
        } catch (Exception e) {
        }

        return mdata;
    }


    /**
     * Removes every row with this code in the given category only.
     */
    public void deleteProduct(String kategori, String id) {
        SQLiteDatabase daftar = this.getWritableDatabase();

         // Arguments bind in placeholder order, so id goes to COL_KODE and kategori to
         // COL_KATEGORI, whatever the parameter order.
         daftar.delete("lovesProduk", "COL_KODE =? AND COL_KATEGORI =? ", new String[]{id, kategori});
        daftar.close();
    }

}
