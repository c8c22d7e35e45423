/*
 * Shows a list of products parsed from a JSON array passed in the launching Intent, and lets the
 * user search it, mark favorites and open a product. onCreate reads the extras and loads the
 * favorite codes stored under the screen's title. loadProducts then builds DataDetail rows with
 * favorites moved to the front and binds them to a ListView through ProductAdapter. A tap goes
 * through openDetail or through the listener that filterProducts installs: a "gangguan" status
 * opens ProductIssueDialog, a "multi" aksiMenu opens MultiOptionBottomSheet, and any other product
 * starts the aksiListProduk activity with its fields as extras. A long press toggles a favorite in
 * memory and in FavoriteProductDatabase, rebuilds the list from the same JSON and reapplies the
 * last search, so items, favoriteItems, favorites, shownItems and lastQuery are shared state
 * across all these paths.
 */
package com.jalravo.produk_norlaTec;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import app.adapter.ProductAdapter;
import app.database.FavoriteProductDatabase;
import app.dialog.ProductIssueDialog;
import app.resources2.IdsA;
import app.resources2.IdsB;
import app.resources2.ResourceIds;

import app.multi.MultiOptionBottomSheet;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.utils.DataDetail;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class detailNorlaTecNew extends AppCompatActivity {
    private ListView listView;
    private ProductAdapter adapter;
    /**
     * Both come from the tujuan and operator extras and are forwarded unchanged as tujuan and nama
     * to the next screen.
     */
    private String destination,operatorName;
    /**
     * title is the judul extra. It names the screen, is the category under which favorite codes
     * are stored and read, and is forwarded as judul.
     */
    String title,homeMenu,formatTrx;
    /**
     * Full product list as shown before any search, with favorite rows first and the rest in JSON
     * order.
     */
    private List<DataDetail> items = new ArrayList<>();
    /**
     * Starts as the very same list object as items, so until a search runs, long presses index
     * into items; filterProducts points it at its filtered copy.
     */
    private List<DataDetail> shownItems = items;
    /**
     * Null until the first search text change. Once set, a long press re-runs the filter with it,
     * so the visible list keeps its filter after favorites are rebuilt.
     */
    private String lastQuery;
    /**
     * Transaction codes marked favorite for this title, read from the database in onCreate and
     * kept in step with it by updateFavorite.
     */
    private List<String> favorites = new ArrayList<>(); // Daftar produk yang difavoritkan
    /**
     * Rows whose code is in favorites; both loaders use it to move those rows to the head of
     * items.
     */
    private List<DataDetail> favoriteItems = new ArrayList<>(); // Daftar produk yang difavoritkan


    /**
     * Appends one row per JSON object to items and binds items to a new ProductAdapter. Keys read
     * directly below are required: a missing key or non-array input throws, the outer catch
     * swallows it, and the adapter is still built from the rows added before the failure, possibly
     * none.
     */
    private void loadProducts(String detail) {
        try {
            JSONArray jsonArray = new JSONArray(detail);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String nama = jsonObject.getString("nama");
                String kode = jsonObject.getString("kodeTransaksi");
                String kodeCek = jsonObject.getString("kodeCek");
                boolean cekHarga = jsonObject.getBoolean("cekHarga");
                String kode_operator = jsonObject.getString("kode_operator");
                String quota = jsonObject.getString("quota");
                String masaAktif = jsonObject.getString("masa_aktif");
                String aturanPakai = jsonObject.getString("aturan_pakai");
                String keterangan = jsonObject.getString("keterangan");
                String harga = jsonObject.getString("harga");
                String fee = jsonObject.getString("fee");
                String gambarUrl = jsonObject.getString("gambar2");
                String poin = jsonObject.getString("poin");
                boolean cek_link;
                String link_detail,txtField,posisiHarga = "tetap",status = "lancar";
                boolean isHidenFlashsale = true;

                cek_link = jsonObject.getBoolean("cek_link");
                link_detail = jsonObject.getString("link_detail");
                txtField = jsonObject.getString("textField");
                // posisiHarga, isHidenFlashsale and status are optional and read as a chain: the
                // first missing key leaves itself and every later one at its default, e.g. an
                // object without posisiHarga keeps status "lancar" even if it has a status key.
                try {
                    posisiHarga = jsonObject.getString("posisiHarga");
                    isHidenFlashsale = jsonObject.getBoolean("isHidenFlashsale");
                    try {
                        status = jsonObject.getString("status");}
                    catch (Exception e){}

                }catch (Exception e){ }

                // add to object
                DataDetail dataDetail = new DataDetail();
                dataDetail.setStatus(status);
                dataDetail.setNamaPaket(nama);
                dataDetail.setKode(kode);
                dataDetail.setKodeOperator(kode_operator);
                dataDetail.setCekHarga(cekHarga);
                dataDetail.setKodeCek(kodeCek);
                dataDetail.setQuota(quota);
                dataDetail.setMasaAktif(masaAktif);
                dataDetail.setAturanPakai(aturanPakai);
                dataDetail.setKeterangan(keterangan);
                dataDetail.setThumbnailUrl(gambarUrl);
                // The selling price is filled from harga too, so the hj extra and the price that
                // search matches equal harga.
                dataDetail.setHarga(harga);
                dataDetail.setKomisi(fee);
                dataDetail.setHargaJual(harga);
                dataDetail.setPoin(poin);
                dataDetail.setCheckLink(cek_link);
                dataDetail.setLinkDetail(link_detail);
                // Type, placeholder and keyboard are set to null by this loader; openDetail still
                // forwards them as tipe, placeholder and keyboard.
                dataDetail.setType(null);
                dataDetail.setPlaceHolder(null);
                dataDetail.setKeyboard(null);
                dataDetail.setHidenFlashsale(isHidenFlashsale);
                dataDetail.setPosisiHarga(posisiHarga);
                dataDetail.setTextField(txtField);

                // aksiMenu is optional on its own, apart from the chain above; without it no
                // action is set here, and openDetail treats a null action as empty.
                try{
                    String  aksiListProduk = jsonObject.getString("aksiMenu");

                    dataDetail.setAksi(aksiListProduk);
                }catch (Exception ignored){}

                // The id is the JSON index i, not the row's place in items, which shifts once
                // favorites are moved up.
                dataDetail.setId(i);
                if (favorites.contains(kode)) {
                    if (!favoriteItems.contains(dataDetail)) {
                        favoriteItems.add(dataDetail);
                    }
                    dataDetail.setLoves(true);
                }else {
                    dataDetail.setLoves(false);
                }
                items.add(dataDetail);
                // Each pass pulls favorites out of items and reinserts them at the front, so
                // favorites lead in the order found. With A, B, C where only B is a favorite:
                // after A, [A]; after B, [A, B] becomes [A] then [B, A]; after C, [B, A, C].
                items.removeAll(favoriteItems);
                items.addAll(0,favoriteItems);
            }
            String len = jsonArray.length()+"*";
            // A list with exactly one product opens it at once with isAuto true, before the
            // adapter below is set. A plain product then starts the next screen and this activity
            // finishes.
            if(jsonArray.length() == 1){
                openDetail(0, true);
            }

        }catch (Exception e){
            // Parse errors stop the loop here without any message to the user.
            e.getMessage();
        }
        // Runs even after a parse failure, so the screen shows whatever rows were gathered.
        adapter = new ProductAdapter(this, items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reports whether the string parses as a JSON array; refreshList checks this before
     * rebuilding.
     */
    private boolean isValidJson(String jsonArray) {
        try {
            new JSONArray(jsonArray);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Looks the row up in items, the list shown before any search; filterProducts swaps in its own
     * click handler for filtered rows. With isAuto true, the activity finishes after starting the
     * next screen.
     */
    private void openDetail(int position, boolean isAuto){
        DataDetail selectedItem = items.get(position);
        String status = selectedItem.getStatus();
        String tes = status+"";

        // A null status counts as any other value; only "gangguan", in any case, shows the
        // non-cancelable ProductIssueDialog instead of opening the product.
        if(status != null && status.equalsIgnoreCase("gangguan")){
            BottomSheetDialogFragment bottomSheetDialogFragment;
            bottomSheetDialogFragment = new ProductIssueDialog(detailNorlaTecNew.this,"rd", "adapter_paket_data", false);
            bottomSheetDialogFragment.setCancelable(false);
            bottomSheetDialogFragment.show(getSupportFragmentManager(), "ActionBottomDialog");
        }else {
            // Ambil data produk yang dipilih
            String nama_paket = selectedItem.getNamaPaket();
            String kode = selectedItem.getKode();
            String quota = selectedItem.getQuota();
            String aturanpakai = selectedItem.getAturanPakai();
            String masaaktif = selectedItem.getMasaAktif();
            String gambar = selectedItem.getThumbnailUrl();
            String harga = selectedItem.getHarga();
            String hargaJual = selectedItem.getHargaJual();
            boolean aksiCek = selectedItem.getCekHarga();
            String kodeCek = selectedItem.getKodeCek();
            String poin = selectedItem.getPoin();
            String detailLink = selectedItem.getLinkDetail();
            boolean cek_link = selectedItem.getCheckLink();
            String type = selectedItem.getType();
            String placeholder = selectedItem.getPlaceHolder();
            String keyboard = selectedItem.getKeyboard();
            String keterangan = selectedItem.getKeterangan();
            String kode_operator = selectedItem.getKodeOperator();
            String fee = selectedItem.getKomisi();
            String txtField = selectedItem.getTextField();
            String aksiListProduk = selectedItem.getAksi();
            // A missing action becomes "", so the comparison below never sees null and such rows
            // go to the aksiListProduk activity.
            if(aksiListProduk == null){
                aksiListProduk = "";
            }

            // Multi rows get a bottom sheet built from formatTrx, code, homeMenu, name,
            // description and selling price. No activity starts and isAuto is ignored, so an
            // auto-opened single product leaves this screen open.
            if (aksiListProduk.equalsIgnoreCase("multi")){
                BottomSheetDialogFragment bottomSheetDialogFragment;
                bottomSheetDialogFragment = new MultiOptionBottomSheet(formatTrx,kode,homeMenu,nama_paket,keterangan,hargaJual);
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }else {
                // Kirim ke next activity
                Intent intent = new Intent(getApplicationContext(), aksiListProduk.class);
                // Every product field goes out under these keys, which the receiving activity must
                // read by the same names, e.g. hj for the selling price and kodecek for the check
                // code.
                intent.putExtra("formatTrx", formatTrx);
                intent.putExtra("kode", kode);
                intent.putExtra("judul", title);
                intent.putExtra("nama_paket", nama_paket);
                intent.putExtra("quota", quota);
                intent.putExtra("aturanpakai", aturanpakai);
                intent.putExtra("masaaktif", masaaktif);
                intent.putExtra("aksiCek", aksiCek);
                intent.putExtra("gambar", gambar);
                intent.putExtra("harga", harga);
                intent.putExtra("hj", hargaJual);
                intent.putExtra("poin", poin);
                intent.putExtra("kodecek", kodeCek);
                intent.putExtra("cek_link", cek_link);
                intent.putExtra("detailLink", detailLink);
                intent.putExtra("tujuan", destination);
                intent.putExtra("nama", operatorName);
                intent.putExtra("tipe", type);
                intent.putExtra("placeholder", placeholder);
                intent.putExtra("keyboard", keyboard);
                intent.putExtra("keterangan", keterangan);
                intent.putExtra("kode_operator", kode_operator);
                intent.putExtra("fee", fee);
                intent.putExtra("textField", txtField);
                intent.putExtra("status", status);
                intent.putExtra("homeMenu", homeMenu);
                // groupMenu is not kept on this activity; it is copied straight from the Intent
                // that started it.
                intent.putExtra("groupMenu", getIntent().getStringExtra("groupMenu"));
                startActivity(intent);
                // Auto click: tutup activity langsung
                if (isAuto) {
                    // Finishing only after startActivity lets a one-product list lead straight to
                    // the next screen, with this one removed.
                    finish();
                }
            }
        }
    }


    /**
     * Builds a new list of rows whose name, code or selling price contains query, ignoring case,
     * and shows it with a new adapter. An empty query matches every row. Any exception, such as a
     * null query or a row with a null name, code or price, is swallowed before the adapter
     * changes, leaving the list, shownItems and lastQuery as they were.
     */
    private void filterProducts(String query) {
        try {

            ArrayList<DataDetail> filteredItems = new ArrayList<>();
            for (DataDetail item : items) {
                // Upper-casing both sides makes "abc" match "ABC"; query "10" matches a code
                // "ABC10" or a price "10000".
                if (item.getNamaPaket().toUpperCase().contains(query.toUpperCase()) || item.getKode().toUpperCase().contains(query.toUpperCase()) || item.getHargaJual().toUpperCase().contains(query.toUpperCase())) {
                    filteredItems.add(item);
                }
            }
            adapter = new ProductAdapter(this, filteredItems);
            listView.setAdapter(adapter);
            // Set together so a later long press finds positions in this same list and can re-run
            // this filter.
            shownItems = filteredItems;
            lastQuery = query;

            // Replaces the click listener set in onCreate, so from the first search on, taps
            // resolve against the filteredItems built in this call rather than items.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Kirim Data

                    DataDetail selectedItem = filteredItems.get(position);
                    // Kirim Data

                    String nama_paket = selectedItem.getNamaPaket();
                    String kode = selectedItem.getKode();
                    String kodeCek = selectedItem.getKodeCek();
                    String quota = selectedItem.getQuota();
                    String aturanpakai = selectedItem.getAturanPakai();
                    String masaaktif = selectedItem.getMasaAktif();
                    String gambar = selectedItem.getThumbnailUrl();
                    String harga = selectedItem.getHarga();
                    String hargaJual = selectedItem.getHargaJual();
                    String poin = selectedItem.getPoin();
                    boolean aksiCek = selectedItem.getCekHarga();
                    String detailLink = selectedItem.getLinkDetail();
                    boolean cek_link = selectedItem.getCheckLink();
                    String type = selectedItem.getType();
                    String placeholder = selectedItem.getPlaceHolder();
                    String keyboard = selectedItem.getKeyboard();
                    String keterangan = selectedItem.getKeterangan();
                    String kode_operator = selectedItem.getKodeOperator();
                    String fee = selectedItem.getKomisi();
                    String txtField = selectedItem.getTextField();
                    String status = selectedItem.getStatus();
                    String aksi = selectedItem.getAksi();
                    // A null action becomes "" so the multi check below cannot throw.
                    if(aksi == null){
                        aksi = "";
                    }

                    // Same three-way routing as openDetail: "gangguan" status first, then a
                    // "multi" action, otherwise the aksiListProduk activity. Unlike openDetail,
                    // this path never finishes the activity.
                    if(status != null && status.equalsIgnoreCase("gangguan")){
                        BottomSheetDialogFragment bottomSheetDialogFragment;
                        bottomSheetDialogFragment = new ProductIssueDialog(detailNorlaTecNew.this,"rd", "adapter_paket_data", false);
                        bottomSheetDialogFragment.setCancelable(false);
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), "ActionBottomDialog");
                    } else if (aksi.equalsIgnoreCase("multi")){
                        BottomSheetDialogFragment bottomSheetDialogFragment;
                        bottomSheetDialogFragment = new MultiOptionBottomSheet(formatTrx,kode,homeMenu,nama_paket,keterangan,hargaJual);
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    }else {
                    // Carries the same extra keys as openDetail, in a different order.
                    Intent data = new Intent(getApplicationContext(), aksiListProduk.class);
                    data.putExtra("formatTrx", formatTrx);
                    data.putExtra("kode", kode);
                    data.putExtra("nama_paket", nama_paket);
                    data.putExtra("quota", quota);
                    data.putExtra("aturanpakai", aturanpakai);
                    data.putExtra("masaaktif", masaaktif);
                    data.putExtra("gambar", gambar);
                    data.putExtra("harga", harga);
                    data.putExtra("hj", hargaJual);
                    data.putExtra("poin", poin);
                    data.putExtra("kodecek", kodeCek);
                    data.putExtra("aksiCek", aksiCek);
                    data.putExtra("cek_link", cek_link);
                    data.putExtra("detailLink", detailLink);
                    data.putExtra("tujuan", destination);
                    data.putExtra("nama", operatorName);
                    data.putExtra("judul", title);
                    data.putExtra("tipe", type);
                    data.putExtra("placeholder", placeholder);
                    data.putExtra("keyboard", keyboard);
                    data.putExtra("kode_operator", kode_operator);
                    data.putExtra("fee", fee);
                    data.putExtra("textField", txtField);
                    data.putExtra("keterangan", keterangan);
                    data.putExtra("status", status);
                    data.putExtra("homeMenu", homeMenu);
                    data.putExtra("groupMenu", getIntent().getStringExtra("groupMenu"));

                    startActivity(data);
                    }


                }
            });



        } catch (Exception e) {
        }

    }

    /**
     * Created in onCreate, read once for this title's favorite codes, and written on every
     * favorite toggle.
     */
    FavoriteProductDatabase db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The favorite codes read from this database further down must be loaded before
        // loadProducts runs, so the first render already marks and lifts favorites.
        db = new FavoriteProductDatabase(this);
        db.getWritableDatabase();
        setContentView(IdsA.activity_detail_paket_data_new);

        // The up arrow arrives in onOptionsItemSelected, whose non-search branch turns it into
        // onBackPressed.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Ambil data dari Intent
        String detail = getIntent().getStringExtra("detail");
        // homeMenu and formatTrx are passed on untouched to every screen or sheet opened from a
        // product.
        homeMenu = getIntent().getStringExtra("homeMenu");
        formatTrx = getIntent().getStringExtra("formatTrx");

        listView = (ListView) findViewById(ResourceIds.list_view);
        operatorName = getIntent().getStringExtra("operator");
        title = getIntent().getStringExtra("judul");
        TextView tvDestination = findViewById(ResourceIds.tv_tujuan);
        RelativeLayout rtujuan = findViewById(ResourceIds.layout_tujuan);

        destination = getIntent().getStringExtra("tujuan");


        String imgOperator = getIntent().getStringExtra("imgOperator");
        ImageView imageView = findViewById(ResourceIds.img_operator);
        // The destination row shows only for more than three characters, e.g. "abcd" shows but
        // "abc" or a missing extra hides the whole layout; the operator image loads only when it
        // shows.
        if (destination != null && destination.length() > 3) {
            tvDestination.setText(destination);
            com.bumptech.glide.Glide.with(this)
                    .load(imgOperator)
                    .into(imageView);
        } else {
            // Jika tidak valid, hapus teks dan sembunyikan layout
            tvDestination.setText("");
            rtujuan.setVisibility(View.GONE);
        }

        // Ambil daftar produk yang difavoritkan dari database
        favorites = db.getCodesByCategory(title);
        // Parsing JSON dan tambahkan ke DataAdapter

        loadProducts(detail);
        // Runs after loadProducts, so a single-product list may already have started the next
        // screen and called finish.
        setTitle(title);
        // Toggles the pressed row's favorite mark, saves it, rebuilds items from detail so
        // favorites lead again, and re-applies the last search if any. Returning true keeps the
        // press from also counting as a click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The long-pressed row is looked up in the list currently shown, filtered or full.
                DataDetail myItem = shownItems.get(position);
                boolean onLove = false;
                ImageView love = view.findViewById(ResourceIds.img_love);

                // The heart in the pressed row's view changes at once, before the list is rebuilt
                // and redrawn below.
                if (myItem.getLoves()) {
                    love.setVisibility(View.GONE);
                    myItem.setLoves(false);
                    items.remove(myItem);
                    String message = "Produk dihapus";
                    Toast.makeText(detailNorlaTecNew.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    // onLove ends up true only when the row was not a favorite, telling
                    // updateFavorite to add rather than delete.
                    onLove = true;
                    love.setVisibility(View.VISIBLE);
                    myItem.setLoves(true);
                    items.remove(myItem);
                    String message = "Produk ditandai";
                    Toast.makeText(detailNorlaTecNew.this, message, Toast.LENGTH_SHORT).show();
                }

                // favorites must be updated before refreshList, which reads it to decide which
                // rows to mark and move up.
                updateFavorite(myItem.getKode(), myItem, onLove);

                // update ulang list
                refreshList(myItem.getKode());
                // Without a past search, adapter still wraps items, refilled in place by
                // refreshList, so the notify below suffices; with one, filterProducts builds a
                // fresh adapter and shownItems from the new items.
                if (lastQuery != null) {
                    filterProducts(lastQuery);
                }

                // 🔥 notify adapter
                adapter.notifyDataSetChanged();
                // kembali ke atas daftar
                listView.setSelectionAfterHeaderView();
                return true;
            }

            // Keeps the in-memory favorites and the database entry for this title and code in
            // step: onLove true adds, false removes.
            private void updateFavorite(String codeTransaksi, DataDetail myItem, boolean onLove) {
                if (onLove) {

                    favorites.add(codeTransaksi);
                    db.insertProduct(title, codeTransaksi);
                } else {

                    favorites.remove(codeTransaksi);
                    db.deleteProduct(title, codeTransaksi);
                }
            }

            // Rebuilds items and favoriteItems from the detail extra using the current favorites,
            // with the same required keys and defaults as loadProducts. If detail is not a valid
            // JSON array, both lists stay empty and the list shows nothing.
            private int refreshList(String pilihan) {

                items.clear();
                favoriteItems.clear();

                if (isValidJson(detail)) {
                    try {
                        JSONArray jsonArray = new JSONArray(detail);

                        // Tambahkan produk ke items
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String nama = jsonObject.getString("nama");
                            String kode = jsonObject.getString("kodeTransaksi");
                            String kode_operator = jsonObject.getString("kode_operator");
                            String kodeCek = jsonObject.getString("kodeCek");
                            boolean cekHarga = jsonObject.getBoolean("cekHarga");
                            String quota = jsonObject.getString("quota");
                            String masaAktif = jsonObject.getString("masa_aktif");
                            String aturanPakai = jsonObject.getString("aturan_pakai");
                            String keterangan = jsonObject.getString("keterangan");
                            String harga = jsonObject.getString("harga");
                            String fee = jsonObject.getString("fee");
                            String gambarUrl = jsonObject.getString("gambar2");
                            String poin = jsonObject.getString("poin");
                            boolean cek_link = jsonObject.getBoolean("cek_link");
                            String link_detail = jsonObject.getString("link_detail");
                            String txtField = jsonObject.getString("textField");
                            // Same defaults and chained optional keys as loadProducts: a missing
                            // posisiHarga leaves status at "lancar" too.
                            String posisiHarga = "tetap";
                            String status = "lancar";
                            boolean isHidenFlashsale = true;
                            try {
                                 posisiHarga = jsonObject.getString("posisiHarga");
                                isHidenFlashsale = jsonObject.getBoolean("isHidenFlashsale");

                                try {
                                    status = jsonObject.getString("status");}
                                catch (Exception e){}

                            }catch (Exception e){ }

                            DataDetail dataDetail = new DataDetail();
                            dataDetail.setStatus(status);
                            dataDetail.setNamaPaket(nama);
                            dataDetail.setKode(kode);
                            dataDetail.setKodeOperator(kode_operator);
                            dataDetail.setCekHarga(cekHarga);
                            dataDetail.setKodeCek(kodeCek);
                            dataDetail.setQuota(quota);
                            dataDetail.setMasaAktif(masaAktif);
                            dataDetail.setAturanPakai(aturanPakai);
                            dataDetail.setKeterangan(keterangan);
                            dataDetail.setThumbnailUrl(gambarUrl);
                            dataDetail.setHarga(harga);
                            dataDetail.setKomisi(fee);
                            dataDetail.setHargaJual(harga);
                            dataDetail.setPoin(poin);
                            dataDetail.setCheckLink(cek_link);
                            dataDetail.setLinkDetail(link_detail);
                            dataDetail.setType(null);
                            dataDetail.setPlaceHolder(null);
                            dataDetail.setKeyboard(null);
                            dataDetail.setHidenFlashsale(isHidenFlashsale);
                            dataDetail.setPosisiHarga(posisiHarga);
                            dataDetail.setId(i);
                            dataDetail.setTextField(txtField);

                            try{
                                String  aksiListProduk = jsonObject.getString("aksiMenu");

                                dataDetail.setAksi(aksiListProduk);
                            }catch (Exception ignored){}
                            // Tambahkan ke favoriteItems jika dikenali
                            if (favorites.contains(kode)) {
                                // Unlike loadProducts, favorites are collected during the loop and
                                // moved to the front once, after the whole array is read; among
                                // themselves they keep JSON order.
                                dataDetail.setLoves(true);
                                favoriteItems.add(dataDetail);
                            } else {
                                favoriteItems.remove(dataDetail);
                                dataDetail.setLoves(false);
                            }

                            // Tambahkan ke items
                            items.add(dataDetail);
                        }
                    } catch (Exception e) {
                        // A bad object stops the loop here; the rows read before it are still
                        // reordered and shown.
                        String mess = e.getMessage();
                    }

                    // Hapus duplikat dari items
                    items.removeAll(favoriteItems);

                    // Tambahkan favoriteItems ke awal items
                    items.addAll(0, favoriteItems);

                }
                return 0;
            }
        });

        // Active only until the first search, since filterProducts replaces it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // isAuto false keeps this list open behind the next screen.
            openDetail(position, false);
            }
        });

   }

      @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu from XML resource
        getMenuInflater().inflate(IdsB.menu_search, menu);

        // If the menu lacks the search item or it has no action view, no filtering is wired and
        // the list stays unfiltered.
        MenuItem searchItem = menu.findItem(ResourceIds.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            // Binds the view to this activity's searchable configuration through SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    // Saring produk sesuai kata kunci
                    filterProducts(query);
                    // Filters on every keystroke, including clearing the box, where the empty
                    // query shows all rows again as a separate filtered list.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting adds nothing to the filtering already done on text change;
                    // returning true marks the submit as handled by this listener.
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Selecting search only drops focus from its view; any other item, the up arrow included, goes
     * back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.clearFocus();
                View focusedView = searchView.getFocusedChild();
                if (focusedView != null) {
                    focusedView.clearFocus();
                }
            }
        } else {
            onBackPressed();
        }
        // Reports every item as handled, so the superclass never receives it.
        return true;
    }

}
