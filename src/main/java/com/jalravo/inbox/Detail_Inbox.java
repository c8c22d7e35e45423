/*
 * Shows one stored inbox message. onCreate reads the message id from the launching intent, and
 * loadMessage fetches that row and writes its text into the layout.
 */
package com.jalravo.inbox;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.jalravo.R;
import app.database.InboxDatabase;

import java.util.HashMap;

public class Detail_Inbox extends AppCompatActivity {
		
	SQLiteDatabase database;
	InboxDatabase dbHelper;
	String messageText;
	
	public HashMap<String, String> loadMessage(int id){
		database=dbHelper.getWritableDatabase();
		HashMap<String, String> data=new HashMap<String, String>();
		Cursor c = database.rawQuery("SELECT * FROM tblinbox WHERE _id="+String.valueOf(id), null);
		
		   // Column 1 of the row is stored under "isi"; if several rows match, the last one wins.
		   if (c.moveToFirst()) {
			       do {
			         data.put("isi",c.getString(1));

			       } while (c.moveToNext());
			       
			
			}
		   c.close();
		   messageText=data.get("isi");
		   // Needs setContentView to have run first, which onCreate does before calling this.
		   TextView m=(TextView)this.findViewById(R.id.isi);
		   m.setText(messageText);
				   
		return data;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Inbox Detail");
		dbHelper=new InboxDatabase(this);
		
		// The id arrives as a String extra; a non-numeric value makes parseInt throw.
		String id=this.getIntent().getExtras().getString("id");
		
		if(id!=null){
			int id_message=Integer.parseInt(id);
			loadMessage(id_message);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Every menu item, including the Up arrow, goes back.
		onBackPressed();
		return true;
	}
	
}
