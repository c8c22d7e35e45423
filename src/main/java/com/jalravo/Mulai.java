/*
 * Shows a full-screen splash, makes sure a device id is stored, then after a fixed delay reads the
 * session and picks the next screen. All routing happens in the delayed Runnable. A null or short
 * "ac" value leads to Pendaftaran_member. Otherwise it starts the sync services, reads the dbuser
 * table and opens WelcomeActivity, KonfirmasiValidasi, or binds NotifyService and opens
 * MainActivity2. An exception that escapes the routing shows a toast asking the user to reinstall.
 */
package com.jalravo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalravo.PusatInformasiNew.ServiceIDNew;
import com.jalravo.a.Pendaftaran_member;
import app.database.DatabaseHelper2;
import com.jalravo.c.KonfirmasiValidasi;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.f.Service_sync_favorit;
import com.jalravo.f.Service_sync_favorit_del;
import com.jalravo.f.Service_sync_favorit_get;
import com.jalravo.gsm.ServiceGSM;
import com.jalravo.koneksi.LocalBinder;
import com.jalravo.koneksi.NotifyService;
import com.jalravo.term_condition.ServiceTransfer;
import com.jalravo.tutorial2.WelcomeActivity;
import com.jalravo.allServiceIntent.serviceLevel;

import java.util.HashMap;

public class Mulai extends Activity {

