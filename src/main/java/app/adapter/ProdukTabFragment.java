/*
 * Builds a tabbed product screen. onCreateView reads menu names from menuList, reserves one slot
 * per menu in three parallel lists, and subscribes one observer per menu to a single-value
 * Observable that emits apiBaseUrl. Each observer parses that string as the JSON product array and
 * applies the saved session filter. It then groups the products by the tag names in their menu
 * arrays, saves that map to file storage and puts a PaketListFragment into its menu's slot. Each
 * completion is counted in loadedMenus, and once every menu is counted, showPagerWhenReady builds
 * the MenuPagerAdapter and the custom tabs and hides the shimmer placeholder.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.database.FavoriteProductDatabase;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jalravo.produk_norlaTec.data.DetailNorlaTec_2021;
import com.jalravo.utils.FileStorage;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdukTabFragment extends Fragment {

    public ViewPager viewPager;
    private TabLayout tabLayout;
    public Context context;

    /**
     * Filter values are read from filterJson in onNext and stored lower-cased. They start empty,
     * and an empty string is contained in any string, so a key absent from the filter lets every
     * product through its check.
     */
    String operatorFilter = "";
    String masaAktifFilter = "";
    String kuotaFilter = "";

    /**
     * Price bounds are kept as strings for Integer.parseInt. When the filter is active and a bound
     * is still empty after parsing, it becomes "0" or "99999999" before any product is compared.
     */
    String hargaMinFilter = "";
    String hargaMaxFilter = "";
    String sortingFilter = "";

    /**
     * Replaced in onCreateView by the codes FavoriteProductDatabase returns for the session's user
     * code. A product whose kode is in this list counts as a favorite even when its menu array has
     * no favorite tag.
     */
    List favoriteCodes = new ArrayList();

    /**
     * Menu names in menuList order. The index of a name here is the slot its observer fills in the
     * three parallel lists below.
     */
    ArrayList menuTitles = new ArrayList();
    /**
     * Each observer's onSubscribe overwrites this field, so after the loop in onCreateView it
     * holds the last subscription; disposables holds every one of them.
     */
    private Disposable disposable;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set in onCreateView to true unless filterJson is null, "", "{}" or "0". Decides in onNext
     * whether the filter is parsed and whether products are checked against it.
     */
    boolean filterActive = false;
    /**
     * menuFragments, menuLabels and menuProductMaps are parallel. onCreateView fills each with one
     * null per menu, and an observer replaces the slot at its menu's index with its fragment, its
     * name and its tag map.
     */
    ArrayList menuFragments = new ArrayList();
    ArrayList menuLabels = new ArrayList();
    ArrayList menuProductMaps = new ArrayList();
    /**
     * Names of menus whose observer has completed. The pager is built when this list's size
     * reaches menuLabels.size().
     */
    public ArrayList loadedMenus = new ArrayList();
    String filterJson;

    String menuId;
    String menuName;
    String menuGroupCode;
    String menuKind;
    String apiBaseUrl;
    String groupMenu;
    String menuColor;
    boolean isCached;
    String extraParam;
    /**
     * JSON array of menu names, giving one tab and one observer per name.
     */
    String menuList;
    /**
     * JSON array of objects with a boolean isCombo, read only by the observer of the menu named
     * "all".
     */
    String comboJson;
    String aksi;
    boolean isShortcut;
    String tagFilter;

    String userCode;


    FragmentManager fragmentManager;

    ShimmerFrameLayout shimmerLayout;
    AppBarLayout appBarLayout;

    /**
     * Created in onCreateView by createApiService and shared by all observers; each subscription
     * receives the same string.
     */
    Observable apiService;

    /**
     * Only stores the arguments; no work starts until onCreateView. The fragmentManager passed
     * here, not this fragment's own, is the one the pager adapter receives.
     */
    public ProdukTabFragment(String menuId, String menuName, String menuGroupCode, String menuKind, String apiBaseUrl,
                             String groupMenu, String menuColor, boolean isCached,
                             String extraParam, String listMenu, String aksi, String comboJson, boolean isShortcut, String tagFilter, FragmentManager fragmentManager) {

        this.menuId = menuId;
        this.menuName = menuName;
        this.menuGroupCode = menuGroupCode;
        this.menuKind = menuKind;
        this.apiBaseUrl = apiBaseUrl;
        this.groupMenu = groupMenu;
        this.menuColor = menuColor;
        this.isCached = isCached;
        this.extraParam = extraParam;
        this.menuList = listMenu;
        this.comboJson = comboJson;
        this.aksi = aksi;
        this.isShortcut = isShortcut;
        this.tagFilter = tagFilter;
        this.fragmentManager = fragmentManager;
    }

    // Re-created by the system without its data. apiBaseUrl is "" because Observable.just in
    // onCreateView rejects null; the null menuList then makes no tabs and sends no request.
    public ProdukTabFragment() {
        this(null, null, null, null, "", null, null, false, null, null, null, null, false, null, null);
    }


    /**
     * The captured menu name drives everything per menu: the tag check, the file key, the bundle,
     * and the lookup of the slot to fill.
     */
    private Observer createObserver(String menu) {
        new StringBuilder().append(menu).append("");
        return new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                disposables.add(d);
            }

            @Override
            public void onNext(String result) {

                try {

                    // Every observer re-reads filterJson into the same shared fields, so all menus
                    // apply the same values.
                    if (filterActive) {

                        try {
                            JSONObject filterObj = new JSONObject(filterJson);
                            Iterator<String> keys = filterObj.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // Each recognised key, matched without regard to case, fills one
                                // filter field; keys not listed here are ignored.
                                if (key.equalsIgnoreCase("Operator")) {
                                    operatorFilter = filterObj.getString("Operator").toLowerCase();
                                } else {
                                    if (key.equalsIgnoreCase("Masa Aktif")) {
                                        masaAktifFilter = filterObj.getString("Masa Aktif").toLowerCase();
                                    } else {
                                        if (key.equalsIgnoreCase("Kuota")) {
                                            kuotaFilter = filterObj.getString("Kuota").toLowerCase();
                                        } else {
                                            if (key.equalsIgnoreCase("harga_min")) {
                                                hargaMinFilter = filterObj.getString("harga_min").toLowerCase();
                                            } else {
                                                if (key.equalsIgnoreCase("harga_max")) {
                                                    hargaMaxFilter = filterObj.getString("harga_max").toLowerCase();
                                                } else {
                                                    if (key.equalsIgnoreCase("urutkan")) {
                                                        sortingFilter = filterObj.getString("urutkan").toLowerCase();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }

                            }

                            // Example: a filter holding harga_max 50000 and no harga_min ends with
                            // the range "0" to "50000".
                            if (hargaMinFilter == null || hargaMinFilter.equalsIgnoreCase("")) {
                                hargaMinFilter = "0";
                            }
                            if (hargaMaxFilter == null || hargaMaxFilter.equalsIgnoreCase("")) {
                                hargaMaxFilter = "99999999";
                            }

                        } catch (JSONException err) {

                            // A JSONException skips the default bounds above, so the bounds keep
                            // whatever value they held, and product parsing below still runs with
                            // filterActive unchanged.
                            new StringBuilder().append(err).append("");

                        }
                    }

                    // A result that is not a JSON array throws here and the outer catch drops the
                    // whole menu. onComplete still runs, so the menu is still counted in
                    // loadedMenus with its slots left null.
                    JSONArray jsonArray = new JSONArray(result);
                    // Maps each tag name to the list of products carrying it, so one product can
                    // sit in several lists.
                    HashMap arraydata = new HashMap();
                    // Passed to PaketListFragment as "tagging". For "all" it starts with the combo
                    // entries, then gains each distinct tagging value of the products listed under
                    // this menu.
                    ArrayList<String> taggingArray = new ArrayList<>();

                    if (menu.equalsIgnoreCase("all")) {
                        try {
                            // Each combo object whose isCombo is true is added as its whole JSON
                            // text, not as a tagging value. A malformed entry throws, and the
                            // remaining combos are skipped.
                            JSONArray jsoncombo = new JSONArray(comboJson);

                            for (int j = 0; j < jsoncombo.length(); j++) {
                                boolean isCombo = jsoncombo.getJSONObject(j).getBoolean("isCombo");
                                String dataKombo = "" + jsoncombo.get(j);

                                if (isCombo) {
                                    taggingArray.add(dataKombo);
                                }
                            }
                        } catch (JSONException jEx) {
                            jEx.printStackTrace();
                            new StringBuilder().append(jEx).append("!");
                        }
                    }


                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                        // Every key read below with getString or getBoolean is required. A missing
                        // one throws, and that product is skipped. Only
                        // poin is optional and falls back to "0".
                        JSONObject jsonObject2 = new JSONObject(jsonArray.getString(i));

                        JSONArray menuArray = jsonObject2.getJSONArray("menu");
                        String menuData = menuArray.toString();
                        String tagging = jsonObject2.getString("tagging");
                        String operator = jsonObject2.getString("opr");
                        String kodeOperator = jsonObject2.getString("kode_opr");
                        String color = jsonObject2.getString("color");
                        String kode = jsonObject2.getString("kode");
                        String nama = jsonObject2.getString("nama");
                        String harga = jsonObject2.getString("harga");
                        String kuota = jsonObject2.getString("kuota");
                        String masaAktif = jsonObject2.getString("masa_aktif");
                        String note = jsonObject2.getString("catatan");
                        String ketentuan = jsonObject2.getString("ketentuan");
                        boolean isDisc = jsonObject2.getBoolean("is_discount");
                        String discount = jsonObject2.getString("discount");
                        String hargaDiscount = jsonObject2.getString("harga_discount");
                        String gangguan = jsonObject2.getString("gangguan");
                        String detail = jsonObject2.getString("detail");
                        String title = jsonObject2.getString("title");
                        String subTitle = jsonObject2.getString("sub_title");
                        String keteranganHarga = jsonObject2.getString("ket_harga");
                        String tipeAktif = jsonObject2.getString("tipe_aktif");
                        String textField = jsonObject2.getString("textField");
                        String terjual = jsonObject2.getString("terjual");
                        String kuotaFilterStr = jsonObject2.getString("kuotaFilter");
                        boolean isCheckHarga = jsonObject2.getBoolean("isCheckHarga");

                        String poin = "0";
                        try {
                            poin = jsonObject2.getString("poin");
                        }catch (Exception poinEx){
                            poin="0";
                        }
                        int flagTag;

                        boolean isFavorite = false;

                        // This is a substring test on the array's lower-cased JSON text, so any
                        // entry containing "favorit" in any case counts, e.g. ["All","Favorit"].
                        if (menuData.toLowerCase().contains("favorit") || (favoriteCodes.contains(kode))) {
                            isFavorite = true;
                            flagTag = 1;
                        } else {
                            isFavorite = false;
                            flagTag = 2;
                        }

                        // The tag is appended after menuData was captured, so it joins the
                        // grouping loop below but plays no part in the menuData check further
                        // down.
                        if (isFavorite) {
                            menuArray.put("Favorit");
                        }

                        // With the filter off, no number is parsed. With it on, harga "25000"
                        // between bounds "0" and "99999999" passes, while "120000000" fails the
                        // upper bound. A non-numeric harga or bound throws NumberFormatException,
                        // which the per-item catch does not take, so the outer catch ends this
                        // menu.
                        if (!filterActive ||
                                (tipeAktif.toLowerCase().contains(masaAktifFilter.toLowerCase())
                                        && kuotaFilterStr.toLowerCase().contains(kuotaFilter.toLowerCase())
                                        && Integer.parseInt(hargaMinFilter) <= Integer.parseInt(harga)
                                        && Integer.parseInt(hargaMaxFilter) >= Integer.parseInt(harga))
                        ) {

                            // Products failing the filter are never built, so they appear in no
                            // tag list and add no tagging value.
                            DetailNorlaTec_2021 product = new DetailNorlaTec_2021(
                                    operator,
                                    kodeOperator,
                                    color,
                                    kode,
                                    nama,
                                    harga,
                                    kuota,
                                    masaAktif,
                                    note,
                                    tagging,
                                    ketentuan,
                                    isDisc,
                                    discount,
                                    hargaDiscount,
                                    menuList,
                                    gangguan,
                                    poin,
                                    detail,
                                    isFavorite,
                                    title,
                                    subTitle,
                                    keteranganHarga,
                                    textField,
                                    tipeAktif,
                                    terjual,
                                    kuotaFilterStr,
                                    flagTag,
                                    isCheckHarga,
                                    "");

                            // Groups the product under each entry of its menu array, creating a
                            // tag's list with its first product. A favorite listed under "all" and
                            // "roaming" therefore lands in the "all", "roaming" and "Favorit"
                            // lists.
                            for (int j = 0; j < menuArray.length(); j++) {
                                String tagName = menuArray.getString(j);
                                if (!arraydata.containsKey(tagName)) {
                                    ArrayList list = new ArrayList();
                                    list.add(product);
                                    arraydata.put(tagName, list);
                                } else {
                                    ((ArrayList<DetailNorlaTec_2021>) arraydata.get(tagName)).add(product);
                                }
                            }

                            // This is a case-sensitive substring test on the array text, so a menu
                            // name that appears inside a longer entry also matches.
                            if (menuData.contains(menu)) {
                                if (!taggingArray.contains(tagging)) {
                                    taggingArray.add(tagging);
                                }
                            }


                        }

                        } catch (JSONException itemEx) {
                            new StringBuilder().append(itemEx).append("!");
                        }
                    }

                    // The fragment receives only names and settings in its bundle. The products go
                    // to file storage under "array_produk" plus the same menu name, e.g.
                    // "array_produkall".
                    Fragment fragmentPaketList = new PaketListFragment();
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("menu", menu);
                    dataBundle.putString("filter_sorting", sortingFilter);

                    FileStorage.writeObjectToFile(context, "array_produk" + menu, arraydata);

                    dataBundle.putStringArrayList("tagging", taggingArray);
                    dataBundle.putString("groupMenu", groupMenu);
                    dataBundle.putString("aksi", aksi);
                    dataBundle.putBoolean("isShortcut", isShortcut);
                    dataBundle.putString("tagFilter", tagFilter);
                    dataBundle.toString();

                    fragmentPaketList.setArguments(dataBundle);

                    try {
                        // indexOf finds the first slot with this name. A name absent from
                        // menuTitles gives -1, and nothing is stored.
                        int index = menuTitles.indexOf(menu);
                        if (index < menuTitles.size() && index >= 0) {
                            menuFragments.set(index, fragmentPaketList);
                            menuProductMaps.set(index, arraydata);
                            menuLabels.set(index, menu);
                        }
                    } catch (Exception e) {
                        new StringBuilder().append(e).append("!!!!!!!");

                        // fall back to the fixed tab positions of the known menus
                        switch (menu.toLowerCase()) {
                            case "all":
                                menuFragments.set(0, fragmentPaketList);
                                menuProductMaps.set(0, arraydata);
                                menuLabels.set(0, menu);
                                break;
                            case "favorit":
                                menuFragments.set(1, fragmentPaketList);
                                menuProductMaps.set(1, arraydata);
                                menuLabels.set(1, menu);
                                break;
                            case "roaming":
                                menuFragments.set(2, fragmentPaketList);
                                menuProductMaps.set(2, arraydata);
                                menuLabels.set(2, menu);
                                break;
                            case "fisik":
                                menuFragments.set(3, fragmentPaketList);
                                menuProductMaps.set(3, arraydata);
                                menuLabels.set(3, menu);
                                break;
                            default:
                                break;
                        }
                    }


                } catch (Exception err) {

                  new StringBuilder().append(err).append("!");

                }


            }


            @Override
            public void onComplete() {
                // Runs after onNext even when parsing failed, because onNext catches its own
                // exceptions, so each menu is counted once.
                showPagerWhenReady(menu);
            }

            @Override
            public void onError(Throwable err) {
                // An error skips showPagerWhenReady, so this menu is never counted and the pager
                // is not built.
                new StringBuilder().append(err).append("!");
            }
        };
    }

    /**
     * Emits apiBaseUrl once and completes. Each subscriber gets its own emission of the same
     * string.
     */
    private Observable createApiService() {
        return Observable.just(apiBaseUrl);
    }

    View customTab;

    /**
     * Inflates one custom tab view. Returns null when inflation or a lookup fails, which leaves
     * that tab without a custom view.
     */
    public View createTabView(String judulMenu, int position) {

        View tabView = null;
        try {

            LayoutInflater inflater = getLayoutInflater();
            customTab = inflater.inflate(LayoutIds.tabMenuItem, null);
            TextView tabName = (TextView) customTab.findViewById(ResourceIds.tabTitle);
            TextView tabNoRek = (TextView) customTab.findViewById(ResourceIds.tabSubtitle);
            tabName.setText(judulMenu);
            ImageView tabImage = customTab.findViewById(ResourceIds.tabIcon);

            // Only these four names get an icon here; any other name keeps what the layout sets.
            if (judulMenu.equalsIgnoreCase("all")) {
                tabImage.setImageResource(DrawableRes.iconMenuAll);
            } else if (judulMenu.equalsIgnoreCase("favorit")) {
                tabImage.setImageResource(DrawableRes.iconMenuFavorit);
            } else if (judulMenu.equalsIgnoreCase("roaming")) {
                tabImage.setImageResource(DrawableRes.iconMenuRoaming);
            } else if (judulMenu.equalsIgnoreCase("fisik")) {
                tabImage.setImageResource(DrawableRes.iconMenuFisik);
            }

            // Position 0 starts highlighted because the pager opens on its first page. Later
            // changes go through the listener added in setupTabs.
            if (position == 0) {

                tabImage.setColorFilter(getResources().getColor(ColorIds.tabActive));
                tabName.setTextColor(getResources().getColor(ColorIds.tabActive));
            } else {

                tabImage.setColorFilter(getResources().getColor(ColorIds.tabInactive));
                tabName.setTextColor(getResources().getColor(ColorIds.tabInactive));
            }


            tabView = customTab;


        } catch (Exception setupTabs) {

            new StringBuilder().append(setupTabs).append("");
            tabView = null;

        }
        return tabView;
    }

    /**
     * Runs after setupWithViewPager has made one tab per page, so menu needs at least
     * getTabCount() names. Each call adds one more selection listener.
     */
    public void setupTabs(ArrayList menu) {

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView((String) menu.get(i), i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Only tabs with a custom view from createTabView are recoloured; a tab whose view
                // came back null is skipped.
                View custom = tab.getCustomView();
                if (custom != null) {
                    TextView title = (TextView) custom.findViewById(ResourceIds.tabTitle);
                    ImageView img = (ImageView) custom.findViewById(ResourceIds.tabIcon);
                    img.setColorFilter(getResources().getColor(ColorIds.tabInactive));
                    title.setTextColor(getResources().getColor(ColorIds.tabInactive));
                }
            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                View custom = tab.getCustomView();
                if (custom != null) {
                    TextView title = (TextView) custom.findViewById(ResourceIds.tabTitle);
                    ImageView img = (ImageView) custom.findViewById(ResourceIds.tabIcon);
                    img.setColorFilter(getResources().getColor(ColorIds.tabActive));
                    title.setTextColor(getResources().getColor(ColorIds.tabActive));
                }
            }
        });
    }

    /**
     * Called once per completed menu. The pager is built only on the call that brings loadedMenus
     * up to the number of menus.
     */
    public void showPagerWhenReady(String menuTitle) {
        try {


            // getActivity() is null once the fragment is detached. The resulting exception is
            // caught below, and nothing is shown.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadedMenus.add(menuTitle);
                    new StringBuilder().append(menuTitle).append("->tabMenu");
                    new StringBuilder().append(loadedMenus).append("->load_fragment");
                    new StringBuilder().append(menuLabels.size()).append("->judulMenu.size()");

                    // build the pager only once every menu has delivered its products
                    if (loadedMenus.size() == menuLabels.size()) {

                        try {
                            MenuPagerAdapter menuPagerAdapter = new MenuPagerAdapter(context, fragmentManager, menuLabels, menuFragments);
                            viewPager.setAdapter(menuPagerAdapter);
                            // Keeps every page except the current one alive, e.g. a limit of 3 for
                            // four menus, so pages are not destroyed while swiping.
                            viewPager.setOffscreenPageLimit(menuLabels.size() - 1);
                            tabLayout.setupWithViewPager(viewPager);
                            setupTabs(menuLabels);
                            // The shimmer started in onCreateView stops only here, so it keeps
                            // running if any menu never completes.
                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);


                        } catch (Exception connectException) {
                            new StringBuilder().append(connectException).append("!--1");
                        }

                    }


                }
            });
        } catch (Exception connectException) {
            new StringBuilder().append(connectException).append("!--2");
        }

    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState
    ) {

        context = getContext();

        View root = inflater.inflate(LayoutIds.fragmentProdukTab, container, false);
        shimmerLayout = root.findViewById(ResourceIds.shimmerLayout);
        shimmerLayout.startShimmer();
        viewPager = (ViewPager) root.findViewById(ResourceIds.viewPager);
        tabLayout = (TabLayout) root.findViewById(ResourceIds.tabLayout);
        appBarLayout = (AppBarLayout) root.findViewById(ResourceIds.appBarLayout);
        // The session supplies both the user code for the favorite lookup and the saved filter
        // JSON.
        UserSessionHelper sessionUtil = new UserSessionHelper(getContext());
        userCode = sessionUtil.getAcUpper();


        filterJson = sessionUtil.getFilterNorlaTec();

        FavoriteProductDatabase dbhlpr = new FavoriteProductDatabase(getContext());
        List<String> pkt = dbhlpr.getCodesByNote(sessionUtil.getAcUpper());
        favoriteCodes = pkt;

        apiService = createApiService();

        // Only these four values turn the filter off; any other text, even malformed JSON, turns
        // it on.
        if (filterJson == null || filterJson.equalsIgnoreCase("{}") || filterJson.equalsIgnoreCase("") || filterJson.equalsIgnoreCase("0")) {
            filterActive = false;
        } else {
            filterActive = true;
        }

        try {

            // Slots are reset and sized before any subscription, so every observer finds its index
            // in place when its result arrives.
            JSONArray menuJson = new JSONArray(menuList);
            menuTitles.clear();
            menuFragments.clear();
            menuProductMaps.clear();
            menuLabels.clear();
            loadedMenus.clear();
            for (int i = 0; i < menuJson.length(); i++) {
                String singleMenu = menuJson.getString(i);
                menuTitles.add(singleMenu);

                menuFragments.add(i, null);
                menuProductMaps.add(i, null);
                menuLabels.add(i, null);
            }


            // Each menu gets its own subscription to the same Observable. Results are observed on
            // the main thread, so the shared lists and filter fields change only there.
            for (int i = 0; i < menuJson.length(); i++) {
                Observer observer = createObserver(menuJson.getString(i));

                apiService.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);

            }

        } catch (Exception jsonEx) {

            new StringBuilder().append(jsonEx).append("!");

        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Disposes the subscription last stored in disposable and every other one.
            if (disposable != null) {
                disposable.dispose();
            }
            // clear disposes every stored subscription but, unlike dispose, leaves the composite
            // usable.
            disposables.clear();
        } catch (Exception err) {
            new StringBuilder().append(err).append("!");
        }
    }


}
