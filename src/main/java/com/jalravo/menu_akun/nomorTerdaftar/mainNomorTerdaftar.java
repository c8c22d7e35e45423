/*
 * Shows the account's registered numbers and opens the add and delete screens. onCreate binds the
 * views, attaches NomorAdapter to the shared nomorList, shows a blocking progress dialog and calls
 * loadData, whose AsyncTask fetches the list through ApiClient2. onPostExecute either shows the
 * error panel for the two connection-failure strings or parses the JSON "data" array into
 * DownlineItem entries, caches the raw reply, refreshes the adapter and resizes the list to fit
 * its rows. Afterwards it closes the dialog and shows the delete button only when more than one
 * number is listed.
 */
package com.jalravo.menu_akun.nomorTerdaftar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.adapter.NomorAdapter;
import com.jalravo.downline.DownlineItem;

import app.network.ApiClient2;
import app.resources2.DrawableRes;
import resources.LayoutRes;
import app.resources2.ResourceIds;
import resources.StringRes;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.NonScrollListView;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class mainNomorTerdaftar extends AppCompatActivity{

	private ProgressDialog pDialog;
	private NonScrollListView listView;
	private NomorAdapter adapter;
	/**
	 * Shared with the adapter by reference, so loadData fills it in place and calls
	 * notifyDataSetChanged instead of building a new adapter.
	 */
	private List nomorList = new ArrayList();;
	Button submitButton, deleteButton;
	LinearLayout errorLayout;
	ImageView errorImage;
	TextView errorTitle, errorMessage;
	/**
	 * True while a load request is in flight; set in onPreExecute and cleared at the end of
	 * onPostExecute.
	 */
	boolean loading = false;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
		
		  super.onCreate(savedInstanceState);

		if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		  setContentView(LayoutRes.activity_nomor_terdaftar);
		  setTitle("Nomor Terdaftar");

		//===Error
		errorLayout = (LinearLayout) findViewById(ResourceIds.error_layout);
		errorImage = (ImageView) findViewById(ResourceIds.error_image);
		errorTitle = (TextView) findViewById(ResourceIds.error_title);
		errorMessage = (TextView) findViewById(ResourceIds.error_message);
		errorMessage.setText(getResources().getString(StringRes.error_default));
		errorImage.setImageResource(DrawableRes.img_default);
		errorLayout.setVisibility(View.GONE);

		submitButton = (Button) findViewById(ResourceIds.btn_add);
		deleteButton = (Button) findViewById(ResourceIds.btn_delete);
	    listView = (NonScrollListView) findViewById(ResourceIds.list_nomor);
	    adapter = new NomorAdapter(mainNomorTerdaftar.this, nomorList);
	    listView.setAdapter(adapter);

		  pDialog = new ProgressDialog(mainNomorTerdaftar.this);
		  pDialog.setCancelable(false);
		  pDialog.setMessage("loading");
		  // Shown before loadData and not cancelable, so the screen stays blocked until
		  // onPostExecute or onDestroy dismisses it.
		  pDialog.show();

		  loadData();
		  
		  // Both buttons open tambahNomorParalel. The judul extra becomes its title, and
		  // kodeTransaksi (TNO to add, HNO to delete) selects the action it sends.
		  submitButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mainNomorTerdaftar.this, tambahNomorParalel.class);
						intent.putExtra("judul", "Tambah Nomor");
						intent.putExtra("kodeTransaksi", "TNO");
						startActivity(intent);
					}
		  });

		  deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mainNomorTerdaftar.this, tambahNomorParalel.class);
				intent.putExtra("judul", "Hapus Nomor");
				intent.putExtra("kodeTransaksi", "HNO");
				startActivity(intent);
			}
		  });

		 }
		    
		 @Override
		
		  public boolean onOptionsItemSelected(MenuItem item) {

		   // Every item, including the home-as-up arrow enabled in onCreate, goes back.
		   switch (item.getItemId()) {

		   default:
		    onBackPressed();
		    
		    break;
		   }
		   return true;
		  }

	private void loadData(){
			class RequestTask extends AsyncTask<String, String, String> {
		  
				@Override
				protected void onPreExecute(){
					super.onPreExecute();
					loading = true;
				}
				
				@Override
				protected String doInBackground(String... arrs) {
		
					UserSessionHelper session = new UserSessionHelper(getApplicationContext());
					final String a = session.getAcUpper();
					Map<String, String> params = new HashMap<String, String>();
					params.put("a", a);
					params.put("aksi", AppConstants.hplist);

					String strResponse = new ApiClient2().request(
							params,
							getApplicationContext()
					);
					return strResponse;
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

						// Failures arrive as these plain strings rather than JSON, so they are
						// matched before parsing. A null result would throw here.
						if(result.equalsIgnoreCase("no internet connections")){

							errorTitle.setText("Oops");
							errorMessage.setText(getResources().getString(StringRes.error_no_internet));
							errorImage.setImageResource(DrawableRes.img_error);
							errorLayout.setVisibility(View.VISIBLE);

						}else if(result.equalsIgnoreCase("connection time out")){

							errorTitle.setText(getResources().getString(StringRes.error_timeout_title));
							errorMessage.setText(getResources().getString(StringRes.error_timeout));
							errorImage.setImageResource(DrawableRes.img_error);
							errorLayout.setVisibility(View.VISIBLE);

						} else {
							try{
								JSONObject json = new JSONObject(result);
								JSONArray nods = json.getJSONArray("data");

									// The cache is written and the list replaced only when data
									// has entries, so an empty array leaves the previously shown
									// items in place.
									if(nods.length() > 0) {

										CacheFiles.writeFile(getApplicationContext(), result, "nomorTerdaftar");
										nomorList.clear();
										for(int i=0; i < nods.length(); i++){

											JSONObject nmr = nods.getJSONObject(i);
											String nom = nmr.getString("nomor");
											DownlineItem item = new DownlineItem();
											item.setNomor(nom);
											// The index is the row's position in the reply.
											item.setIndex(i);
											
											nomorList.add(item);

									}
								}
							} catch(Exception ex){
								// A missing key or malformed JSON ends the loop here, leaving the
								// list as it stood at the failure, and falls through to the
								// refresh below.
								ex.getMessage();
							}
							// dismissProgress nulls pDialog, so the second call after the if chain
							// does nothing on this path.
							dismissProgress();
							adapter.notifyDataSetChanged();
							// Runs after notifyDataSetChanged so the measurement sees the new
							// rows.
							fitListViewHeight(listView);
						}
						dismissProgress();
						// Uses the list size after this load, so on an error reply it reflects the
						// earlier contents.
						updateDeleteButton();
						loading = false;
				}
			}
			new RequestTask().execute();
	}




		/**
		 * Dismisses at most once; pDialog is set to null so later calls from onPostExecute or
		 * onDestroy do nothing.
		 */
		private void dismissProgress() {
			if (pDialog != null) {
				pDialog.dismiss();
				pDialog = null;
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The dialog closes with the screen, so a reply that arrives later finds none to
			// dismiss.
			dismissProgress();
		}

		private void updateDeleteButton(){
			// With one number or none, the delete button is hidden.
			deleteButton.setVisibility(nomorList.size() > 1 ? View.VISIBLE : View.GONE);
		}

		/**
		 * Sets the list's layout height to the sum of all its rows. Each row is built through the
		 * adapter and measured at most 500dp wide with unbounded height. Returns false only when
		 * the list has no adapter.
		 */
		public static boolean fitListViewHeight(ListView listView){
			Adapter listAdapter = listView.getAdapter();
			boolean result = false;

			if (listAdapter != null) {
				int totalHeight = 0;
				int dividerHeight = listView.getDividerHeight();
				int count = listAdapter.getCount();
				// 500dp converted to pixels by screen density, e.g. 1000px at density 2.0.
				int maxItemWidth = (int) (500*listView.getResources().getDisplayMetrics().density);

				for (int i = 0; i < count; i++) {
					View listItem = listAdapter.getView(i, null, listView);
					listItem.measure(View.MeasureSpec.makeMeasureSpec(maxItemWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					totalHeight += listItem.getMeasuredHeight();
				}

				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// Dividers sit between rows, hence count-1. Example: three rows of 48px with 2px
				// dividers and no padding give 144 + 4 = 148px.
				params.height = totalHeight + ((dividerHeight) * (count-1)) + listView.getPaddingTop() + listView.getPaddingBottom();
				listView.setLayoutParams(params);
				listView.requestLayout();
				result = true;
			}
			return result;
		}
}
