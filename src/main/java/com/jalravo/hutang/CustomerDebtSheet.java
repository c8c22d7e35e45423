/*
 * Shows a bottom sheet that lists debt customers, loads them from the server page by page, and
 * lets the user search or pick one. Loading needs a key stored in a cache file: if the file was
 * saved on today's date and is non-empty, the list loads at once; otherwise fetchKey asks the
 * server for a new key, writes it to the file, and its observer then calls loadData. Each list
 * response is appended to the static customers list that the adapter shows, and the scroll
 * listener asks for the next page near the end of the list. Picking a customer either writes it
 * into the shared CartStore debt data or opens HutangBottomSheet. The static customers, adapter
 * and layout fields are shared by every instance of this sheet.
 */
package com.jalravo.hutang;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.jalravo.hutang.model.ModelCustData;
import com.jalravo.hutang.model.ModelCustResponse;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.StringHasher;
import com.jalravo.utils.UserSessionHelper;

import app.network.ApiClient2;
import com.jalravo.R;
import app.ui.decor.ItemSpacingDecoration;
import app.dialog.InfoDialog;
import viewmodel.CartStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests run on the io scheduler and their results are handled on the main thread, so every
 * observer callback may touch views.
 */
public class CustomerDebtSheet extends BottomSheetDialogFragment {

    // Constants
    private static final String CACHE_KEY = "kyt"; // Key for caching tokens

    // UI Components
    EditText searchInput;
    RelativeLayout closeButton;
    /**
     * Static so the static updateEmptyState can reach it; onDestroyView sets it back to null.
     */
    static RelativeLayout dataLayout;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    static RelativeLayout emptyLayout;
    ProgressBar progressBar;
    ShimmerFrameLayout shimmerLayout;
    RelativeLayout contentLayout;
    CardView addButton;

    /**
     * Static and reset in onDestroyView only when it still belongs to the sheet being destroyed.
     */
    static CustomerDebtAdapter adapter;
    // State Variables
    private int previousTotal = 0;
    /**
     * True while a requested page has not yet grown the item count; the scroll listener sets it to
     * false once the count passes previousTotal.
     */
    private boolean loading = true;
    /**
     * How many rows from the end of the list the user may scroll before the next page is
     * requested.
     */
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleCount, totalItemCount;
    boolean isLastPage, selectMode;
    /**
     * Next page number to request; starts at 1 and grows by one after each non-empty page.
     */
    int page = 1;

    // Data Variables
    static ArrayList customers = new ArrayList();
    /**
     * savedKey holds the cache file's date and currentKey holds today's compact date; if they are
     * equal, the cached authToken is used without asking for a new key.
     */
    String savedKey, currentKey, pageTitle, subtitle, source, token, authToken;

    CheckBox checkBox;
    /**
     * Only compared with null: when it is null, closing the sheet or a load failure also unchecks
     * checkBox.
     */
    HashMap extraParams;

    /**
     * Static, so each new sheet's constructor replaces the CartStore seen by every instance.
     */
    private static CartStore sessionHolder;

    // Utility Objects
    UserSessionHelper session;
    private CompositeDisposable disposables = new CompositeDisposable();
    DebtPaymentView listener;

    /**
     * Only stores the arguments; nothing loads until onViewCreated.
     */
    public CustomerDebtSheet(DebtPaymentView listener, HashMap extraParams, CheckBox checkBox, String title, String subtitle, CartStore stateViewModel, boolean selectMode, String source) {
        this.pageTitle = title;
        this.subtitle = subtitle;
        sessionHolder = stateViewModel;
        this.checkBox = checkBox;
        this.selectMode = selectMode;
        this.extraParams = extraParams;
        this.listener = listener;
        this.source = source;
    }

    /**
     * Lets the fragment framework re-create the sheet; the null listener makes onViewCreated
     * dismiss it at once.
     */
    public CustomerDebtSheet() {
        this(null, null, null, null, null, null, false, null);
    }

    // Debug output is discarded.
    private static void log(String message) {
    }

    /**
     * The observer from createKeyObserver writes the key on onNext and calls loadData on
     * onComplete.
     */
    private void fetchKey() {
        Observable getDataObservable = createKeyObservable();

        DisposableObserver getDataObserver = createKeyObserver();

        disposables.add((Disposable) getDataObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(getDataObserver));
    }

