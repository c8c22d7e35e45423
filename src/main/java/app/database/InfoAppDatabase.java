/*
 * Declares and migrates the SQLite schema of an info table that holds isi, tgl, tgl2 and status as
 * text.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InfoAppDatabase extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "dbInfoApp";
	private static int DATABASE_VERSION = 5;
	private static final String TABLE_INFOAPP = "tblinfoapp";
	
	private static final String KEY_ID = "_id";
	private static final String KEY_ISI = "isi";
	private static final String KEY_TGL = "tgl";
	private static final String KEY_TGL2 = "tgl2";
	private static final String KEY_STATUS = "status";

	public InfoAppDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE = "CREATE TABLE " 
				+ TABLE_INFOAPP + " ("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_ISI + " TEXT, "
				+ KEY_TGL + " TEXT, "
				+ KEY_TGL2 + " TEXT, "
				+ KEY_STATUS + " TEXT"
				+ ");";
		db.execSQL(CREATE_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Migration, nambah field tgl2 doang
		if(newVersion > oldVersion){
			try{
				db.execSQL("ALTER TABLE "+TABLE_INFOAPP +" ADD COLUMN "+ KEY_TGL2 +" DATETIME");
			}catch(Exception e){
				
			}
		
		}else{
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_INFOAPP);
			onCreate(db);
		}
	}

}
