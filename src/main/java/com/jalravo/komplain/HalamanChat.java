/*
 * A chat screen for one contact. onCreate reads the contact id and status from the intent, loads
 * that contact's stored messages from the local chat table into a list, and starts a background
 * status check that shows or hides the input row. Sending goes through ChatConnection; if the
 * first attempt throws, it binds NotifyService and retries once. Most state is static, so other
 * classes such as the message receiver can refresh the list of whichever screen last loaded it.
 * Tapping a message opens a menu to forward, copy or delete it.
 */
package com.jalravo.komplain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.BaseColumns;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiClient2;
import com.jalravo.R;
import com.jalravo.SessionStore;
import app.chat2.ChatConnection;
import app.database.ChatDatabase;
import com.jalravo.utils.ChatMessage;
import com.jalravo.koneksi.LocalBinder;
import com.jalravo.koneksi.NotifyService;
import com.jalravo.sms.ActionCodes;
import com.jalravo.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class HalamanChat extends AppCompatActivity implements View.OnClickListener {

/**
 * These static fields hold the values of the chat screen that last ran onCreate or loadMessages,
 * shared with other classes.
 */
public  static EditText messageInput;
public static ChatCursorAdapter messageAdapter;
public static String accountCode;
public static ChatDatabase chatDbHelper;
public static SQLiteDatabase database;
public static Random random;
public static String contactId;
public static ListView messageList;
public static Cursor messageCursor;
ImageButton sendButton;
public static SessionStore session;
public static String status;
	@Override
	public void onBackPressed() {
		finish();
		return;
	}

/**
 * Filled in asynchronously by serviceConnection after bindNotifyService asks for the bind.
 */
private NotifyService notifyService;

//boolean to check if we are bound to the server
private boolean serviceBound;

//Defining the ServiceConnection connecting which binds this
//activity to the service
private final ServiceConnection serviceConnection = new ServiceConnection() {
@Override
public void onServiceConnected(ComponentName name, IBinder service) {
//We've bound to NotifyService, cast the IBinder and get the NotifyService instance
LocalBinder binder = (LocalBinder) service;
notifyService = (NotifyService) binder.getService();
serviceBound = true;
}

@Override
public void onServiceDisconnected(ComponentName name) {
notifyService = null;
}
};

private void showMessageMenu( final String sender, final String messageId,final String messageText,final TextView tv){
	List<String> list = new ArrayList<String>();
	list.add("Teruskan");
    list.add("Copy");
	list.add("Hapus");
    list.add("Hapus Semua");
    // onClick compares the label text rather than the index, so these labels and the branches
    // below must stay in sync.
    final CharSequence[] items = list.toArray(new String[list.size()]);

// Creating and Building the Dialog 
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setItems(items, new DialogInterface.OnClickListener() {

		@Override
    	public void onClick(DialogInterface dialog, int item) {
			String pos=items[item].toString();
			
			
			
			if(pos.equals("Teruskan")){
				
				// Forwarding only refills the input box, and only when the intent's status said
				// the contact is online.
				if(status.toLowerCase().equals("online")){
					messageInput.setText(messageText);
				}else{
					Toast.makeText(getApplicationContext(), "Gagal Meneruskan pesan", Toast.LENGTH_SHORT).show();
					
				}
			}else if(pos.equals("Hapus")){
				try{
					// Deletes the tapped row by its _id; requery then reloads the shared cursor so
					// the list drops the row.
					database.delete("tblchat","_id = ?", new String[]{messageId});
					messageCursor.requery();
					messageAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "Pesan berhasil dihapus", Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					Toast.makeText(getApplicationContext(), "Gagal menghapus", Toast.LENGTH_SHORT).show();
				}
				
			}else if(pos.equals("Hapus Semua")){
				try{
					// Removes every stored message whose pengirim equals the tapped row's sender.
					// Because loadMessages filters on that column, this is the whole loaded
					// conversation.
					database.delete("tblchat","pengirim = ?", new String[]{sender});
					messageCursor.requery();
					messageAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "Berhasil menghapus semua pesan", Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					Toast.makeText(getApplicationContext(), "Gagal menghapus", Toast.LENGTH_SHORT).show();
				}
			}else if(pos.equals("Copy")){
				try{
					copyToClipboard(tv);
					Toast.makeText(getApplicationContext(), "Pesan dicopy", Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					Toast.makeText(getApplicationContext(), "Gagal mengcopy pesan", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				
				Toast.makeText(getApplicationContext(), "Aksi belum di buat", Toast.LENGTH_SHORT).show();
			}
			
    		dialog.dismiss();
    	}
    	});
    AlertDialog alert = builder.create();
    alert.show();
}



/**
 * Asks the server whether the contact is online, then updates the title and input row on the main
 * thread. It extends the raw AsyncTask, so the parameters and result pass as Object and are cast.
 */
class StatusTask extends AsyncTask{

private final String dest;

StatusTask(String dest){
this.dest=dest;
}
	
protected String requestStatus(String... params){
HashMap<String, String> o=new HashMap<String, String>();
// "a" carries the contact id, and "aksi" selects the status action.
o.put("a", params[0]);

o.put("aksi", ActionCodes.ONLINE_STATUS);

String content=new ApiClient2().request(o, getApplicationContext());

return content;
}

protected void handleResult(String result){
super.onPostExecute(result);

try{

// Any "1" in the response counts as online, e.g. "1" or "10". Otherwise the input row is hidden,
// so nothing can be sent.
if(result.contains("1")){
 Log.e("STATUS USER", "ONLINE");
setChatTitle(dest+" (Online)");
messageInput.setVisibility(View.VISIBLE);
sendButton.setVisibility(View.VISIBLE);
}else{
Log.e("STATUS USER", "OFF ONLINE");
setChatTitle(dest+" (Offline)");

messageInput.setVisibility(View.GONE);
sendButton.setVisibility(View.GONE);

}

}catch(Exception e){}

}


@Override
protected void onPreExecute(){
super.onPreExecute();
}

@Override
protected Object doInBackground(Object... params){
// loadOnlineStatus passes a real String[], so this cast of the varargs array succeeds.
return requestStatus((String[])params);
}

@Override
protected  void onPostExecute(Object result){
handleResult((String)result);
}

}

private void loadOnlineStatus(String id){
final String dest=id;
new StatusTask(dest).execute(new String[]{dest});
}
	
public void copyToClipboard(TextView mtext){
	// Below Honeycomb only the older text clipboard exists; newer versions take a ClipData.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
		clipboard.setText(mtext.getText().toString());
		Toast.makeText(getApplicationContext(), "Text berhasil dicopy", Toast.LENGTH_SHORT).show();
	} else { 
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		android.content.ClipData clip = android.content.ClipData.newPlainText("text label", mtext.getText().toString());
		clipboard.setPrimaryClip(clip);
	}
}

@SuppressLint("DefaultLocale")
public void setChatTitle(String text){
	try{
		// If this throws, the text is shown as a toast instead.
		setTitle(text.toUpperCase());
	}catch(Exception e){
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
	
}

//function to load all message sent to and from present contact
public void loadMessages(){
database = chatDbHelper.getReadableDatabase();
// Column order matters: onItemClick reads index 0 as _id and index 2 as the sender.
String [] columns = {BaseColumns._ID,"isi", "pengirim"};
String selection = "pengirim=? ";
		

		// Loads only rows whose pengirim equals contactId, with no ordering clause.
		messageCursor = database.query("tblchat",columns, selection, new String[]{contactId},
null, null, null);
messageAdapter = new ChatCursorAdapter( this,messageCursor);
messageList.setAdapter(messageAdapter);

messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
// The adapter shares this cursor, so moving it to the clicked position selects the tapped row
// before its columns are read.
messageCursor.moveToPosition(position); // Important

String messageId = messageCursor.getString(0);
String sender = messageCursor.getString(2);

TextView tv = (TextView) view.findViewById(R.id.message_text);
String messageText = tv.getText().toString();
showMessageMenu(sender,messageId, messageText,tv);

	}
});
}

	@Override
	protected void onDestroy() {
		// Closes the cursor of this screen's own list; the static one may be a newer screen's.
		ListView ownList = findViewById(R.id.msgListView);
		if (ownList.getAdapter() instanceof ChatCursorAdapter) {
			((ChatCursorAdapter) ownList.getAdapter()).getCursor().close();
		}
		super.onDestroy();
	}

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.chat_layout);
getSupportActionBar().setDisplayHomeAsUpEnabled(true);

 session = new SessionStore(getApplicationContext());
