/*
 * Shows a four-column grid of menu entries built from cached menu JSON, then refreshes that cache
 * from the server in the background. onCreate reads the cached text, filters entries by the user's
 * level in parseMenuItems and hands the shared menuItems list to the adapter. loadMenuFromServer
 * later writes a reply with a non-empty data array to the cache, and fills the list only if it is
 * still empty. A tap goes through openMenuItem, which either shows a maintenance message or routes
 * by the entry's category to a screen, a bottom sheet or an update prompt. A long tap and the info
 * action both open customHomeMenu.
 */
package com.jalravo.menu_home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;
import com.jalravo.produk_bpjs.aksiBPJS;
import com.jalravo.produk_gsm.aksiGSM;
import com.jalravo.produk_menu_grid.menuGrid;
import com.jalravo.produk_norlaTec.mainNorlaTecNew_2021;
import com.jalravo.produk_pdam.menuAutocomplete;
import com.jalravo.produk_pln.AksiPLNNew;
import com.jalravo.produk_tiket_kereta.aksi_tiket_kereta;
import com.jalravo.produk_transferSaldo.transferSaldoUser;
import com.jalravo.produk_transfer_saldo.transferSaldoMember;
import com.jalravo.produk_transfer_uang.MainTransferUang;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;

import app.dialog.MessageDialog;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import menu.ProductAdapter;

import app.network.ApiClient2;

import org.json.JSONArray;
import org.json.JSONObject;

import app.produk.PhoneNumberSheet;

import app.menu.sheet.MenuBottomSheet;

public class menuLainnya extends AppCompatActivity {

    RecyclerView recyclerView;
    ProductAdapter homeMenuAdapter;
    /**
     * Holds ProductItem objects and is shared by onCreate, the adapter and the background task's
     * reply handler; the adapter gets this same list object, so items added here appear after
     * notifyDataSetChanged.
     */
    ArrayList menuItems = new ArrayList();
    /**
     * Last menu JSON text: the cache file's content at start, replaced by a server reply only when
     * its data array is non-empty.
     */
    String menuJson = null;

