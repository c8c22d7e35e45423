/*
 * Shows a two-entry PLN menu whose taps open Prabayar_PLN in meter-check or token-purchase mode,
 * forwarding the caller's "x" extra. On creation it starts a background request for the PLN
 * product list. The reply is cached to a file and rewritten into the local PLN table. A progress
 * dialog covers that load only when the session's online status is missing or "online".
 * dismissProgress closes the dialog both when the reply arrives and when the activity is
 * destroyed.
 */
package com.jalravo.PLN;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.network.ApiClient2;
import com.jalravo.MenuAdapter;
import com.jalravo.R;
import com.jalravo.SessionStore;
import com.jalravo.database.GsmDatabase;
import com.jalravo.gsm.GsmOperator;
import com.jalravo.utils.CacheFiles;
import com.jalravo.sms.ActionCodes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuPLN extends AppCompatActivity {

	GsmDatabase productStore;
	public static String extraData;
	SessionStore session;
	HashMap<String, String> sessionData;
	ListView listView;
	String status;
	private ProgressDialog progressDialog;

	/**
	 * Order must match menuIcons. The click listener uses the tapped position to index this array,
	 * and openMenu compares the result against these exact titles.
	 */
	String[] menuTitles = {"Cek ID PLN","Beli Token PLN"};
	Integer[] menuIcons = {R.drawable.cek_tagihan,R.drawable.bayar_tagihan};



	/**
	 * Fetches the PLN product list, caches the raw reply under "pln" and replaces every GsmDatabase
	 * row with the parsed operators.
	 */
	private void loadPlnProducts() {
		class LoadPlnTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				session = new SessionStore(getApplicationContext());
				HashMap<String, String> userData = session.getUserDetails();
				String userID = userData.get("ac");
				HashMap<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("a", userID.trim());
				requestParams.put("aksi", ActionCodes.plnProduk);
				ApiClient2 retriever = new ApiClient2();
				return retriever.request(requestParams, getApplicationContext());
			}

			@Override
			protected void onPostExecute(String reply) {
				super.onPostExecute(reply);
				try {
					JSONObject response = new JSONObject(reply);
					JSONArray entries = response.getJSONArray("pln");
					// The cache file and the table are changed only after the "pln" array parses,
					// so a reply without it leaves both as they were. After deleteAll has run, a
					// parse error in a later entry keeps only the operators inserted before it.
					CacheFiles.writeFile(getApplicationContext(), reply, "pln");
					productStore.deleteAll();

					for (int i = 0; i < entries.length(); i++) {
						com.jalravo.gsm.GsmOperator operator = new GsmOperator();
						JSONObject operatorData = entries.getJSONObject(i);
						String operatorName = operatorData.getString("kode_operator");
						// In each entry, "harga" fills the operator's prices and "harga_jual" its
						// sell prices, each copied element by element as strings in reply order.
						JSONArray operatorProducts = operatorData.getJSONArray("harga");
						JSONArray operatorPrices = operatorData.getJSONArray("harga_jual");

						ArrayList<String> productNames = new ArrayList<String>();
						for (int j = 0; j < operatorProducts.length(); j++) {
							productNames.add(operatorProducts.getString(j));
						}
						ArrayList<String> priceList = new ArrayList<String>();
						for (int j = 0; j < operatorPrices.length(); j++) {
							priceList.add(operatorPrices.getString(j));
						}
						operator.setName(operatorName);
						operator.setPrices(productNames);
						operator.setSellPrices(priceList);
						productStore.insert(operator);
					}
				} catch (JSONException e) {
				} catch (Exception e) {
				}
				// Both catch blocks are empty, so this runs after success and failure alike.
				dismissProgress();
			}
		}
		LoadPlnTask plnLoadTask = new LoadPlnTask();
		plnLoadTask.execute();
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void openMenu(String menu) {
		try {
			// Only the check entry adds "id"="cek", which Prabayar_PLN uses to pick its layout.
			// Any failure while building or starting the intent is swallowed, so a tap can do
			// nothing without a message.
			Intent productActivity = null;
			if (menu.equals("Cek ID PLN")) {
				productActivity = new Intent(this, Prabayar_PLN.class);
				productActivity.putExtra("id", "cek");
				productActivity.putExtra("judul", menu);
			} else if (menu.equals("Beli Token PLN")) {
				productActivity = new Intent(this, Prabayar_PLN.class);
				productActivity.putExtra("judul", menu);
			}

			productActivity.putExtra("x", extraData);
			startActivity(productActivity);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_produk);
		productStore = new GsmDatabase(this, GsmDatabase.TABLE_PLN);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setTitle("PLN Prabayar");
		session = new SessionStore(getApplicationContext());
		sessionData = session.getUserDetails();
		String online_status = sessionData.get("online");
		MenuAdapter menuAdapter = new MenuAdapter(this, menuTitles, menuIcons);
		Bundle extra = getIntent().getExtras();
		extraData = extra.getString("x");
		try {
			status = getIntent().getExtras().getString("status");
		} catch (Exception e) {
			status = null;
		}
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String text = menuTitles[position];
				openMenu(text);
			}
		});


		// Both branches start the load, but only the online case shows a dialog. Creating the
		// dialog after execute is still in time, because onPostExecute runs on the main thread
		// after onCreate returns.
		if (online_status == null || online_status.equalsIgnoreCase("online")) {
			loadPlnProducts();
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		} else {
			loadPlnProducts();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the dialog if the activity ends before the reply. dismissProgress nulls the
		// field, so a later call from onPostExecute does nothing.
		dismissProgress();
	}

	/**
	 * Every action-bar item, including the up arrow enabled in onCreate, acts as the back button.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}
}