accountCode = (String) session.getUserDetails().get("ac");
// A missing "id" extra throws here. The value is lowercased and trimmed before it is used as the
// title, the status key and the query filter.
contactId = this.getIntent().getExtras().getString("id").toLowerCase().trim();

try{
// Without a "status" extra the string "null" is stored. It does not contain "offline", so the
// input row starts visible.
status = this.getIntent().getExtras().getString("status").toLowerCase().trim();
}catch(Exception e){
status="null";
}

setChatTitle(contactId);
random = new Random();

messageInput = (EditText) findViewById(R.id.messageEditText);



	
sendButton = (ImageButton) findViewById(R.id.sendMessageButton);


sendButton.setOnClickListener(this);

try{
if(status.toLowerCase().contains("offline")){
		
messageInput.setVisibility(View.GONE);
sendButton.setVisibility(View.GONE);
}else{
	messageInput.setVisibility(View.VISIBLE);
	sendButton.setVisibility(View.VISIBLE);
}
}catch(Exception e){}

messageList = (ListView) findViewById(R.id.msgListView);
// Keeps the list scrolled to the bottom as rows are added, with the newest message last.
messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
messageList.setStackFromBottom(true);
// Must exist before loadMessages opens the database.
chatDbHelper = new ChatDatabase(this.getApplicationContext());
if(contactId!=null){
// Runs asynchronously, so when it finishes its visibility change can override the one set from the
// intent above.
loadOnlineStatus(contactId);
}
loadMessages();
}

