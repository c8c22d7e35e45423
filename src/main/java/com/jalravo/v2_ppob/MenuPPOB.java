/*
 * Shows a two-entry menu for checking or paying bills, and first obtains the PPOB product list
 * JSON that AksiPPOB needs. When the session's online status is missing or "online", it fetches
 * the list from the server behind a non-cancelable progress dialog and falls back to the cached
 * file if the reply is not valid JSON; otherwise it reads the cache directly. A body that parses
 * is kept in produk and written back to the cache. Choosing an entry opens AksiPPOB with a title
 * that selects CEK or BYR commands, the forwarded "x" extra, and produk as "data".
 */
package com.jalravo.v2_ppob;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalravo.R;
import com.jalravo.MenuAdapter;
import app.network.ApiClient2;
import com.jalravo.SessionStore;
import com.jalravo.utils.CacheFiles;
import com.jalravo.database.GsmDatabase;
import com.jalravo.sms.ActionCodes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuPPOB extends AppCompatActivity {
    /**
     * Labels and icons are matched by index in MenuAdapter, and onMenuSelected compares these
     * exact label strings.
     */
    String[] menu = new String[]{
            "Cek Tagihan", "Bayar Tagihan"
    };

    Integer[] imgid = {
            R.drawable.cek_tagihan,
            R.drawable.bayar_tagihan,
    };
    private ProgressDialog _progress;

    HashMap<String, String> sessionData;
    GsmDatabase productStore;
    SessionStore sessionStore;
    ListView menuListView;
    /**
     * Stays empty until a body with a "ppob" array parses; if a menu entry is picked before then,
     * AksiPPOB receives "" and shows only its placeholder product.
     */
    String produk = "";
    /**
     * Reads the cached list and ends by dismissing the progress dialog, which closes it when this
     * runs as the network fallback.
     */
    private void loadProducts() {
        String responseBody = CacheFiles.readFile(this,"ppob");
        try {
            JSONObject responseJson = new JSONObject(responseBody);
            JSONArray productArray = responseJson.getJSONArray("ppob");
            produk = responseBody;

            // save response body
            CacheFiles.writeFile(this.getApplicationContext(), responseBody, "ppob");

            for (int i = 0; i < productArray.length(); i++) {
                JSONObject object = productArray.getJSONObject(i);
                String productName = object.getString("nama");
                String productCode = object.getString("kd");
                // Each entry needs nama, kd and a harga array; a missing key throws and stops the
                // loop, and the catch below swallows it.
                JSONArray monthArray = object.getJSONArray("harga");
                ArrayList<String> prices = new ArrayList<String>();
                for (int j = 0; j < monthArray.length(); j++) {
                    prices.add((String) monthArray.get(j));
                }

                ProductItem item = new ProductItem();
                item.setName(productName);
                item.setCode(productCode);
                item.setPrices(prices);
            }
        } catch (JSONException e) {
        } catch (Exception e) {
        }
        dismissProgress();
    }

    private void fetchProducts()  {

        class PpobAsyncTask extends AsyncTask {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            /**
             * Only the list action code is sent; the reply body is passed unchanged to
             * onPostExecute.
             */
            @Override
            protected Object doInBackground(Object[] params) {
                // prepare the post data and send request
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("aksi", ActionCodes.ACTION_PPOB_LIST);
                ApiClient2 request = new ApiClient2();
                String result = request.request(data, getApplicationContext());
                return result;

            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // Decoding the json data
                String responseBody = (String) o;
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(responseBody);
                    JSONArray productArray = responseJson.getJSONArray("ppob");
                    produk = responseBody;

                    // save response body
                    CacheFiles.writeFile(getApplicationContext(), responseBody, "ppob");

                    // A missing nama, kd or harga key here raises JSONException, which also
                    // triggers the cache fallback.
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject object = productArray.getJSONObject(i);
                        String productName = object.getString("nama");
                        String productCode = object.getString("kd");
                        JSONArray monthArray = object.getJSONArray("harga");
                        ArrayList<String> prices = new ArrayList<String>();
                        for (int j = 0; j < monthArray.length(); j++) {
                            prices.add((String) monthArray.get(j));
                        }

                        ProductItem item = new ProductItem();
                        item.setName(productName);
                        item.setCode(productCode);
                        item.setPrices(prices);
                    }
                } catch (JSONException e) {
                    // invalid response: fall back to the cached data
                    loadProducts();
                } catch (Exception e) {
                }


                // dismissProgress is called after the fallback as well; this is harmless because
                // the first call sets the field to null.
                dismissProgress();
            }
        }
        PpobAsyncTask puso = new PpobAsyncTask();
        puso.execute(new String[0]);

    }

    /**
     * Clears the field after dismissing, so later calls, including the one in onDestroy, do
     * nothing.
     */
    private void dismissProgress() {
        if (_progress != null) {
            _progress.dismiss();
            _progress = null;
        }
    }

    protected void onMenuSelected(String item) {
        Intent intent = null;
        try {
            // Both titles include "Tagihan (PPOB)"; AksiPPOB lowercases the title and uses CEK
            // only when it finds "cek tagihan", so the second title gives BYR.
            if (item.equals("Cek Tagihan")) {
                intent = new Intent(this, AksiPPOB.class);
                intent.putExtra("jdl","Cek Tagihan (PPOB)");
            } else if (item.equals("Bayar Tagihan")) {
                intent = new Intent(this, AksiPPOB.class);
                intent.putExtra("jdl","Pembayaran Tagihan (PPOB)");
            } else {
                Toast.makeText(this, "Anda Memilih: " + item + " , Actionnya belum dibuat",
                        Toast.LENGTH_LONG).show();
            }
            // AksiPPOB calls equals on "x", so it must be passed on from this screen's own intent.
            intent.putExtra("x", getIntent().getExtras().getString("x"));
            intent.putExtra("data", produk);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produk);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Cek Tagihan (PPOB)");
        // init product store
        productStore = new GsmDatabase(this);
        sessionStore = new SessionStore(getApplicationContext());
        sessionData = sessionStore.getUserDetails();
        String online = sessionData.get("online");
        // fetchProducts starts before the dialog exists, but onPostExecute runs on the main thread
        // after onCreate returns, so the dialog is in place by the time it is dismissed.
        if(online==null||online.equalsIgnoreCase("online")) {
            fetchProducts();
            _progress = new ProgressDialog(MenuPPOB.this);
            _progress.setMessage("Loading...");
            _progress.setCancelable(false);
            _progress.show();
        }
        else{
            // Offline sessions never create a dialog, so the dismiss at the end of loadProducts
            // does nothing.
            loadProducts();
        }


        MenuAdapter adapter = new MenuAdapter(this, menu, imgid);
        menuListView = (ListView) findViewById(R.id.list);
        menuListView.setAdapter(adapter);

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the label array that the adapter shows.
                String Slecteditem = menu[+position];
                onMenuSelected(Slecteditem);

            }
        });


    }


    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from staying attached to a destroyed activity if it
        // closes before the request finishes.
        super.onDestroy();
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
