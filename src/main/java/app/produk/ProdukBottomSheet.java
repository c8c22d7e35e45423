/*
 * Shows a bottom sheet of product menu entries fetched through ProdukViewModel with the request
 * parameters given at construction. onViewCreated binds the views and adapter, observes the view
 * model's JSON response and loading flag, and then starts the request. A successful response fills
 * the list and builds tag radio buttons that filter it. Tapping an entry calls back
 * onProductsSelected, which, depending on the entry, opens another sheet of this class with a new
 * request, swaps in its sub-menu, opens the purchase sheet, or shows a message dialog. products
 * keeps the unfiltered list so tag filtering can fall back to it.
 */
package app.produk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.jalravo.produk_cuan.MenuProdukCuan;
import com.jalravo.produk_cuan.ResponseProduk;
import com.jalravo.utils.UserSessionHelper;

import app.dialog.InfoDialog;
import app.dialog.MessageDialog3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import com.jalravo.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import viewmodel.ProdukViewModel;

/**
 * Bottom sheet listing product menu entries loaded through the view model.
 * Entries can be filtered by tags; selecting one opens a further sheet, a sub-menu,
 * the purchase sheet or a message dialog.
 */
public final class ProdukBottomSheet extends BottomSheetDialogFragment implements ProductSelectListener {

    /**
     * Target number: sent as "hp" in follow-up requests and substituted for [tujuan] in the
     * transaction format.
     */
    private final String destination;
    private final String title;
    /**
     * Request parameters passed to loadProducts at the end of onViewCreated.
     */
    private final HashMap<String, String> postData;
    /**
     * Parses the JSON string emitted by the view model into ResponseProduk.
     */
    private final Gson gson;
    private UserSessionHelper session;
    private ProdukViewModel viewModel;
    private TextView titleText;
    private TextView descText;
    private RecyclerView recyclerView;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private RadioGroup tagGroup;
    /**
     * Null if getContext() was null when bindViews ran, so every use checks it.
     */
    private MenuAdapter menuAdapter;
    /**
     * Full list from the last successful response; tag filtering selects from it and falls back to
     * it when nothing matches.
     */
    private ArrayList<MenuProdukCuan> products = new ArrayList<>();

    /**
     * Initializes bottom sheet with target destination, title, and request parameters.
     * 
     * @param destination Target number
     * @param title Page title
     * @param postData Request parameters for loading the products
     */
    public ProdukBottomSheet(String destination, String title, HashMap<String, String> postData) {
        super();
        this.destination = destination;
        this.title = title;
        this.postData = postData;
        this.gson = new Gson();
    }

    /**
     * Leaves destination, title and postData null, which onViewCreated handles before any view
     * setup.
     */
    public ProdukBottomSheet() {
        this(null, null, null);
    }

    /**
     * Public entry to addTagButtons, used by the response handler.
     */
    public static final void showTags(ProdukBottomSheet produkBottomSheet, ArrayList<String> arrayList) {
        produkBottomSheet.addTagButtons(arrayList);
    }

