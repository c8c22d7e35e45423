/*
 * Lists the user's vouchers and opens one voucher's detail when a row is tapped. onCreate shows a
 * blocking progress dialog, binds the empty-state views and a VoucherAdapter over the shared
 * vouchers list, then starts LoadVouchersTask. That task posts the account code with the
 * all-voucher action through ApiClient2, caches a non-empty response, appends one VoucherItem per
 * entry and refreshes the adapter. Tapping a row runs VoucherDetailTask with that row's code and,
 * when the response reports status true, starts detailVoucher with its html, discount, validity
 * and code. Both tasks map two sentinel error strings to user feedback and close the dialog
 * through dismissProgress.
 */
package com.jalravo.kodeVoucher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.InfoDialog;

import app.network.ApiClient2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources2.DrawableRes;
import app.resources2.ResourceIds;
import app.resources2.IdsA;
import app.resources2.IdsC;

public class mainKodeVoucher extends AppCompatActivity {


	/**
	 * Shared by onCreate and the detail task; dismissProgress nulls it, so repeated dismiss calls
	 * do nothing.
	 */
	private ProgressDialog progressDialog;
	private VoucherAdapter adapter;
	private ListView listView;
	LinearLayout emptyLayout;
	ImageView emptyImage;
	TextView emptyTitle;
	TextView emptyMessage;
	/**
	 * Shared by reference with the adapter, so rows appended here appear after
	 * notifyDataSetChanged; click positions index this list directly.
	 */
	ArrayList vouchers = new ArrayList();

