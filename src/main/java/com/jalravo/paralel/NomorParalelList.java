/*
 * Lists the parallel numbers registered for this device. onCreate binds NomorAdapter to nomorList,
 * shows a progress dialog and starts MuatNomorTask. The task posts the device id with the
 * LIST_NOMOR_PARALEL action through ApiClient2 on a worker thread. It then parses the reply on the
 * main thread, appends to nomorList and refreshes the adapter. The progress dialog field is shared
 * by onCreate, the task and onDestroy, and tutupLoading clears it so it is dismissed once. The
 * floating button opens TambahNoHp, and tapping a row opens a one-option dialog leading to
 * HapusNoHp.
 */
package com.jalravo.paralel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.network.ApiClient2;
import com.jalravo.R;
import com.jalravo.adapter.NomorAdapter;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.downline.DownlineItem;
import com.jalravo.sms.ActionCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NomorParalelList extends AppCompatActivity {
    /**
     * The list is created once and handed to the adapter. It is only appended to, so the adapter
     * must be notified after every change.
     */
    private List<DownlineItem> nomorList = new ArrayList<>();
    private ListView list;
    private NomorAdapter adapter;

    /**
     * The tapped row is not passed along, so HapusNoHp opens with its own empty inputs whichever
     * number was chosen.
     */
    private void hapusDialog() {
        final List<CharSequence> itemList = new ArrayList<>();
        itemList.add("Hapus Nomor");
        // setItems takes an array, and the click handler reads the chosen label back from that
        // same array by position.
        final CharSequence[] items = itemList.toArray(new String[itemList.size()]);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setItems(items, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int position) {
                String selectedText = items[position].toString();
                Intent intent = null;
                if (selectedText.equals("Hapus Nomor")) {
                    intent = new Intent(getApplicationContext(), HapusNoHp.class);
                }
                startActivity(intent);
                dialog.dismiss();
            }
        });

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void muatNomor() {
        // Declared as a local class so it can reach nomorList, adapter and tutupLoading of the
        // enclosing activity.
        class MuatNomorTask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * Runs on the worker thread via doInBackground. The request map carries the device id
             * under "a" and the action code under "aksi".
             */
            protected String ambilData(String... args) {
                String deviceId = new DeviceIdProvider(getApplicationContext()).getDeviceId();
                HashMap<String, String> data = new HashMap<>();
                data.put("a", deviceId);
                data.put("aksi", ActionCodes.LIST_NOMOR_PARALEL);
                return new ApiClient2().request(data, getApplicationContext());
            }

            /**
             * Called from onPostExecute on the main thread. It expects a JSON object whose "data"
             * array holds objects with a "nomor" string. Each object becomes a DownlineItem whose
             * urutan is its array index, so the third entry gets 2.
             */
            protected void prosesHasil(String result) {
                super.onPostExecute(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray nomorArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < nomorArray.length(); i++) {
                        JSONObject jObj = nomorArray.getJSONObject(i);
                        String nomor = jObj.getString("nomor");

                        DownlineItem downline = new DownlineItem();
                        downline.setNomor(nomor);
                        downline.setUrutan(i);

                        nomorList.add(downline);
                    }
                } catch (JSONException e) {
                    Toast.makeText(NomorParalelList.this, "Gagal memuat data", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(NomorParalelList.this, "Gagal memuat data", Toast.LENGTH_SHORT).show();
                }
                // Reached after parsing whether it succeeded or not, so the list redraws and the
                // spinner closes once a reply is handled.
                adapter.notifyDataSetChanged();
                tutupLoading();
            }

            @Override
            protected String doInBackground(String... args) {
                return ambilData(args);
            }

            @Override
            protected void onPostExecute(String result) {
                prosesHasil(result);
            }
        }

        new MuatNomorTask().execute();
    }


    /**
     * Nulling the field turns a second call, from prosesHasil or onDestroy, into a no-op.
     */
    private void tutupLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_paket_data);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Nomor Terdaftar");
        list = (ListView) findViewById(R.id.list);

        adapter = new NomorAdapter(NomorParalelList.this, nomorList);
        list.setAdapter(adapter);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), TambahNoHp.class);
                startActivity(intent);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                hapusDialog();
            }
        });
        // The dialog is shown before the task starts so it covers the whole request. It is later
        // closed from prosesHasil or onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        muatNomor();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tutupLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
