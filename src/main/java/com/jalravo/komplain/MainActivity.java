/*
 * Shows a list of three support options and opens the screen that matches the tapped label. The
 * labels built in onCreate double as the keys that openSupportPage compares against.
 */
package com.jalravo.komplain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalravo.Komplain;
import com.jalravo.MenuAdapter;
import com.jalravo.R;
import com.jalravo.chatnew.MainCall;

public class MainActivity extends AppCompatActivity {
	ListView menuList;

	@SuppressLint("DefaultLocale")
	protected  void openSupportPage(final String option){
		try {
			

			Intent s = null;
			// Needs an exact match, including the trailing space in "Live Support ".
			if(option.equals("Live Support ")){
				s = new Intent(MainActivity.this,
						MainChatNew.class);
			}else if(option.equals("Tiket Support")){
				s = new Intent(MainActivity.this,
						Komplain.class);
				// The ticket screen gets an extra "x" set to "jabber".
				s.putExtra("x", "jabber");
			}else if(option.equals("Call Support")){
				s = new Intent(MainActivity.this,
						MainCall.class);
			
			}else{
				// An unmatched label shows this toast instead of opening a screen.
				String msg="Upps Sorry Halaman "+option+" Belum Dibuat";
				Toast.makeText(MainActivity.this,msg,Toast.LENGTH_LONG).show();
			}
		

			
			// Any exception thrown inside this try, including from startActivity, is caught and
			// ignored.
			startActivity(s);
			
			
	
			
			} catch(Exception err) {
			
		}
	}
	 

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_produk);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setTitle("Layanan Pelanggan");
		
		
		
		
		
		
		String[] menuItems=new String[]{"Live Support ","Tiket Support","Call Support"};
		final String[] labels=menuItems;
		// One icon per label, matched by index.
		Integer[] imageArray = {R.drawable.informasi2,R.drawable.informasi2,R.drawable.informasi2};
		MenuAdapter adapter=new MenuAdapter(MainActivity.this, menuItems, imageArray);
		
		menuList=(ListView)findViewById(R.id.list);
		menuList.setAdapter(adapter);

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position indexes straight into labels, so the adapter must show the
				// items in the same order.
				String option=labels[position];
				openSupportPage(option);
				
			}
		});

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		onBackPressed();
		return true;
	}
}