    /**
     * Creates and displays tag radio buttons for product filtering.
     * First tag is selected by default.
     * 
     * @param arrayList List of tag labels to display
     */
    private final void addTagButtons(ArrayList<String> arrayList) {
        // A null list gives an empty array and adds no buttons.
        int count;
        if (arrayList != null) {
            count = arrayList.size();
        } else {
            count = 0;
        }
        RadioButton[] buttons = new RadioButton[count];
        if (arrayList != null) {
            Iterator<String> it = arrayList.iterator();
            int index = 0;
            while (it.hasNext()) {
                int nextIndex = index + 1;
                String label = it.next();
                buttons[index] = new RadioButton(getContext());
                buttons[index].setText(label.toString());
                if (buttons[index] != null) {
                    // IDs are offset by 100 from the tag's index, so the third tag gets ID 102;
                    // onTagChecked looks the button up by this ID to read its label.
                    buttons[index].setId(index + 100);
                }
                if (buttons[index] != null) {
                    buttons[index].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.radio_button_tags_background, null));
                }
                if (buttons[index] != null) {
                    // Clearing the radio circle leaves the button drawn only by the tag background
                    // drawable set above.
                    buttons[index].setButtonDrawable((Drawable) null);
                }
                if (tagGroup != null) {
                    // Without a tag group the buttons are created but never shown.
                    tagGroup.addView(buttons[index]);
                }
                index = nextIndex;
            }
        }
        // handleResponse calls this only with a non-empty list, so index 0 exists. Checking it
        // once it is in the group fires the group's listener, which applies the first tag's filter
        // right away.
        if (buttons[0] != null) {
            buttons[0].setChecked(true);
        }
    }

    private static final void onCloseClick(ProdukBottomSheet produkBottomSheet, View view) {
        produkBottomSheet.dismiss();
    }

    /**
     * Handles tag selection and filters products by selected tag.
     * Falls back to all products if no matches found.
     * 
     * @param view Root view
     * @param produkBottomSheet This bottom sheet instance
     * @param radioGroup Tag radio group
     * @param checkedId Selected radio button ID
     */
    private static final void onTagChecked(View view, ProdukBottomSheet produkBottomSheet, RadioGroup radioGroup, int checkedId) {
        // The label is read back from the checked button, found in the sheet's root view by the ID
        // set in addTagButtons.
        String label = ((RadioButton) view.findViewById(checkedId)).getText().toString();
        ArrayList arrayList = new ArrayList();
        Iterator<MenuProdukCuan> it = produkBottomSheet.products.iterator();
        while (it.hasNext()) {
            MenuProdukCuan next = it.next();
            String tag = next.getTag();
            // Matching ignores case and skips entries without a tag: with label "Pulsa", entries
            // tagged "pulsa" or "PULSA" are kept.
            if (tag != null && StringsKt.equals(tag, label, true)) {
                arrayList.add(next);
            }
        }
        // If no entry matches, the full products list is shown instead of an empty list.
        if (arrayList.size() > 0) {
            MenuAdapter adapter = produkBottomSheet.menuAdapter;
            if (adapter != null) {
                adapter.setFilteredItems(arrayList);
                return;
            }
            return;
        }
        MenuAdapter adapter = produkBottomSheet.menuAdapter;
        if (adapter != null) {
            adapter.setFilteredItems(produkBottomSheet.products);
        }
    }

    /**
     * Bridges a LiveData observer lambda to the Kotlin Function1 callback built in onViewCreated.
     */
    private static final void observeValue(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void setProgressVisibility(ProdukBottomSheet produkBottomSheet, Boolean visible) {
        // Both branches return only when there is no progress bar, so the check amounts to a
        // single null test.
        if (visible.booleanValue()) {
            if (produkBottomSheet.progressBar == null) {
                return;
            }
        } else if (produkBottomSheet.progressBar == null) {
            return;
        }
        View view = produkBottomSheet.progressBar;
        // true makes the bar VISIBLE, false makes it GONE.
        int visibility = View.GONE;
        if (visible.booleanValue()) {
            visibility = View.VISIBLE;
        }
        view.setVisibility(visibility);
    }

    public final MenuAdapter getMenuAdapter() {
        return this.menuAdapter;
    }

    public final TextView getDescText() {
        return this.descText;
    }

    public final Gson getGson() {
        return this.gson;
    }

    public final RadioGroup getTagGroup() {
        return this.tagGroup;
    }

    public final void bindViews(View view) {
        this.titleText = view.findViewById(R.id.title);
        this.descText = view.findViewById(R.id.desc);
        this.recyclerView = view.findViewById(R.id.recyclerView);
        this.closeButton = view.findViewById(R.id.close_button);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.tagGroup = view.findViewById(R.id.tag_group);
        View close = this.closeButton;
        if (close != null) {
            close.setOnClickListener(v -> onCloseClick(ProdukBottomSheet.this, v));
        }
        TextView textView = this.titleText;
        if (textView != null) {
            textView.setText(this.title);
        }
        Context context = getContext();
        // The sheet is its own listener, so taps on a menu row arrive in onProductsSelected.
        MenuAdapter adapter = context != null ? new MenuAdapter(context, this) : null;
        this.menuAdapter = adapter;
        RecyclerView list = this.recyclerView;
        if (list != null) {
            list.setAdapter(adapter);
        }
        RadioGroup radioGroup = this.tagGroup;
        if (radioGroup != null) {
            // The root view is captured so onTagChecked can find the checked button by its ID.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> onTagChecked(view, ProdukBottomSheet.this, group, checkedId));
        }
    }

    public final void setProducts(ArrayList<MenuProdukCuan> arrayList) {
        // Replaces the reference used for filtering; it does not refresh the adapter, which the
        // response handler does separately.
        this.products = arrayList;
    }

    /**
     * Does nothing until onViewCreated has created both the session helper and the view model; the
     * results arrive through the response LiveData, not as a return value.
     */
    public final void loadProducts(HashMap<String, String> hashMap) {
        UserSessionHelper sessionHelper = this.session;
        if (sessionHelper != null) {
            ProdukViewModel produkViewModel = this.viewModel;
            if (produkViewModel != null) {
                produkViewModel.fetchProducts(hashMap, sessionHelper);
            }
        }
    }

    @Override
    public void onProductsSelected(MenuProdukCuan menuProdukCuan, ArrayList arrayList) {
        // An entry with a non-empty url_path, including a null one because null is not equal to
        // "", opens a new sheet of this class. Its request asks for the list at that path:
        // aksi=list_cuan, hp=destination, urlPath and category, with null values sent as "".
        if (!Intrinsics.areEqual(menuProdukCuan.getUrl_path(), "")) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("aksi", "list_cuan");
            hashMap.put("hp", this.destination);
            String url_path = menuProdukCuan.getUrl_path();
            if (url_path == null) {
                url_path = "";
            }
            hashMap.put("urlPath", url_path);
            String category = menuProdukCuan.getCategory();
            if (category == null) {
                category = "";
            }
            hashMap.put("category", category);
            ProdukBottomSheet produkBottomSheet = new ProdukBottomSheet(this.destination, this.title, hashMap);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                if (supportFragmentManager != null) {
                    // The new sheet is shown through the activity's support fragment manager;
                    // nothing is shown when the sheet is not attached to an activity.
                    produkBottomSheet.show(supportFragmentManager, produkBottomSheet.getTag());
                }
            }
        } else if (Intrinsics.areEqual(menuProdukCuan.getCategory(), "submenu")) {
            MenuAdapter adapter = this.menuAdapter;
            if (adapter != null) {
                adapter.setItems(arrayList);
            }
        } else if (Intrinsics.areEqual(menuProdukCuan.getCategory(), "transaksi")) {
            String nama_menu = menuProdukCuan.getNama_menu();
            String keterangan = menuProdukCuan.getKeterangan();
            String kode = menuProdukCuan.getKode();
            if (kode == null) {
                kode = "";
            }
            String harga = menuProdukCuan.getHarga();
            if (harga == null) {
                harga = "";
            }
            String poin = menuProdukCuan.getPoin();
            if (poin == null) {
                poin = "";
            }
            String kode2 = menuProdukCuan.getKode();
            if (kode2 == null) {
                kode2 = "";
            }
            String idpaket = menuProdukCuan.getIdpaket();
            if (idpaket == null) {
                idpaket = "";
            }
            // The transaction format has its placeholders filled in the order [kode], [tujuan],
            // [idpaket], case-sensitively. For example, format "[kode].[tujuan].[idpaket]" with
            // kode "A5", destination "123" and idpaket "7" becomes "A5.123.7".
            ProductPurchaseSheet productPurchaseSheet = new ProductPurchaseSheet(String.valueOf(nama_menu), this.title, String.valueOf(keterangan), StringsKt.replace(StringsKt.replace(StringsKt.replace(String.valueOf(menuProdukCuan.getFormatTrx()), "[kode]", kode, false), "[tujuan]", this.destination, false), "[idpaket]", idpaket, false), this.destination, harga, kode2, poin, menuProdukCuan.getDetail());
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                if (supportFragmentManager != null) {
                    productPurchaseSheet.show(supportFragmentManager, productPurchaseSheet.getTag());
                }
            }
        } else {
            // Any other category shows the entry's keterangan in a message dialog titled "Upss".
            // The context is cast to Activity, so the sheet must be attached to an Activity here.
            MessageDialog3 messageDialog = new MessageDialog3((Activity) getContext(), menuProdukCuan.getKeterangan(), "Upss", false);
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.show();
        }
    }

    @Override
    public int getTheme() {
        // Styles the dialog window that hosts the sheet.
        return R.style.TransparentAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_produk_bottom_sheet, viewGroup, false);
    }

    /**
     * Called when view is created.
     * Clears the activity's view model store, initializes UI, sets up ViewModel observers,
     * and loads initial product data.
     * 
     * @param view The created view
     * @param bundle Previous saved state, if any
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        LiveData loading;
        super.onViewCreated(view, bundle);
        // A sheet re-created by the system has no request parameters, so it is closed.
        if (this.postData == null) {
            dismiss();
            return;
        }
        this.session = new UserSessionHelper(getContext());
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Clearing this sheet's own store makes the lookup below build a fresh ProdukViewModel
            // instead of reusing one that may already hold a previous response.
            ViewModelStore viewModelStore = getViewModelStore();
            if (viewModelStore != null) {
                viewModelStore.clear();
            }
        }
        // Views and the adapter are bound before the observers are registered, so the response
        // handler finds descText, menuAdapter and tagGroup already set.
        bindViews(view);
        FragmentActivity activity2 = getActivity();
        // The view model is scoped to this fragment, matching the store cleared above. It stays
        // null if the sheet has no activity, and then no observers are added and loadProducts does
        // nothing.
        this.viewModel = activity2 != null ? new ViewModelProvider(this).get(ProdukViewModel.class) : null;
        ProdukViewModel produkViewModel = this.viewModel;
        if (produkViewModel != null) {
            LiveData response = produkViewModel.getResponse();
            if (response != null) {
                final class ParseResponse extends Lambda implements Function1 {
                    ParseResponse() {
                        super(1);
                    }

                    public final void handleResponse(String json) {
                        Dialog dialog;
                        ResponseProduk responseProduk = ProdukBottomSheet.this.getGson().fromJson(json, ResponseProduk.class);
                        // Result code "00" marks success; any other code shows rd in a
                        // non-cancelable dialog and closes this sheet.
                        if (Intrinsics.areEqual(responseProduk.getRc(), "00")) {
                            TextView descText = ProdukBottomSheet.this.getDescText();
                            if (descText != null) {
                                descText.setText(responseProduk.getKeterangan());
                            }
                            ArrayList<MenuProdukCuan> data = responseProduk.getData();
                            // The adapter starts with the full list, and checking the first tag
                            // below then narrows it.
                            ProdukBottomSheet.this.setProducts(data);
                            MenuAdapter menuAdapter = ProdukBottomSheet.this.getMenuAdapter();
                            if (menuAdapter != null) {
                                menuAdapter.setItems(data);
                            }
                            ArrayList<String> tag = responseProduk.getTag();
                            RadioGroup tagGroup = ProdukBottomSheet.this.getTagGroup();
                            if (tagGroup != null) {
                                // Old tag buttons are removed first so that a repeated response
                                // does not append duplicates.
                                tagGroup.removeAllViews();
                            }
                            // A null or empty tag list hides the tag group; otherwise buttons are
                            // built and the group is shown.
                            if ((tag != null ? tag.size() : 0) > 0) {
                                ProdukBottomSheet.showTags(ProdukBottomSheet.this, tag);
                                RadioGroup tagGroup2 = ProdukBottomSheet.this.getTagGroup();
                                if (tagGroup2 != null) {
                                    tagGroup2.setVisibility(View.VISIBLE);
                                }
                            } else {
                                RadioGroup tagGroup3 = ProdukBottomSheet.this.getTagGroup();
                                if (tagGroup3 != null) {
                                    tagGroup3.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            dialog = new InfoDialog(ProdukBottomSheet.this.getActivity(), responseProduk.getRd(), "Upss");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.show();
                            ProdukBottomSheet.this.dismiss();
                        }
                    }

                    @Override
                    public Object invoke(Object value) {
                        handleResponse((String) value);
                        return Unit.INSTANCE;
                    }
                }
                Function1 parseResponse = new ParseResponse();
                // Observing with the fragment as lifecycle owner stops delivery once the sheet is
                // destroyed.
                response.observe(this, value -> observeValue(parseResponse, value));
            }
        }
        ProdukViewModel produkViewModel2 = this.viewModel;
        if (!(produkViewModel2 == null || (loading = produkViewModel2.getLoading()) == null)) {
            // The loading flag drives the progress bar through setProgressVisibility.
            loading.observe(this, value -> setProgressVisibility(ProdukBottomSheet.this, (Boolean) value));
        }
        // The request starts last, after both observers are in place.
        loadProducts(this.postData);
    }
}
