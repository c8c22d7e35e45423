/*
 * Keeps a local chat history in one SQLite table and answers the list, count and status queries
 * built on it. insertChat writes a row only when no row yet has the same messageId, and fills
 * tipeChat from the JSON body. Session filtering happens in Java, not SQL: rows are read, isi is
 * parsed with Gson and getSessiID() is compared ignoring case. The list, delete and mark methods
 * scan at most the 250 lowest ids, and the delete and mark methods then act on each match by its
 * stanzaid. Status '0' counts as unread and '1' as read, while markSent and markFailed set
 * terkirim to '1' and '3'.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.jalravo.utils.ChatMessage;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ProductItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores every chat message in one table. The isi column holds the message as JSON, parsed into
 * ChatMessage to read its session id and chat type. Each method opens its own connection and closes
 * it before returning.
 */
public class ChatDatabase extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "dbChat";
	/**
	 * Raising this number empties the chat table on the next open, because onUpgrade drops and
	 * recreates it.
	 */
	private static final int DATABASE_VERSION = 17;
	private static final String TABLE_CHAT = "tblchat";
	
	private static final String KEY_ID = "_id";
	private static final String KEY_ISI = "isi";
	private static final String KEY_PENGIRIM = "pengirim";
	private static final String KEY_STATUS = "status";
	private static final String KEY_KATEGORI = "kategori";
	private static final String KEY_RATING = "rating";
	private static final String KEY_STANZAID = "stanzaid";
	private static final String KEY_TERKIRIM = "terkirim";
	private static final String KEY_MESSAGE_ID = "messageID";
	private static final String KEY_TIPE_CHAT = "tipeChat";
	private static final String KEY_TGL_INSERT = "tglInsert";


	public ChatDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {		
		String CREATE_TABLE = "CREATE TABLE " 
				+ TABLE_CHAT + " ("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_ISI + " TEXT, "
				+ KEY_KATEGORI + " TEXT, "
				+ KEY_PENGIRIM + " TEXT, "
				+ KEY_RATING + " TEXT, "
				+ KEY_STANZAID + " TEXT, "
				+ KEY_TERKIRIM + " TEXT, "
				+ KEY_MESSAGE_ID + " TEXT, "
				+ KEY_TGL_INSERT + " DATETIME, "
				+ KEY_STATUS + " TEXT, " 
				+ KEY_TIPE_CHAT + " TEXT " 
				+ ");";
		db.execSQL(CREATE_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored messages instead of migrating them, and
		// exceptions from the drop or the create are swallowed.
		try{
			db.execSQL("DROP TABLE IF EXISTS "+ TABLE_CHAT);
			onCreate(db);			
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Counts by loading every row into a cursor and reading its size; countChats gets the same
	 * number with a COUNT query.
	 */
	public int countAllChats(){
		int jumPage = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_CHAT,null);
		jumPage = c.getCount();
		
		c.close();
		db.close();
		return jumPage;
	}
	
	public List getAllChats(){
		List<ProductItem2> listItems = new ArrayList<ProductItem2>();
		
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns at most the 250 oldest rows as ProductItem2 with isi, kategori, _id, status and
		// messageId set; pengirim and tipeChat are queried but not copied.
		Cursor cursor = db.query(TABLE_CHAT, new String[]{KEY_ID, KEY_ISI, KEY_PENGIRIM, KEY_KATEGORI, KEY_STATUS, KEY_MESSAGE_ID,	KEY_TIPE_CHAT},null, null, null, null, KEY_ID+" ASC", "250");
		if(cursor !=null){
			if(!cursor.isLast()){
				while(cursor.moveToNext()){
					ProductItem2 item = new ProductItem2();
					String isi = cursor.getString(1);
					item.setIsi(isi);
					item.setKategori(cursor.getString(3));
					// _id is read as text and parsed back to int, which works because the column
					// is an autoincrement integer key.
					item.setId(Integer.parseInt(cursor.getString(0)));
					item.setStatus(cursor.getString(4));
					item.setMessageId(cursor.getString(5));
					
					listItems.add(item);
				}
			}
			
			cursor.close();
		}
		db.close();
		return listItems;
	}
	
	/**
	 * Uses the same 250-row window and the same item fields as getAllChats, but keeps only rows
	 * whose JSON session id equals session_id. When the table holds more than 250 rows, rows
	 * beyond the first 250 ids are not considered.
	 */
	public List getChatsBySession(String session_id){
		Gson gson = new Gson();
		
		List<ProductItem2> listItems = new ArrayList<ProductItem2>();
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query(TABLE_CHAT, new String[]{KEY_ID, KEY_ISI, KEY_PENGIRIM, KEY_KATEGORI, KEY_STATUS, KEY_MESSAGE_ID,	KEY_TIPE_CHAT},null, null, null, null, KEY_ID+" ASC", "250");
		if(cursor !=null){
			if(!cursor.isLast()){
				while(cursor.moveToNext()){
					ProductItem2 item = new ProductItem2();
					String isi = cursor.getString(1);
					item.setIsi(isi);
					item.setKategori(cursor.getString(3));
					item.setId(Integer.parseInt(cursor.getString(0)));
					item.setStatus(cursor.getString(4));
					item.setMessageId(cursor.getString(5));
					
					// Rows whose isi or session id is missing are skipped; the match ignores case.
					ChatMessage mChat = gson.fromJson(cursor.getString(1), ChatMessage.class);
					
					if(mChat != null && mChat.getSessiID() != null && mChat.getSessiID().equalsIgnoreCase(session_id)){
						listItems.add(item);
					}
					
					
				}
			}
			
			cursor.close();
		}
		db.close();
		return listItems;
	}
	
	public int countUnread(){
		int unread = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts every row whose status is exactly '0', across all sessions and chat types.
		Cursor c = db.rawQuery("SELECT "+KEY_ID+"  FROM "+TABLE_CHAT+" WHERE "+KEY_STATUS+" = '0'", null);
		unread = c.getCount();
		c.close();
		db.close();
		return unread;
	}
	
		
	/**
	 * Counts unread rows of one tipeChat, then filters them by session in Java; passing "0" as
	 * session_id counts every session. For example, chatType "liveChat" with session "0" counts
	 * every unread liveChat row, while session "abc" drops rows whose JSON has no session id or a
	 * different one. Rows with a null isi are skipped before parsing, and the list is built only
	 * to be counted.
	 */
	public int countUnreadChats(String chatType, String session_id){
		Gson gson = new Gson();
		List<ProductItem2> listItems = new ArrayList<ProductItem2>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT "+KEY_ISI+", "+KEY_STATUS+"  FROM "+TABLE_CHAT+" WHERE "+KEY_STATUS+" = '0' and "+KEY_TIPE_CHAT+" =? ", new String[]{String.valueOf(chatType)});
		if(cursor !=null){
			if(!cursor.isLast()){
				while(cursor.moveToNext()){
					ProductItem2 item = new ProductItem2();
					
					String isi = cursor.getString(0);
					
					if(isi != null){
						item.setIsi(cursor.getString(0));
						ChatMessage mChat = gson.fromJson(cursor.getString(0), ChatMessage.class);
						
						if((session_id.equalsIgnoreCase("0")) || (mChat.getSessiID() !=null && mChat.getSessiID().equalsIgnoreCase(session_id)))
							listItems.add(item);
					}
				}
			}
			
			cursor.close();
		}
		
				
		db.close();
		return listItems.size();
	}
	
	public List getLiveChats(){
		List<ProductItem2> listItems = new ArrayList<ProductItem2>();
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query(TABLE_CHAT, new String[]{KEY_ID, KEY_ISI, KEY_PENGIRIM, KEY_KATEGORI, KEY_STATUS, KEY_MESSAGE_ID,	KEY_TIPE_CHAT},
		KEY_TIPE_CHAT+"=?", new String[]{"liveChat"}, null, null, KEY_ID+" ASC", "250");
		if(cursor !=null){
			if(!cursor.isLast()){
				while(cursor.moveToNext()){
					ProductItem2 item = new ProductItem2();
					String isi = cursor.getString(1);
					item.setIsi(isi);
					item.setKategori(cursor.getString(3));
					item.setId(Integer.parseInt(cursor.getString(0)));
					item.setStatus(cursor.getString(4));
					item.setMessageId(cursor.getString(5));
					
					listItems.add(item);
				}
			}
			
			cursor.close();
		}
		db.close();
		return listItems;
	}
	
	public void deleteAll(){
		SQLiteDatabase db = this.getWritableDatabase();
		// Deleting every row leaves the AUTOINCREMENT counter in place, so later inserts get ids
		// above any used before.
		db.delete(TABLE_CHAT, null, null);
	}

	public void clearChats(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM "+TABLE_CHAT);
		db.close();
	}
	
	/**
	 * Deletes the messages of one session within the 250-row window, and a row whose JSON has no
	 * session id is treated as part of session_id and deleted too. Each match is removed with a
	 * DELETE on its stanzaid, which also removes any other row with that stanzaid, including rows
	 * outside the window.
	 */
	public void deleteBySession(String session_id){
		ChatMessage mChat = new ChatMessage();
		
		SQLiteDatabase db = this.getWritableDatabase();
		Gson gson = new Gson();
		Cursor cursor = db.query(TABLE_CHAT, new String[]{KEY_ID, KEY_ISI, KEY_PENGIRIM, KEY_KATEGORI, KEY_STATUS, KEY_STANZAID},null, null, null, null, KEY_ID+" ASC", "250");
		
		if(cursor !=null){
			if(!cursor.isLast()){
				while(cursor.moveToNext()){
					mChat = gson.fromJson(cursor.getString(1), ChatMessage.class);								
					
					String stanzaId = cursor.getString(5);
					String sessionid_temp = mChat.getSessiID();
					
					// Putting the requested id in place of a missing session id is what makes
					// session-less rows match the check below.
					if(mChat.getSessiID() == null)
						sessionid_temp = session_id;
					
					if(sessionid_temp.equalsIgnoreCase(session_id)){
						SQLiteDatabase dbW = getWritableDatabase();
				    	dbW.execSQL("DELETE FROM "+TABLE_CHAT+" WHERE "+KEY_STANZAID+" =?", new Object[]{stanzaId});
				    	dbW.close();
					}
				}
			}
			
			cursor.close();
		}
		
		db.close();
	}
	
	/**
	 * The row is written only when countByMessageId finds no row with this messageId, so a
	 * repeated delivery of the same message is dropped without any signal.
	 */
	public void insertChat(String isi,	String kategori, String rating, String pengirim, String terkirim, String messageId, String jnsChat){
		boolean bBuatBaru = false;
		
		bBuatBaru = (countByMessageId(messageId)==0);//tdk ditemukan, baru

		Gson gson = new Gson();
		
		if(bBuatBaru){
			// isi must be JSON that Gson can map to ChatMessage; its tipeChat, or "0" when absent,
			// goes into the column used by the type filters.
			ChatMessage mChat = gson.fromJson(isi, ChatMessage.class);
			SQLiteDatabase db = getWritableDatabase();
	    	ContentValues values = new ContentValues();
	    	values.put(KEY_ISI, isi);
	    	values.put(KEY_KATEGORI, pengirim);
	    	values.put(KEY_PENGIRIM, kategori);
	    	values.put(KEY_STATUS, rating);
	    	values.put(KEY_STANZAID, terkirim);
	    	values.put(KEY_TERKIRIM, jnsChat);
	    	values.put(KEY_MESSAGE_ID, messageId);
	    	values.put(KEY_TGL_INSERT, DateUtils.formatIsoDateTime());
	    	values.put(KEY_TIPE_CHAT, mChat.getTipeChat()!=null ? mChat.getTipeChat() : "0");
	    	db.insert(TABLE_CHAT, null, values);
	    	db.close();
		}
	}
	
	/**
	 * Matches messageId exactly and case-sensitively, unlike the session comparisons elsewhere.
	 */
	public int countByMessageId(String messageId){	
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_CHAT+" WHERE "+KEY_MESSAGE_ID+" = ?", new String[]{String.valueOf(messageId)});
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}
	
	/**
	 * Updates every row with this stanzaid, setting terkirim to '1', and markFailed does the same
	 * with '3'. An unknown stanzaid updates nothing.
	 */
	public void markSent(String stanzaId){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE "+TABLE_CHAT+" SET "+KEY_TERKIRIM+" = '1' WHERE "+KEY_STANZAID+" = ?", new Object[]{stanzaId});
		db.close();
	}
	
	public void markFailed(String stanzaId){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE "+TABLE_CHAT+" SET "+KEY_TERKIRIM+" = '3' WHERE "+KEY_STANZAID+" = ?", new Object[]{stanzaId});
		db.close();
	}
	
	/**
	 * Takes a session's messages out of the liveChat filter by setting tipeChat to 'pendingChat',
	 * so getLiveChats and getLastSender stop returning them. Unlike deleteBySession, rows without
	 * a session id are left unchanged, and the scan uses the same 250-row window.
	 */
	public void markPending(String session_id){
		ChatMessage mChat = new ChatMessage();
		
		SQLiteDatabase db = this.getWritableDatabase();
		Gson gson = new Gson();
		Cursor cursor = db.query(TABLE_CHAT, new String[]{KEY_ID, KEY_ISI, KEY_PENGIRIM, KEY_KATEGORI, KEY_STATUS, KEY_STANZAID},null, null, null, null, KEY_ID+" ASC", "250");
		
		if(cursor !=null){
			if(!cursor.isLast()){
				while(cursor.moveToNext()){
					mChat = gson.fromJson(cursor.getString(1), ChatMessage.class);								
					
					String stanzaId = cursor.getString(5);
					if(mChat != null && mChat.getSessiID() != null && mChat.getSessiID().equalsIgnoreCase(session_id)){
						SQLiteDatabase dbW = getWritableDatabase();
				    	dbW.execSQL("UPDATE "+TABLE_CHAT+" SET "+KEY_TIPE_CHAT+" = 'pendingChat' WHERE "+KEY_STANZAID+" = ?", new Object[]{stanzaId});
				    	dbW.close();
					}
				}
			}
			
			cursor.close();
		}
		
		db.close();
	}
	
	

	/**
	 * Marks rows read (status '1') through two checks per row. The first applies if the row
	 * belongs to session_id or has no session id, and the second if its stanzaid equals stanza
	 * ignoring case. namaSender and the parsed msgid are not used. For example, session "s1" with
	 * stanza "ID9" marks every s1 row plus the row with stanzaid "id9" from any session.
	 */
	public void markReadBySessionOrStanza(String namaSender, String session_id, String stanza){
		ChatMessage mChat = new ChatMessage();
		SQLiteDatabase db = this.getWritableDatabase();
		Gson gson = new Gson();
		Cursor cursor = db.query(TABLE_CHAT, new String[]{KEY_ID, KEY_ISI, KEY_PENGIRIM, KEY_KATEGORI, KEY_STATUS, KEY_STANZAID},null, null, null, null, KEY_ID+" ASC", "250");
		
		if(cursor !=null){
			if(!cursor.isLast()){
				while(cursor.moveToNext()){
					mChat = gson.fromJson(cursor.getString(1), ChatMessage.class);								
					
					String stanzaId = cursor.getString(5);
					String sessionid_temp = mChat.getSessiID();
					String msgid_temp = mChat.getMsgid();
					
					if(mChat.getSessiID() == null)
						sessionid_temp = session_id;
					
					if(sessionid_temp.equalsIgnoreCase(session_id)){						
						SQLiteDatabase dbW = getWritableDatabase();
				    	dbW.execSQL("UPDATE "+TABLE_CHAT+" SET "+KEY_STATUS+" = '1' WHERE "+KEY_STANZAID+" = ?", new Object[]{stanzaId});
				    	dbW.close();
					}
					
					// Lower-casing both sides makes the stanza match case-insensitive, and the
					// UPDATE then binds the row's own stanzaid so it hits that row exactly.
					if(stanzaId.toLowerCase().equals(stanza.toLowerCase())){
						SQLiteDatabase dbW = getWritableDatabase();
				    	dbW.execSQL("UPDATE "+TABLE_CHAT+" SET "+KEY_STATUS+" = '1' WHERE "+KEY_STANZAID+" = ?", new Object[]{stanzaId});
				    	dbW.close();
					}
					
				}
			}
			
			cursor.close();
		}
		
		db.close();
	}
	
	/**
	 * Runs the same session pass as markReadBySessionOrStanza without the stanza match, and rows
	 * with no session id are marked read as well.
	 */
	public void markSessionRead(String namaSender, String session_id){
		ChatMessage mChat = new ChatMessage();
		SQLiteDatabase db = this.getWritableDatabase();
		Gson gson = new Gson();
		Cursor cursor = db.query(TABLE_CHAT, new String[]{KEY_ID, KEY_ISI, KEY_PENGIRIM, KEY_KATEGORI, KEY_STATUS, KEY_STANZAID},null, null, null, null, KEY_ID+" ASC", "250");
		
		if(cursor !=null){
			if(!cursor.isLast()){
				while(cursor.moveToNext()){
					mChat = gson.fromJson(cursor.getString(1), ChatMessage.class);								
					
					String stanzaId = cursor.getString(5);
					String sessionid_temp = mChat.getSessiID();
					String msgid_temp = mChat.getMsgid();
					
					if(mChat.getSessiID() == null)
						sessionid_temp = session_id;
					
					if(sessionid_temp.equalsIgnoreCase(session_id)){						
						SQLiteDatabase dbW = getWritableDatabase();
				    	dbW.execSQL("UPDATE "+TABLE_CHAT+" SET "+KEY_STATUS+" = '1' WHERE "+KEY_STANZAID+" = ?", new Object[]{stanzaId});
				    	dbW.close();
					}
					
					
					
				}
			}
			
			cursor.close();
		}
		
		db.close();
	}

	
	/**
	 * Returns the pengirim of the liveChat row with the highest _id, or null when no liveChat row
	 * exists.
	 */
	public String getLastSender(){
		String sender = null;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(TABLE_CHAT, new String[]{KEY_ID, KEY_PENGIRIM},KEY_TIPE_CHAT+"=?", new String[]{"liveChat"}, null, null, KEY_ID+" DESC", "1");
		if(cursor !=null){
			if(!cursor.isLast()){
				while(cursor.moveToNext()){
					new StringBuilder().append(cursor.getString(1)).append("<-cari_penerima!");
					sender = cursor.getString(1);
				}
			}					
		}
		
		if(cursor != null)
			cursor.close();
		db.close();
		return sender;
	}
	
	public int countChats(){
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		// COUNT always yields one row, so the loop runs once and count stays 0 only for an empty
		// table.
		Cursor cursor = db.rawQuery("select count("+KEY_ID+") from "+TABLE_CHAT, null);
		
		if(cursor !=null){
			if(!cursor.isLast()){
				while(cursor.moveToNext()){
					count = cursor.getInt(0);
				}
			}
			
			cursor.close();
		}
		
				
		db.close();
		return count;
	}


}
