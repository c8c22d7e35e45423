/*
 * Shows a list of game vouchers, filled either from the server or from the copy of an earlier
 * server reply, and opens a purchase screen for the tapped voucher. onCreate binds the list view
 * to an adapter over the shared fetchVouchers list and shows a loading dialog. It then picks
 * fetchVouchersFromServer or loadCachedVouchers from the stored "online" setting. Both loaders
 * parse the same JSON shape, append Voucher objects to that list, refresh the adapter and dismiss
 * the dialog through hideLoadingDialog. The server path saves its raw reply under "voucher_game",
 * which is the file the cache path reads.
 */
package com.jalravo.game;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiClient2;
import com.jalravo.R;
import com.jalravo.SessionStore;
import com.jalravo.utils.CacheFiles;
import com.jalravo.database.DatabaseHelper;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.sms.ActionCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * Value of the "x" extra from the starting intent; it is forwarded unchanged to the next
	 * screen, and when it equals "favorit" this screen closes after launching it.
	 */
	String source;
	SessionStore prefs;
	DatabaseHelper favorites;
	TextView emptyView;
	private ListView dismissLoading;
	private VoucherAdapter adapter;
	HashMap<String,String> settings;
	private ProgressDialog loadingDialog;
	/**
	 * Shared by both loaders and the click handler: the loaders only append to it, and a tapped
	 * position is used directly as an index into it.
	 */
	private List<Voucher> fetchVouchers = new ArrayList<Voucher>();
		
	/**
	 * Requests the voucher list for this device on a worker thread, then parses the reply in
	 * onPostExecute on the UI thread, where the views may be changed.
	 */
	private void fetchVouchersFromServer(){
    	new AsyncTask<String, Integer, String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                /* Non-UI Thread */
                String device_id = new DeviceIdProvider(getApplicationContext()).getDeviceId();

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("a", device_id);
                params.put("aksi", ActionCodes.ACTION_VOUCHER_GAME);
                
                String xx= new ApiClient2().request(params, getApplicationContext());
                return xx;

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                	// A reply that is not JSON or has no "data" array falls into the outer catch
                	// blocks, which show the connection error text instead of the list.
                	JSONObject json = new JSONObject(s);
        			// getJSONArray throws when "data" is missing, so the cache write below runs
        			// only for replies that have the array; any other reply leaves the last saved
        			// copy in place.
        			JSONArray parent = json.getJSONArray("data");
        			
        			/*
        			 * simpan response untuk mode offline
        			 */
        			CacheFiles.writeFile(getApplicationContext(), s, "voucher_game");
        			
        			// An empty "data" array still counts as a valid reply: it is cached, but the
        			// product-problem text is shown instead of the list.
        			if(parent.length()>0){
        				emptyView.setVisibility(View.GONE);
        				
        				for (int i= 0; i < parent.length(); i++) {
        					JSONObject child = parent.getJSONObject(i);
        		
        					Voucher voucher = new Voucher();
        					voucher.setName(child.getString("nama"));
        					voucher.setCode(child.getString("kd"));
        					voucher.setStatus(child.getString("status"));
        					voucher.setImage(child.getString("image"));
        					voucher.setCategory(child.getString("kategori"));

        					// The "detail" field is itself a JSON string holding a "detail2"
        					// array; each entry gives one price, "harga" followed by "status" (for
        					// example "10000" and "A" give "10000A"), and one selling price from
        					// "hj" at the same index.
        					String tampung = child.getString("detail");
        					List<String> harga = new ArrayList<String>();
        					List<String> harga_jual = new ArrayList<String>();
        					
        					try{
        						JSONObject json2 = new JSONObject(tampung);
        						JSONArray parent2 = json2.getJSONArray("detail2");
        						for(int j=0; j<parent2.length() ; j++){
        							JSONObject child2 = parent2.getJSONObject(j);
        							String kodenya = child2.getString("status");
        							String simsinya = child2.getString("hj");
        							String summary = child2.getString("harga");
        							harga.add(summary + kodenya);
        							harga_jual.add(simsinya);
        						}
        					}catch(JSONException ex){
        						// A bad detail only shows a toast: the voucher is still added,
        						// with whatever prices were read before the failure.
        						Toast.makeText(getApplicationContext(), "Terlalu lama", Toast.LENGTH_LONG).show();
        					}catch(Exception ex){ 
        						Toast.makeText(getApplicationContext(), "Terlalu lama", Toast.LENGTH_LONG).show();
        					}
        					
        					voucher.setPrices(harga);
        					voucher.setSellingPrices(harga_jual);
        					fetchVouchers.add(voucher);
        			
        				}
        			}else{
        				emptyView.setText("Produk Gangguan\nHubungi CS Kami");
        				emptyView.setVisibility(View.VISIBLE);
        			}
        			
        		}catch(JSONException e){
        			emptyView.setText("Terjadi Kesalahan.\nPeriksa Sambungan Anda");
        			emptyView.setVisibility(View.VISIBLE);
        		}catch(Exception e){ 
        			emptyView.setText("Terjadi Kesalahan.\nPeriksa Sambungan Anda");
        			emptyView.setVisibility(View.VISIBLE);
        		}
        		
        		/*
        		 * tampilkan data
        		 */
        		adapter.notifyDataSetChanged();
        		// Reached on both the success and the error paths, so the dialog is dismissed
        		// whatever the reply was; the notifyDataSetChanged call above redraws what was
        		// appended.
        		hideLoadingDialog();
            }
        }.execute();

    }
	
	/**
	 * The adapter and the loading dialog are set up before either loader runs, because both
	 * loaders finish by refreshing the adapter and dismissing the dialog.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.image_main_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Voucher Game");
		
		Bundle extras = getIntent().getExtras();
		// Reads the "x" extra from the starting intent; it is needed later for the next screen's
		// extras and for the "favorit" check.
		source = extras.getString("x");
		
		favorites = new DatabaseHelper(this);
		
		emptyView = (TextView)findViewById(R.id.kosong);
		dismissLoading = (ListView)findViewById(R.id.list);
		adapter = new VoucherAdapter(MainActivity.this, fetchVouchers);
	    dismissLoading.setAdapter(adapter);
		
	    /*
		 * tampilkan data loading
		 */
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Loading...");
		// The cache path runs synchronously further down, so in offline mode this dialog is
		// dismissed before onCreate returns.
		loadingDialog.show();
		
	    /*
		 * ketika diklik maka masuk ke halaman berikutnya
		 */
		dismissLoading.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Voucher item = fetchVouchers.get(position);
				
				String nama=item.getName();
				String code=item.getCode();
				String status=item.getStatus();
				String image = item.getImage();
				String harga="";
				String harga_jual="";
				// Prices are joined with ", " and the trailing separator is cut off: ["5000A",
				// "10000B"] becomes "5000A, 10000B". An empty list leaves "" because the cut is
				// skipped when nothing was appended.
				Iterator<String> iterator = item.getPrices().iterator();
				
				while(iterator.hasNext()){
					harga+=iterator.next()+", ";
				}
				if(harga.length()>0)
					harga=harga.substring(0, harga.length()-2);
				
				Iterator<String> iterator2 = item.getSellingPrices().iterator();
				while(iterator2.hasNext()){
					harga_jual+=iterator2.next()+", ";
				}
				if(harga_jual.length()>0)
					harga_jual=harga_jual.substring(0, harga_jual.length()-2);
				
		        try {
		        	Intent i;
		        	// A status of "NOTVG", in any letter case, opens kirim_not_vg; every other
		        	// status opens kirim_vg. Both screens receive the same extras.
		        	if(status.equalsIgnoreCase("NOTVG")){
		        		i = new Intent(getApplicationContext(), kirim_not_vg.class);
		        	}else{
		        		i = new Intent(getApplicationContext(), kirim_vg.class);
		        	}
		        	
					i.putExtra("nama", nama);
	                i.putExtra("harga", harga);
	                i.putExtra("harga_jual", harga_jual);
	                i.putExtra("kode", code);
	                i.putExtra("img", image);
	                i.putExtra("x", source);
	                startActivity(i);
	                // When the source is "favorit", this screen finishes behind the new one, so
	                // Back does not return to it.
	                if(source.equals("favorit")) finish();
				} catch (Exception e) {
				} 
			}
		});
		
		prefs = new SessionStore(getApplicationContext());
		settings = prefs.getUserDetails();
		// The stored "online" value picks the source. Exactly "online", ignoring case, fetches
		// from the server; any other stored value reads the cache; a missing value also fetches
		// from the server.
		String of_on = settings.get("online");
		if(of_on!=null){
			if(of_on.equalsIgnoreCase("online")){ // online
				fetchVouchersFromServer();
			}else{	// selain online pakai data lokal
				loadCachedVouchers();
			}
		}else{
			// belum ada settingan, langsung ke server
			fetchVouchersFromServer();
		}
		
	}

    /**
     * Rebuilds the list from the reply last saved by fetchVouchersFromServer. It parses exactly
     * like the server path but runs synchronously on the UI thread and writes nothing back.
     */
    private void loadCachedVouchers() {
    	JSONObject json;
		/*
		 * panggil dari local
		 */
		String tampung = CacheFiles.readFile(MainActivity.this, "voucher_game");
		
		try {
			json = new JSONObject(tampung);
			JSONArray parent = json.getJSONArray("data");
			
			if(parent.length()>0){
				emptyView.setVisibility(View.GONE);
				
				for (int i= 0; i < parent.length(); i++) {
					JSONObject child = parent.getJSONObject(i);
		
					Voucher voucher = new Voucher();
					voucher.setName(child.getString("nama"));
					voucher.setCode(child.getString("kd"));
					voucher.setStatus(child.getString("status"));
					voucher.setImage(child.getString("image"));
					voucher.setCategory(child.getString("kategori"));

					// Same nested "detail2" format as the server path, giving the same combined
					// "harga" plus "status" prices.
					String ambildetail = child.getString("detail");
					List<String> harga = new ArrayList<String>();
					List<String> harga_jual = new ArrayList<String>();
					
					try{
						JSONObject json2 = new JSONObject(ambildetail);
						JSONArray parent2 = json2.getJSONArray("detail2");
						for(int j=0; j<parent2.length() ; j++){
							JSONObject child2 = parent2.getJSONObject(j);
							String kodenya = child2.getString("status");
							String simsinya = child2.getString("hj");
							String summary = child2.getString("harga");
							harga.add(summary + kodenya);
							harga_jual.add(simsinya);
						}
					}catch(JSONException ex){
						Toast.makeText(getApplicationContext(), "Terlalu lama", Toast.LENGTH_LONG).show();
					}catch(Exception ex){ 
						Toast.makeText(getApplicationContext(), "Terlalu lama", Toast.LENGTH_LONG).show();
					}
					
					voucher.setPrices(harga);
					voucher.setSellingPrices(harga_jual);
					fetchVouchers.add(voucher);
			
				}
			}else{
				emptyView.setText("Produk Gangguan\nHubungi CS Kami");
				emptyView.setVisibility(View.VISIBLE);
			}
			
		}catch(JSONException e){
			emptyView.setText("Terjadi Kesalahan.\nPeriksa Sambungan Anda");
			emptyView.setVisibility(View.VISIBLE);
		}catch(Exception e){ 
			emptyView.setText("Terjadi Kesalahan.\nPeriksa Sambungan Anda");
			emptyView.setVisibility(View.VISIBLE);
		}
		
		/*
		 * tampilkan data
		 */
		adapter.notifyDataSetChanged();
		hideLoadingDialog();
	
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		/*
		 * jika loading dialog masih jalan, dismissloadingnya
		 */
		hideLoadingDialog();
	}
    
	/**
	 * Clearing the field makes repeat calls harmless: the loader's call dismisses the dialog, and
	 * the later call from onDestroy finds null and does nothing.
	 */
	private void hideLoadingDialog(){
    	if(loadingDialog!=null){
			loadingDialog.dismiss();
			loadingDialog=null;
		}
    }

    /**
     * Every menu item, the Up arrow included, acts as Back and is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // semua menu (termasuk home) kembali ke halaman sebelumnya
        onBackPressed();
        return true;
    }


}
