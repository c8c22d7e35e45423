/*
 * Stores info, promo and ratecs notices. insertInfo accepts only those three sender values, skips
 * a notice whose id_message already exists, and stores status '0' for unread or '1' for read. The
 * mark methods set status to '1' and the count methods read it. getInfoPage lists one sender's
 * notices newest first in pages of 50, and any version change drops the table along with its
 * contents.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalravo.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoAppNewDatabase extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "dbInfoAppNew";
	private static int DATABASE_VERSION = 5;
	private static final String TABLE_INFOAPPNEW = "tblinfoappnew";
	
	private static final String KEY_ID = "_id";
	private static final String KEY_ISI = "isi";
	private static final String KEY_SENDER = "sender";
	private static final String KEY_HEADER = "header";
	private static final String KEY_SUB_HEADER = "sub_header";
	private static final String KEY_URL_IMAGE = "url_image";
	private static final String KEY_TGL_INSERT = "tgl_insert";
	private static final String KEY_ID_MESSAGE = "id_message";	
	private static final String KEY_STATUS = "status";	//0 blm dibaca, 1 dibaca
	/**
	 * This second timestamp column gets the insert time, while tgl_insert keeps the tgl value
	 * passed by the caller.
	 */
	private static final String KEY_TGL = "tglInsert";

	public InfoAppNewDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE = "CREATE TABLE " 
				+ TABLE_INFOAPPNEW + " ("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_ISI + " TEXT, "
				+ KEY_SENDER + " TEXT, "
				+ KEY_HEADER + " TEXT, "
				+ KEY_SUB_HEADER + " TEXT, "
				+ KEY_URL_IMAGE + " TEXT, "
				+ KEY_TGL_INSERT + " TEXT, "
				+ KEY_ID_MESSAGE + " TEXT, "
				+ KEY_STATUS + " TEXT,"
				+ KEY_TGL + " DATETIME"
				+ ");";
		db.execSQL(CREATE_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_INFOAPPNEW);
		onCreate(db);			
	}
	
	public void deleteById(String _id){
		SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE from "+TABLE_INFOAPPNEW+" where "+KEY_ID+" = ?", new Object[]{_id});
        db.close();
	}
	
	/*
	 * ambil id terakhir yg ditambahin
	 */
	public String getLastId(){
		String lastId = "0";
		
		SQLiteDatabase db = getWritableDatabase();
		// Sorting by _id descending and reading only the first row gives the highest id as text,
		// and lastId stays "0" when the table is empty.
		Cursor c = db.rawQuery("SELECT " + KEY_ID + " FROM " + TABLE_INFOAPPNEW + " ORDER BY " + KEY_ID + " DESC", null);
		
		if(c != null){
			if (!c.isLast()) {
				if (c.moveToNext()){
					lastId = c.getString(0);
				}
			}
			
			c.close();
		}
		db.close();
		
		
		return lastId;
	}
	
	public void deleteAll(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_INFOAPPNEW, null, null);
		db.close();
	}
	
	public void insertInfo(String isi, String tgl, String nama_sender, String sender, String urlInfo, String header, String id_message, String img_url){		
		// Sender values other than info, promo and ratecs, compared ignoring case, are dropped
		// without storing anything.
		if(sender.equalsIgnoreCase("info") || sender.equalsIgnoreCase("promo") || sender.equalsIgnoreCase("ratecs")){
			String sent = "0";
			
			// Status is '1' (read) only when nama_sender equals "dibaca" ignoring case, and '0'
			// otherwise.
			if(nama_sender.equalsIgnoreCase("dibaca"))
				sent = "1";
			
			//[msgid] diganti id terakhir
			String idMessageBaru = img_url;
			// A literal "[msgid]" id is replaced by getLastId(), the highest _id before this
			// insert, for example "41" when the newest row has _id 41.
			if(img_url.equalsIgnoreCase("[msgid]"))
				idMessageBaru = getLastId();
			
			// The duplicate check counts rows whose id_message equals img_url as passed, before
			// any "[msgid]" replacement.
			int jumMsg = countByIdMessage(img_url);
			
			
			if(jumMsg <= 0){
				SQLiteDatabase db = getWritableDatabase();
		    	ContentValues values = new ContentValues();
		    	values.put(KEY_ISI, isi);
		    	values.put(KEY_SENDER, sender);
		    	values.put(KEY_HEADER, urlInfo);
		    	values.put(KEY_SUB_HEADER, header);
		    	values.put(KEY_URL_IMAGE, id_message);
		    	values.put(KEY_TGL_INSERT, tgl);
		    	values.put(KEY_ID_MESSAGE, idMessageBaru);
		    	values.put(KEY_STATUS, sent);
		    	values.put(KEY_TGL, DateUtils.formatIsoDateTime());
		    	db.insert(TABLE_INFOAPPNEW, null, values);
		    	db.close();
			}else{	
				new StringBuilder().append(img_url).append("*");
				
			}
		}
	}
	
	
	/**
	 * Updates every row that shares this id_message, while markReadById below targets a single row
	 * by its key.
	 */
	public void markReadByIdMessage(String id_message){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE "+TABLE_INFOAPPNEW+" SET "+KEY_STATUS+" = '1' WHERE "+KEY_ID_MESSAGE+" = ?", new Object[]{id_message});
		db.close();
	}
	
	public void markReadById(String _id){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE "+TABLE_INFOAPPNEW+" SET "+KEY_STATUS+" = '1' WHERE "+KEY_ID+" = ?", new Object[]{_id});
		db.close();
	}
	
	public int countUnreadBySender(String isiSender){
		SQLiteDatabase db;
		Cursor c;
		int unread = 0;
		
		// An exception from opening or querying is swallowed, which leaves the result at 0.
		try{
			db = this.getWritableDatabase();
			c = db.rawQuery("SELECT * FROM "+TABLE_INFOAPPNEW+" WHERE "+KEY_STATUS+" = '0' AND "+KEY_SENDER+" = ?", new String[]{String.valueOf(isiSender)});
			unread = c.getCount();
			c.close();
			db.close();
			
		}
		catch(final Exception e){
			
		}
		
		return unread;

	}
	
	public int countUnread(){
		int unread = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT "+KEY_ID+" FROM "+TABLE_INFOAPPNEW+" WHERE "+KEY_STATUS+" = '0'", null);
		unread = c.getCount();
		c.close();
		db.close();
		return unread;
	}
	
	/**
	 * Matches id_message exactly; insertInfo stores a notice only while this returns 0.
	 */
	public int countByIdMessage(String id_message){	
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_INFOAPPNEW+" WHERE "+KEY_ID_MESSAGE+" = ?", new String[]{String.valueOf(id_message)});
		
		int ttlCode = c.getCount();
		
		c.close();
		db.close();
		return ttlCode;
	}
	
	public List getInfoPage(int startLimit, String isiSender){
		int offset = 0;
		
		// Pages are 1-based: startLimit 1 gives offset 0, startLimit 3 gives 50*(3-1)=100, and 0
		// is treated as the first page.
		if(startLimit != 0)
			offset = (50*(startLimit-1));
		
		SQLiteDatabase db = this.getReadableDatabase();
		List<MessageRecord> hist = new ArrayList<MessageRecord>();
		
		// The offset is joined into the SQL as an int while the sender is bound as a parameter;
		// rows come newest first, at most 50 per call.
		Cursor cursor = db.rawQuery(
				"select * from "+TABLE_INFOAPPNEW+" WHERE "+KEY_SENDER+" = ? ORDER BY "+KEY_ID+" DESC LIMIT 50 OFFSET "+offset, new String[]{String.valueOf(isiSender)});			 			
		
		if(cursor !=null){
			if(!cursor.isLast()){
				while(cursor.moveToNext()){
					MessageRecord msgRec = new MessageRecord();
					//0=_id, 1=isi, 2=sender, 3=header, 4=sub_header, 5=url_image, 6=tgl_insert, 8=status
					msgRec.setPageCount(cursor.getInt(0));
					msgRec.setMessage(cursor.getString(1));
					msgRec.setSender(cursor.getString(2));
					msgRec.setDate(cursor.getString(3));
					msgRec.setPhone(cursor.getString(4));
					msgRec.setCategory(cursor.getString(5));
					msgRec.setMessageId(cursor.getString(6));
					msgRec.setType(cursor.getString(8));
					hist.add(msgRec);
				}
			}
			
			cursor.close();
		}
		
		db.close();		
		return hist;
	}
	

}
