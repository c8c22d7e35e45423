/*
 * Runs a member sign-up screen: a form with name, email, phone, province and district spinners and
 * a terms checkbox, whose submit posts the data to a server through ApiClient2 and then branches
 * on the reply text. Province names come from a bundled JSON asset, and picking a province fills
 * the district spinner from the same asset by index. Every server call runs in its own AsyncTask
 * that hides the form behind a progress layout in onPreExecute and shows it again in onPostExecute
 * before acting on the reply. A registration reply containing "utd" chains into insertToken, which
 * adds device and account details and opens TokenVerifyFragment on "success"; a reply containing
 * "sudah" chains into checkPhone instead.
 */
package com.jalravo.a;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import androidx.fragment.app.FragmentActivity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiClient2;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.MyDialog;
import com.jalravo.R;
import com.jalravo.SessionStore;
import com.jalravo.aktifasi.MainAktifasi;
import com.jalravo.utils.CacheFiles;
import com.jalravo.koneksi.NotifyService;
import com.jalravo.sms.ActionCodes;
import com.jalravo.pendaftaran.TokenVerifyFragment;
import com.jalravo.term_condition.MainTerm;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pendaftaran_member extends FragmentActivity implements View.OnClickListener {

	/**
	 * Bound in onCreate; the AsyncTask callbacks and validateAndSubmit read these, so onCreate
	 * must run before any of them.
	 */
	private EditText editNama, editEmail, editTelepon;
	private TextView textTerm;
	CheckBox checkTerm;
	Button buttonDaftar, buttonLogin2, buttonLogin1, buttonHelp;
	
	Spinner spinnerProvinsi, spinnerKabupaten, spinnerInfo;
	ScrollView scrollView; 
	LinearLayout contentLayout, progressLayout; 
	SQLiteDatabase database;
	Cursor cursor;
	
	/**
	 * selectedProvinsi and selectedKabupaten are written only by the spinner listeners.
	 * selectedDari stays null until a choice is made in showDariDialog, and validateAndSubmit uses
	 * that null to decide whether to show the dialog before registering.
	 */
	String selectedProvinsi, selectedKabupaten, selectedDari = null;  
	
	SessionStore session;
	ArrayAdapter provinsiAdapter;
	
	/**
	 * Replaced by a fresh list on every loaduKabupaten call, so the district adapter never keeps
	 * names from a previous province.
	 */
	ArrayList<String> kabupatenList = new ArrayList<String>();
	
	/**
	 * Reads the whole asset, takes result[idxProv].kabupaten and puts those names into the
	 * district spinner. idxProv is the province spinner position, so this relies on loadProvinsi
	 * listing provinces from the same asset in the same order. Returns null if the asset cannot be
	 * read, leaving the spinner untouched; otherwise it returns "" even when parsing failed.
	 */
	private String loaduKabupaten(int idxProv){
		String json = "";
		try{
			InputStream is = getAssets().open("sembarang.json"); 			
			// available() is used as the full asset size, and the single read below assumes the
			// whole asset arrives in one call.
			int size = is.available(); 
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			json = new String(buffer, "UTF-8");
		}catch(IOException ex){ return null;}
		catch(Exception ex){ return null;}
		
		try{
			JSONObject obj = new JSONObject(json);
			JSONArray result = obj.getJSONArray("result");
	
			kabupatenList = new ArrayList<String>();
				
			// An index past the end throws JSONException, which is swallowed, so the spinner gets
			// an empty list.
			JSONObject row = result.getJSONObject(idxProv);
			JSONArray array = row.getJSONArray("kabupaten");
			String[] items = new String[array.length()];
			for(int idx = 0; idx < items.length; idx++){
				items[idx] = array.getString(idx);
				kabupatenList.add(array.getString(idx));
			}
		}catch(JSONException jsonEx){ }
		catch(Exception ex){ }
			
		// Runs after the catches as well, so a parse failure partway through still shows the names
		// added so far.
		ArrayAdapter kabupatenAdapter = new ArrayAdapter(this, R.layout.spinner_row_2, kabupatenList);
		spinnerKabupaten.setAdapter(kabupatenAdapter);
		
		return "";
	}
	
    /**
     * Tells the user the number is already registered; uses the themed builder on Lollipop and
     * later.
     */
    private void showTerdaftarDialog(final String tlp) {
    	AlertDialog.Builder b;
    	
    	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
    		b = new AlertDialog.Builder(this);
    	}else{
    		b = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
    	}
		b.setTitle("Pendaftaran Sukses");
		
		b.setMessage("Nomor HP sudah terdaftar.\nKODE AGEN akan dikirim ulang melalui sms ke nomor "+tlp+".");
		
		b.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		
		b.setCancelable(true);
		b.show();
    }
    
    /**
     * Called only from the "utd" branch of registerMember: us is the trimmed lowercased reply, nm
     * the phone, tang the Jakarta timestamp string and sandi the device id, passed on as
     * params[0..3].
     */
    private void insertToken(final String us, final String nm, final String tang, final String sandi){
    	class SendToken extends AsyncTask<String, Void, String>{

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				progressLayout.setVisibility(View.GONE);
		        scrollView.setVisibility(View.VISIBLE);
		        contentLayout.setVisibility(View.VISIBLE);
		        
		        // Reply text is matched case-insensitively; only "success" moves on to token
		        // verification.
		        if(result.equalsIgnoreCase("success")){
		        	session = new SessionStore(getApplicationContext());
					try {
						// A failure while clearing is ignored so that save still runs.
						session.clear();
					} catch (Exception e) {
					}
					// The device id and timestamp are stored before the verification dialog opens.
					session.save(sandi, tang);

					TokenVerifyFragment.newInstance(Pendaftaran_member.this, TokenVerifyFragment.gcmToken, us.trim(), nm, "sms")
							.show(getSupportFragmentManager(), "token");
		        }else if(result.equalsIgnoreCase("salah")){
		        	Toast.makeText(getApplicationContext(), "Kode agen atau nomor tidak valid", Toast.LENGTH_LONG).show();
		        }else if(result.equalsIgnoreCase("gagal")){
		        	Toast.makeText(getApplicationContext(), "Tidak dapat melanjutkan, infolebih lanjut www.pulsamart.example", Toast.LENGTH_LONG).show();
		        }else{
		        	AlertDialog.Builder b = new AlertDialog.Builder(Pendaftaran_member.this);
					b.setTitle("Gagal");
					b.setMessage(result);
					b.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
					b.show();
		        }
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				// Hides the form while the request runs; onPostExecute shows it again before
				// checking the reply, so the form comes back whatever the server answers.
				progressLayout.setVisibility(View.VISIBLE);
		        scrollView.setVisibility(View.GONE);
		        contentLayout.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(String... params) {
				// The manager is null here, so the default value always stays
				String operator = "operator";
		         try {
					TelephonyManager tMgr = null;
					operator = tMgr.getNetworkOperatorName().replaceAll("[^A-Za-z0-9 ]", "")+"0";
		         } catch (Exception ex) {}
		         
		         String operator2 = "operator2";
		         try {
					TelephonyManager tMgr = null;
					operator2 = tMgr.getSimOperatorName().replaceAll("[^A-Za-z0-9 ]", "")+"0";
		         } catch (Exception ex) {}
		         
		         // Each device value starts as a placeholder that survives any exception, such as
		         // a null return or a missing permission. A value that is read has every character
		         // except letters, digits and spaces removed and "0" appended, so "Net-Op" becomes
		         // "NetOp0".
		         String sim_id = "simid";
		         try {
		        	 sim_id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber().replaceAll("[^A-Za-z0-9 ]", "")+"0";
		         } catch (Exception ex) {}
		         
		         String nomor_hp = "Nomorhp";
		         try {
		          TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		          // Keeps only digits and dots: "+62 812-34" becomes "6281234", then "62812340"
		          // after the appended "0".
		          nomor_hp = tMgr.getLine1Number().replaceAll("[^\\d.]", "")+"0";
		         } catch (Exception ex) {}
		         
		         // Takes the first account of type com.google; stays "gmail" when there is none
		         // and becomes "NeedPermission" when GET_ACCOUNTS is not granted.
		         String gmailing = "gmail";
		         try{
		        	 AccountManager m = (AccountManager)getSystemService(Context.ACCOUNT_SERVICE);
		        	 if (ActivityCompat.checkSelfPermission(getApplicationContext(),
								Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
	    		    	Account[] accounts = m.getAccounts();
		        	 
			    		 for(Account a: accounts){
			    			if(a.type.equalsIgnoreCase("com.google")){
			    				gmailing = a.name;
			    				break;
			    			}
			    		 }
	    		    }else{
	    		    	gmailing = "NeedPermission";
	    		    }
		         }catch(Exception ex){}
		         
		         byte[] gmails;
				 try {
					 gmails = gmailing.getBytes("UTF-8");
				 } catch (UnsupportedEncodingException e) {
					 e.printStackTrace();
					 gmails = "mail".getBytes();
				 }
		         
				 // Base64.DEFAULT ends the output with a newline, and the filter on the "mail"
				 // entry strips it along with '+', '/' and '=' padding: "ab" encodes to "YWI=\n"
				 // and is sent as "YWI".
				 String mail = Base64.encodeToString(gmails, Base64.DEFAULT);
		        
		        HashMap<String,String> data = new HashMap<String, String>();
		        data.put("us", params[0]); 
		        data.put("nm", params[1]);
		        // Build.SERIAL gets the same letters, digits and spaces filter, but no "0" suffix.
		        data.put("sr", android.os.Build.SERIAL.toString().replaceAll("[^A-Za-z0-9 ]", ""));
		        data.put("mail", String.valueOf(mail.replaceAll("[^A-Za-z0-9 ]", "")));
		        data.put("sim", sim_id);
		        data.put("op1", operator);
		        data.put("op2", operator2);
				data.put("hp", nomor_hp);
				data.put("tgl", params[2]);
		        data.put("sa", params[3]);
		        data.put("aksi", "insert_token");
		        
		        ApiClient2 api = new ApiClient2();
				// Runs on the worker thread; the returned string becomes onPostExecute's result on
				// the main thread.
				return api.request(data, getApplicationContext());
			}
    		
    	}

    	// An AsyncTask can execute only once, so each call builds a new task.
    	SendToken a = new SendToken();
    	a.execute(us, nm, tang, sandi);
    }
    
	/**
	 * The six arguments become params[0..5] and are sent under the keys alias, kab, prov, tlp,
	 * email and dari.
	 */
	private void registerMember(final String alias, final String kab, final String prov, final String tlp, final String email, final String dari){
		
		class RegisterMember extends AsyncTask<String, Void, String>{

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				progressLayout.setVisibility(View.GONE);
		        scrollView.setVisibility(View.VISIBLE);
		        contentLayout.setVisibility(View.VISIBLE);
		        
		        // If result is null, the first call on it throws and the empty catch ends handling
		        // with the form visible and no message.
		        try{ 
		        	// Only this check needs an exact match; the others test for containment in
		        	// order, so a reply holding both "utd" and "sudah" goes to insertToken.
		        	if(result.equalsIgnoreCase("tunggu")){
		        		Intent inte = new Intent().setClass(Pendaftaran_member.this.getApplicationContext(), MyDialog.class);
						inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						inte.putExtra("kirim", "Berhasil Mendaftar, Tunggu SMS Konfirmasi Dari Kami");
						startActivity(inte);
		        	}else if(result.toLowerCase().contains("utd")){
		        		Calendar c = Calendar.getInstance();
	        			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        			df.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
	        			
	        			// Formats now in the Asia/Jakarta zone, then swaps '-' for 'b' and ':' for
	        			// 'a', so a time part "09:05:30" is sent as "09a05a30".
	        			String gmt = df.format(c.getTime()).replace("-", "b").replace(":", "a");
	        			
	        			String deviceID = "Mobile";
	        			// Falls back to "Mobile" when the device id cannot be read.
	        			try{ deviceID = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId().replaceAll("[^A-Za-z0-9 ]", ""); }catch(Exception ex){};
		        		
		        		insertToken(result.toLowerCase().trim(), tlp, gmt, deviceID);
		        	}else if(result.toLowerCase().contains("sudah")){
		        		checkPhone(tlp);
		        	}else{
		        		Intent inte = new Intent().setClass(Pendaftaran_member.this.getApplicationContext(), MyDialog.class);
						inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						inte.putExtra("kirim", "Tidak dapat terhubung. Cek koneksi internet anda");
						startActivity(inte);
		        	}
		        }catch(Exception ex){ }
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				progressLayout.setVisibility(View.VISIBLE);
		        scrollView.setVisibility(View.GONE);
		        contentLayout.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(String... params) {
				HashMap<String,String> data = new HashMap<String, String>(); 
				data.put("alias", params[0]); 
				data.put("kab", params[1]); 
				data.put("prov", params[2]);
				data.put("tlp", params[3]);
				data.put("email", params[4]); 
				data.put("dari", params[5]);
				data.put("aksi", ActionCodes.REGISTER);

				ApiClient2 api = new ApiClient2();
				return api.request(data, getApplicationContext());
			}
		}

		RegisterMember reg = new RegisterMember();
		reg.execute(alias, kab, prov, tlp, email, dari);
	};
	
	/**
	 * Asks the server about an already-registered number: "tunggu" opens showTerdaftarDialog, a
	 * reply containing "coba lagi" is shown verbatim through MyDialog, and anything else gets the
	 * generic connection message.
	 */
	private void checkPhone(final String tlp){
		class CheckPhone extends AsyncTask<String, Void, String>{

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				progressLayout.setVisibility(View.GONE);
		        scrollView.setVisibility(View.VISIBLE);
		        contentLayout.setVisibility(View.VISIBLE);
		        
				try{
					if(result.equalsIgnoreCase("tunggu")){
						showTerdaftarDialog(tlp);
		        	}else if(result.toLowerCase().contains("coba lagi")){
		        		Intent inte = new Intent().setClass(Pendaftaran_member.this.getApplicationContext(), MyDialog.class);
						inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						inte.putExtra("kirim", result);
						startActivity(inte);
		        	}else{
		        		Intent inte = new Intent().setClass(Pendaftaran_member.this.getApplicationContext(), MyDialog.class);
						inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						inte.putExtra("kirim", "Tidak dapat terhubung. Cek koneksi internet anda");
						startActivity(inte);
		        	}
		        }catch(Exception ex){ }
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				progressLayout.setVisibility(View.VISIBLE);
		        scrollView.setVisibility(View.GONE);
		        contentLayout.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(String... params) {
				HashMap<String,String> data = new HashMap<String, String>(); 
				data.put("tlp", params[0]);
				data.put("aksi", ActionCodes.CHECK_PHONE);
				
				ApiClient2 api = new ApiClient2();
		        return api.request(data, Pendaftaran_member.this.getApplicationContext());
			}
		}

		CheckPhone check = new CheckPhone();
		check.execute(tlp);
	}

	
	/**
	 * Requests only the permissions not yet granted, and only when at least one is missing;
	 * request code 1 is the one onRequestPermissionsResult checks.
	 */
	private void requestPermissions(){
		String[] Permissions = {Manifest.permission.READ_SMS, Manifest.permission.GET_ACCOUNTS};
    	List<String> listPermissionsNeeded = new ArrayList<>();
    	for (String p:Permissions) {
    	    int result = androidx.core.content.ContextCompat.checkSelfPermission(this, p);
    	    if (result != PackageManager.PERMISSION_GRANTED) {
    	        listPermissionsNeeded.add(p);
    	    }
    	}
    	if (!listPermissionsNeeded.isEmpty()) {
    	    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),1);
    	}
	}
	
	/**
	 * Builds the province spinner from the asset and wires both listeners. A Spinner reports its
	 * first selection once laid out, so the district list for the first province fills without
	 * user action.
	 */
	private void initSpinners(){
		progressLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        
        ArrayList<String> kabupatenList = new ArrayList<String>();
        ArrayList<String> provinsiList = loadProvinsi();
        
        spinnerProvinsi = (Spinner)findViewById(R.id.provinsi);
		provinsiAdapter = new ArrayAdapter(this, R.layout.spinner_row_2, provinsiList);
		spinnerProvinsi.setAdapter(provinsiAdapter);
		spinnerProvinsi.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
				selectedProvinsi = String.valueOf(arg0.getSelectedItem());
				// The spinner position, not the name, selects the district block in the asset.
				loaduKabupaten(index);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		spinnerKabupaten = (Spinner) findViewById(R.id.kabupaten);
		spinnerKabupaten.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				selectedKabupaten = String.valueOf(arg0.getSelectedItem());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		
		// Fetches provinces from the server in the background and caches the reply under
		// "provinsi" only when it contains a comma; the spinners above read the bundled asset, not
		// this cache.
		loadProvinces();
	}
	
	private void loadProvinces(){
		class LoadProvinces extends AsyncTask<String, Void, String>{

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				try{
					if(result.contains(",")){
				        CacheFiles.writeFile(Pendaftaran_member.this, result, "provinsi");
					}
				}catch(Exception ex){ }
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				HashMap<String,String> data = new HashMap<String, String>(); 
				data.put("aksi", ActionCodes.LOAD_PROVINCES);
				
				ApiClient2 api = new ApiClient2();
		        return api.request(data, Pendaftaran_member.this.getApplicationContext());
			}
			
		}
		
		LoadProvinces loadProvinsi = new LoadProvinces();
		loadProvinsi.execute();
	}
	
	/**
	 * Checks in order: terms ticked, trimmed name non-empty, province non-empty, trimmed phone at
	 * least 6 characters, email non-empty (untrimmed, so spaces count), then province text not
	 * containing "pilih" in any case. The district is not checked. On the first valid pass
	 * selectedDari is null, so the dialog opens, and its OK button calls this method again to
	 * submit.
	 */
	private void validateAndSubmit(){
		 String nama = editNama.getText().toString().trim();
		 String email = editEmail.getText().toString();
		 String kabupaten = selectedKabupaten;
		 String provinsi = selectedProvinsi;
		 String tlp = editTelepon.getText().toString().trim();
		 
		 if(checkTerm.isChecked()){
			 if(nama.length() > 0 && provinsi.length() > 0 && tlp.length() >= 6 && email.length() > 0){
				 if(!provinsi.toLowerCase().contains("pilih")){
					 if(selectedDari == null)
						showDariDialog();
					else
						registerMember(nama, kabupaten, provinsi, tlp, email, selectedDari);
				 }else
					 Toast.makeText(getBaseContext(), "Mohon Di isi Dengan Lengkap.", Toast.LENGTH_SHORT).show();
			 }else
				 Toast.makeText(getBaseContext(), "Mohon Di isi Dengan Lengkap.", Toast.LENGTH_SHORT).show();
		 }else
			 Toast.makeText(getApplicationContext(), "Check Term and Condition untuk melanjutkan", Toast.LENGTH_LONG).show();
	}

	/**
	 * Offers the stored options as a single choice with nothing preselected, falling back to
	 * "Sosial Media" when the database gives nothing. Pressing OK without choosing leaves
	 * selectedDari null, so validateAndSubmit reopens this dialog.
	 */
	private void showDariDialog(){
		String storedDari = getDariFromDatabase();
		String[] options = null;
		
		if(storedDari != null){
			// The trim applies to the whole string only: " x, y " gives "x" and " y".
			if(storedDari.contains(","))
				options = storedDari.trim().split(",");
			else
				options = new String[]{ storedDari };
		}else
			options = new String[]{ "Sosial Media" };
		final String[] items = options;
		
		AlertDialog.Builder ab= new AlertDialog.Builder(this);
		ab.setTitle("Dari mana anda tahu Pulsamart ?");
		ab.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int item) { 
				selectedDari = items[item].toString(); 
			}
		}); 
		ab.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { 
				validateAndSubmit();
				dialog.dismiss();
			}
		});
		ab.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { 
				dialog.dismiss();
			}
		});
		
		AlertDialog d = ab.create();
		// Not cancelable, so the dialog closes only through OK or TUTUP.
		d.setCancelable(false);
		d.show();
	}

	public ArrayList<String> loadProvinsi(){
		ArrayList<String> resultArrayList = new ArrayList<String>();
		
		String json = "";
		try{
			InputStream is = getAssets().open("sembarang.json"); 			
			int size = is.available(); 
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			json = new String(buffer, "UTF-8");
		}catch(IOException ex){ return null;}
		catch(Exception ex){ return null;}
		
		try{
			JSONObject obj = new JSONObject(json);
			JSONArray result = obj.getJSONArray("result");
			for(int idx = 0; idx < result.length(); idx++){
				JSONObject row = result.getJSONObject(idx);
				resultArrayList.add(row.getString("provinsi"));
			}
		}catch(JSONException ex){ }
		catch(Exception ex){ }
		
		return resultArrayList;
	}
	
	/**
	 * Opens or creates the private database and walks every row of tblinfo, returning column 1 of
	 * the last row, or null when the table is empty or the query fails. Failure also shows a
	 * toast. The database and cursor fields are closed and reset to null in finally, so they hold
	 * nothing between calls.
	 */
	public String getDariFromDatabase() {
		String value = null;
		
		try{
			database = openOrCreateDatabase("dbInfoDari", MODE_PRIVATE, null);
			cursor = database.rawQuery("SELECT * FROM tblinfo", null);
			
			if(cursor.moveToFirst()){
				do{
					cursor.getString(0);
					value= cursor.getString(1);
				}while(cursor.moveToNext());
			}
		}catch(Exception ex){
			Toast.makeText(getApplicationContext(), "Error encountered.", Toast.LENGTH_LONG).show();
		}finally{
			if(cursor != null) cursor.close();
			if(database != null) database.close();
			cursor = null;
			database = null;
		}
		
	    return value;
	}

	/**
	 * Skips hiding when no view has focus, since there is no window token to pass.
	 */
	public void hideKeyboard() {
		InputMethodManager iMm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		
		if (getCurrentFocus() != null)
			iMm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
	}
	
	/**
	 * Picks the action by comparing view identity. Both login buttons open MainAktifasi and finish
	 * this screen. The keyboard is hidden after every click, including ones on views that match no
	 * branch.
	 */
	public void onClick(View arg0) {
		if(arg0 == buttonDaftar){
			NetworkChecker com = new NetworkChecker(getApplicationContext());
			if(com.isConnected())
				validateAndSubmit();
			else
				Toast.makeText(getApplicationContext(), "Periksa koneksi internet anda", Toast.LENGTH_SHORT).show();
		}else if(arg0 == buttonLogin2){
			startActivity(new Intent(getApplicationContext(), MainAktifasi.class));
			finish();
		}else if(arg0 == buttonLogin1){
			startActivity(new Intent(getApplicationContext(), MainAktifasi.class));
			finish();
		}else if(arg0 == textTerm){
			startActivity(new Intent(getApplicationContext(), MainTerm.class));
		}else if(arg0 == buttonHelp){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.pulsamart.example")));
		}
		
		hideKeyboard();
	}
	
	/**
	 * The layouts and inputs must be bound before initSpinners, which toggles their visibility at
	 * once. NotifyService is stopped first, and runtime permissions are requested only on
	 * Marshmallow and later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registrasi);
		
		spinnerInfo = (Spinner)findViewById(R.id.info);
		buttonHelp = (Button) findViewById(R.id.hlp);
		
		try{ stopService(new Intent(getApplicationContext(), NotifyService.class)); }catch(Exception ex){ }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try{ requestPermissions(); }catch(Exception ex){ } 
		}
		
		
        scrollView = (ScrollView) findViewById(R.id.license_agree_scrollView);
        contentLayout = (LinearLayout) findViewById(R.id.LinearLayout);
        progressLayout = (LinearLayout) findViewById(R.id.progressBar);
        
        textTerm = (TextView) findViewById(R.id.term);
        checkTerm = (CheckBox) findViewById(R.id.checkBox);
        editNama = (EditText) findViewById(R.id.namaalias);
        editEmail = (EditText) findViewById(R.id.email);
        editTelepon = (EditText) findViewById(R.id.tlp);
		
        buttonDaftar = (Button) findViewById(R.id.daftar);
		buttonDaftar.setOnClickListener(this);
		
		buttonLogin2 = (Button) findViewById(R.id.loginButton2);
		buttonLogin1 = (Button) findViewById(R.id.loginButton1);
		buttonLogin1.setOnClickListener(this);
		buttonLogin2.setOnClickListener(this);
		textTerm.setOnClickListener(this);
		buttonHelp.setOnClickListener(this);
		
		initSpinners();
	}

	/**
	 * Back opens the home screen in a new task instead of finishing this activity, so the
	 * registration form stays on its own back stack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only request code 1 is handled and no action follows either outcome; the device reads in
	 * insertToken rely on their own placeholder fallbacks when a permission is denied.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { } 
                return;
            }
        }
    }
}
