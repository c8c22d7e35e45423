package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ProductItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Local outbox: one row for every command the app sends (menu title, command text, destination,
 * label, day "dd MM yyyy", price, description, menu group, action flags such as "!favorit, !proses").
 * Feeds the destination suggestions of the product screens, the repeat counter of a command, the
 * repeat offers of the report dialogs and the Outbox screen (akunOutbox).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE = "tbloutbox";
    private static final int PAGE_SIZE = 20;

    public DatabaseHelper(Context context) {
        super(context, "dbOutbox", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "judul TEXT, " +
                "format TEXT, " +
                "tujuan TEXT, " +
                "produk TEXT, " +
                "tanggal TEXT, " +
                "harga TEXT, " +
                "keterangan TEXT, " +
                "kategori TEXT, " +
                "aksi TEXT, " +
                "waktu TEXT" +
                ");";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores one sent command; the time of day is added here. */
    public void insertTransaction(String judul, String format, String tujuan, String produk, String tanggal,
                                  String harga, String keterangan, String kategori, String aksi) {
        ContentValues values = new ContentValues();
        values.put("judul", judul);
        values.put("format", format);
        values.put("tujuan", tujuan);
        values.put("produk", produk);
        values.put("tanggal", tanggal);
        values.put("harga", harga);
        values.put("keterangan", keterangan);
        values.put("kategori", kategori);
        values.put("aksi", aksi);
        values.put("waktu", DateUtils.formatIsoDateTime());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE, null, values);
    }

    /** How many times the command was sent today. */
    public int countTransactions(String format) throws java.sql.SQLException {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(_id) FROM " + TABLE + " WHERE format = ? AND tanggal = ?",
                new String[]{format, DateUtils.formatDateSpaced()});
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /** Destinations used before under this menu title, newest first, each once. */
    public ArrayList getSuggestions(String judul) {
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT tujuan FROM " + TABLE + " WHERE judul = ? AND tujuan != ''"
                + " GROUP BY tujuan ORDER BY MAX(_id) DESC", new String[]{judul});
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /** Command text of the newest row whose command contains key; null when there is none. */
    public String findLastTransaction(String key) {
        return findFormat(key, key);
    }

    /** Command text of the newest row whose command contains key or key2; null when there is none. */
    public String findFormat(String key, String key2) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT format FROM " + TABLE + " WHERE format LIKE ? OR format LIKE ?"
                + " ORDER BY _id DESC LIMIT 1", new String[]{"%" + key + "%", "%" + key2 + "%"});
        String format = null;
        if (cursor.moveToFirst()) {
            format = cursor.getString(0);
        }
        cursor.close();
        return format;
    }

    /**
     * One page (1-based) of the outbox as ProductItem2, newest first. dateTitle is the day shown
     * above the first row of each day, "0" for the other rows.
     */
    public List loadItems(int page, boolean showCheckbox) {
        List<ProductItem2> items = new ArrayList<>();
        int offset = (page - 1) * PAGE_SIZE;
        SQLiteDatabase db = getReadableDatabase();
        String previousDay = null;
        if (offset > 0) {
            Cursor before = db.rawQuery("SELECT tanggal FROM " + TABLE + " ORDER BY _id DESC LIMIT 1 OFFSET ?",
                    new String[]{String.valueOf(offset - 1)});
            if (before.moveToFirst()) {
                previousDay = before.getString(0);
            }
            before.close();
        }
        Cursor cursor = db.rawQuery("SELECT _id, judul, format, tujuan, produk, tanggal, harga, keterangan, kategori, aksi, waktu FROM "
                + TABLE + " ORDER BY _id DESC LIMIT ? OFFSET ?", new String[]{String.valueOf(PAGE_SIZE), String.valueOf(offset)});
        while (cursor.moveToNext()) {
            ProductItem2 item = new ProductItem2();
            item.setId(cursor.getInt(0));
            item.setName(cursor.getString(1));
            item.setKode(cursor.getString(2));
            item.setOperator(cursor.getString(3));
            item.setJudul(cursor.getString(4));
            String day = cursor.getString(5);
            item.setTglAwal(day);
            item.setHarga(cursor.getString(6));
            item.setKeterangan(cursor.getString(7));
            item.setKategori(cursor.getString(8));
            item.setAksi(cursor.getString(9));
            item.setTgl(cursor.getString(10));
            item.setDateTitle(day != null && !day.equals(previousDay) ? day : "0");
            previousDay = day;
            item.setSelected(false);
            item.setShowCheckbox(showCheckbox);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /** Deletes the row with this id, unless it is from today. */
    public void deleteMessage(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, "_id = ? AND tanggal != ?", new String[]{id, DateUtils.formatDateSpaced()});
    }

    /** Deletes every row except today's. */
    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, "tanggal != ?", new String[]{DateUtils.formatDateSpaced()});
    }
}