	DatabaseHelper2 dbHelper;
	SQLiteDatabase database;
	/**
	 * Set by serviceConnection once NotifyService is bound. It is null until then and again after
	 * a disconnect.
	 */
	private NotifyService notifyService;
	private boolean serviceBound;
	/**
	 * Delay in milliseconds before routing starts: 2000 ms, two seconds of splash.
	 */
	private static int splashDelay = 2000;
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}
	
	/**
	 * Casts the returned binder to LocalBinder to reach the running NotifyService instance.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
                notifyService = ((LocalBinder) binder).getService();
                serviceBound = true;
        }

        public void onServiceDisconnected(ComponentName name) {
                notifyService = null;
        }
    };
	    
    /**
     * BIND_AUTO_CREATE creates NotifyService if needed. The connection arrives later through
     * serviceConnection, so notifyService is still null right after this call returns.
     */
    void bindNotifyService() {
        bindService(new Intent(Mulai.this, NotifyService.class),
                serviceConnection, Context.BIND_AUTO_CREATE
        );
	}
	    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_main);
		
		
		// Generates and persists an id only when none is stored yet. Errors are swallowed so the
		// splash always continues.
		DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
        try{
        	if(deviceIdProvider.getStoredId()==null){
        		deviceIdProvider.generateId();
        	}
        }catch (Exception e) {
		}
        
        dbHelper = new DatabaseHelper2(this);
        
		// The Handler is created on the main thread, so run() executes on the UI thread, where
		// startActivity and Toast are allowed.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				
				
				SessionStore session = new SessionStore(getApplicationContext());
		        HashMap<String, String> sessionRow = session.getUserDetails();
		        String kodeAgen = sessionRow.get("ac");
		        
				// serviceLevel (the "cekappnew" check) starts whatever the session state is. Each service start has its own
				// catch so one failure does not stop the rest.
				try {
		        	Intent cekapp	= new Intent(Mulai.this, serviceLevel.class);
					startService(cekapp);	
		        } catch (Exception e) {
				}
				
		        try {
		        	// Only an "ac" value longer than four characters counts as registered. For
		        	// example "AB123" (5) continues here, while "AB12" (4) or null falls to
		        	// Pendaftaran_member.
		        	if (kodeAgen!=null && kodeAgen.length() > 4) {
		        		try {
		        			Intent servicelevel	= new Intent(Mulai.this, ServiceLevel.class);
		        			startService(servicelevel);	
			        	} catch (Exception e) {
			        	}
		        		
			        	try {
		        			Intent servfavoritdel	= new Intent(Mulai.this, Service_sync_favorit_del.class);
		        			startService(servfavoritdel);
		        		} catch (Exception e) {
		        		}
		        		
		        		try {
		        			
		        			Intent servfavoritget	= new Intent(Mulai.this, Service_sync_favorit_get.class);
		        			startService(servfavoritget);
		        		} catch (Exception e) {
		        		}
		        		
		        		try {
		        			Intent sevid	= new Intent(Mulai.this, ServiceIDNew.class);
		        			startService(sevid);
		        		} catch (Exception e) {
		        		}
		        		try {
		        			
		        			// service sync favorit
		        			Intent servfavorit	= new Intent(Mulai.this, Service_sync_favorit.class);
		        			startService(servfavorit);
		        		} catch (Exception e) {
		        		}
		        		
		        		try {
		        			
		        			Intent servicemodem	= new Intent(Mulai.this, ServiceGSM.class);
		        			startService(servicemodem);
		        		} catch (Exception e) {
		        		}
		        		try {
		        			Intent servicetransfre	= new Intent(Mulai.this, ServiceTransfer.class);
		        			startService(servicetransfre);
		        		} catch (Exception e) {
		        		}
		        		database = dbHelper.getWritableDatabase();
		        		HashMap<String, String> settingUser = new HashMap<String, String>();
		        		
		        		// Each row overwrites the same two keys, so with several rows only the
		        		// last row's status and password are used. With no rows nothing is
		        		// launched and the splash stays on screen.
		        		Cursor cursor = database.rawQuery("SELECT * FROM dbuser" , null);
		        		if (cursor.moveToFirst()) {		                    
		        			do {
		        				settingUser.put("status", cursor.getString(2));
		        				settingUser.put("password", cursor.getString(3));
		        			} while (cursor.moveToNext());
		        			
		        			String status = settingUser.get("status");
		        			String password = settingUser.get("password");
		        		
		        			// A null status or password makes equals throw, and the outer catch
		        			// shows the reinstall toast. Status "1" with the password matching the
		        			// fixed value goes to WelcomeActivity on API 15 and up; any other
		        			// password goes to KonfirmasiValidasi.
		        			if(status.equals("1")){
		        				
		        				if(password.equals("1234")){
		        					// ICE_CREAM_SANDWICH_MR1 is API 15. Older devices go to
		        					// KonfirmasiValidasi even when the password matches.
		        					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		        						Intent dashboard = new Intent(Mulai.this, WelcomeActivity.class);
				    					startActivity(dashboard);
		        					}else {
		        						Intent	validasi = new Intent(Mulai.this, KonfirmasiValidasi.class);
				    					startActivity(validasi);
		        					}
		        				}else{
		        					Intent	validasi = new Intent(Mulai.this, KonfirmasiValidasi.class);
			    					startActivity(validasi);
		        				   
		        				}
		        				
		                    } else {
		                    	// Any status other than "1" binds NotifyService, sends a broadcast
		                    	// with the given action string, and then opens MainActivity2. A
		                    	// failure in the broadcast skips the login screen silently.
		                    	bindNotifyService();
		                    	try {
		        					Intent i = new Intent();
		        					i.setAction("com.jalravo.koneksi.MyBroadcastReceiver");
		        					sendBroadcast(i);
		        					
		        					Intent	login = new Intent(Mulai.this, MainActivity2.class);
			   						startActivity(login);
		        				} catch (Exception e) {
		        				}
		                    }
		        		     
		        		}
					} else {
						Intent	registrasi = new Intent(Mulai.this, Pendaftaran_member.class);
                        startActivity(registrasi);
					}
		        	
				} catch (Exception e) {
					// Reached by any exception not caught by an inner try, such as a failed query
					// or a null column value.
					Toast.makeText(getApplication(), "Terjadi kesalahan, uninstall aplikasi lama anda, kemudian install lagi. ", Toast.LENGTH_LONG).show();
				}
				
			}
		}, splashDelay);
		
		
		
		
	}
}
