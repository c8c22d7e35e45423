/*
 * Shows support phone numbers, fetched from the server and grouped under titles in an expandable
 * list, and dials a number when its row is tapped. onCreate starts loadCallList, whose AsyncTask
 * sends the request in the background. It then fills the shared groups list on the main thread,
 * builds the CallListAdapter and hides the loading view. Tapping a child row passes its displayed
 * text to callNumber, which dials only when the CALL_PHONE permission is held.
 */
package com.jalravo.chatnew;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiClient2;
import com.jalravo.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCall extends AppCompatActivity {

	private ExpandableListView expandableList;
	LinearLayout loadingLayout;
	private CallListAdapter adapter;

	ArrayList<CallGroup> groups = new ArrayList<CallGroup>();
	ArrayList<CallItem> currentItems;

	private boolean hasCallPermission() {
		return androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestCallPermission() {
		// Request code 1 is the value onRequestPermissionsResult switches on.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
	}
	private void loadCallList() {
		class AmbilCallList extends AsyncTask<String, Void, String> {
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... voids) {
				HashMap<String, String> dataval = new HashMap<String, String>();
				ApiClient2 apiclient = new ApiClient2();
				dataval.put("aksi", "call");
				// Runs on a background thread. The single field "aksi"="call" selects the call
				// list, and the raw response text goes to onPostExecute.
				return apiclient.request(dataval, getApplicationContext());
			}

			@Override
			protected void onPostExecute(String res) {
				super.onPostExecute(res);

				try {
					JSONObject json = new JSONObject(res);
					// Expected shape: an object with a "data" array whose elements hold "title"
					// and "detail". The detail is itself a JSON string containing a "detail2"
					// array of entries with "nomor" and "status".
					JSONArray obje = json.getJSONArray("data");

					for (int a = 0; a < obje.length(); a++) {
						JSONObject val = obje.getJSONObject(a);
						CallGroup cpg = new CallGroup();
						cpg.setTitle(val.getString("title"));
						String ppl = val.getString("detail");
						currentItems = new ArrayList<CallItem>();
						try{
							JSONObject person = new JSONObject(ppl);
							JSONArray p = person.getJSONArray("detail2");
							for (int b = 0; b < p.length(); b++) {
								JSONObject pos = p.getJSONObject(b);
								CallItem cp = new CallItem();
								cp.setNumber(pos.getString("nomor"));
								String status = pos.getString("status");
								// Both name and number come from "nomor", so the row shows the
								// number, and onChildClick later dials that text.
								String nama = pos.getString("nomor");
								int color = getResources().getColor(R.color.bg_login);
								cp.setName(nama);
								cp.setStatus(status);
								cp.setColor(color);
								currentItems.add(cp);
							}
						}catch(JSONException e){
							Toast.makeText(getApplicationContext(), "Terlalu lama" , Toast.LENGTH_LONG).show();
						}catch(Exception e){
							Toast.makeText(getApplicationContext(), "Terlalu lama" , Toast.LENGTH_LONG).show();
						}
						// A group is added even when its detail failed to parse, keeping the items
						// read before the error.
						cpg.setItems(currentItems);
						groups.add(cpg);
					}
				} catch (JSONException jsonerr) {
					Toast.makeText(getApplicationContext(), "Terlalu lama" , Toast.LENGTH_LONG).show();
				} catch (Exception err) {
					Toast.makeText(getApplicationContext(), "Terlalu lama" , Toast.LENGTH_LONG).show();
				}
				// The adapter is built after the try, so an outer parse error still shows the
				// groups parsed so far and hides the loading view.
				adapter = new CallListAdapter(MainCall.this, groups);
				expandableList.setAdapter(adapter);
				loadingLayout.setVisibility(View.GONE);
			}
		}
		AmbilCallList task = new AmbilCallList();
		task.execute();
	}
	public void callNumber(String number) {
		if (!hasCallPermission()) {
			requestCallPermission();
		} else {
			try {
				// ACTION_CALL places the call directly, so the permission is checked first.
				// Without permission only the request is made, and the number is not dialed on
				// this tap.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
				startActivity(intent);
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(getApplicationContext(), "Not Support", Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatnew);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// memberiTeks judul activity diatas disebelah kiri
		setTitle("Call Support");
		loadingLayout = (LinearLayout)findViewById(R.id.loading);
		// An exception while setting up the list is swallowed, and the loading view then stays
		// visible.
		try {
			expandableList = (ExpandableListView) findViewById(R.id.exp_list);
			loadCallList();
			expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					TextView tv = (TextView) v.findViewById(R.id.nama);
					String number = tv.getText().toString();
					try{
						callNumber(number);
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					// Returning false leaves the click unconsumed.
					return false;
				}
			});
		} catch(Exception e) {}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the up arrow enabled in onCreate, acts as back.
		onBackPressed();
		return true;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// A grant triggers nothing here; the next tap on a row dials through callNumber.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
				break;
		}
	}
}
