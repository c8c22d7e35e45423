/*
 * Shows one menu's product packages in a single-column RecyclerView, with a horizontal strip of
 * tag radio buttons, a tag popup, text search and favorite toggling. readArguments loads a cached
 * product map from FileStorage into the shared products list and sorts it, and onCreateView then
 * builds the tag strip and binds a NorlaTecAdapter. Tag clicks from the strip or the popup go
 * through onTagSelected, which rebuilds the adapter from the cache filtered by tag, or opens
 * NumberPickerDialog for combo tags. Favorite changes arrive by local broadcast while the fragment
 * is resumed, edit products in place and redraw through showProducts.
 */
package app.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.jalravo.produk_norlaTec.data.DetailNorlaTec_2021;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.FileStorage;
import com.jalravo.utils.JsonHelper;
import com.jalravo.utils.UserSessionHelper;

import app.database.FavoriteProductDatabase;
import app.norlatec.filter.NorlaTecAdapter;
import app.norlatec.filter.PaketDetailDialog;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.IdsA;
import app.resources2.ResourceIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PaketListFragment extends Fragment {
    /**
     * These are filled from fragment arguments in readArguments; menu also names the cache file
     * and its map key, and sourceMenu is set only by showComboProducts and passed on to the detail
     * dialog.
     */
    String menu, filterSorting,action,groupMenu, operator,tagFilter,sourceMenu;
    /**
     * The default list shown by the adapter; it is filled from the cache entry for menu, and the
     * receiver and onTagSelected change it in place.
     */
    ArrayList<DetailNorlaTec_2021> products = new ArrayList<>();
    /**
     * It holds at most one label, because onTagSelected clears it before adding, so get(0) is the
     * active tag and an empty list means no tag filter.
     */
    ArrayList<String> selectedTags = new ArrayList<>();
    RelativeLayout snackbarAnchor;
    /**
     * Raw tag strings from the "tagging" argument; each is either a plain title or a JSON object
     * carrying titleTag and optionally tipeData and isCombo.
     */
    ArrayList tags;
    RelativeLayout emptyView;
    /**
     * When true and menu is "all", onCreateView schedules an automatic click on the tag that
     * matches tagFilter.
     */
    boolean isShortcut;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    NorlaTecAdapter adapter;
    LinearLayout tagContainer;
    RelativeLayout searchLayout, headerLayout;
    RadioGroup tagGroup;
    View snackbarView;
    /**
     * RadioButtons of the strip in creation order; each id is the button's index in tags, which
     * autoSelectTag matches against.
     */
    ArrayList tagButtons=new ArrayList();
    HorizontalScrollView tagScroll;
    EditText searchInput;

    ArrayList trackingArgs=new ArrayList();
    /**
     * Only the entry under the menu key is read; it holds the full unfiltered list that tag
     * filtering starts from.
     */
    HashMap productCache;

    ImageView detailImage;
    TextView detailCodeText;
    TextView detailFavoriteText;
    TextView detailTitleText;
    // Keeps the list in sync when a product is added to or removed from the favorites
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()!=null){
                if (!intent.getAction().equalsIgnoreCase(AppConstants.Refresh_paket_data_favorit)) {
                    return;
                }
                // The extra carries a list, but only its first element is used as the changed
                // product.
                final ArrayList<DetailNorlaTec_2021> produk = (ArrayList<DetailNorlaTec_2021>) intent.getSerializableExtra("add_favorit");
                // The "menu" extra names the sender's menu; "favorit" means the product was
                // changed from a favorites list, so other lists only mark it as not favorite.
                if (intent.getStringExtra("menu").equalsIgnoreCase("favorit")){
                    FavoriteProductDatabase db = new FavoriteProductDatabase(context);
                    UserSessionHelper session = new UserSessionHelper(context);
                    List<String> note = new ArrayList<>();
                    String ac = session.getAcUpper();
                    for (int i = 0; i < products.size(); i++) {
                        if (products.get(i).getKode().equalsIgnoreCase(produk.get(0).getKode())) {
                            if (menu.equalsIgnoreCase("favorit")){
                                // A non-empty result from the stored records for this code and the
                                // session's upper-case ac means the product is saved as a
                                // favorite, so it is deleted and dropped from the list.
                                note = db.getCodesByCodeAndNote(produk.get(0).getKode(), ac);
                                if (note.size() > 0) {
                                    db.deleteProduct(produk.get(0).getNama(), produk.get(0).getKode());
                                    products.remove(i);
                                }
                            }else{
                                // Fav_int 2 goes with is_favorit false here, and 1 goes with true
                                // in the toggle below.
                                products.get(i).setIs_favorit(false);
                                products.get(i).setFav_int(2);
                            }

                        }
                    }
                    // The argument string is not read by showProducts; any value just rebuilds the
                    // adapter over products.
                    showProducts("favorit");
                }else{
                    ArrayList produks = new ArrayList();
                    FavoriteProductDatabase db = new FavoriteProductDatabase(context);
                    UserSessionHelper session = new UserSessionHelper(context);
                    String ac = session.getAcUpper();
                    List<String> note = new ArrayList<>();
                    // The stored state is looked up once and decides whether this broadcast is a
                    // removal or an addition on the favorites menu.
                    note = db.getCodesByCodeAndNote(produk.get(0).getKode(), ac);
                    if (menu.equalsIgnoreCase("favorit")) {
                        // Stored means the product is being unfavorited: its record is deleted and
                        // the matching items leave the list.
                        if (note.size() > 0) {
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).getKode().equalsIgnoreCase(produk.get(0).getKode())) {
                                    db.deleteProduct(produk.get(0).getNama(), produk.get(0).getKode());
                                    products.remove(i);
                                }
                            }
                            showProducts("2");
                        } else {
                            // A new favorite is put at the front of the list and a record is saved
                            // under the session's upper-case ac.
                            products.addAll(0, produk);
                            db.insertProductWithNote(produk.get(0).getNama(), produk.get(0).getKode(), session.getAcUpper());
                            List<String> code = db.getCodesByCodeAndNote(produk.get(0).getKode(), session.getAcUpper());
                            showProducts("3");
                        }
                    }else{
                        // In any other menu the matching item's flags are flipped, e.g. is_favorit
                        // true with fav_int 1 becomes false with 2.
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).getKode().equalsIgnoreCase(produk.get(0).getKode())) {
                                if (products.get(i).isIs_favorit()){
                                    products.get(i).setIs_favorit(false);
                                    products.get(i).setFav_int(2);
                                }else{
                                    products.get(i).setIs_favorit(true);
                                    products.get(i).setFav_int(1);
                                }

                            }
                        }
                        showProducts("4");

                    }
                }
            }
        }
    };

    /**
     * Items picked through NumberPickerDialog, stored by showComboProducts; while non-empty,
     * choosing a combo tag shows them again instead of opening the picker.
     */
    ArrayList comboProducts = new ArrayList();


    /**
     * The title comes from the JSON key titleTag; a plain string fails to parse and is used as is,
     * so "A" gives a button labeled "A". An empty title adds no button, so the strip may hold
     * fewer buttons than tags, while ids keep the tags index (e.g. "A", a JSON tag with empty
     * titleTag, "B" give ids 0 and 2).
     */
    private void addTagButton(final RadioGroup radioGroup,String tag,int i) {
        String tagTitle ="";
        try {
            JSONObject json = new JSONObject(tag);
            tagTitle=json.getString("titleTag");
        }catch (Exception e){
            tagTitle=tag;
        }
        if (tagTitle.equalsIgnoreCase("")){
            return;
        }
        final RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(tagTitle);
        // The id equals the tags index, which is what autoSelectTag and the tagFilter index from
        // onCreateView rely on.
        radioButton.setId(i);
        radioButton.setTextColor(getResources().getColorStateList(ColorIds.tag_text));
        radioButton.setButtonDrawable(getResources().getDrawable(DrawableRes.tag_background)); // Menghilangkan tombol radio default
        radioButton.setBackground(getResources().getDrawable(DrawableRes.tag_background));

        // Mengatur layout parameters
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 0, 0);
        radioButton.setLayoutParams(params);
        tagButtons.add(radioButton);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton rb=((RadioButton)view);
                final String tagLabel = rb.getText().toString();
                // The shown label is the selection key, and the raw tag string is passed so
                // onTagSelected can read its JSON fields.
                onTagSelected(tagLabel, tag);
            }
        });
        
        // Menambahkan tombol radio ke RadioGroup
        radioGroup.addView(radioButton);
    }

    /**
     * Case-insensitive substring match on getNama; an empty term keeps every item. With a tag
     * selected, only that tag's items are kept, as the tag's list shows.
     */
    private ArrayList filterByName(ArrayList list, String searchTerm) {
        ArrayList filteredArrayList=new ArrayList();
        String lowerCaseSearchTerm = searchTerm.toLowerCase();

        for (DetailNorlaTec_2021 item : (ArrayList<DetailNorlaTec_2021>) list) {
            if (item.getNama().toLowerCase().contains(lowerCaseSearchTerm)
                    && (selectedTags.isEmpty() || item.getTagging().equalsIgnoreCase(selectedTags.get(0)))) {
                filteredArrayList.add(item);
            }
        }
        return filteredArrayList;
    }

    /**
     * Without arguments every field keeps its default and no products or tags are loaded.
     */
    private void readArguments() {
        if (getArguments()!=null) {
            menu = getArguments().getString("menu");
            filterSorting = getArguments().getString("filter_sorting");
            groupMenu = getArguments().getString("groupMenu");
            action = getArguments().getString("aksi");
            operator = getArguments().getString("operator");
            isShortcut = getArguments().getBoolean("isShortcut");
            tagFilter = getArguments().getString("tagFilter");

            // The order here is groupMenu, menu, action, and it is handed unchanged to every
            // NorlaTecAdapter.
            trackingArgs.add(groupMenu);
            trackingArgs.add(menu);
            trackingArgs.add(action);
            try {
                // The file name joins "array_produk" and menu; a failed read leaves productCache
                // null, and the list then stays empty.
                productCache = (HashMap) FileStorage.readObjectFromFile(getContext(), "array_produk" + menu);
            } catch (Exception e) {
                // no cached product list yet
            }

            // Products are copied only when the cache has an entry for menu, then sorted by the
            // filter_sorting argument.
            if (productCache!=null && productCache.get(menu)!=null){
                products.addAll((Collection) productCache.get(menu));
                sortProducts(filterSorting);
            }

            tags = getArguments().getStringArrayList("tagging");
        }
    }

    /**
     * Non-null while the tag popup is open; showTagPopup uses it to tell an opening click from a
     * closing one.
     */
    PopupWindow popup = null;
    ImageView filterButton;

    /**
     * It is set from the tag JSON's isCombo in onTagSelected, reset to false on a parse failure or
     * when the tag is cleared, and passed to PaketDetailDialog.
     */
    boolean isCombo=false;

    /**
     * A linear search of the strip's children by exact, case-sensitive text; it returns the first
     * match or null, and the popup uses it to mirror its choice onto the strip.
     */
    private RadioButton findTagButton(String title){
        RadioButton rb = null;
        for (int i = 0; i < tagGroup.getChildCount(); i++) {
            rb = ((RadioButton)tagGroup.getChildAt(i));
            if (rb.getText().equals(title)){
                return rb;
            }
        }
        return null;
    }

    private void onFilterClick(View view) {
        showTagPopup();

    }

    /**
     * The lookup matches by id, not by list position, and the click is run through callOnClick so
     * onTagSelected filters the list just as a tap would; the scroll then uses the button's
     * position in tagButtons.
     */
    private void autoSelectTag(int tagButtonsIndex) {
        if (isShortcut) {
            RadioButton button = null;
            for (Object b : tagButtons) {
                if (((RadioButton) b).getId() == tagButtonsIndex) {
                    button = (RadioButton) b;
                }
            }
            if (button == null) {
                return;
            }
            button.setChecked(true);
            button.callOnClick();

            scrollToTag(tagButtons.indexOf(button));
        }
    }

    /**
     * It runs on a background thread started in onCreateView; after waiting one second it posts to
     * the main looper, because view work has to run on the UI thread. An interrupted sleep is
     * printed and the post still happens.
     */
    private void delayedAutoSelect(Handler mainLoop, int tagButtonsIndex) {
        try {
            Thread.sleep(1000);


        }catch (Exception e){
            e.printStackTrace();
        }
        mainLoop.post(() -> autoSelectTag(tagButtonsIndex));
    }

    /**
     * It sums the widths of the buttons before tagIndex-1, each plus the 10 px left margin from
     * addTagButton, so with 100 px buttons a tagIndex of 3 scrolls to x = 220, and 0 or 1 scrolls
     * to the start. Widths are read at call time.
     */
    private void scrollToTag(int tagIndex) {
        int pos = 0;
        for (int i = 0; i < tagIndex-1; i++) {
            pos += ((RadioButton)tagGroup.getChildAt(i)).getWidth()+10;
        }
        tagScroll.smoothScrollTo(pos, 0);
    }

    /**
     * Acts as a toggle: it does nothing without tags; the first call builds and shows the popup
     * under the filter button with the active icon, and the next call restores the plain icon and
     * dismisses it.
     */
    private void showTagPopup() {
        if (tags!=null) {
            filterButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                    DrawableRes.ic_filter_active, getActivity().getTheme()));

            if (popup == null) {
                LayoutInflater inflated = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View secondLayout = inflated.inflate(IdsA.popup_tag_filter, null);
                popup = new PopupWindow(secondLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                FlexboxLayout layout = secondLayout.findViewById(ResourceIds.flexbox_tags);
                // Holds the lower-cased labels already added, so tags that differ only in case
                // appear once in the popup.
                ArrayList texts = new ArrayList();

                int tagCount = 0;
                for (String tag : (ArrayList<String>) tags) {
                    String tagOperator = tag;
                    // Only strings starting with "{" are parsed; a parse failure gives an empty
                    // label, which is skipped, whereas addTagButton falls back to the raw string.
                    if (tag.startsWith("{")) {
                        try {
                            JSONObject json = new JSONObject(tag);
                            tagOperator = json.getString("titleTag");
                        } catch (Exception e) {
                            tagOperator = "";
                        }
                    }
                    final String label = tagOperator;
                    if (label.equalsIgnoreCase("")) {
                        continue;
                    }
                    if (texts.contains(label.toLowerCase())) {
                        continue;
                    }
                    texts.add(label.toLowerCase());
                    RadioButton button = new RadioButton(getActivity());
                    button.setText(label);
                    // Ids count only the buttons actually added, so they can differ from the
                    // strip's tags-index ids: with tags "A", "a", "B" the popup's B has id 1 and
                    // the strip's B has id 2.
                    button.setId(tagCount);
                    button.setTextSize(12);
                    button.setTextColor(getResources().getColorStateList(ColorIds.tag_text));
                    button.setButtonDrawable(getResources().getDrawable(DrawableRes.tag_background)); // Menghilangkan tombol radio default
                    button.setBackground(getResources().getDrawable(DrawableRes.tag_background));

                    // Mengatur layout parameters
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.WRAP_CONTENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 0, 0, 10);
                    button.setLayoutParams(params);
                    tagCount++;
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RadioButton rb = ((RadioButton) view);
                            final String tagLabel = rb.getText().toString();
                            onTagSelected(tagLabel, tag);

                            // The popup button's check state is copied onto the strip button with
                            // the same label, keeping both controls in agreement.
                            if (rb.isChecked()) {
                                RadioButton foundRb = findTagButton(label);
                                if (foundRb != null) {
                                    foundRb.setChecked(true);
                                }
                            } else {
                                RadioButton foundRb = findTagButton(label);
                                if (foundRb != null) {
                                    foundRb.setChecked(false);
                                }
                            }

                            // popup is set to null after dismissing so the next filter click
                            // builds a fresh popup; exceptions during closing are ignored.
                            scrollToTag(button.getId());
                            try {
                                filterButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                                        DrawableRes.ic_filter, getActivity().getTheme()));
                                popup.dismiss();
                                popup = null;
                            } catch (Exception e) {

                            }
                        }
                    });
                    layout.addView(button);
                }

                popup.showAsDropDown(filterButton, 0, 0);

                // Tapping the popup's background outside any tag also closes it and restores the
                // plain icon.
                secondLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popup != null) {
                            filterButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                                    DrawableRes.ic_filter, getActivity().getTheme()));
                            popup.dismiss();
                            popup = null;
                        }
                    }
                });
            } else {
                filterButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                        DrawableRes.ic_filter, getActivity().getTheme()));
                popup.dismiss();
                popup = null;

            }
        }
    }

    /**
     * Choosing the active label again clears the selection and the strip's check, toggling the
     * filter off; any other label replaces it. Any exception, for example from a null
     * productCache, is swallowed and the adapter is left as it was.
     */
    private void onTagSelected(String tagLabel, String json) {
        String tipeInfo="";
        if (selectedTags.contains(tagLabel)) {
            tagGroup.clearCheck();
            selectedTags.clear();
        } else {
            selectedTags.clear();
            selectedTags.add(tagLabel);
        }

        try {
            if (selectedTags != null && selectedTags.size() > 0) {
                if (products != null) {
                    // Filtering reads a copy of the cached list, not products, so it starts from
                    // the full menu list rather than from the list after favorite edits or earlier
                    // filters.
                    ArrayList productCopy = new ArrayList((Collection) productCache.get(menu));
                    ArrayList newProducts = new ArrayList();
                    for (int i = 0; i < productCopy.size(); i++) {
                        if (((DetailNorlaTec_2021) productCopy.get(i)).getTagging().equalsIgnoreCase(selectedTags.get(0))) {
                            newProducts.add(((DetailNorlaTec_2021) productCopy.get(i)));
                        }
                    }
                    String titleTag = "";
                    try {
                        JSONObject tagJson = new JSONObject(json);
                        tipeInfo = JsonHelper.getJsonString("tipeData", tagJson);
                        // getBoolean throws when isCombo is missing, so a plain tag such as "A" or
                        // JSON without isCombo is handled as a normal tag, and titleTag is then
                        // not read.
                        isCombo = tagJson.getBoolean("isCombo");
                        titleTag = tagJson.getString("titleTag");
                    } catch (Exception e) {
                        isCombo = false;
                    }

                    if (isCombo) {
                        // With no picks yet, a picker dialog opens and the current adapter stays
                        // in place; once picks exist they are shown directly.
                        if (comboProducts.size()==0) {
                            NumberPickerDialog pickerDialog = new NumberPickerDialog(this, getActivity(), "listpaketdata", products, tipeInfo, titleTag);
                            pickerDialog.setCancelable(false);
                            pickerDialog.show(getActivity().getSupportFragmentManager(), "ActionBottomDialog");
                        }else{
                            adapter = new NorlaTecAdapter(this,getContext(),comboProducts,groupMenu,trackingArgs);
                        }
                    } else {
                        adapter = new NorlaTecAdapter(this, getContext(), newProducts,groupMenu,trackingArgs);
                    }
                }
            } else {
                // Clearing the tag restores products from the cache, dropping earlier in-place
                // changes, and shows the full list.
                products.clear();
                isCombo = false;

                if (productCache != null) {
                    products.addAll((Collection) productCache.get(menu));
                    adapter = new NorlaTecAdapter(this, getContext(), products,groupMenu,trackingArgs);
                }
            }

            // This runs for every branch, so in the picker branch the existing adapter is
            // reattached and refreshed.
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
        }

    }

    /**
     * It rebuilds the adapter over the shared products list, so changes made by the receiver
     * become visible, and shows the empty view when the list has no items; exceptions, such as a
     * missing view, are swallowed.
     */
    public void showProducts(String from) {
        try {
            adapter = new NorlaTecAdapter(this, getContext(), products,groupMenu,trackingArgs);
            recyclerView.setAdapter(adapter);

            if (products.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The previous list is cleared, then the field points at the passed list, which is shown and
     * kept for later combo tag clicks; source is kept for showPaketDetail.
     */
    public void showComboProducts(ArrayList selectedProducts,String source) {
        comboProducts.clear();
        sourceMenu=source;
        comboProducts = selectedProducts;
        adapter = new NorlaTecAdapter(this,getContext(),comboProducts,groupMenu,trackingArgs);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * One inflated snackbarView is reused for every snackbar; the product's color string is parsed
     * with Color.parseColor, which throws on an invalid value. The status text reads as a removal
     * when is_favorit is true, so it describes the state before the toggle.
     */
    public void showFavoriteSnackbar(DetailNorlaTec_2021 product){
        Snackbar snackbar = Snackbar.make(snackbarAnchor, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView status = snackbarView.findViewById(ResourceIds.tv_favorit_status);
        TextView title = snackbarView.findViewById(ResourceIds.tv_title);
        TextView code = snackbarView.findViewById(ResourceIds.tv_kode);
        ImageView favorite = snackbarView.findViewById(ResourceIds.iv_favorit);
        int color = Color.parseColor(product.getColor());

        favorite.setColorFilter(color);

        code.setText(product.getKode());
        title.setText(product.getTitle());
        status.setText( product.isIs_favorit()?"Dihapus dari Favorit":"Ditambahkan ke Favorit");
        snackbarLayout.setPadding(0, 0, 0, 0); // Menghapus padding bawaan

        // Remove the custom view from its previous parent if it exists
        if (snackbarView.getParent() != null) {
            ((ViewGroup)snackbarView.getParent()).removeView(snackbarView);
        }
        // A View can have only one parent, so the reused view has to be detached from any earlier
        // snackbar first; adding at index 0 puts it first among the layout's children.
        snackbarLayout.addView(snackbarView, 0);

        snackbar.show();
    }

    /**
     * It sorts products in place; the keys are compared case-insensitively and any other key falls
     * back to the favorite ordering.
     */
    public void sortProducts(String sortKey) {
        if (sortKey.equalsIgnoreCase("Harga Terendah")) {
            Collections.sort(products, DetailNorlaTec_2021.sorting_harga_terendah);
        } else if (sortKey.equalsIgnoreCase("Harga Tertinggi")) {
            Collections.sort(products, DetailNorlaTec_2021.sorting_harga_tertinggi);

        } else if (sortKey.equalsIgnoreCase("Produk Terlaris")) {
            Collections.sort(products, DetailNorlaTec_2021.sorting_terlaris);
        } else {
            Collections.sort(products, DetailNorlaTec_2021.sorting_favorit);
        }
    }

    public void showPaketDetail(DetailNorlaTec_2021 product, String action, String operator) {
        // sourceMenu and isCombo reflect the most recent combo pick and tag choice.
        PaketDetailDialog dialog = new PaketDetailDialog(getActivity(),"","",product,action,operator,sourceMenu,isCombo);
        dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
    }
    /**
     * It searches products, not the cache, and with a tag selected keeps only that tag's items. An
     * empty query matches everything, and an empty result leaves the adapter showing its previous
     * items.
     */
    public void searchProducts(String query) {
        ArrayList results;
        results = filterByName(products,  query);
        if (results.size() > 0) {
            adapter.setItems(results);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(IdsA.fragment_paket_list, container, false);

        // Arguments must be read first, because the tag strip and the initial adapter depend on
        // tags and products.
        readArguments();

        setHasOptionsMenu(true);
        snackbarView = inflater.inflate(IdsA.snackbar_favorit, null);
        snackbarAnchor = (RelativeLayout) view.findViewById(ResourceIds.root_layout);
        headerLayout = view.findViewById(ResourceIds.header_layout);
        searchInput = view.findViewById(ResourceIds.et_search);
        searchLayout = view.findViewById(ResourceIds.search_layout);
        tagContainer = view.findViewById(ResourceIds.tag_container);
        emptyView = view.findViewById(ResourceIds.empty_view);
        detailImage = view.findViewById(ResourceIds.iv_favorit);
        detailCodeText = view.findViewById(ResourceIds.tv_kode);
        detailFavoriteText = view.findViewById(ResourceIds.tv_favorit_status);
        detailTitleText = view.findViewById(ResourceIds.tv_title);
        tagScroll = view.findViewById(ResourceIds.tag_scroll);
        filterButton = view.findViewById(ResourceIds.btn_filter);

        tagGroup = new RadioGroup(getActivity());
        tagGroup.setOrientation(RadioGroup.HORIZONTAL);
        int tagIndex=0;
        // tagIndex ends as the last tags index whose raw string equals tagFilter
        // case-insensitively, or 0 when none does, so for JSON tags tagFilter must equal the whole
        // JSON string.
        if (tags != null) {
            tagButtons.clear();
            for (int x = 0; x < tags.size(); x++) {
                addTagButton(tagGroup,(String) tags.get(x),x);
                if (((String) tags.get(x)).equalsIgnoreCase(tagFilter)){
                    tagIndex=x;
                }
            }
        }
        filterButton.setOnClickListener((view1) -> onFilterClick(view1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 10, 10);
        tagContainer.addView(tagGroup,params);

        // The search runs after every edit of the text field.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                searchProducts(query);
            }
        });
        final RecyclerView rv =  view.findViewById(ResourceIds.recycler_view);

        recyclerView = rv;
        // A span count of 1 gives a single-column list.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        rv.setLayoutManager(layoutManager);
        // The item view cache is sized to the product count at creation time.
        rv.setItemViewCacheSize(products.size());

        // No adapter is attached when the list is empty; one is attached later by showProducts or
        // onTagSelected.
        if (products != null && products.size() != 0) {
            emptyView.setVisibility(View.GONE);
            adapter = new NorlaTecAdapter(this, getContext(), products,groupMenu,trackingArgs);
            rv.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        Handler mainLoop = new Handler(Looper.getMainLooper());
        // The shortcut auto-selection runs only for the "all" menu.
        if (menu.equalsIgnoreCase("all") && isShortcut){
            int finalTagIndex = tagIndex;
            // The one-second wait runs off the main thread so the UI is not blocked while the
            // strip is laid out.
            new Thread(() -> delayedAutoSelect(mainLoop, finalTagIndex)).start(); // Start a new thread
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The receiver is also unregistered here; any exception, such as when it is not
            // registered, is ignored.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.refreshReceiver);
        }catch (Exception e){
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so broadcasts are handled only while the fragment is resumed.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.refreshReceiver);
        }catch (Exception e){
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter accepts only this action, and onReceive checks the action again before
        // handling.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.refreshReceiver, new IntentFilter(AppConstants.Refresh_paket_data_favorit));
    }

}