    /**
     * Reads page and authToken when subscribed, on the io thread, so the request uses the values
     * current at that moment; it emits one raw response string and then completes.
     */
    private Observable createListObservable() {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
            log(page + "!");
            HashMap<String, String> params = new HashMap<>();
            // This local session hides the field of the same name inside this block.
            UserSessionHelper session = new UserSessionHelper(getActivity());
            params.put("a", session.getAcUpper());
            params.put("auth", authToken);
            params.put("pg", String.valueOf(page));
            params.put("aksi", AppConstants.list_pelanggan_catatan_hutang);

            ApiClient2 api = new ApiClient2();
            String response = api.request(params, getActivity());
            emitter.onNext(response);
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
        }
    });
    }

    private Observable createKeyObservable() {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                token = session.getFr();
                // The hashed value is sent as "t" and kept in the token field.
                token = StringHasher.hash(token);
                HashMap params = new HashMap<>();
                UserSessionHelper session = new UserSessionHelper(getActivity());
                params.put("a", session.getAcUpper());
                params.put("t", token);
                params.put("aksi", AppConstants.key_catatan_hutang); // Action type
                ApiClient2 api = new ApiClient2();
                String response = api.request(params, getActivity());
                emitter.onNext(response);
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Parses each page response, appends it to customers and updates the empty-state layouts.
     */
    private DisposableObserver createListObserver() {
        DisposableObserver getDataObserver = new DisposableObserver() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {
                log("onError: " + error.getMessage());
                // Clears the gate so the next scroll can request the same page again.
                loading = false;
                // getActivity or getResources can fail once the sheet is detached; the catch keeps
                // that from crashing.
                try {
                    if (progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.GONE);
                    hideLoading();
                    Dialog errorDialog = new InfoDialog(getActivity(), getResources().getString(R.string.error_load_data), "Upss");
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.show();
                } catch (Exception e) {
                    log("onError: " + e.getMessage() + "ee");
                }

            }

            @Override
            public void onNext(Object value) {
                String result = (String) value;
                log(result + "!");
                try {
                    ModelCustResponse response = new Gson().fromJson(result, ModelCustResponse.class);
                    // A response code of "00" is handled as success; any other code shows rd from
                    // the server in a dialog.
                    if (response.rc.equalsIgnoreCase("00")) {
                        // Check if there is additional data
                        if (response.data.size() > 0) {
                            // For example, if page 1 returns 20 rows, customers grows to 20 and
                            // page becomes 2 for the next scroll request.
                            isLastPage = false; // More pages available
                            page++; // Increment the page counter
                            customers.addAll(response.data); // Add the new customers to the list
                            adapter.notifyDataSetChanged(); // Notify adapter that data has changed
                            updateNoDataState(); // Update UI based on customers data
                        } else {
                            // An empty page stops the scroll listener from asking for more.
                            isLastPage = true; // No more data available
                        }
                        // Runs for empty pages too, so dataLayout stays hidden when the first page
                        // is empty.
                        updateEmptyState(customers); // Update UI based on customers data
                    } else {
                        Dialog errorDialog = new InfoDialog(getActivity(), response.rd, "Upss");
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.show();
                    }

                    hideLoading();
                } catch (Exception e) {
                    // Reached when parsing fails or a field such as rc or data is null.
                    log(e + "!");
                    if(extraParams == null){
                        checkBox.setChecked(false);
                    }
                    hideLoading(); // Stop loading indicator

                    try {
                        Dialog errorDialog = new InfoDialog(getActivity(), getResources().getString(R.string.error_load_data), "Upss");
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.show();
                        // The sheet closes after a response it cannot parse.
                        dismiss();
                    } catch (Exception ee) {
                        log(ee + "!");
                    }
                }
                // Hides the spinner that the scroll listener showed for page requests after the
                // first.
                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);
            }
        };

        return getDataObserver;
    }

    /**
     * onNext stores the key and onComplete reads it back from the file, so the key is written
     * before the list request reads authToken.
     */
    private DisposableObserver createKeyObserver() {
        DisposableObserver getDataObserver = new DisposableObserver() {

            @Override
            public void onComplete() {
                try {
                    // Reads the file again instead of using the received value, so the list
                    // request uses the cached copy.
                    authToken = CacheFiles.readFile(getActivity(), CACHE_KEY);
                    if (authToken != null && authToken.length() > 0) {
                        loadData("getDataObserver_token");
                    }
                } catch (Exception e) {
                    log("getDataObserver_token: " + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable error) {
                log("onError: " + error.getMessage());
                try {
                    hideLoading();
                    Dialog errorDialog = new InfoDialog(getActivity(), "Error otentikasi 803, Gagal Mengambil data", "Upss");
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.show();
                    uncheckBox();
                    dismiss();
                } catch (Exception e) {
                    log(e + "!");
                }
            }

            @Override
            public void onNext(Object value) {
                String result = (String) value;
                log(result + "!");
                try {
                    JSONObject response = new JSONObject(result);
                    String rc = response.getString("rc");
                    String rd = response.getString("rd");
                    // Success needs both rc "00" and rd "sukses", ignoring case.
                    if (rc.equalsIgnoreCase("00") && rd.equalsIgnoreCase("sukses")) {
                        String key = response.getString("key");
                        if (key.length() > 0) {
                            // The key goes to the cache file; onComplete then reads it from there.
                            CacheFiles.writeFile(getActivity(), key, CACHE_KEY);
                        } else {
                            checkBox.setChecked(false);
                            hideLoading();
                            Dialog errorDialog = new InfoDialog(getActivity(), "Error otentikasi 802", "Upss");
                            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            errorDialog.show();
                            uncheckBox();
                            dismiss();
                        }
                    } else {
                        // For a rejected key, the sheet shows rd, unchecks the box and closes.
                        hideLoading();
                        Dialog errorDialog = new InfoDialog(getActivity(), "Error otentikasi 801 - " + rd, "Upss");
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.show();
                        uncheckBox();
                        if(extraParams == null){
                            checkBox.setChecked(false);
                        }
                        dismiss();
                    }
                } catch (Exception e) {
                    log(e + "!");
                    hideLoading();
                    Dialog errorDialog = new InfoDialog(getActivity(), "Error otentikasi 803, Gagal Mengambil data", "Upss");
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.show();
                    uncheckBox();
                    dismiss();
                }
            }
        };

        return getDataObserver;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the data area keeps its space; the null check covers
     * calls made after the view is destroyed.
     */
    static void updateEmptyState(ArrayList data) {
        log(data.size() + "!");
        if (dataLayout == null) return;
        dataLayout.setVisibility(data.size() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Checks the full customers list, not a filtered one, so a search with no matches does not
     * show the empty layout.
     */
    public static void updateNoDataState() {
        if (emptyLayout == null) return;
        emptyLayout.setVisibility(customers.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The source string "tambah_cust" starts over from page 1 and clears the list and scroll
     * state; any other source requests the next page after those already loaded.
     */
    public void loadData(String from) {
        if (from.equalsIgnoreCase("tambah_cust")) {
            page = 1;
            customers.clear();
            previousTotal = 0;
            // Re-arms the scroll gate so the reloaded first page sets previousTotal again from 0.
            loading = true;
        }
        // Read on every call so a key just written by fetchKey is used.
        authToken = CacheFiles.readFile(getActivity(), CACHE_KEY);
        Observable getDataObservable = createListObservable();

        DisposableObserver getDataObserver = createListObserver();

        disposables.add((Disposable) getDataObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(getDataObserver));
    }

    /**
     * Matches case-insensitively on nama or no_hp: the query "ANI" matches a nama of "Dani". If
     * any item throws, for example on a null field, the unfiltered list is returned.
     */
    private ArrayList filterList(ArrayList list, String query) {
        try {
            query = query.toLowerCase();
            ArrayList filteredList = new ArrayList();
            for (Object item : list) {
                ModelCustData product = (ModelCustData) item;
                String name = product.nama.toLowerCase();
                String barcode = product.no_hp.toLowerCase();
                if (name.contains(query) || barcode.contains(query)) {
                    filteredList.add(product);
                }
            }

            // Shows or hides dataLayout based on the match count, not the full list.
            updateEmptyState(filteredList); // Update empty state based on filtered data

            return filteredList;
        } catch (Exception e) {
            log(e + "!");
        }
        return list;
    }

    public void uncheckBox() {
        checkBox.setChecked(false); // Uncheck the checkbox
    }

    /**
     * Swaps the shimmer placeholder for the real content; both success and error paths call it.
     */
    public void hideLoading() {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * In select mode, copies the current debt map, replaces its "pelanggan" entry with a map of
     * nama and idPelanggan, stores the result back and closes. Otherwise it opens the debt sheet
     * for this customer and passes this sheet along.
     */
    public void selectCustomer(ModelCustData data) {
        if (selectMode) {
            HashMap params = new HashMap<>();
            HashMap customerData = new HashMap<>();
            if (sessionHolder.getDebtData().getValue() != null) {
                // Copying the existing entries keeps every other key in the debt data; only
                // "pelanggan" is replaced.
                params.putAll((Map) sessionHolder.getDebtData().getValue());
            }
            customerData.put("nama", data.nama);
            customerData.put("idPelanggan", data.idPelanggan);
            params.put("pelanggan", customerData);
            sessionHolder.getDebtData().setValue(params);
            dismiss();
        } else {
            HutangBottomSheet bottomSheet = new HutangBottomSheet(listener, data, pageTitle, subtitle, this, sessionHolder, checkBox, source);
            bottomSheet.show(getActivity().getSupportFragmentManager(), bottomSheet.getTag());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.Base_ThemeOverlay_Delegate_MaterialComponents_BottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet_buy_credit, container, false);
    }

    /**
     * Another sheet may have put its own adapter into the shared static fields; they are cleared
     * only if they still belong to this sheet.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter == recyclerView.getAdapter()) {
            adapter = null;
            dataLayout = null;
            emptyLayout = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clearing disposes pending requests, so no observer touches views after the fragment
            // is gone.
            disposables.clear();
        } catch (Exception e) {
            log(e + "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning true consumes the back key, so the sheet runs the same cleanup as the close
        // button and does not simply close.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(extraParams == null){
                        checkBox.setChecked(false);
                    }
                    listener.clearDebtCache();
                    log(extraParams + "!");
                    dismiss();
                    return true;
                } else return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shimmerLayout = view.findViewById(R.id.shimmerFrameLayout);
        shimmerLayout.startShimmer();

        contentLayout = view.findViewById(R.id.layout_content);
        emptyLayout = view.findViewById(R.id.layout_empty);
        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.rv_product);
        searchInput = view.findViewById(R.id.et_search_product);
        closeButton = view.findViewById(R.id.iv_close_sheet);
        dataLayout = view.findViewById(R.id.data_layout);
        addButton = view.findViewById(R.id.btn_add);

        // A sheet re-created by the system has no listener or checkbox, so it is closed.
        if (listener == null) {
            dismiss();
            return;
        }

        // The date of the cache file, later compared with today's compact date.
        savedKey = CacheFiles.fileDate(getActivity(), CACHE_KEY);
        authToken = CacheFiles.readFile(getActivity(), CACHE_KEY);
        currentKey = DateUtils.formatCompactDate();
        session = new UserSessionHelper(getActivity());

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add sheet receives this sheet so it can call back into it.
                AddDebtCustomerSheet pickOrderTypeSheet = new AddDebtCustomerSheet(CustomerDebtSheet.this);
                pickOrderTypeSheet.show(getActivity().getSupportFragmentManager(), pickOrderTypeSheet.getTag());
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cleanup as the back key: uncheck when extraParams is null, clear the
                // listener's debt cache, then close.
                if(extraParams == null){
                    checkBox.setChecked(false);
                }
                listener.clearDebtCache();
                log(extraParams + "!");
                CustomerDebtSheet.this.dismiss();
            }
        });

        try {
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty query shows the full list again.
                    if (s.length() == 0) {
                        updateEmptyState(customers); // Show all customers if no search query
                        adapter.setItems(customers); // Set customers to adapter
                    } else {
                        // Filters the loaded pages only; customers not yet fetched are not
                        // searched.
                        ArrayList filteredProducts = filterList(customers, s + "");
                        adapter.setItems(filteredProducts); // Update adapter with filtered customers
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (Exception e) {
            log(e + "");

        }

        // The list is static and shared, so a new sheet empties what an earlier sheet loaded
        // before its adapter is created.
        customers.clear();

        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getActivity()));
        recyclerView.setItemViewCacheSize(customers.size());

        adapter = new CustomerDebtAdapter(getActivity(), customers, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The cached key is used only when it was saved today and is non-empty; otherwise a new
        // key is requested first.
        if (savedKey != null && savedKey.equalsIgnoreCase(currentKey) && authToken.length() != 0) {
            loadData("oncreate");
        } else {
            fetchKey();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                           @Override
                           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                               super.onScrolled(recyclerView, dx, dy);
                               // Example: 20 items, 8 visible and first visible position 7 give 20
                               // - 8 = 12 <= 7 + 5 = 12, so the next page is requested.
                               visibleCount = CustomerDebtSheet.this.recyclerView.getChildCount();
                               totalItemCount = layoutManager.getItemCount();
                               firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                               // Waits until the item count passes previousTotal, so a page still
                               // in flight is not requested twice.
                               if (loading) {
                                   if (totalItemCount > previousTotal) {
                                       loading = false;
                                       previousTotal = totalItemCount;
                                   }
                               }
                               if (!loading && (totalItemCount - visibleCount) <= (firstVisibleItem + visibleThreshold)) {
                                   // End has been reached
                                   if (!isLastPage) {
                                       progressBar.setVisibility(View.VISIBLE);
                                       // Fetch the next page
                                       savedKey = CacheFiles.fileDate(getActivity(), CACHE_KEY);
                                       currentKey = DateUtils.formatCompactDate();
                                       if (savedKey != null && savedKey.equalsIgnoreCase(currentKey)) {
                                           loadData("addOnScrollListener");
                                       } else {
                                           fetchKey();
                                       }

                                       // Set at once, so more scroll events cannot start another
                                       // request until the item count grows.
                                       loading = true;

                                   }
                               }
                           }
                       }
        );
        // The add button is hidden in select mode, where the user can only pick an existing
        // customer.
        if (selectMode) {
            addButton.setVisibility(View.GONE);
        }
    }
}
