package com.jalravo.produk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalravo.utils.CacheFiles;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One price tab of TabHargaProduk: the products ("nama" with their "harga") of the list the app
 * last fetched and cached under cacheName (ServiceGSM "pulsa_reg", MainNorlaTecNew "paket_data",
 * game "voucher_game", MenuPLN "pln", MenuPPOB "ppob"). Empty until that list was fetched once.
 */
public class CachedPriceFragment extends Fragment {

    private final String cacheName;

    public CachedPriceFragment(String cacheName) {
        this.cacheName = cacheName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        ArrayList<String> rows = new ArrayList<String>();
        String json = CacheFiles.readFile(getActivity(), cacheName);
        if (json != null) {
            try {
                collect(new JSONObject(json), rows);
            } catch (Exception e) {
                // a cache that is not a JSON object shows an empty tab
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return listView;
    }

    private void collect(Object node, ArrayList<String> rows) throws Exception {
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                collect(array.get(i), rows);
            }
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (object.has("nama") && object.has("harga")) {
                Object harga = object.get("harga");
                if (harga instanceof JSONArray) {
                    JSONArray prices = (JSONArray) harga;
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < prices.length(); i++) {
                        list.add(prices.getString(i));
                    }
                    harga = android.text.TextUtils.join(", ", list);
                }
                rows.add(object.getString("nama") + " : " + harga);
            } else {
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    collect(object.get(keys.next()), rows);
                }
            }
        }
    }
}