    /**
     * Routes a tap at position in menuItems. A status of maintenance, in any case, takes priority
     * over the category and only shows the entry's keterangan in a dialog that cannot be
     * cancelled. Otherwise the category is compared case-insensitively, branch by branch. Most
     * branches build an intent with groupMenu and judul extras and fall through to the shared
     * extras at the end. The sheet branches, bpjs, the member transfer and unknown categories
     * return early. A null category throws NullPointerException at the first comparison.
     */
    private void openMenuItem(int position){

        Intent intent;
        // Called with the entry's title on every tap, before the maintenance check, so maintenance
        // entries are reported too.
        ShareHelper.shareTextWithContext("Klik Home", ((ProductItem) menuItems.get(position)).getJudul(), "Klik Menu", menuLainnya.this);

        String GroupMenu = ((ProductItem) menuItems.get(position)).getKategori();
        String judul = ((ProductItem) menuItems.get(position)).getJudul();
        String status = ((ProductItem) menuItems.get(position)).getStatus();

        if (((ProductItem) menuItems.get(position)).getStatus() != null && ((ProductItem) menuItems.get(position)).getStatus().equalsIgnoreCase("maintenance")) {
            String msg = ((ProductItem) menuItems.get(position)).getKeterangan();
            MessageDialog dialog = new MessageDialog(menuLainnya.this, false, msg);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.show();
        } else {

            if (((ProductItem) menuItems.get(position)).getKategori().equalsIgnoreCase("pulsa")) {
                intent = new Intent(menuLainnya.this, aksiGSM.class);
                intent.putExtra("groupMenu", ((ProductItem) menuItems.get(position)).getKategori());
                intent.putExtra("judul", ((ProductItem) menuItems.get(position)).getJudul());
            } else if (((ProductItem) menuItems.get(position)).getKategori().equalsIgnoreCase("data")) {
                intent = new Intent(menuLainnya.this, mainNorlaTecNew_2021.class);
                intent.putExtra("groupMenu", ((ProductItem) menuItems.get(position)).getKategori());
                intent.putExtra("judul", ((ProductItem) menuItems.get(position)).getJudul());
            } else if (((ProductItem) menuItems.get(position)).getKategori().equalsIgnoreCase("kereta")) {
                intent = new Intent(menuLainnya.this, aksi_tiket_kereta.class);
                // Unlike the other screens, the train ticket screen receives the title under
                // groupMenu and gets no judul extra.
                intent.putExtra("groupMenu", ((ProductItem) menuItems.get(position)).getJudul());
            } else if (((ProductItem) menuItems.get(position)).getKategori().equalsIgnoreCase("pln")) {
                intent = new Intent(menuLainnya.this, AksiPLNNew.class);
                intent.putExtra("groupMenu", ((ProductItem) menuItems.get(position)).getKategori());
                intent.putExtra("judul", ((ProductItem) menuItems.get(position)).getJudul());
            } else if (((ProductItem) menuItems.get(position)).getKategori().equalsIgnoreCase("bpjs")) {
                intent = new Intent(menuLainnya.this, aksiBPJS.class);
                intent.putExtra("groupMenu", ((ProductItem) menuItems.get(position)).getKategori());
                intent.putExtra("judul", ((ProductItem) menuItems.get(position)).getJudul());
                // BPJS is opened without the homeMenu and keterangan extras
                startActivity(intent);
                return;
            } else if (((ProductItem) menuItems.get(position)).getKategori().equalsIgnoreCase("grid")) {
                intent = new Intent(menuLainnya.this, menuGrid.class);
                intent.putExtra("groupMenu", ((ProductItem) menuItems.get(position)).getKategori());
                intent.putExtra("judul", ((ProductItem) menuItems.get(position)).getJudul());
            } else if (((ProductItem) menuItems.get(position)).getKategori().equalsIgnoreCase("autocomplete")) {
                intent = new Intent(menuLainnya.this, menuAutocomplete.class);
                intent.putExtra("groupMenu", ((ProductItem) menuItems.get(position)).getKategori());
                intent.putExtra("judul", ((ProductItem) menuItems.get(position)).getJudul());
            } else if (((ProductItem) menuItems.get(position)).getKategori().equalsIgnoreCase("bottomSheet")) {
                // The title is passed as both the first and third constructor argument, with
                // keterangan between them; only the sheet is shown and no activity starts.
                MenuBottomSheet menuBottomSheet = new MenuBottomSheet(((ProductItem) menuItems.get(position)).getJudul(), ((ProductItem) menuItems.get(position)).getKeterangan(), ((ProductItem) menuItems.get(position)).getJudul());
                menuBottomSheet.show(getSupportFragmentManager(), menuBottomSheet.getTag());
                return;
            } else if (((ProductItem) menuItems.get(position)).getKategori().equalsIgnoreCase("transfer uang")) {
                intent = new Intent(menuLainnya.this, MainTransferUang.class);
                intent.putExtra("groupMenu", ((ProductItem) menuItems.get(position)).getKategori());
                intent.putExtra("judul", ((ProductItem) menuItems.get(position)).getJudul());
            } else if (((ProductItem) menuItems.get(position)).getKategori().equalsIgnoreCase("bottomSheetTujuan")) {
                PhoneNumberSheet phoneNumberSheet = new PhoneNumberSheet(((ProductItem) menuItems.get(position)).getJudul(), ((ProductItem) menuItems.get(position)).getKeterangan());
                phoneNumberSheet.show(getSupportFragmentManager(), phoneNumberSheet.getTag());
                return;
            } else if (((ProductItem) menuItems.get(position)).getKategori().equalsIgnoreCase("transfer saldo")) {
                UserSessionHelper userSessionHelper = new UserSessionHelper(menuLainnya.this);

                // The account value is lowercased before the substring test, so the match ignores
                // its case. On a match, the member transfer screen opens with no extras at all;
                // otherwise the user transfer screen gets the usual extras below.
                if (userSessionHelper.getAcUpper().toLowerCase().contains("dep0")) {
                    startActivity(new Intent(menuLainnya.this, transferSaldoMember.class));
                    return;
                }
                intent = new Intent(menuLainnya.this, transferSaldoUser.class);
                intent.putExtra("groupMenu", ((ProductItem) menuItems.get(position)).getKategori());
                intent.putExtra("judul", ((ProductItem) menuItems.get(position)).getJudul());
            } else {
                String modelProduk = ((ProductItem) menuItems.get(position)).getKategori();
                // Any category not matched by the branches above leads to the update prompt
                // instead of a screen.
                showUpdateDialog();
                return;
            }
            // Reached only by branches that built an intent without returning; these two extras
            // are added on top of each branch's own.
            intent.putExtra("homeMenu", ((ProductItem) menuItems.get(position)).getJudul());
            intent.putExtra("keterangan", ((ProductItem) menuItems.get(position)).getKeterangan());
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Menu Lainnya");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_menu);
        recyclerView = (RecyclerView) findViewById(R.id.list_menu);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        // The cached menu is read first, so the grid fills at once from the last saved reply. Null
        // or invalid text makes parseMenuItems return an empty list, and the grid then stays empty
        // until the server reply arrives.
        menuJson = CacheFiles.readFile(this, AppConstants.menuApp);
        menuItems.addAll(parseMenuItems(menuJson));

        recyclerView.setHasFixedSize(true);
        // The number of Columns
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter keeps the same list object, so later addAll calls on menuItems reach it once
        // notifyDataSetChanged is called.
        homeMenuAdapter = new ProductAdapter(this, menuItems);
        recyclerView.setAdapter(homeMenuAdapter);
        homeMenuAdapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                openMenuItem(position);
            }

            @Override
            public void onItemLongClick(int position, View v) {
                // The long tap ignores position: every item opens the same customization screen.
                Intent intent = new Intent(menuLainnya.this, customHomeMenu.class);
                startActivity(intent);
            }
        });

        // Started only after the adapter exists, because the reply handler calls
        // notifyDataSetChanged on it.
        loadMenuFromServer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info_bank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info item opens customHomeMenu and reports the click. Any other item, including the
        // up arrow enabled in onCreate, acts as back.
        if (item.getItemId() == R.id.id_info) {
            Intent intent = new Intent(getApplicationContext(), customHomeMenu.class);
            startActivity(intent);
            ShareHelper.shareTextWithContext("Klik Panduan", "Lihat Panduan Deposit Bank", "Deposit App", menuLainnya.this);
        } else {
            onBackPressed();
        }

        return true;
    }

    /**
     * Shown for categories this screen has no route for. Update first tries the store app's market
     * scheme and, if starting that throws, opens the store's web page instead; both then dismiss.
     * Tutup only dismisses.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Silakan update app kamu agar bisa mengkases menu ini");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                try {
                    marketIntent.setData(Uri.parse("market://details?id=com.example.topup"));
                    startActivity(marketIntent);
                } catch (Exception anfe) {
                    marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.topup"));
                    startActivity(marketIntent);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Builds ProductItems from the menu JSON. The JSON key "keterangan" becomes the description
     * and "status" becomes the maintenance flag. Null or unreadable text gives an empty list. An
     * entry with a missing key, or one that is not an object, is skipped and parsing continues
     * with the next entry.
     */
    private ArrayList parseMenuItems(String json) {
        // One helper serves the whole parse; the user's level is read from it again for each
        // entry.
        UserSessionHelper userSessionHelper = new UserSessionHelper(this);
        ArrayList menuItems = new ArrayList();
        try {
            // Failures outside the loop, such as null text or a missing data array, happen before
            // any item is added, so the list comes back empty.
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                // optJSONObject gives null for a non-object entry, so the next getString throws
                // and the inner catch skips that entry.
                JSONObject menu = jsonArray.optJSONObject(i);
                String namaMenu = menu.getString("nama2");
                String status = menu.getString("keterangan");
                String groupMenu = menu.getString("groupMenu");
                String icon = menu.getString("gambar2");
                String maintenance = menu.getString("status");
                JSONArray levelUser = menu.getJSONArray("levelUser");
                ProductItem menuItem = new ProductItem();
                menuItem.setJudul(namaMenu);
                menuItem.setKeterangan(status);
                menuItem.setKategori(groupMenu);
                menuItem.setImage(icon);
                menuItem.setStatus(maintenance);
                // The item is added once if levelUser lists the current user's level or "all";
                // otherwise, including for an empty array, the entry is hidden.
                String kodeLevel = userSessionHelper.getKodeLevel();
                // Example: levelUser ["A1","ALL"] with user level "B2". "A1" does not match, "ALL"
                // matches "all" ignoring case, so the item is added and the loop stops.
                for (int j = 0; j < levelUser.length(); j++) {
                    if (levelUser.optString(j).equalsIgnoreCase(kodeLevel) || levelUser.optString(j).equalsIgnoreCase("all")) {
                        menuItems.add(menuItem);
                        break;
                    }
                }
                } catch (Exception e) {
                    // Skip this entry and continue with the next one.
                }
            }
        } catch (Exception e) {

        }
        return menuItems;
    }

    /**
     * Fetches the menu on a background thread and applies the reply on the main thread. The
     * request sends the account, the user level and the menu action name, and ApiClient2 returns
     * the reply text.
     */
    private void loadMenuFromServer() {
        class MenuLoadTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                java.util.HashMap hashMap = new java.util.HashMap();
                UserSessionHelper userSessionHelper = new UserSessionHelper(menuLainnya.this);
                hashMap.put("a", userSessionHelper.getAcUpper());
                hashMap.put("level", userSessionHelper.getKodeLevel());
                hashMap.put("aksi", AppConstants.menuApp);
                String response = new ApiClient2().request(hashMap, getApplicationContext());
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // A null or non-JSON reply throws here and is ignored, so the screen keeps what it
                // already shows.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // A reply with an empty data array leaves both the cache and menuJson
                    // untouched, so a blank reply never erases the saved menu.
                    if (jsonArray.length() > 0) {
                        menuJson = response;
                        CacheFiles.writeFile(menuLainnya.this, response, AppConstants.menuApp);
                        // The reply fills the list only if the cache produced no items. Otherwise
                        // it is only saved and shows the next time this screen is created.
                        if(menuItems.size()<=0) {
                            menuItems.addAll(parseMenuItems(menuJson));
                            homeMenuAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
        // Started once per onCreate; each new instance of the screen sends one request.
        new MenuLoadTask().execute();
    }

}
