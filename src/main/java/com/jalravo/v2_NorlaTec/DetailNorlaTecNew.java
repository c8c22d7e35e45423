/*
 * Shows a list of purchasable packages parsed from JSON passed in the launching Intent, and
 * forwards the chosen one to aksiNorlaTec_2021. onCreate reads the extras, sets the title through
 * capitalizeWords, and calls loadPackets, which fills paketItems and binds it to the ListView
 * through a PaketAdapter. The click listener indexes the same paketItems list by row position, so
 * the list and adapter must stay in step. The category from the "x" extra is held in a static
 * field, so every instance of the activity shares it, and it is read again at click time.
 */
package com.jalravo.v2_NorlaTec;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalravo.produk_norlaTec.aksi.aksiNorlaTec_2021;
import com.jalravo.R;
import com.jalravo.adapter.PaketAdapter;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.utils.DataDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailNorlaTecNew extends AppCompatActivity {

    /**
     * Filled only by loadPackets; row positions in the list view index straight into it.
     */
    private List<DataDetail> paketItems = new ArrayList<DataDetail>();
    /**
     * Static, so each click listener sees the value set by the most recently created instance.
     */
    public static String category;
    private ListView listView;
    private PaketAdapter adapter;

    /**
     * Uppercases the first letter of each run of ASCII letters and apostrophes and leaves other
     * characters as they are; the input is trimmed first and must not be null. For "3gb data" the
     * digit sets the flag, so the result is "3Gb Data".
     */
    public static String capitalizeWords(String text) {
        String init = text.trim();
        boolean isPrevSpace = true; // was the previous character a non-letter?
        char[] charArray = init.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            char c = charArray[i];
            // Only ASCII letters and the apostrophe continue a word, so "o'neil" gives "O'neil",
            // while an accented letter or a digit starts a new word.
            if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || '\'' == c) {
                if (isPrevSpace) {
                    charArray[i] = Character.toUpperCase(charArray[i]);
                    isPrevSpace = false;
                }
            } else {
                isPrevSpace = true;
            }
        }
        return new String(charArray);
    }

    /**
     * Appends one DataDetail per element of the "detail2" array, then binds the list even when
     * parsing failed. Items added before a failing element stay in the list, so a bad entry midway
     * yields a partial list rather than an empty one.
     */
    private void loadPackets(String json, String posisi) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // The "posisi" extra selects which entry of the outer "data" array to show. A null or
            // non-numeric value throws inside the outer try, which shows a toast and leaves the
            // list empty.
            JSONObject listData = jsonArray.getJSONObject(Integer.parseInt(posisi));
            String detail = listData.getString("detail");

            try {
                // "detail" holds a JSON object encoded as a string, so it is parsed a second time.
                // Failures at this level also show a toast.
                JSONObject jsonObject2 = new JSONObject(detail);
                // Every field below is read with getString, so a missing key throws JSONException
                // and stops the loop at that element.
                JSONArray jsonArray2 = jsonObject2.getJSONArray("detail2");

                for (int j = 0; j < jsonArray2.length(); j++) {
                    JSONObject jsonObjectDetail2 = jsonArray2.getJSONObject(j);

                    String nama_paket = jsonObjectDetail2.getString("nama_paket");
                    String kode = jsonObjectDetail2.getString("kode");
                    String kode_operator = jsonObjectDetail2.getString("kode_operator");
                    String quota = jsonObjectDetail2.getString("quota");
                    String masa_aktif = jsonObjectDetail2.getString("masa_aktif");
                    String aturan_pakai =  jsonObjectDetail2.getString("aturan_pakai");
                    String keterangan =  jsonObjectDetail2.getString("keterangan");
                    String harga =  jsonObjectDetail2.getString("harga");
                    String hj =  jsonObjectDetail2.getString("hj");
                    String gambar =  jsonObjectDetail2.getString("gambar");
                    String poin =  jsonObjectDetail2.getString("poin");

                    DataDetail item = new DataDetail();

                    // Tambah var baru untuk diisi informasi paket data
                    item.setNamaPaket(nama_paket);             // 1
                    item.setKode(kode);                   // 2
                    item.setKodeOperator(kode_operator);          // 3
                    item.setQuota(quota);                  // 4
                    item.setMasaAktif(masa_aktif);             // 5
                    item.setAturanPakai(aturan_pakai);           // 6
                    item.setKeterangan(keterangan);             // 7
                    item.setThumbnailUrl(gambar);            // 8
                    item.setHarga(harga);             // 9
                    item.setHargaJual(hj);               // 10
                    // The points value is kept only when the online status is non-null and is not
                    // "sms" in any letter case; otherwise the item shows "0" points.
                    DeviceIdProvider dip = new DeviceIdProvider(DetailNorlaTecNew.this);
                    String serialNumb = dip.getOnlineStatus();
                    if(serialNumb != null && !serialNumb.equalsIgnoreCase("sms")){
                        item.setPoin(poin);               //11
                    }else {
                        item.setPoin("0");
                    }
                    paketItems.add(item);
                }
            } catch (JSONException jsonException) {
                Toast.makeText(getApplicationContext(), "Terlalu lama", Toast.LENGTH_LONG).show();
            } catch (Exception eException){
                Toast.makeText(getApplicationContext(), "Terlalu lama", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Terlalu lama", Toast.LENGTH_LONG).show();
        } catch (Exception ex){
            Toast.makeText(getApplicationContext(), "Terlalu lama", Toast.LENGTH_LONG).show();
        }
        // Runs after both try blocks, so the screen always gets an adapter, whether or not it has
        // items, and a toast reports any failure.
        adapter = new PaketAdapter(this, paketItems);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_paket_data);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extras and the "op" key must be present, because titleOp is dereferenced without a
        // check. The title is lowercased and then capitalized, so "PAKET DATA" becomes "Paket
        // Data".
        Bundle extras = getIntent().getExtras();
        String titleOp = extras.getString("op");
        setTitle(capitalizeWords(titleOp.toLowerCase()));

        category = getIntent().getExtras().getString("x");
        final String posisi = getIntent().getExtras().getString("posisi");
        String json = getIntent().getExtras().getString("data");
        listView = (ListView) findViewById(R.id.list);

        // listView must be assigned before this call, because loadPackets sets its adapter.
        loadPackets(json, posisi);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i maps directly to paketItems because the adapter was built from this
                // same list.
                DataDetail data = paketItems.get(i);

                String nama_paket = data.getNamaPaket();
                String nominal = data.getKode();
                String quota = data.getQuota();
                String aturanpakai = data.getAturanPakai();
                String masaaktif = data.getMasaAktif();
                String gambar = data.getThumbnailUrl();
                String harga = data.getHarga();
                String hj = data.getHargaJual();
                String poin = data.getPoin();

                // Kirim ke aksiNorlaTec_2021 (product code as "kode", operator name as "judul")
                Intent aksi = new Intent(getApplicationContext(), aksiNorlaTec_2021.class);
                aksi.putExtra("x", category);
                aksi.putExtra("kode", nominal);
                aksi.putExtra("nama_paket", nama_paket);
                aksi.putExtra("quota", quota);
                aksi.putExtra("aturanpakai", aturanpakai);
                aksi.putExtra("masaaktif", masaaktif);
                aksi.putExtra("gambar", gambar);
                aksi.putExtra("harga", harga);
                aksi.putExtra("hj", hj);
                aksi.putExtra("poin", poin);
                // Passes the raw "op" extra, not the capitalized title.
                aksi.putExtra("judul", getIntent().getExtras().getString("op"));
                startActivity(aksi);

                // Closes this screen after launching the action only when category is "favorit";
                // the "x" extra must be present, since category is dereferenced here.
                if (category.equals("favorit")) finish();

            }
        });
    }

    /**
     * Treats every menu item, including the up arrow enabled in onCreate, as a back press and
     * reports it as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

}
