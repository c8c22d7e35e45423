/*
 * Runs the phone-credit transfer screen. Each edit to the phone number takes its first four digits
 * as a prefix and looks up nominal options and prices in a local SQLite table to fill a spinner.
 * Picking a nominal shows its price and starts a background points request. The buy button sends a
 * dot-joined product, phone and PIN code to Kirim and logs the transaction, while the save button
 * passes product and phone to the favorites screen. The spinner callback stores selectedNominal
 * and priceValues, and both button handlers read them, so a selection must exist before either is
 * pressed.
 */
package com.jalravo.gsm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.Favorit.Aksi_Favorite;
import com.jalravo.R;
import app.network.ApiClient2;
import com.jalravo.database.DatabaseHelper2;
import com.jalravo.database.GsmDatabase;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.util.AppUtil;
import com.jalravo.sms.ActionCodes;
import com.jalravo.koneksi.Kirim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the spinner's item listener, so onItemSelected receives each nominal choice.
 */
public class TransferPulsa extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

	EditText pinField, phoneField,repeatField;
	TextView priceText,pointText;
	Button buyButton, saveButton, pickContactButton;
	private static String databaseName = "dbPulsaTransfer";	
	private static String tableName = "tblpulsatransfer";
	GsmDatabase gsmDatabase;
	SQLiteDatabase database;
	Cursor cursor;
	ArrayList<String> nominalList;
	String productCode, priceList, launchMode, selectedNominal;
	String[] priceValues;
	RelativeLayout repeatLayout,pointLayout;
	/**
	 * Static, so it outlives the activity: onCreate sets "aktif" when the "status" extra is
	 * "ulang" and "mati" when reading that extra throws, and otherwise it keeps its earlier value.
	 */
	public static String repeatMode;
	
	/**
	 * Spinner entries and prices come from two comma-separated strings whose items must line up by
	 * position, because onItemSelected reads priceValues[position]. Each call also re-registers
	 * both button listeners, and queryNominals calls this once per matching row, so the last row's
	 * lists are the ones shown.
	 */
	private void setupNominalSpinner(String nominalString, String priceListString)
	{
		final String[] nominalArray;
		
		if(nominalString.contains(","))
		{
			// Removes only the literal "( )" text and trims the ends; split does not trim each
			// item, so spaces after commas stay in the entries.
			nominalString = nominalString.replace("( )", "").trim();
			nominalArray = nominalString.split(",");
		}
		else
		{
			nominalArray = new String[]{nominalString};
		}
	
		// Reset before parsing so prices from an earlier prefix never remain beside new nominals.
		priceValues = new String[]{};
		if (priceListString.contains(",")){  
			priceListString = priceListString.replace("( )", "").trim();
			priceValues = priceListString.split(",");  
        }else{  
        	priceValues = new String[]{priceListString}; 
        }  
		Spinner nominalSpinner = (Spinner) findViewById(R.id.pilihNominal);
	    nominalSpinner.setOnItemSelectedListener(this);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nominalArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nominalSpinner.setAdapter(dataAdapter);

        buyButton.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View arg0) {
	    		// An entry such as "10000 (T10)" splits on "(" into "10000 " and "T10)", giving
	    		// the product code "T10". An entry with no "(" makes the second nextToken throw
	    		// NoSuchElementException.
	    		StringTokenizer nominalToken = new StringTokenizer(selectedNominal, "(");  
	    		nominalToken.nextToken();  
	    		String productValue = nominalToken.nextToken().replace(")", "");
	    		String phoneNumber = phoneField.getText().toString();
	    		String pinSP = pinField.getText().toString();
				// With product "T10", phone "08123" and PIN "1234", phoneTrans is "T10.08123" and
				// completeCode is "T10.08123.1234". Only phoneTrans, without the PIN, is logged.
				String phoneTrans = productValue + "." + phoneNumber;
				String completeCode = phoneTrans + "." + pinSP;

	    		// The case-insensitive check blocks any product code that contains "gangguan"
	    		// before anything is sent.
	    		if (productValue.toLowerCase().contains("gangguan")) {

					Toast.makeText(getBaseContext(), "Produk Sedang Gangguan", Toast.LENGTH_SHORT).show();

				} else if ((productValue.length() > 0) && (pinSP.length() > 0) && (phoneNumber.length() > 0)){
	    			
	    			// The transaction is logged after Kirim is launched, storing whatever
	    			// priceText shows at that moment.
	    			openKirimScreen(completeCode);
					saveTransaction(phoneTrans);
	    		}
	            else {
	                Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi", Toast.LENGTH_SHORT).show();
	    		}
	    		
	    	}
	    });
        
        saveButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
	    		StringTokenizer nominalToken = new StringTokenizer(selectedNominal, "(");  
	    		nominalToken.nextToken();  
	    		// The lowercase "/gangguan" suffix is stripped first, so "T10/gangguan" is saved
	    		// as "T10". Other spellings, such as "/Gangguan", still reach the check below and
	    		// are blocked.
	    		String productValue = nominalToken.nextToken().replace(")", "").replace("/gangguan", "");
				String phoneNumber = phoneField.getText().toString();
				// The trailing dot leaves the PIN slot empty in the saved favorite format, for
				// example "T10.08123.".
				String productPhone = productValue + "." + phoneNumber + ".";
				
				if (productValue.toLowerCase().contains("gangguan")) {

					Toast.makeText(getBaseContext(), "Produk Sedang Gangguan", Toast.LENGTH_SHORT).show();

				} else if ((productValue.length() > 0) && (phoneNumber.length() > 0)){
	    			
	    			openFavoriteScreen(productPhone);
	    		}
	            else {
	                Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi", Toast.LENGTH_SHORT).show();
	    		}
        	}
        });
	}
	
	/**
	 * Runs on every text change. Input shorter than four characters makes substring throw, which
	 * is caught and resets the price to "Rp. 0", so the database is queried only once the number
	 * has four or more characters.
	 */
	private void updatePriceForPhone(final String phoneNumber)
	{
		try
		{
			String hlr = phoneNumber.substring(0, 4);
			loadNominalsForPrefix(hlr);
		}
		catch (Exception ex)
		{
			try
			{
				priceText.setText("Rp. 0");
			}
			catch (Exception ex1)
			{
				priceText.setText("Rp. 0");
			}
		}
	}
	
	/**
	 * Called from updatePriceForPhone with exactly four characters, so the placeholder branch
	 * applies only to shorter prefixes from other callers.
	 */
	private void loadNominalsForPrefix(String hlrPrefix)
	{
		if (hlrPrefix.length() >= 4)
		{
			nominalList = queryNominals(hlrPrefix);
		}
		else
		{
			setupNominalSpinner("Pilih Nominal", "Rp. 0");
		}
	}

	/**
	 * Runs on every spinner selection. The background request sends the product code, the device
	 * id under "a" and the points action through ApiClient2, and the result expects JSON shaped as
	 * {"poin":[{"poin":value}]}.
	 */
	private void fetchPoints(final String kodeproduk){

		class GetPoints extends AsyncTask<String,Void,String> {
			@Override

			protected String doInBackground(String... params) {
				final DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(ActionCodes.PARAM_PRODUCT, params[0]);
				data.put("a", deviceIdProvider.getDeviceId());
				data.put("aksi", ActionCodes.ACTION_POINTS);
				ApiClient2 api = new ApiClient2();
				return api.request(data, getApplicationContext());
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				try{

					JSONObject response = new JSONObject(s);
					// Only the first array element is read. Any parse or network failure is
					// swallowed, leaving the point row as it was.
					String poin = response.getJSONArray("poin").getJSONObject(0).getString("poin");
					final DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
					String visible = deviceIdProvider.getRewardFlag();

					// poin hanya ditampilkan bila diaktifkan
					if(visible.equalsIgnoreCase("tampil")) {
						pointLayout.setVisibility(View.VISIBLE);
						pointText.setText(poin);}

				}catch(JSONException ex)
				{
				}catch(Exception ex)
				{
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}
		}
		GetPoints ambilPoin = new GetPoints();
		ambilPoin.execute(kodeproduk);
	}

	/**
	 * Adds a history row typed "Transfer Pulsa" with the current timestamp and the displayed price
	 * text, for example "Rp. 10500".
	 */
	private void saveTransaction(String productCode)
	{
		DatabaseHelper2 dba = new DatabaseHelper2(getApplicationContext());
	    dba.getWritableDatabase();
		dba.insertTransaction(productCode, "", "Transfer Pulsa", AppUtil.getTimestamp(), priceText.getText().toString());
	}
	
	private void openKirimScreen(String completeCode)
	{
		Intent intent = new Intent(getApplicationContext(), Kirim.class);
		// Kirim reads the full dot-joined code from the "formats" extra.
		intent.putExtra("formats", completeCode);
		startActivity(intent);
	}
	
	private void openFavoriteScreen(String productPhone)
	{
		Intent faveIntent = new Intent(this, Aksi_Favorite.class);
		faveIntent.putExtra("simpan", productPhone);
		this.startActivity(faveIntent);
		// In favorites mode this screen was opened only to build a favorite, so it closes after
		// handing off.
		if(launchMode.equals("favorit"))
        {
        	TransferPulsa.this.finish();
        }
	}	
		
	/**
	 * SELECT * with fixed column indexes (4 product code, 5 nominals, 6 hlr, 7 price list) depends
	 * on the table's column order. The LIKE pattern wraps the prefix, so "0812" matches an hlr
	 * value such as "0811,0812,0813".
	 */
	public ArrayList<String> queryNominals(String parameter) {
		ArrayList<String> nominalSparator = new ArrayList<String>();
		try 
		{
			database = openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
			String sqlQuery = "SELECT * FROM " + tableName + " WHERE " + "hlr" + " LIKE ? ";
			cursor = database.rawQuery(sqlQuery, new String[]{"%"+parameter+"%"});
			
			// Results reach the screen through setupNominalSpinner rather than the returned list.
			if(cursor.getCount()>0)
			{
				if (cursor.moveToFirst()) 
				{
					do 
					{
						String hlrString = cursor.getString(6);
						String nominal = cursor.getString(5);
						productCode = cursor.getString(4);
						priceList = cursor.getString(7);
						setupNominalSpinner(nominal, priceList);								
					} while (cursor.moveToNext());
				}
				
			}
		}
		catch(Exception ex)
		{
			Toast.makeText(getApplicationContext(), "Error encountered.", Toast.LENGTH_LONG).show();
		}
		finally
		{
			// Both handles are closed and nulled on every path, including the error toast, so the
			// next query opens fresh ones.
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			if (database != null)
			{
				database.close();
				database = null;
			}
		}
		return nominalSparator;
	}
    
    
    
    /**
     * Request code 1 comes from the contact picker. The picked URI's last segment is the Phone row
     * _ID, which is queried to read Phone.DATA.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		Uri uri;
    	Cursor cpCursor = null;
    	
        if (resultCode == RESULT_OK) {
            
    		switch(reqCode) { 
            	case (1) : 
            		try {
            			uri = data.getData();
                    	String number_id = uri.getLastPathSegment();
                    	cpCursor = getContentResolver().query(Phone.CONTENT_URI, null, Phone._ID + "=?", new String[]{number_id}, null);
        
                    	int phoneIdx = cpCursor.getColumnIndex(Phone.DATA);
                    	if (cpCursor.moveToFirst()) 
                    	{
                    		String number = cpCursor.getString(phoneIdx);
                    		// "+62 812-3456-789" becomes "0 812-3456-789", then "0 8123456789",
                    		// then "08123456789". Setting the field fires the text watcher, which
                    		// reloads the nominals.
                    		number = number.replace("+62", "0").replace("-", "").replace(" ", "");
                    		EditText edt = (EditText) findViewById(R.id.nomorHP);
                    		edt.setText(number);
                    	} 
                    	else 
                    	{
                    		Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
                    	}
            		}
            		catch (Exception ex)
            		{
            			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            		} 
            		finally
            		{
            			if (cpCursor != null)
            			{
            				cpCursor.close();
            			}
            		}
    				break;            			
    		}
        }      
        else
        {
            try
            {
                // Any non-OK result, such as backing out of the picker, shows the not-selected
                // message.
                Toast.makeText(getApplicationContext(), R.string.belumdipilih, Toast.LENGTH_SHORT).show();
            }
            catch (Exception ex)
            {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }     
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kirim_sms);  
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Transfer Pulsa");
		repeatLayout = (RelativeLayout) findViewById(R.id.perulangan);
		repeatField = (EditText) findViewById(R.id.pilihPerulangan);
		buyButton = (Button) findViewById(R.id.button1);
		saveButton = (Button) findViewById(R.id.simpan);
		pickContactButton = (Button) findViewById(R.id.pick);
		gsmDatabase = new GsmDatabase(this);
		
		nominalList = new ArrayList<String>();		
		buyButton = (Button) findViewById(R.id.button1); 
		phoneField = (EditText) findViewById(R.id.nomorHP);	
		pinField = (EditText) findViewById(R.id.pinAnda);		
		
		priceText = (TextView) findViewById(R.id.pilihHarga);

		// inisialisasi poin layout
		pointLayout = (RelativeLayout) findViewById(R.id.R_Poin);
		pointText = (TextView) findViewById(R.id.poin);


		
		phoneField.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phoneNumber = s.toString();

				updatePriceForPhone(phoneNumber);
			}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}                              
			public void afterTextChanged(Editable s) {
			}			
		});
		
		// The launching intent must carry the "x" extra, because equals is called on the value.
		// "favorit" hides the PIN field and the buy button and leaves only saving.
		launchMode = getIntent().getExtras().getString("x");
		
        if(launchMode.equals("favorit"))
        {
        	pinField.setVisibility(View.GONE);
        	buyButton.setVisibility(View.GONE);        
            saveButton.setVisibility(View.VISIBLE);
        }
        else
        {
        	saveButton.setVisibility(View.VISIBLE);
        }
		
        pickContactButton = (Button) findViewById(R.id.pick);
    	// The same pick action is registered again further down, and that later call replaces this
    	// listener.
    	pickContactButton.setOnClickListener( new View.OnClickListener() {
        	public void onClick(View v) {
        		Uri uri;
        		Intent intent;
        		try {
        	    	uri = Phone.CONTENT_URI;
        			intent = new Intent(Intent.ACTION_PICK, uri);
                	startActivityForResult(intent, 1);
        		} 
        		catch (Exception ex) {
        			Toast.makeText(getApplication(), "PIC 1", Toast.LENGTH_LONG).show();
        		}    		
        	}
    	});
        
        try
        {
        	// A missing "status" extra yields null, so equals throws and the catch sets repeatMode
        	// to "mati". "ulang" shows the repeat panel and hides saving.
        	String status = getIntent().getExtras().getString("status");
        
        	if(status.equals("ulang"))
        	{
        		repeatLayout.setVisibility(View.VISIBLE);
        		saveButton.setVisibility(View.GONE);
        		repeatMode = "aktif";
        	
        		repeatField = (EditText) findViewById(R.id.pilihPerulangan);
        		// Fires on both gaining and losing focus. Only an empty field or the exact strings
        		// "0" and "1" are replaced; any other text stays as typed.
        		repeatField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
							String repeatNumber = repeatField.getText().toString(); 
							
							// jumlah perulangan minimal 2
							if(repeatNumber.equals("") || repeatNumber == null || repeatNumber.equals("1") || repeatNumber.equals("0"))
							{
								repeatField.setText("2");
							}
							
						}
        			
        		});

        	}
        }
        catch(Exception ex)
        {
        	repeatMode = "mati";
        }
        
        // This listener replaces the one set above and launches the same picker with request code
        // 1.
        pickContactButton.setOnClickListener( new View.OnClickListener() {
        	public void onClick(View v) {
        		Uri uri;
        		Intent intent;
        		try {
        	    	uri = Phone.CONTENT_URI;
        			intent = new Intent(Intent.ACTION_PICK, uri);
                	startActivityForResult(intent, 1);
        		} 
        		catch (Exception ex) {
        			Toast.makeText(getApplication(), "PIC 1", Toast.LENGTH_LONG).show();
        		}    		
        	}
    	});        
    }

	@Override    
    public boolean onCreateOptionsMenu(Menu menu) {
		
        // Adds no items of its own, so the bar shows only the default menu and the up arrow.
        return super.onCreateOptionsMenu(menu);
    }

	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the nominal spinner is handled; other spinners fall through the switch.
		switch (((Spinner) parent).getId()) 
		{
			case R.id.pilihNominal:
				selectedNominal = String.valueOf(parent.getSelectedItem());
				StringTokenizer nominalToken = new StringTokenizer(selectedNominal, "(");
				nominalToken.nextToken();
				String kodeproduk = nominalToken.nextToken().replace(")", "");
				fetchPoints(kodeproduk);
				// Prices are matched by position: with priceValues ["10500","20500"], picking the
				// second entry shows "Rp. 20500".
				String priceValue = priceValues[position];
				priceText.setText("Rp. " + priceValue);

				
				// The button colour marks a disrupted product, but the click handlers repeat the
				// "gangguan" check before acting.
				if (selectedNominal.toLowerCase().contains("gangguan")) {
					
					buyButton.setBackgroundResource(R.color.dot_light_screen1);
					
				} else {
					
					buyButton.setBackgroundResource(R.color.btn_logut_bg);
				}
		
			  	break;		          
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	// tombol toolbar: kembali ke layar sebelumnya
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, not only home, goes back, because the item is never inspected.
		onBackPressed();
		return true;
	}
}