//sendTextMessage to begin connection and send messages
public void sendTextMessage(View view){
sendMessage();
}

@Override
public void onClick(View view) {
switch(view.getId()){
case R.id.sendMessageButton:
sendTextMessage(view);
break;
}
}


@Override
public boolean onOptionsItemSelected(MenuItem item){
	onBackPressed();
	return true;
}

//function to send messages
private void sendMessage(){

String quote=String.valueOf((char)34);
// Each double quote (char 34) becomes two single quotes before the text is sent.
String messageText = messageInput.getEditableText().toString().replace(quote, "''");



// Empty text is ignored and nothing is sent.
if(!messageText.equalsIgnoreCase("")) {
final ChatMessage message = new ChatMessage();
message.sender = accountCode;
message.receiver = contactId;
message.isMine = true;

message.msgid="kosong";
message.body = messageText;
message.Date = AppUtil.getDate();
message.Time = AppUtil.getTime();
message.tag = "ups";
message.senderName = accountCode;
message.tutup="";

// Delete message input field
messageInput.setText("");
// If the connection instance cannot send, the service is bound and one retry runs 1000 ms later. A
// second failure only shows a toast.
try{
	ChatConnection.instance.sendChatMessage(message);
}catch(Exception e){
	bindNotifyService();
	final Handler handler=new Handler();
	handler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
		try{
		
		ChatConnection.instance.sendChatMessage(message);
		}catch(Exception e){
			Toast.makeText(HalamanChat.this.getApplication(), "Gagal. Silahkan coba lagi", Toast.LENGTH_LONG).show();
		}
		
		}
	}, 1000);
	
}

}

}

public void refreshMessages(){
// Reloads the shared static cursor. The receiver calls this through a fresh instance, which
// reaches the live list only because both members are static.
messageCursor.requery();
messageAdapter.notifyDataSetChanged();
}

//bind this activity to NotifyService
void bindNotifyService(){
//bind to our service
Intent i = new Intent(this, NotifyService.class);
// BIND_AUTO_CREATE creates the service if it is not already running.
bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
}






}//chat Class ends