	/**
	 * Appends without clearing, so a second call adds the server list again instead of replacing
	 * rows.
	 */
	private void loadVouchers() {
		class LoadVouchersTask extends AsyncTask {

			@Override
			protected String doInBackground(Object... strings) {
				// Runs off the main thread; the request carries the upper-case account code under
				// key "a".
				UserSessionHelper userSession = new UserSessionHelper(getApplicationContext());
				String ac = userSession.getAcUpper();
				HashMap data = new HashMap();
				data.put("a", ac);
				data.put("aksi", AppConstants.allVoucher);
				ApiClient2 ApiClient2 = new ApiClient2();
				String result = ApiClient2.request(data, getApplicationContext());
				return result;
			}

			@Override
			protected void onPostExecute(Object result1) {
				// The result is compared case-insensitively with two sentinel strings, and
				// anything else is parsed as JSON.
				String result =(String) result1;

				super.onPostExecute(result);
				if (result.equalsIgnoreCase("no internet connections")) {
					// The empty state is shown only when nothing is listed yet, so a failed
					// refresh leaves loaded rows visible.
					if (vouchers.size()<=0) {

						emptyTitle.setText(getResources().getString(IdsC.noInternetTitle));
						emptyMessage.setText(getResources().getString(IdsC.noInternetMessage));
						emptyImage.setImageResource(DrawableRes.connectionError);
						emptyLayout.setVisibility(View.VISIBLE);
					}

				}else if(result.equalsIgnoreCase("connection time out")){
					if (vouchers.size()<=0) {
						emptyTitle.setText(getResources().getString(IdsC.timeoutTitle));
						emptyMessage.setText(getResources().getString(IdsC.timeoutMessage));
						emptyImage.setImageResource(DrawableRes.connectionError);
						emptyLayout.setVisibility(View.VISIBLE);
					}
				} else {
					try {
						JSONArray data = null;
						// Expects {"data":[{voucher, qty, berlaku, pot, tag}, ...]}; a missing key
						// throws into the catch, but rows added before the failing entry stay, and
						// then the error state is not shown.
						data = new JSONObject(result).getJSONArray("data");
						if (data.length() > 0) {
							// Only a non-empty response is cached, under the all-voucher key.
							CacheFiles.writeFile(mainKodeVoucher.this, result, AppConstants.allVoucher);
							emptyLayout.setVisibility(View.GONE);
							for(int i =0;i<data.length();i++) {
								JSONObject objects = data.optJSONObject(i);
								String voucher= objects.getString("voucher");
								String qty  = objects.getString("qty");
								String berlaku  = objects.getString("berlaku");
								String pot  = objects.getString("pot");
								String tag = objects.getString("tag");
								VoucherItem items = new VoucherItem();
								items.setTag(tag);
								items.setVoucher(voucher);
								items.setQty(qty);
								items.setBerlaku(berlaku);
								items.setPot(pot);
								vouchers.add(items);
							}
						}else  if (vouchers.size()<=0) {
							emptyTitle.setText(getResources().getString(IdsC.noVoucherTitle));
							emptyMessage.setText(getResources().getString(IdsC.noVoucherMessage));
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}  catch (Exception e) {
						if (vouchers.size()<=0) {
							emptyTitle.setText(getResources().getString(IdsC.errorTitle));
							emptyMessage.setText(getResources().getString(IdsC.errorMessage));
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				}

				// Runs in every branch, so the startup dialog opened in onCreate is closed even
				// after an error.
				dismissProgress();

				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Hides any stale empty state before the new request.
				emptyLayout.setVisibility(View.GONE);
			}
		}

		new LoadVouchersTask().execute();
	}

	private void loadVoucherDetail(String voucherCode) {
		class VoucherDetailTask extends AsyncTask {

			@Override
			protected String doInBackground(Object... strings) {
				UserSessionHelper userSession = new UserSessionHelper(getApplicationContext());
				String ac = userSession.getAcUpper();
				HashMap data = new HashMap();
				data.put("a", ac);
				// strings[0] is the voucher code passed to execute().
				data.put("voucher", strings[0]);
				data.put("aksi", AppConstants.detailVoucher);
				ApiClient2 ApiClient2 = new ApiClient2();
				String result = ApiClient2.request(data, getApplicationContext());
				return result;
			}

			@Override
			protected void onPostExecute(Object result1) {
				String result =(String) result1;

				super.onPostExecute(result);
				// Network sentinels are shown as-is in an info dialog instead of opening the
				// detail screen.
				if (result.equalsIgnoreCase("no internet connections")) {
					InfoDialog infoDialog;



					infoDialog = new InfoDialog(mainKodeVoucher.this,result,"Gagal");
					infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					infoDialog.show();
				}else if(result.equalsIgnoreCase("connection time out")){
					InfoDialog infoDialog;



					infoDialog = new InfoDialog(mainKodeVoucher.this,result,"Gagal");
					infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					infoDialog.show();
				} else {
					try {
						String voucher = null;
						String potongan = null;
						String berlaku = null;
						String html = null;
						JSONArray data = null;
						data = new JSONObject(result).getJSONArray("data");
						boolean status = false;
						if (data.length() > 0) {
							CacheFiles.writeFile(mainKodeVoucher.this, result, AppConstants.allVoucher);
							emptyLayout.setVisibility(View.GONE);
							// status ends as the last entry's flag, while voucher, berlaku,
							// potongan and html hold the last entry whose flag was true.
							for(int i =0;i<data.length();i++) {
								JSONObject objects = data.optJSONObject(i);
								 status = objects.getBoolean("status");
								if (status) {
									voucher = objects.getString("voucher");
									berlaku = objects.getString("berlaku");
									potongan = objects.getString("pot");
									html = objects.getString("html");
								}
							}
						}

						// An empty data array leaves status false, which leads to the error toast.
						if (status) {
							Intent i = new Intent(mainKodeVoucher.this, detailVoucher.class);
							i.putExtra("html", html);
							i.putExtra("potongan", potongan);
							i.putExtra("berlaku", berlaku);
							i.putExtra("voucher", voucher);
							startActivity(i);
						}else {
							Toast.makeText(mainKodeVoucher.this, "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
						}
					}  catch (Exception e) {
						InfoDialog infoDialog;



						infoDialog = new InfoDialog(mainKodeVoucher.this,"Terjadi kesalahan saat mengambil data, coba lagi nanti","Gagal");
						infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						infoDialog.show();
					}
				}

				dismissProgress();

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A fresh non-cancelable dialog blocks further taps until the response arrives,
				// and the shared field lets dismissProgress close it.
				progressDialog = new ProgressDialog(mainKodeVoucher.this);
				progressDialog.setMessage("loading");
				progressDialog.setCancelable(false);
				progressDialog.show();
				emptyLayout.setVisibility(View.GONE);
			}
		}

		new VoucherDetailTask().execute(voucherCode);
	}
	
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	


@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(ResourceIds.mainKodeVoucherLayout);

	// The startup dialog is closed by LoadVouchersTask's onPostExecute.
	progressDialog = new ProgressDialog(mainKodeVoucher.this);
	progressDialog.setMessage("loading");
	progressDialog.setCancelable(false);
	progressDialog.show();

	emptyLayout = (LinearLayout) findViewById(IdsA.emptyLayout);
	emptyImage = (ImageView) findViewById(IdsA.emptyImage);
	emptyTitle = (TextView) findViewById(IdsA.emptyTitle);
	emptyMessage = (TextView) findViewById(IdsA.emptyMessage);
	emptyTitle.setText("My Voucher");
	emptyLayout.setVisibility(View.GONE);


	if (getSupportActionBar() != null) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	setTitle("My Voucher");
	

	// Setup ListView
	listView = (ListView) findViewById(IdsA.listView);
	// The adapter wraps the same list that the load task fills.
	adapter = new VoucherAdapter(this, vouchers);
	listView.setAdapter(adapter);

	// Handle ListView Item Click
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position indexes vouchers directly, because the list has no header rows.
			loadVoucherDetail(((VoucherItem) vouchers.get(position)).getVoucher());
			
		}
	});

	loadVouchers();
}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here avoids a leaked dialog window if the activity closes mid-request; a
		// later dismissProgress then finds null and does nothing.
		dismissProgress();
	}

	/**
	 * Renders VoucherItem rows from the shared list using a view holder.
	 */
	public static class VoucherAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The same list instance handed to the superclass, so both see appended rows.
     */
    public ArrayList items;
    


	public VoucherAdapter(mainKodeVoucher context, ArrayList items) {
		super(context, ResourceIds.voucherListLayout, items);
		this.context = context;
		this.items = items;
	
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates and looks up child views only for a new row; recycled rows reuse the holder
        // stored as the view's tag.
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(ResourceIds.voucherItemLayout, null);

            // Initialize ViewHolder and save references to views
            holder = new ViewHolder();
            holder.tagText = (TextView) convertView.findViewById(IdsA.tagText);
            holder.voucherText = (TextView) convertView.findViewById(IdsA.voucherText);
			holder.berlakuText = (TextView) convertView.findViewById(IdsA.berlakuText);
			holder.qtyText = (TextView) convertView.findViewById(IdsA.qtyText);
            holder.icon = (ImageView) convertView.findViewById(IdsA.icon);


            convertView.setTag(holder);
            // The children are also stored under their own ids as keyed tags.
            convertView.setTag(IdsA.tagText, holder.tagText);
            convertView.setTag(IdsA.icon, holder.icon);
            convertView.setTag(IdsA.voucherText, holder.voucherText);
			convertView.setTag(IdsA.berlakuText, holder.berlakuText);
			convertView.setTag(IdsA.qtyText, holder.qtyText);
        } else {
            // Retrieve saved ViewHolder
            holder = (ViewHolder) convertView.getTag();
        }

        VoucherItem item = (VoucherItem) items.get(position);
        holder.voucherText.setText(item.getVoucher());
        holder.tagText.setText(item.getTag());

		// An empty tag string gets a default promo label, so the tag slot is never blank.
		if(item.getTag().equalsIgnoreCase("")) {
			holder.tagText.setText("Promo Spesial");
		}


		// The icon view is never set here, so it keeps the image from the item layout.
		holder.berlakuText.setText(item.getBerlaku());
		holder.qtyText.setText(item.getQty());


        return convertView;
    }

    /**
     * Caches a row's child views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView tagText;
        TextView voucherText;
		TextView berlakuText;
        ImageView icon;
		TextView qtyText;

    
    }
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // As in the detail screen, every menu item, including the up arrow, acts as back.
        onBackPressed();
        return true;
    }
}
