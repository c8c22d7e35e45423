/*
 * Shows the user's selling prices grouped by category and lets them change the profit on one
 * product. onResume asks the view model for the price list. ListObserver turns each delivered list
 * into category chips, and checking a chip builds the operator list for that category. Clicking a
 * product opens EditSellPriceSheet, and saving from it sends an update and records the edited row
 * in lastChangedProduct. When the update result has rc "00" the list is fetched again, and on that
 * delivery applyLastChangedProduct refreshes the children of the recorded row in the current
 * adapter. The fields sellPriceItems, productAdapter, lastChangedProduct and isInitialLoad carry
 * this state between the callbacks.
 */
package com.jalravo.menu_home.setSellingPrice;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.jalravo.menu_home.setSellingPrice.data.LastChangeProduct;
import com.jalravo.menu_home.setSellingPrice.data.OperatorSellPrice;
import com.jalravo.menu_home.setSellingPrice.data.ProductSellPrice;
import com.jalravo.menu_home.setSellingPrice.data.ResponseAddonGeneral;
import com.jalravo.menu_home.setSellingPrice.data.SellPriceDataItem;
import com.jalravo.menu_home.setSellingPrice.data.SettingProductDetail;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.dialog.InfoDialog3;

import app.resources2.ColorIds;
import res.LayoutIds;
import app.resources2.ResourceIds;
import res.StringIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class SetSellingPriceActivity extends AppCompatActivity {
    /**
     * Holds no members, and its private constructor makes this field the only instance.
     */
    public static final Companion Companion = new Companion();
    private static final String TAG = SetSellingPriceActivity.class.getSimpleName();

    private ChipGroup categoryChipGroup;
    private RecyclerView productsRecyclerView;
    private ShimmerFrameLayout priceListShimmer;
    private ShimmerFrameLayout contentImageShimmer;
    private ImageView emptyStateImage;
    private TextView emptyStateText;
    private ImageView errorStateImage;
    private TextView errorStateText;
    private LinearLayout loadingLayout;

    /**
     * The last list delivered by ListObserver, kept by reference. It is null until the first
     * delivery and is read by the chip handler and applyLastChangedProduct.
     */
    private List<SellPriceDataItem> sellPriceItems;
    private UserSessionHelper sessionHelper;

    private SellPriceViewModel viewModel;

    /**
     * Replaced with a new adapter each time a category chip is checked, and null until the first
     * check. applyLastChangedProduct updates whichever adapter is current.
     */
    private OperatorPriceAdapter productAdapter;
    /**
     * Set when a price is saved from the bottom sheet and cleared by applyLastChangedProduct, so
     * it is applied to at most one list delivery.
     */
    private LastChangeProduct lastChangedProduct;
    /**
     * True from onCreate until the first list delivery, so that delivery's one-time UI setup runs
     * once.
     */
    private boolean isInitialLoad;

    // ----------------------------------------------------------------
    // OBSERVE VIEWMODEL
    // ----------------------------------------------------------------

    /**
     * Mengamati semua LiveData dari ViewModel.
     * Dipanggil sekali saat onCreate() setelah viewModel di-instantiate.
     *
     * Setiap observer mengurus satu concern:
     * - sellPriceList   → refresh UI kategori/produk
     * - updateResult    → feedback setelah simpan harga
     * - loading         → tampilkan/sembunyikan shimmer list kategori
     * - error           → tampilkan/sembunyikan error state
     * - updateLoading   → tampilkan/sembunyikan loading layout saat proses update
     * - updateError     → tampilkan dialog jika server error saat update
     */
    private void observeViewModel() {
        if (viewModel == null) return;

        // ------------------------------------------------------------
        // Data list produk/kategori
        // ------------------------------------------------------------
        LiveData<List<SellPriceDataItem>> sellPriceListLD = viewModel.getSellPriceList();
        // Each LiveData is null-checked, so a getter that returns null just leaves that concern
        // unobserved. Observers are bound to this activity's lifecycle and only get values while
        // it is started.
        if (sellPriceListLD != null) {
            sellPriceListLD.observe(this, new ListObserver());
        }
        // ------------------------------------------------------------
        // Hasil update harga (dari API)
        // ------------------------------------------------------------
        LiveData<ResponseAddonGeneral> updateResultLD =
                viewModel.getUpdateResult();
        if (updateResultLD != null) {
            updateResultLD.observe(this, new GeneralObserver());
        }

        // ------------------------------------------------------------
        // Loading state → wrapper shimmer kategori
        // ------------------------------------------------------------
        LiveData<Boolean> loadingLD = viewModel.getLoading();
        if (loadingLD != null) {
            loadingLD.observe(this, new PriceListLoadingObserver());
        }

        // ------------------------------------------------------------
        // Error state → tampilan error di body
        // ------------------------------------------------------------
        LiveData<Boolean> errorLD = viewModel.getError();
        if (errorLD != null) {
            errorLD.observe(this, new EmptyStateObserver());
        }

        // ------------------------------------------------------------
        // updateLoading → loading overlay saat proses simpan harga
        // ------------------------------------------------------------
        LiveData<Boolean> updateLoadingLD =
                viewModel.getUpdateLoading();
        if (updateLoadingLD != null) {
            updateLoadingLD.observe(this, new LoadingObserver());
        }

        // ------------------------------------------------------------
        // updateError → dialog error saat simpan harga gagal
        // ------------------------------------------------------------
        LiveData<Boolean> updateErrorLD =
                viewModel.getUpdateError();
        if (updateErrorLD != null) {
            updateErrorLD.observe(this, new ErrorObserver());
        }
    }

    /**
     * Membangun ulang chip kategori saat data baru datang; pada load pertama
     * menampilkan empty state dan menghentikan shimmer gambar.
     */
    private final class ListObserver implements Observer<List<SellPriceDataItem>> {

        @Override
        public void onChanged(List<SellPriceDataItem> value) {
            // Chips are rebuilt first because that also stores the new list in sellPriceItems,
            // which applyLastChangedProduct then searches.
            buildCategoryChips(value);
            if (lastChangedProduct != null) {
                applyLastChangedProduct();
            }

            // Only the first delivery shows the empty-state prompt and ends the image shimmer
            // started in onCreate. Later reloads leave those views as they are.
            if (isInitialLoad) {
                showEmptyState(true);
                contentImageShimmer.stopShimmer();
                contentImageShimmer.setVisibility(View.GONE);
                isInitialLoad = false;
            }
        }
    }

    /**
     * Menampilkan hasil update harga; jika rc "00", data dimuat ulang dari server.
     */
    private final class GeneralObserver implements Observer<ResponseAddonGeneral> {

        @Override
        public void onChanged(ResponseAddonGeneral response) {
            // Objects.equals tolerates a null rc, which takes the failure branch and gets the
            // "Upps" title.
            if (Objects.equals(response.getRc(), "00")) {
                showMessageDialog(
                        response.getRd(),
                        getResources().getString(StringIds.sukses)
                );
                // Fetching again makes ListObserver run with fresh prices, and that is where
                // lastChangedProduct is applied.
                loadProducts();
            } else {
                showMessageDialog(
                        response.getRd(),
                        "Upps"
                );
            }
        }
    }

    /**
     * Menampilkan shimmer list harga dan menyembunyikan chip kategori selama loading.
     */
    private final class PriceListLoadingObserver implements Observer<Boolean> {

        @Override
        public void onChanged(Boolean isLoading) {
            // The Boolean is unboxed, so this LiveData is expected to post non-null values.
            boolean loading = isLoading.booleanValue();
            View viewPriceList = priceListShimmer;
            viewPriceList.setVisibility(loading ? View.VISIBLE : View.GONE);
            viewPriceList = categoryChipGroup;
            // INVISIBLE rather than GONE keeps the chip group's space during loading, so the views
            // below it do not shift.
            viewPriceList.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
            View viewProducts = productsRecyclerView;
            viewProducts.setVisibility((loading) ? View.VISIBLE : View.VISIBLE);
        }
    }

    /**
     * Menampilkan dialog error jika simpan harga gagal.
     */
    private final class ErrorObserver implements Observer<Boolean> {

        @Override
        public void onChanged(Boolean hasError) {
            // Auto-unboxing applies here too. Only true shows the dialog, and false does nothing.
            if (hasError) {
                String actionErrorText = getResources().getString(StringIds.txt_action_error);
                showMessageDialog(
                        actionErrorText,
                        "Upps"
                );
            }
        }
    }

    /**
     * Menampilkan atau menyembunyikan loading_comp sesuai status update.
     */
    private final class LoadingObserver implements Observer<Boolean> {

        @Override
        public void onChanged(Boolean isLoading) {
            // The overlay only tracks save requests. List loading uses the shimmer in
            // PriceListLoadingObserver instead.
            loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Menampilkan atau menyembunyikan error state sesuai nilai error.
     */
    private final class EmptyStateObserver implements Observer<Boolean> {

        @Override
        public void onChanged(Boolean error) {
            // A false value also makes the empty-state image and text visible again, through
            // showErrorState.
            showErrorState(error);
        }
    }

    // ----------------------------------------------------------------
    // HELPERS: CATEGORY CHIPS
    // ----------------------------------------------------------------

    /**
     * Menyimpan data, membuat chip per kategori,
     * dan memasang listener chip.
     */
    private void buildCategoryChips(List<SellPriceDataItem> sellItems) {
        this.sellPriceItems = sellItems;

        // Chip ids are the list positions 0, 1, 2 and so on. For example, the third category gets
        // id 2.
        int index = 0;
        // Old chips are cleared so a reload does not add duplicates, and this also drops the
        // current selection.
        this.categoryChipGroup.removeAllViews();
        if (sellItems != null) {
            for (SellPriceDataItem sellPriceDataItem : sellItems) {
                String kategori = sellPriceDataItem.getKategori();
                // A null category becomes a chip with an empty label.
                if (kategori == null) {
                    kategori = "";
                }
                addCategoryChip(index, kategori);
                index++;
            }
        }
        ChipGroup chipGroup = this.categoryChipGroup;

        // The listener is set again on every rebuild, which replaces the one set before.
        chipGroup.setOnCheckedChangeListener(
                (group, checkedId) -> onCategoryChecked(group, checkedId));
    }

    /**
     * Menangani event klik pada chip kategori.
     *
     * Alur:
     * 1. Sembunyikan empty state sebelum load produk baru
     * 2. Cari chip berdasarkan [checkedId] untuk membaca namanya
     * 3. Cari [sellPriceItems] untuk kategori itu dan panggil [setupProductList]
     *    dengan data operator-nya
     *
     * NOTE: [sellPriceItems] disimpan sebagai field di [buildCategoryChips]
     * agar bisa diakses di sini tanpa perlu query ulang dari server.
     */
    private void onCategoryChecked(ChipGroup group, int checkedId) {
        showEmptyState(false);
        // When the selection is cleared, checkedId is View.NO_ID and findViewById returns null, so
        // no list loads while the empty state stays hidden.
        Chip chip = group.findViewById(checkedId);
        if (chip != null) {
            CharSequence text = chip.getText();
            List<SellPriceDataItem> items = this.sellPriceItems;
            if (items != null) {
                for (SellPriceDataItem item : items) {
                    // If several items share the checked category name, setupProductList runs for
                    // each one and the last match's adapter is the one left installed.
                    if (Objects.equals(item.getKategori(), text)) {
                        setupProductList(item.getOperator());
                    }
                }
            }
        }
    }

    /**
     * Called in onCreate before any data arrives. ListObserver stops this shimmer on the first
     * delivery.
     */
    private void startImageShimmer() {
        showEmptyState(false);
        contentImageShimmer.startShimmer();
    }

    /**
     * Mencari detail produk pada kategori dan operator yang terakhir diubah,
     * lalu memperbarui adapter di posisi item tersebut.
     */
    private void applyLastChangedProduct() {
        // First pass keeps the categories whose name equals the recorded category. Only the first
        // of these is used below.
        List<SellPriceDataItem> items = this.sellPriceItems;
        List catFind = null;
        if (items != null) {
            Iterable iterable = items;
            catFind = new ArrayList();
            for (Object categoryEntry : iterable) {
                SellPriceDataItem lastChangeProductCategory = (SellPriceDataItem) categoryEntry;
                String categoryName = lastChangeProductCategory.getKategori();
                LastChangeProduct lastChangeProduct = this.lastChangedProduct;
                if (Objects.equals(categoryName, lastChangeProduct != null ? lastChangeProduct.getCategory() : null)) {
                    catFind.add(categoryEntry);
                }
            }
        }

        SellPriceDataItem itemProd = null;
        // Neither an empty match nor a null list causes an error. itemProd just stays null and the
        // chain ends in an empty detail list.
        if (catFind != null && !catFind.isEmpty()) itemProd = (SellPriceDataItem) catFind.get(0);

        List prodFind = itemProd != null ? itemProd.getOperator() : null;
        List proList = null;

        if (prodFind != null) {
            Iterable iterable = prodFind;
            proList = new ArrayList();
            // Second pass keeps the operators in that category whose name equals the recorded
            // operator name.
            for (Object operatorEntry : iterable) {
                OperatorSellPrice product = (OperatorSellPrice) operatorEntry;
                String productName = product.getName();
                LastChangeProduct lastChangeProduct = this.lastChangedProduct;
                if (Objects.equals(productName, lastChangeProduct != null ? lastChangeProduct.getOperatorName() : null)) {
                    proList.add(operatorEntry);
                }
            }
        }

        OperatorPriceAdapter adapter = this.productAdapter;
        List detailListProduct = null;

        // Example: if the recorded category is "Y", the operator is "X" and the position is 3, the
        // first category named "Y" is found, then its first operator named "X", and that
        // operator's detail list is sent to row 3.
        OperatorSellPrice itemDetail = proList != null && !proList.isEmpty() ? (OperatorSellPrice) proList.get(0) : null;
        if (itemDetail != null) {
            detailListProduct = itemDetail.getDetail();
        }

        // The fallback makes the adapter always get a non-null list, so a product that is no
        // longer in the data clears that row's children.
        if (detailListProduct == null) {
            detailListProduct = Collections.emptyList();
        }
        LastChangeProduct lastChangeProduct = this.lastChangedProduct;
        // The position was captured when the product was clicked, so it refers to the adapter that
        // was current at that time.
        adapter.updateChildProducts(detailListProduct, lastChangeProduct != null ? lastChangeProduct.getAdapterPosition() : 0);

        // Cleared so later deliveries, such as the reload in onResume, do not apply the same
        // change again.
        this.lastChangedProduct = null;
    }

    /**
     * Shares "a" and "aksi" with buildProductsParams. "perintah" set to "update" is what makes
     * this a write instead of a fetch.
     */
    private HashMap<String, String> buildPriceUpdateParams(String productCode, String profit, boolean isRounded) {
        HashMap<String, String> map = new HashMap<>();
        UserSessionHelper helper = this.sessionHelper;
        map.put("a", String.valueOf(helper != null ? helper.getAcUpper() : null));
        map.put("perintah", "update");
        map.put("aksi", "harga_produk");
        map.put("kode", productCode);
        // The profit typed in the sheet is sent under the key "admin".
        map.put("admin", profit);
        // Sent as the text "true" or "false".
        map.put("is_rounded", String.valueOf(isRounded));
        return map;
    }

    /**
     * Note the argument order, message before title. InfoDialog3 takes the title first.
     */
    private void showMessageDialog(String message, String title) {
        Dialog dialog = new InfoDialog3(this, title, message, false);
        // Drops the default window title bar, since the title is passed to InfoDialog3.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Runs from onResume and after each successful update, and each call fetches the full category
     * list again.
     */
    private void loadProducts() {
        HashMap<String, String> map = buildProductsParams();
        SellPriceViewModel model = viewModel;
        if (model != null) {
            model.loadSellPrices(map, this);
        }
    }

    /**
     * Fetch parameters. "perintah" set to "get_produk" is the only key that differs from the
     * update request.
     */
    private HashMap<String, String> buildProductsParams() {
        HashMap<String, String> map = new HashMap<>();
        UserSessionHelper helper = this.sessionHelper;
        map.put("a", String.valueOf(helper != null ? helper.getAcUpper() : null));
        map.put("perintah", "get_produk");
        map.put("aksi", "harga_produk");
        return map;
    }

    /**
     * `true` → tampilkan error state, sembunyikan empty state, chip dan list
     * `false` → kebalikannya
     */
    private void showErrorState(boolean show) {
        // Error and empty state are set as opposites, so exactly one of the two image and text
        // pairs is visible after this call.
        errorStateText.setVisibility(show ? View.VISIBLE : View.GONE);
        errorStateImage.setVisibility(show ? View.VISIBLE : View.GONE);
        emptyStateImage.setVisibility(show ? View.GONE : View.VISIBLE);
        emptyStateText.setVisibility(show ? View.GONE : View.VISIBLE);
        categoryChipGroup.setVisibility(show ? View.GONE : View.VISIBLE);
        productsRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Touches only the empty-state pair, so the error views and the lists keep their current
     * visibility.
     */
    private void showEmptyState(boolean show) {
        emptyStateImage.setVisibility(show ? View.VISIBLE : View.GONE);
        emptyStateText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // ----------------------------------------------------------------
    // HELPERS: PRODUCT LIST
    // ----------------------------------------------------------------

    /**
     * Memasang adapter daftar produk untuk operator pada kategori terpilih.
     *
     * Klik produk membuka bottom sheet ubah harga jual; toggle detail
     * menggulir list ke posisi item.
     */
    private void setupProductList(List<OperatorSellPrice> info) {
        // A new adapter per category means row state from the previous category, such as expanded
        // details, is not kept.
        this.productAdapter = new OperatorPriceAdapter(info);
        RecyclerView recyclerProducts = this.productsRecyclerView;
        recyclerProducts.setAdapter(this.productAdapter);

        recyclerProducts.setLayoutManager(new LinearLayoutManager(this));

        // Tells RecyclerView that changes to the adapter's contents do not change the list's own
        // size, so it can skip re-measuring itself.
        recyclerProducts.setHasFixedSize(true);
        OperatorPriceAdapter adapter = this.productAdapter;

        adapter.setClickListener((new OperatorPriceAdapter.OnParentClickListener() {
            @Override
            public void onProductClick(ProductSellPrice productItem, int position) {
                // Copies buy price, name, code and current admin value into the model the sheet
                // edits.
                SettingProductDetail product = new SettingProductDetail(productItem.getHarga_beli(), productItem.getNama(), productItem.getKode(), productItem.getAdmin());
                EditSellPriceSheet bottomSheet = EditSellPriceSheet.FACTORY.newInstance(product);
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                bottomSheet.show(supportFragmentManager, bottomSheet.getTag());
                // The listener only runs when the user saves, so attaching it right after show()
                // is in time.
                bottomSheet.setOnSavePriceListener(
                        new EditSellPriceSheet.OnSavePriceListener() {
                            @Override
                            public void onSavePrice(String code, String profit, boolean round) {

                                HashMap<String, String> param = buildPriceUpdateParams(code, profit, round);
                                if (viewModel != null) {
                                    viewModel.updateSellPrice(param, SetSellingPriceActivity.this);
                                }

                                // Null operator or category names are stored as empty strings.
                                // applyLastChangedProduct then matches them against entries whose
                                // name equals the empty string.
                                lastChangedProduct = new LastChangeProduct(
                                        productItem.getNama_operator() != null ? productItem.getNama_operator() : "",
                                        productItem.getKategori() != null ? productItem.getKategori() : "",
                                        position
                                );
                            }
                        }
                );
            }

            @Override
            public void onDetailToggled(int position) {
                // Scrolls at once, then again in a posted runnable that runs after the pending
                // layout from the toggle, so the changed row height is taken into account.
                productsRecyclerView.scrollToPosition(position);
                productsRecyclerView.post(
                        new Runnable() {
                            public final void run() {
                                scrollToPosition(position);
                            }
                        }
                );
            }

            private void scrollToPosition(int targetPosition) {
                productsRecyclerView.scrollToPosition(targetPosition);
            }
        }));
    }

    /**
     * The id passed in is the item's index in sellPriceItems. Checked and close icons are hidden,
     * so only the background color shows selection.
     */
    private void addCategoryChip(int id, String categoryName) {
        Chip chip = new Chip(this);
        chip.setText(categoryName);
        chip.setId(id);
        chip.setCheckable(true);
        chip.setCheckedIconVisible(false);
        chip.setCloseIconVisible(false);
        chip.setChipBackgroundColorResource(ColorIds.chip_background);
        chip.setTextColor(ContextCompat.getColor(this, ColorIds.chip_text));
        this.categoryChipGroup.addView(chip);
    }

    // ----------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is set up before setContentView, and both calls are null-checked for
        // themes without an action bar.
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(this.getString(StringIds.title_set_selling_price));
        }

        this.setContentView(LayoutIds.activity_set_selling_price);

        // Every view must be bound before observeViewModel, because a LiveData that already holds
        // a value delivers it as soon as it is observed.
        View view = this.findViewById(ResourceIds.cg_product_category);
        this.categoryChipGroup = (ChipGroup) view;

        view = this.findViewById(ResourceIds.rv_products);
        this.productsRecyclerView = (RecyclerView) view;

        view = this.findViewById(ResourceIds.shimmer_price_list);
        this.priceListShimmer = (ShimmerFrameLayout) view;

        view = this.findViewById(ResourceIds.shimmer_content_img);
        this.contentImageShimmer = (ShimmerFrameLayout) view;

        view = this.findViewById(ResourceIds.iv_empty_state);
        this.emptyStateImage = (ImageView) view;

        view = this.findViewById(ResourceIds.tv_empty_state);
        this.emptyStateText = (TextView) view;

        view = this.findViewById(ResourceIds.iv_error_state);
        this.errorStateImage = (ImageView) view;

        view = this.findViewById(ResourceIds.tv_error_state);
        this.errorStateText = (TextView) view;

        view = this.findViewById(ResourceIds.loading_comp);
        this.loadingLayout = (LinearLayout) view;

        // Arms the one-time setup in ListObserver for the first list delivery.
        this.isInitialLoad = true;
        this.sessionHelper = new UserSessionHelper(this);
        this.viewModel = new SellPriceViewModel();
        // The shimmer starts before observing, so a list delivered at once can stop it.
        this.startImageShimmer();
        this.observeViewModel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // The home arrow goes through the back dispatcher, so any registered back callbacks run
        // just as they do for the system back button.
        if (item.getItemId() == android.R.id.home) {
            this.getOnBackPressedDispatcher().onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is also the first fetch, because onCreate only observes. The list is fetched again
        // each time the screen returns to the foreground.
        this.loadProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view model is created with new, not through a ViewModelProvider, so nothing else
        // calls onCleared to shut its executors down.
        if (viewModel != null) viewModel.onCleared();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
