/*
 * Screen for choosing the seven home menu shortcuts from the menus the current user level may use.
 * onCreate seeds seven null slots, then loadMenus parses the cached menu JSON and the saved
 * "defaultMenu" names, putting each saved, permitted menu into its saved slot and every permitted
 * menu into allMenus. Empty slots are then dropped and homeMenuNames is rebuilt to match. Tapping
 * an item in the lower grid appends it to the home grid, and tapping a home item removes it.
 * Saving requires exactly seven names, writes them back to "defaultMenu", broadcasts
 * UPDATE_SLIDER_ACTION and closes the screen.
 */
package com.jalravo.menu_home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.InfoDialog;

import menu.ProductAdapter;

import res.Ids;
import res.Layouts;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class customHomeMenu extends AppCompatActivity {

    RecyclerView homeMenuRecycler;
    RecyclerView allMenuRecycler;

    ProductAdapter homeMenuAdapter;
    /**
     * Raw cached menu JSON text, read once in onCreate.
     */
    String result=null;
    private ProgressDialog progressDialog;
    ArrayList<ProductItem> allMenus=new ArrayList<>();
    /**
     * Starts as seven null slots that loadMenus fills by saved index. After loading, it is the
     * live list backing the home grid adapter.
     */
    ArrayList<ProductItem> homeMenus=new ArrayList<>();
    /**
     * During loading it holds the saved lowercase names, used to find each item's slot. Afterwards
     * it holds the lowercase titles index-aligned with homeMenus, which the removal handler relies
     * on.
     */
    ArrayList<String> homeMenuNames=new ArrayList<>();

    /**
     * Rebuilds the names from the surviving items, so both lists have the same length and order.
     * If a title is null, the exception is swallowed and the list is left partly rebuilt.
     */
    private void rebuildHomeMenuNames(){
        try {
            if (homeMenuNames!=null&&homeMenus!=null){
                homeMenuNames.clear();
                for (ProductItem productItem : homeMenus) {
                    homeMenuNames.add(productItem.getJudul().toLowerCase());
                }
            }
        }
        catch (Exception e){}
    }

    /**
     * Nulling the field makes later calls do nothing, so both the delayed save runnable and
     * onDestroy can call it.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {}
    }

    /**
     * With an empty list, only a toast is shown and no adapter is attached, so the lower grid
     * stays blank.
     */
    private void setupAllMenuGrid(final ArrayList<ProductItem> items){
        if (items.size()>0){
            allMenuRecycler.setHasFixedSize(true);

            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            allMenuRecycler.setLayoutManager(layoutManager);

            ProductAdapter mAdapter = new ProductAdapter(this, items);
            allMenuRecycler.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // Caps the home grid at seven. For example, with 6 names a new, distinct menu
                    // is appended, and with 7 the user is told to remove one first.
                    if (homeMenuNames.size() < 7){
                        // Duplicates are detected by lowercase title, so titles that differ only
                        // in case count as the same menu.
                        if (!homeMenuNames.contains(items.get(position).getJudul().toLowerCase())){
                            homeMenuNames.add(items.get(position).getJudul().toLowerCase());
                            homeMenus.add(items.get(position));
                        }else{
                            Dialog alertDialog = new InfoDialog(customHomeMenu.this, "Menu '"+items.get(position).getJudul()+"' sudah ada di Menu Home. Silakan pilih menu lain", "Laporan");
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertDialog.show();
                        }
                    }else {
                        Dialog alertDialog = new InfoDialog(customHomeMenu.this, "Hapus salah satu Menu Home terlebih dahulu", "Laporan");
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertDialog.show();
                    }
                    // homeMenuAdapter is non-null here because loadMenus always builds the home
                    // grid before setupAllMenuGrid runs.
                    homeMenuAdapter.notifyDataSetChanged();
                }

                @Override
                public void onItemLongClick(int position, View v) {}
            });
        }else{
            Toast.makeText(this, "Terjadi kesalahan saat mengambil data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * items is the homeMenus list itself, so adapter removals change the field directly.
     */
    private void setupHomeMenuGrid(final ArrayList<ProductItem> items){
        homeMenuRecycler.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        homeMenuRecycler.setLayoutManager(layoutManager);

        homeMenuAdapter = new ProductAdapter(this, items);
        homeMenuRecycler.setAdapter(homeMenuAdapter);
        homeMenuAdapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Removing the same position from both lists keeps titles and items aligned for
                // later duplicate checks and for saving.
                items.remove(position);
                homeMenuNames.remove(position);
                homeMenuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(int position, View v) {}
        });
    }

    private void loadMenus(String result){
        String menuKeluar;
        UserSessionHelper userSessionHelper = new UserSessionHelper(this);
        try {
            JSONObject object = new JSONObject(result);
            JSONArray menuApp = object.getJSONArray("data");
            JSONArray userLevel;
            String nama, gambar, master;
            JSONObject jsonObject;
            JSONArray jsonArray;
            String keterangan;
            String groupMenu;

            // The saved home menu names written by the save button, as a JSON array of lowercase
            // titles.
            menuKeluar = CacheFiles.readFile(this, "defaultMenu");

            try {
                // The whole text is lowercased before parsing, so stored names match titles
                // case-insensitively.
                jsonArray = new JSONArray(menuKeluar.toLowerCase());
                // Only a list of exactly seven names is used. Any other length, or a parse
                // failure, leaves the names empty, and no menu is preselected.
                if (jsonArray.length()==7) {
                    for (int a = 0; a < jsonArray.length(); a++) {
                        String namaMenuKeluar = jsonArray.getString(a);
                        homeMenuNames.add(namaMenuKeluar.toLowerCase());
                    }
                }
            }
            catch (Exception e){}

            // An entry with a missing key is skipped, and the next one is read.
            for (int i = 0; i < menuApp.length(); i++) {
                try {
                jsonObject = menuApp.optJSONObject(i);
                nama = jsonObject.getString("nama2");
                keterangan = jsonObject.getString("keterangan");
                groupMenu = jsonObject.getString("groupMenu");
                gambar = jsonObject.getString("gambar2");
                // The value is discarded, but a missing or non-boolean "isHomeMenu" throws, and
                // the entry is skipped.
                jsonObject.getBoolean("isHomeMenu");
                userLevel = jsonObject.getJSONArray("levelUser");
                ProductItem item=new ProductItem();
                item.setJudul(nama);
                item.setKeterangan(keterangan);
                item.setGroupMenu(groupMenu);
                item.setImage(gambar);
                // The first matching level adds the item once; the break stops duplicates when
                // several levels match.
                for (int j=0; j<userLevel.length(); j++){
                    master = userLevel.get(j).toString();
                    // A level entry of "all" makes the menu available to every user level.
                    if (master.equalsIgnoreCase(userSessionHelper.getKodeLevel()) || master.equalsIgnoreCase("all")){
                        if (homeMenuNames.contains(nama.toLowerCase())){
                            //jika menu default dari user session masih sesuai maka set
                            //ke index list home menu
                            int indexMenu = homeMenuNames.indexOf(nama.toLowerCase());
                            // Places the item in its saved slot. For example, if the saved names
                            // are [pulsa, pln, …] and this entry is "PLN", it fills slot 1.
                            homeMenus.set(indexMenu, item);
                        }
                        allMenus.add(item);
                        break;
                    }
                }
                } catch (Exception e) {
                }
            }
        }
        catch (Exception e){}

        // Runs even if parsing failed. It drops slots whose saved name matched no permitted menu,
        // so 5 matches out of 7 leave a home grid of 5, and saving is refused until 2 are added.
        homeMenus.removeAll(Collections.singleton(null));
        setupHomeMenuGrid(homeMenus);
        // Must follow the null removal, so the names line up with the compacted list.
        rebuildHomeMenuNames();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Ubah Menu Home");
        // placeholders for the seven home menu slots
        homeMenus.add(null);
        homeMenus.add(null);
        homeMenus.add(null);
        homeMenus.add(null);
        homeMenus.add(null);
        homeMenus.add(null);
        homeMenus.add(null);

        // Enables the up arrow, which onOptionsItemSelected treats as back.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setContentView(Layouts.customHomeMenu);

        homeMenuRecycler=findViewById(Ids.recyclerHomeMenu);
        allMenuRecycler=findViewById(Ids.recyclerAllMenu);
        Button simpanHomeMenu = findViewById(Ids.buttonSimpanHomeMenu);
        Button batalHomeMenu = findViewById(Ids.buttonBatalHomeMenu);

        homeMenuRecycler.setFocusable(false);
        allMenuRecycler.setFocusable(false);
        // With nested scrolling off, both grids scroll with their parent instead of on their own.
        homeMenuRecycler.setNestedScrollingEnabled(false);
        allMenuRecycler.setNestedScrollingEnabled(false);

        simpanHomeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Saving is allowed only with exactly seven names; fewer shows an error
                    // dialog.
                    if (homeMenuNames.size() == 7) {
                        progressDialog=new ProgressDialog(customHomeMenu.this);
                        progressDialog.setMessage("Menyimpan...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        JSONArray menuKeluar = new JSONArray();

                        // Names are saved in home grid order, which loadMenus uses as slot indices
                        // on the next load.
                        for (String menuName : homeMenuNames) {
                            menuKeluar.put(menuName);
                        }

                        CacheFiles.writeFile(customHomeMenu.this, menuKeluar.toString(),"defaultMenu");

                        // Tells local listeners that the home menu has changed.
                        Intent intent = new Intent(AppConstants.UPDATE_SLIDER_ACTION);
                        LocalBroadcastManager.getInstance(customHomeMenu.this).sendBroadcast(intent);

                        // Keeps the progress dialog up for 1500 ms, then dismisses it and closes
                        // the screen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                finish();
                            }
                        }, 1500);
                    } else {
                        Dialog alertDialog = new InfoDialog(customHomeMenu.this, "Menu Home harus berisi 7 menu produk", "Laporan");
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertDialog.show();
                    }
                }catch (Exception e){
                    // Any exception during saving is shown to the user with its message instead of
                    // crashing.
                    Dialog alertDialog = new InfoDialog(customHomeMenu.this, "Terjadi kesalahan.\nError :"+e.getMessage(), "Laporan");
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.show();
                }
            }
        });

        batalHomeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If this text is not valid JSON, loadMenus catches the failure, leaving allMenus and the
        // home grid empty.
        result = CacheFiles.readFile(this, AppConstants.menuApp);

        loadMenus(result);
        // Called after loadMenus, so allMenus is filled and homeMenuAdapter exists before any tap
        // in the lower grid.
        setupAllMenuGrid(allMenus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a save progress dialog still showing if the activity is destroyed before the
        // delayed runnable runs.
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
