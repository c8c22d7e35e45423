/*
 * Receives chat broadcasts, stores the message in a local chat table and refreshes an open chat
 * list. When "body" is non-empty, it posts a notification that opens the chat with the sender and
 * stores the message with status "0". When "body" is empty, it stores the message silently with
 * status "1", and only if "nama" is "tujuan" and the closing flag contains no "ya". The sender is
 * the part of "dari" before the first "@".
 */
package com.jalravo.komplain;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.jalravo.chat_downline.halamanChatDownline;
import app.database.ChatDatabase;
import com.jalravo.db.DownlineDbHelper;
import com.jalravo.utils.NotificationHelper;
import com.jalravo.util.AppUtil;

import java.util.StringTokenizer;

public class Message_Receiver extends BroadcastReceiver {
	private NotificationHelper notifier;
	private static final String TAG = Message_Receiver.class.getSimpleName();
	ChatDatabase chatDbHelper;
	SQLiteDatabase database;
	DownlineDbHelper downlineDbHelper;
	

	private void showNotification(Context context,String title,String body, String date,Intent i){
		
		notifier = new NotificationHelper(context);
		// A receiver has no activity task, so NEW_TASK is required to start the chat screen;
		// CLEAR_TASK replaces any task already holding it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		notifier.sendNotification("customer service", title, body,date,i);
		
	}

	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without extras is ignored.
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
				// "body" drives the notification and the branch choice, while "komplate" is the
				// text that gets stored.
				String dari = bundle.getString("dari");
				String ket = bundle.getString("body");
				String isi = bundle.getString("komplate");
				String tutup = "";
				
				// A missing key keeps the previous value. "tag" is read after "tutup", so "tag"
				// wins when both are present.
				try{
					tutup = bundle.getString("tutup", tutup);
				}catch(Exception e){}
				try{
					tutup = bundle.getString("tag", tutup);
				}catch(Exception e){}

				String nama = "";
				try{
					nama = bundle.getString("nama", nama);
				}catch(Exception e){}
				
				// For "abc@host" the sender is "abc"; a value with no "@" is used whole.
				String pengirim = new StringTokenizer(dari, "@").nextToken();
				String sender=pengirim.toString().trim();
				String messageText=isi;
				
		
		// A non-empty "body" marks a message that gets a notification; an empty one goes to the
		// silent branch below.
		if(ket.length()>0){
			if("".equalsIgnoreCase("downline")){
				
				downlineDbHelper=new DownlineDbHelper(context);
				database=downlineDbHelper.getWritableDatabase();
				Intent i=new Intent(context, halamanChatDownline.class);
                i.putExtra("nama",nama);
				i.putExtra("kd",sender);
				showNotification(context,"Layanan Pelanggan",ket,AppUtil.getDate(), i);
				
				ContentValues cv = new ContentValues(2);
				cv.put("isi", messageText);
				cv.put("pengirim",sender);
				cv.put("status", "0");
				database.insert("tblchatdownline", null, cv);
				try{
    				halamanChatDownline ch=new halamanChatDownline();
        		    ch.loadMessages();
        			halamanChatDownline.messageAdapter.notifyDataSetChanged();
					
				}catch(Exception e){}
				
				}else{
					
					
					chatDbHelper=new ChatDatabase(context);
					database=chatDbHelper.getWritableDatabase();

					Intent i=new Intent(context, HalamanChat.class);	
					i.putExtra("nama",nama);
					// HalamanChat reads "id" as the contact, so tapping the notification opens the
					// conversation with the sender.
					i.putExtra("id",sender);
						
					
					showNotification(context,"Layanan Pelanggan",ket,AppUtil.getDate(), i);
					ContentValues cv = new ContentValues(2);
					cv.put("isi", messageText);
					cv.put("pengirim",sender);
					cv.put("status", "0");
					// Rows from notified messages get status "0"; the silent branch below stores
					// status "1".
					database.insert("tblchat", null, cv);
					chatDbHelper.close();
					try{
						
						// refreshMessages uses only HalamanChat's static cursor and adapter, so it
						// reaches the chat screen that last loaded messages. When none has, the
						// exception is swallowed.
						HalamanChat ch=new HalamanChat();
						ch.refreshMessages();
					HalamanChat.messageAdapter.notifyDataSetChanged();
					}catch(Exception e){
						
					}
				}
		}else{
		
			if("".equalsIgnoreCase("downline")){
				
				downlineDbHelper=new DownlineDbHelper(context);
			database=downlineDbHelper.getWritableDatabase();
				
				if(nama.equals("tujuan") && !tutup.toLowerCase().contains("ya")){
				ContentValues cv = new ContentValues(2);
				cv.put("isi", messageText);
				cv.put("pengirim",sender);
				cv.put("status", "1");
				database.insert("tblchatdownline", null, cv);}
				
				try{
					halamanChatDownline ch=new halamanChatDownline();
				    ch.loadMessages();
				halamanChatDownline.messageAdapter.notifyDataSetChanged();
				}catch(Exception e){}
			
			}else{
			
				chatDbHelper=new ChatDatabase(context);
				database=chatDbHelper.getWritableDatabase();
			
			// Matches "ya" in any case, in whichever of the "tutup" or "tag" values was read last.
			if(nama.equals("tujuan") && !tutup.toLowerCase().contains("ya")){
			ContentValues cv = new ContentValues(2);
			cv.put("isi", messageText);
			cv.put("pengirim",sender);
			cv.put("status", "1");
			database.insert("tblchat", null, cv);
			}
			chatDbHelper.close();
			try{
		    HalamanChat ch=new HalamanChat();
		    ch.refreshMessages();
			HalamanChat.messageAdapter.notifyDataSetChanged();
			}catch(Exception e){}
		
			}	
			
		}
		}
		
		
		
		
	
		
		
	}

}
