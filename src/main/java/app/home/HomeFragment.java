/*
 * Builds the home screen: a row of fixed shortcuts, a grid of product menus, an auto-advancing
 * slider, a banner pager of notifications, an article list and a commission label. onCreateView
 * wires the views and reads cached menu, slider and article JSON through CacheFiles. When a cache
 * is missing, it either requests data over the network with AsyncTask and ApiClient2 or starts a
 * background service. Local broadcasts reach updateReceiver, which reloads menus and slides, opens
 * shortcuts or refreshes the balance. Menu taps are routed by each product's category to an
 * activity, a bottom sheet or an update prompt, and clickLocked drops repeat taps while one is
 * being handled. A shared Handler advances the slider and the banner every autoSlideDelay ms
 * between onResume and onPause.
 */
package app.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalravo.allServiceIntent.serviceMenuApp;
import com.jalravo.allServiceIntent.serviceRss;
import com.jalravo.d.AppController;
import com.jalravo.head_deposit.MainDeposit;
import com.jalravo.hutang.Catatan_piutang;
import com.jalravo.kodeVoucher.mainKodeVoucher;
import com.jalravo.menu_home.customHomeMenu;
import com.jalravo.menu_home.menuLainnya;
import com.jalravo.menu_home.menu_top.MenuTopAdapter;
import com.jalravo.menu_home.menu_top.menu_top;
import com.jalravo.menu_home.notifhome.model.modelNotifHome;
import com.jalravo.menu_home.produk.DataMenuProduk;
import com.jalravo.menu_home.rss.DataRss;
import com.jalravo.menu_home.rss.ItemTouchListener;
import com.jalravo.menu_home.setSellingPrice.SetSellingPriceActivity;
import com.jalravo.menu_home.slider.sliderHomeApp;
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
import com.jalravo.rssArtikel.RssAdapter;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UrlOpener;
import com.jalravo.utils.UserSessionHelper;

import app.menu.sheet.MenuBottomSheet;
import app.ui.decor.ItemSpacingDecoration;
import app.produk.PhoneNumberSheet;
import app.dialog.ErrorDialog;
import app.dialog.MessageDialog;
import app.dialog.RateAppDialog;
import menu.MenuProductAdapter;
import app.network.ApiClient2;
import com.jalravo.R;
import app.home2.BannerIndicatorHelper;
import com.jalravo.produk_norlaTec.data.SliderProduk;
import app.home2.NotifAdapter;
import app.adapter.SliderPagerAdapter;
import app.home2.SliderIndicatorHelper;
import viewmodel.NotifViewModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.request.RequestOptions;

/**
 * A swipe on swipeRefresh calls onRefresh, and the spinner stops when refreshBalance later calls
 * stopRefreshing.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so every instance shares it; autoSlideRunnable is posted to it in onResume and
     * removed from it in onPause.
     */
    static final Handler sliderHandler = new Handler();
    /**
     * Static; the only use here is the reset to 0 when UPDATE_SLIDER_ACTION reloads the product
     * menus.
     */
    static int pageIndex = 0;
    /**
     * Static and reassigned on each onCreateView; autoSlideRunnable reads it to turn pages.
     */
    static ViewPager sliderPager;
    NotifViewModel notifViewModel;
    static int loadAttempts = 0;
    /**
     * Supplies the account code, user level, commission, online mode and saved notification
     * history used throughout this class.
     */
    UserSessionHelper userData;

    //slider
    SliderPagerAdapter sliderAdapter;
    /**
     * Holds SliderProduk items built by loadSliderItems and is handed by reference to
     * SliderPagerAdapter, so clearing it and calling notifyDataSetChanged empties the slider.
     */
    ArrayList sliderItems = new ArrayList();
    ProgressDialog progressDialog;
    RecyclerView productRecycler;
    //menu top
    MenuTopAdapter topMenuAdapter;
    /**
     * Filled once in onCreateView from defaultTopMenuJson after the voucher and OS-version
     * filters.
     */
    ArrayList topMenus = new ArrayList();

    //data menu produk
    ArrayList<DataMenuProduk> productMenus = new ArrayList();
    SessionManager session;
    //rss
    ArrayList rssItems = new ArrayList();

    /**
     * Set true by a grid tap and cleared on every exit path of openProductMenu, so a second tap
     * while the first is handled is ignored.
     */
    boolean clickLocked = false;

    SwipeRefreshLayout swipeRefresh;
    /**
     * The titles here must match, ignoring case, both the filters in onCreateView and the cases in
     * openHomeMenuByTitle; Gson maps each entry into menu_top.
     */
    String defaultTopMenuJson = "[{\"tittle\":\"Topup Saldo\",\"image\":\"tambah_saldo\"},{\"tittle\":\"My Voucher\",\"image\":\"my_voucher\"},{\"tittle\":\"Tentukan Harga Jual\",\"image\":\"tentukan_harga\"},{\"tittle\":\"Catatan Piutang\",\"image\":\"catatan_piutang\"}]";
    /**
     * Notification items shown in the banner pager; the observer rebuilds it on each successful
     * result, and onNotifClosed removes entries by adapter position.
     */
    private ArrayList notifList = new ArrayList();

    RelativeLayout topLayout, bannerLayout, notifLayout;
    TextView notifTitle, notifDescription, balanceLabel;
    CheckBox notifCheckBox;
    ViewPager2 bannerPager;

    private SliderIndicatorHelper sliderIndicator;
    private BannerIndicatorHelper notifIndicator;


    /**
     * The last notification response parsed by the observer; it is replaced on each result.
     */
    modelNotifHome notifModel;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_main_home, container, false);
        // getSupportActionBar can return null, and the empty catch swallows the resulting
        // exception along with any other.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));
        } catch (Exception ignored) {
        }

        session = new SessionManager(getActivity());
        userData = new UserSessionHelper(getActivity());

        // The loading dialog stays up until applyProductMenu finishes its first load, that is,
        // until firstLoad becomes false.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        bannerPager = v.findViewById(R.id.banner_Pager);
        balanceLabel = v.findViewById(R.id.balanceLabel);
        notifTitle = v.findViewById(R.id.notif_title);
        notifDescription = v.findViewById(R.id.notif_description);
        notifLayout = v.findViewById(R.id.rl_notif);
        topLayout = v.findViewById(R.id.topLayout);
        notifCheckBox = v.findViewById(R.id.cb_notif);
        // An empty StateListDrawable draws nothing, so the checkbox shows no check mark.
        notifCheckBox.setButtonDrawable(new StateListDrawable());
        bannerLayout = v.findViewById(R.id.banner_layout);
        // Nothing else in this class changes this layout's visibility.
        bannerLayout.setVisibility(View.GONE);

        swipeRefresh = v.findViewById(R.id.swipe_refresh);
        scrollView = v.findViewById(R.id.swiper);
        topMenuRecycler = v.findViewById(R.id.topMenuRecycler);
        productRecycler = v.findViewById(R.id.sliderRecycler);
        rssRecycler = v.findViewById(R.id.rssRecycler);
        notifIndicatorLayout = v.findViewById(R.id.notifIndicatorLayout);
        // Turning off nested scrolling lets the grid move with the enclosing NestedScrollView, and
        // making it non-focusable keeps it from taking focus away from the top container.
        productRecycler.setNestedScrollingEnabled(false);
        productRecycler.setFocusable(false);


        LinearLayout linear = v.findViewById(R.id.linear1);
        // Gives focus to the top container so a focusable child further down does not take it when
        // the page first shows.
        linear.requestFocus();

        // Captured once when the view is created; the notification observer uses it as the key for
        // today's entry in the saved history.
        String dateNow = DateUtils.formatDateSlashed();

        final ImageView imageBannerStatic = v.findViewById(R.id.img_banner);

        // A cached image URL; the banner image is loaded only when the value is non-null and
        // non-empty, otherwise the layout's own image stays.
        String imageStatic = CacheFiles.readFile(getActivity(), "imageBannerStatic");


        // Posting delays the first full reload until after onCreateView returns, by which time
        // setupHomeSlider has created sliderAdapter, which reloadSliders needs.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.post(this::reloadAll);

        if (imageStatic != null && !imageStatic.equalsIgnoreCase("")) {
            Glide.with(this).load(imageStatic).apply(new RequestOptions().placeholder(R.drawable.header_empty).centerCrop()).into(imageBannerStatic);
        }


        sliderPager = v.findViewById(R.id.slider);

        balanceText = v.findViewById(R.id.balanceText);
        // When vouchers are hidden, the "My Voucher" shortcut is left out of the top row.
        boolean showVoucher = !userData.isHidenVoucher();

        try {
            JSONArray jsonArray = new JSONArray(defaultTopMenuJson);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String tittle = jsonObject.getString("tittle");

                // An entry is kept unless it is "My Voucher" with vouchers hidden; below Lollipop,
                // the selling-price and receivables shortcuts are dropped as well. For example,
                // with vouchers hidden on Lollipop or later, three entries remain.
                if (!tittle.equalsIgnoreCase("My Voucher") || showVoucher) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        menu_top menuTop = new Gson().fromJson(jsonObject.toString(), menu_top.class);
                        topMenus.add(menuTop);
                    } else if (!(tittle.equalsIgnoreCase("tentukan harga jual") || tittle.equalsIgnoreCase("catatan piutang"))) {
                        menu_top menuTop = new Gson().fromJson(jsonObject.toString(), menu_top.class);
                        topMenus.add(menuTop);
                    }
                }
            }

            // One span per item puts the whole top row on a single line; "Topup Saldo" passes
            // every filter, so the span count is at least 1.
            topMenuLayoutManager = new GridLayoutManager(getActivity(), topMenus.size());
            topMenuRecycler.setLayoutManager(topMenuLayoutManager);
            RecyclerView.ItemDecoration decoration = new ItemSpacingDecoration(getActivity());
            topMenuRecycler.addItemDecoration(decoration);
            // Caching as many views as there are items keeps all shortcut views alive without
            // rebinding.
            topMenuRecycler.setItemViewCacheSize(topMenus.size());
            topMenuAdapter = new MenuTopAdapter(getActivity(), topMenus, this);
            topMenuRecycler.setAdapter(topMenuAdapter);
            topMenuRecycler.setHasFixedSize(true);

        } catch (Exception e) {
            new StringBuilder().append(e).append("");
        }

        // A cached menu is shown at once; without one, fetchMenuData requests it, and its reply
        // calls applyProductMenu.
        if (CacheFiles.readFile(getActivity(), AppConstants.menuApp) == null) {
            fetchMenuData();
        } else {
            menuJson = CacheFiles.readFile(getActivity(), AppConstants.menuApp);
            applyProductMenu();
        }

        // Must be assigned before loadSliderItems, because setupHomeSlider passes this layout to
        // SliderIndicatorHelper.
        sliderIndicatorLayout = v.findViewById(R.id.sliderIndicatorLayout);
        // balanceText is assigned above, so this first refresh can set the commission text.
        refreshBalance();

        loadSliderItems();
        if (getActivity() != null) {
            // The same receiver is registered once per action;
            // LocalBroadcastManager.unregisterReceiver in onDestroyView or onDestroy removes all
            // six registrations together.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter(AppConstants.UPDATE_RSS));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter(AppConstants.SALDO_KURANG_ACTION));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter(AppConstants.OPEN_PRODUK));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter(AppConstants.UPDATE_SALDO_APP));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter(AppConstants.LAPOR_TANSAKSI_ACTION));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter(AppConstants.UPDATE_SLIDER_ACTION));
        }


        // true allows the article service to be started when the cached feed is out of date.
        loadRss(true);

        TextView tvSeeAllArticles = v.findViewById(R.id.tv_see_all_articles);
        tvSeeAllArticles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlOpener.openUrl("https://www.shop.example/blog/bisnis/", getActivity());
            }
        });

        // The banner pager and its dots stay hidden until the observer finds at least one
        // notification to show.
        bannerPager.setVisibility(View.GONE);
        notifIndicatorLayout.setVisibility(View.GONE);

        // Scoped to the activity, so the notification data outlives this fragment's view and is
        // shared with other fragments of the same activity.
        notifViewModel = new ViewModelProvider(getActivity()).get(NotifViewModel.class);

        Observer notifObserver = new Observer() {
            @Override
            public void onChanged(Object o) {

                // The LiveData value is cast to String outside handleResult's try block, so a
                // value of any other type throws here.
                handleResult((String) o);
            }

            public void handleResult(String result) {

                try {
                    Gson gson = new Gson();
                    notifModel = gson.fromJson(result, modelNotifHome.class);
                    // Only a response with rc "00" and rd "sukses" replaces notifList; any other
                    // response leaves the current banner as it is.
                    if (notifModel.rc.equalsIgnoreCase("00") && notifModel.rd.equalsIgnoreCase("sukses")) {
                        notifList.clear();

                        Boolean isAdd = false;


                        // The saved history is a map from a date to an object whose keys are
                        // notification titles already shown that day; entries for every other date
                        // are dropped.
                        HashMap<String, Object> json = new HashMap();

                        String savedJson = userData.getNotifHome();
                        if (savedJson != null && !savedJson.equalsIgnoreCase("")) {
                            // Gson decodes nested objects in a raw HashMap as Maps, which is why
                            // today's entry is wrapped with new JSONObject((Map) …) below.
                            json = gson.fromJson(savedJson, HashMap.class);
                            List<String> dateNowSet = new ArrayList<String>(json.keySet());

                            // keep only today's entry
                            for (int j = 0; j < dateNowSet.size(); j++) {
                                if (!dateNowSet.get(j).equalsIgnoreCase(dateNow)) {
                                    json.remove(dateNowSet.get(j));
                                }
                            }
                        }
                        // Each visible item starts as addable and is dropped if its title is a key
                        // in today's history or is in AppController's closed list, compared
                        // ignoring case. For example, with items A, hidden B and C, and "a" in
                        // today's history, only C is added.
                        for (int i = 0; i < notifModel.data.size(); i++) {
                            isAdd = true;
                            if (!notifModel.data.get(i).isHidden) {
                                if (savedJson != null && !savedJson.equalsIgnoreCase("")) {
                                    // When today's entry exists, the pruned map is written back
                                    // through the session; when it does not, the saved history is
                                    // cleared.
                                    if (json.get(dateNow) != null) {

                                        JSONObject object = new JSONObject(json);
                                        session.create_notifhome(object.toString());
                                        JSONObject todayEntry = new JSONObject((Map) json.get(dateNow));
                                        Iterator<String> iter = todayEntry.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            if (key.equalsIgnoreCase(notifModel.data.get(i).title)) {
                                                isAdd = false;
                                            }
                                        }
                                    } else {
                                        session.create_notifhome("");
                                    }
                                }
                                ArrayList<String> closedNotifs = AppController.arrayListclosenotif;
                                for (int k = 0; k < closedNotifs.size(); k++) {
                                    if (closedNotifs.get(k).equalsIgnoreCase(notifModel.data.get(i).title)) {
                                        isAdd = false;
                                    }
                                }
                                // Each added item also overwrites the title and description text
                                // views, so they end up showing the last item added.
                                if (isAdd) {
                                    notifTitle.setText(notifModel.data.get(i).title);
                                    notifDescription.setText(notifModel.data.get(i).keterangan);
                                    notifList.add(notifModel.data.get(i));
                                }
                            }
                        }
                        // The adapter, transformer and indicator are rebuilt on every successful
                        // result that has items; getContext is null once the fragment is detached,
                        // and then nothing is rebuilt.
                        if (notifList.size() > 0) {
                            Context context = getContext();
                            if (context != null) {
                                bannerAdapter = new NotifAdapter(notifList, context, HomeFragment.this);
                                bannerPager.setAdapter(bannerAdapter);
                                bannerPager.setOffscreenPageLimit(1);
                                // A ViewPager2's first child is its internal RecyclerView; 40 px
                                // padding on each side with clipping off lets the neighbouring
                                // pages show at the edges.
                                RecyclerView pagerRecycler = (RecyclerView) bannerPager.getChildAt(0);
                                pagerRecycler.setClipToPadding(false);
                                pagerRecycler.setPadding(40, 0, 40, 0);
                                pageTransformer = new PageTransformer(false);
                                bannerPager.setPageTransformer(pageTransformer);
                                notifIndicator = new BannerIndicatorHelper(context, notifIndicatorLayout, bannerPager, R.drawable.banner_item_selected_dot);
                                notifIndicator.setCount(notifList.size());
                                notifIndicator.start();
                                bannerPager.setVisibility(View.VISIBLE);
                            }
                        } else {
                            bannerPager.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing or building the banner hides the pager instead of
                    // leaving it half set up.
                    bannerPager.setVisibility(View.GONE);
                }
                // Runs on every result, successful or not, so the dots always match the current
                // notifList size.
                updateIndicatorVisibility();
            }
        };

        // The view is the lifecycle owner, so updates stop when the view is destroyed.
        notifViewModel.getNotifHome().observe(getViewLifecycleOwner(), notifObserver);

        // The title comes from the app_open string resource; setToolbarTitle swaps the action
        // bar's content for a custom layout.
        setToolbarTitle(getString(R.string.app_open));

        return v;

    }

    /**
     * Keeps sliderPosition in step with manual swipes, so auto-advance continues from the page the
     * user left.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageSelected(int position) {
            sliderPosition = position;
        }
    };

    /**
     * The delay in milliseconds both before the first advance after onResume and between later
     * advances.
     */
    private int autoSlideDelay = 5000;
    private int sliderPosition = 0;

    /**
     * Only autoSlideRunnable changes this; manual swipes on the banner pager do not update it.
     */
    private int bannerPosition = 0;


    /**
     * Advances the slider every autoSlideDelay ms, and the notification banner too when it has
     * items. Each index wraps after its last page, so with 3 slides it goes 1, 2, 0.
     */
    Runnable autoSlideRunnable = new Runnable() {
        @Override
        public void run() {

            try {

                // Using >= also wraps when the list has shrunk below the current position. For
                // example, position 4 with 3 slides goes to 0, and with no slides 0 >= -1 also
                // gives 0.
                if (sliderPosition >= sliderAdapter.getCount() - 1) {
                    sliderPosition = 0;
                } else {
                    sliderPosition = sliderPosition + 1;
                }
                sliderPager.setCurrentItem(sliderPosition, true);

                try {
                    // The banner step has its own catch, so a banner failure does not stop the
                    // slider step from reposting the runnable.
                    if (bannerAdapter != null && bannerAdapter.getItemCount() != 0) {

                        if (bannerPosition >= bannerAdapter.getItemCount() - 1) {
                            bannerPosition = 0;
                        } else {
                            bannerPosition = bannerPosition + 1;
                        }
                        bannerPager.setCurrentItem(bannerPosition, true);

                    }
                } catch (Exception e) {
                    new StringBuilder().append(e).append("!");
                }

                // The runnable reposts itself only after the slider step succeeds; an exception
                // before this line ends the cycle until onResume posts it again.
                sliderHandler.postDelayed(this, autoSlideDelay);
            } catch (Exception ignored) {

            }
        }
    };


    /**
     * Rebuilds sliderItems from the cached slider JSON and then always calls setupHomeSlider, even
     * when the list is empty.
     */
    private void loadSliderItems() {
        sliderItems.clear();
        if (getActivity() != null) {
            // A missing cache starts the sliderHomeApp service instead; nothing is shown until the
            // slides are reloaded.
            String savedJson = CacheFiles.readFile(getActivity(), AppConstants.sliderHome);
            if (savedJson != null) {
                try {
                    JSONObject dataSlides = new JSONObject(savedJson);

                    // Each entry must have all seven required keys; a missing key throws to the
                    // outer catch, which ends the loop and keeps the slides already added.
                    JSONArray data = dataSlides.getJSONArray("data");
                    for (int d = 0; d < data.length(); d++) {
                        JSONObject slide = data.getJSONObject(d);
                        String nama = slide.getString("nama");
                        String groupMenu = slide.getString("groupMenu");
                        String linkImage = slide.getString("linkImage");
                        String linkWeb = slide.getString("linkWeb");
                        String desc = slide.getString("deskripsi");
                        String category = slide.getString("kategori");
                        String link = slide.getString("aksi");
                        String tipe = "";
                        String id_youtube = "";
                        // "tipe" and "id_youtube" are optional; when either is missing, both keep
                        // their empty defaults, or only the second does if "tipe" was read.
                        try {
                            tipe = slide.getString("tipe");
                            id_youtube = slide.getString("id_youtube");
                        } catch (Exception e) {
                            new StringBuilder().append(e).append("!");
                        }
                        // "kosong" stands in when an entry has no "menu" key.
                        String menu = "kosong";
                        try {
                            menu = slide.getString("menu");
                        } catch (Exception e) {

                        }
                        // Only entries whose "kategori" is "home", ignoring case, become slides on
                        // this page.
                        if (category.equalsIgnoreCase("home")) {
                            SliderProduk banner = new SliderProduk();
                            banner.setJudul(nama);
                            banner.setKategori(groupMenu);
                            banner.setLinkWeb(linkWeb);
                            banner.setGambar(linkImage);
                            banner.setIsi(desc);
                            banner.setMenu(menu);
                            sliderItems.add(banner);
                        }
                    }
                } catch (Exception e) {
                    new StringBuilder().append(e).append("!");
                }
            } else {
                try {
                    Intent sliderServices = new Intent(getActivity(), sliderHomeApp.class);
                    getActivity().startService(sliderServices);
                } catch (Exception e) {

                }
            }
        }
        setupHomeSlider();
    }

    /**
     * Replaces any open progress dialog with a new one, then after 1000 ms opens the product whose
     * title matches the shortcut, falls back to a custom-scheme link, or shows an error. "Rate
     * App" opens the rating dialog instead. At the end it dismisses loading and clears receiving
     * so updateReceiver accepts broadcasts again.
     */
    private void showShortcut(final String shortcut) {
        dismissLoading();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!shortcut.equalsIgnoreCase("Rate App")) {
                        boolean open = false;
                        for (int i = 0; i < productMenus.size(); i++) {
                            // The title match ignores case, and null grid slots are skipped; the
                            // first match wins.
                            if (productMenus.get(i) != null && productMenus.get(i).getJudul().equalsIgnoreCase(shortcut)) {
                                openProductMenu(i);
                                open = true;
                                break;
                            }
                        }
                        if (!open) {
                            try {
                                // The shortcut, in upper case, becomes the host of a view link;
                                // startActivity throws when no activity handles it, and the catch
                                // treats that as not opened.
                                String url = "com.example.app://" + shortcut.toUpperCase();
                                Uri data = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, data);
                                startActivity(intent);
                                open = true;
                            } catch (Exception e) {
                                open = false;
                            }
                        }
                        new StringBuilder().append("shortcut ").append(shortcut);
                        new StringBuilder().append(open).append("*");
                        // Reached when neither a product nor a link handler opened the shortcut.
                        if (!open) {
                            Dialog dialog = new ErrorDialog(getActivity(), "Halaman yang anda tuju tidak ditemukan, hubungi admin", "Internel Error");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        }
                    } else {
                        Dialog dialog = new RateAppDialog(getActivity(), true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } catch (Exception ignored) {
                }
                // Runs whether or not the dialogs above threw, because their exceptions are caught
                // inside the try.
                dismissLoading();
                receiving = false;
            }
        }, 1000);
    }

    /**
     * Opens the product at index according to its category, compared ignoring case. Maintenance
     * status shows the product's message instead, and a null slot shows showMenuUnavailable. The
     * bottom-sheet and unknown-category branches return early after clearing clickLocked
     * themselves.
     */
    private void openProductMenu(int index) {
        Intent intent;
        if (productMenus.get(index) != null) {
            String category = productMenus.get(index).getKategori();
            String judul = productMenus.get(index).getJudul();

            // A null status counts as available; "maintenance", matched ignoring case, blocks the
            // product.
            if (productMenus.get(index).getStatus() != null && productMenus.get(index).getStatus().equalsIgnoreCase("maintenance")) {
                String keterangan = productMenus.get(index).getKeterangan();
                Dialog dialogs = new MessageDialog(getActivity(), false, keterangan);
                dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogs.setCancelable(false);
                dialogs.show();
            } else {
                // member transfer and "menu lainnya" are opened without extras
                boolean addExtras = true;

                // pulsa and data pass the category and title; kereta passes the title under the
                // "groupMenu" key. All three also receive "homeMenu" and "keterangan" below.
                if (productMenus.get(index).getKategori().equalsIgnoreCase("pulsa")) {
                    intent = new Intent(getActivity(), aksiGSM.class);
                    intent.putExtra("groupMenu", productMenus.get(index).getKategori());
                    intent.putExtra("judul", productMenus.get(index).getJudul());
                } else if (productMenus.get(index).getKategori().equalsIgnoreCase("data")) {
                    intent = new Intent(getActivity(), mainNorlaTecNew_2021.class);
                    intent.putExtra("groupMenu", productMenus.get(index).getKategori());
                    intent.putExtra("judul", productMenus.get(index).getJudul());
                } else if (productMenus.get(index).getKategori().equalsIgnoreCase("kereta")) {
                    intent = new Intent(getActivity(), aksi_tiket_kereta.class);
                    intent.putExtra("groupMenu", productMenus.get(index).getJudul());
                } else {
                    // These categories share the extras added after the chain, unless a branch
                    // turns addExtras off.
                    if (productMenus.get(index).getKategori().equalsIgnoreCase("pln")) {
                        intent = new Intent(getActivity(), AksiPLNNew.class);
                    } else if (productMenus.get(index).getKategori().equalsIgnoreCase("bpjs")) {
                        intent = new Intent(getActivity(), aksiBPJS.class);
                    } else if (productMenus.get(index).getKategori().equalsIgnoreCase("grid")) {
                        intent = new Intent(getActivity(), menuGrid.class);
                    } else if (productMenus.get(index).getKategori().equalsIgnoreCase("autocomplete")) {
                        intent = new Intent(getActivity(), menuAutocomplete.class);
                    } else if (productMenus.get(index).getKategori().equalsIgnoreCase("bottomSheet")) {
                        // Bottom sheets are shown on the activity's fragment manager and return
                        // early, so the final lines of this method do not run for them.
                        MenuBottomSheet bottomSheet = new MenuBottomSheet(productMenus.get(index).getJudul(), productMenus.get(index).getKeterangan(), productMenus.get(index).getJudul());
                        bottomSheet.show(getActivity().getSupportFragmentManager(), bottomSheet.getTag());
                        clickLocked = false;
                        ShareHelper.shareTextWithContext("Klik Home", productMenus.get(index).getJudul(), "Klik Menu", getActivity());
                        return;
                    } else if (productMenus.get(index).getKategori().equalsIgnoreCase("bottomSheetTujuan")) {
                        PhoneNumberSheet bottomSheet = new PhoneNumberSheet(productMenus.get(index).getJudul(), productMenus.get(index).getKeterangan());
                        bottomSheet.show(getActivity().getSupportFragmentManager(), bottomSheet.getTag());
                        clickLocked = false;
                        ShareHelper.shareTextWithContext("Klik Home", productMenus.get(index).getJudul(), "Klik Menu", getActivity());
                        return;
                    } else if (productMenus.get(index).getKategori().equalsIgnoreCase("transfer uang")) {
                        intent = new Intent(getActivity(), MainTransferUang.class);
                    } else if (productMenus.get(index).getKategori().equalsIgnoreCase("transfer saldo")) {
                        // The account code is lowercased before the check. For example, a code
                        // containing "DEP0" opens the member transfer screen with no extras, and
                        // any other code opens the user transfer screen with the standard extras.
                        String jabatan = userData.getAcUpper().toLowerCase();
                        if (jabatan.contains("dep0")) {
                            intent = new Intent(getActivity(), transferSaldoMember.class);
                            addExtras = false;
                        } else {
                            intent = new Intent(getActivity(), transferSaldoUser.class);
                        }
                    } else if (productMenus.get(index).getKategori().equalsIgnoreCase("menu lainnya")) {
                        intent = new Intent(getActivity(), menuLainnya.class);
                        addExtras = false;
                    } else {
                        // An unknown category means this app has no screen for it, so the user is
                        // asked to update instead.
                        new StringBuilder().append("Config Menu Produk:").append(productMenus.get(index).getKategori()).append(" tidak ditemukan");
                        showUpdateDialog();
                        clickLocked = false;
                        ShareHelper.shareTextWithContext("Klik Home", productMenus.get(index).getJudul(), "Klik Menu", getActivity());
                        return;
                    }
                    // groupMenu and judul for the PLN, BPJS, grid, autocomplete, transfer and
                    // non-member transfer screens.
                    if (addExtras) {
                        intent.putExtra("groupMenu", productMenus.get(index).getKategori());
                        intent.putExtra("judul", productMenus.get(index).getJudul());
                    }
                }

                // Added for every category that reaches here except member transfer and "menu
                // lainnya".
                if (addExtras) {
                    intent.putExtra("homeMenu", productMenus.get(index).getJudul());
                    intent.putExtra("keterangan", productMenus.get(index).getKeterangan());
                }
                startActivity(intent);

            }
        } else {
            showMenuUnavailable();
        }
        // Cleared for maintenance, opened and null cases alike, so the grid accepts taps again.
        clickLocked = false;

        // The "Klik Home" ShareHelper call runs for every non-null item on this path, including
        // maintenance; the early-return branches make the same call themselves.
        if (productMenus.get(index) != null) {
            ShareHelper.shareTextWithContext("Klik Home", productMenus.get(index).getJudul(), "Klik Menu", getActivity());
        }
    }

    /**
     * The Update button first tries the store app's link; when nothing handles it, startActivity
     * throws and the same intent is retried with the web store page.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Silakan update app kamu agar bisa mengkases menu ini");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    intent.setData(Uri.parse("market://details?id=com.example.app"));
                    startActivity(intent);
                } catch (Exception ignored) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Nulling the field makes repeated calls harmless; dismiss can throw once the window's
     * activity is gone, and that is swallowed.
     */
    private void dismissLoading() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }


    TextView balanceText;


    /**
     * The target of the post in onCreateView, so the first load runs the same steps as a manual
     * swipe.
     */
    private void reloadAll() {
        onRefresh();
    }

    /**
     * Re-requests the menu; the reply calls applyProductMenu, which redraws the grid.
     */
    private void onUpdateConfirmed(DialogInterface dialog, int which) {
        fetchMenuData();
        dialog.dismiss();
    }

    /**
     * Static because it only needs the dialog it is given.
     */
    private static void onDialogDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * getContext is null after detach; the resulting exception is swallowed and no service starts.
     */
    private void startMenuService() {
        try {
            Intent menuProduk = new Intent(getContext(), serviceMenuApp.class);
            getContext().startService(menuProduk);
        } catch (Exception ignored) {
        }

    }

    /**
     * Empties the visible slider before restarting sliderHomeApp, which needs sliderAdapter to
     * have been created by setupHomeSlider.
     */
    private void reloadSliders() {
        sliderItems.clear();
        sliderAdapter.notifyDataSetChanged();
        try {
            Intent sliderServices = new Intent(getContext(), sliderHomeApp.class);
            getContext().startService(sliderServices);
        } catch (Exception ignored) {

        }
    }

    /**
     * Requests the account's balance figures off the main thread on the thread-pool executor, so
     * it does not queue behind tasks started with execute(). It then stores them through userData
     * and refreshes the label.
     */
    private void fetchSaldo() {
        class FetchSaldoTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * Sends the account code with the balance action; runs on the background thread.
             */
            protected String requestSaldo(String... params) {
                HashMap<String, String> data = new HashMap<>();
                data.put("a", userData.getAcUpper());
                data.put("aksi", AppConstants.c_sal2);
                return new ApiClient2().request(data, getActivity());

            }

            @Override
            protected String doInBackground(String... params) {
                return requestSaldo(params);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                String nama, balance, komisi, refferals, cashback;

                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.getJSONArray("data");
                    // Each entry overwrites the same session values, so with several entries the
                    // last one wins; a missing key stops the loop.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json_data = array.getJSONObject(i);
                        nama = json_data.getString("nama");
                        balance = json_data.getString("saldo");
                        komisi = json_data.getString("komisi");
                        refferals = json_data.getString("reward");
                        cashback = json_data.getString("cashback");

                        userData.setSessionName(nama);
                        userData.setSaldo(balance, "home");
                        userData.setSesiKomisi(komisi);
                        userData.applyCashBack(cashback);
                        userData.setReward(refferals);

                    }


                } catch (Exception ignored) {

                }
                // Runs even when parsing fails, which also stops the swipe-refresh spinner.
                try {
                    refreshBalance();
                } catch (Exception ignored) {
                }
            }
        }
        FetchSaldoTask task = new FetchSaldoTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * The latest menu JSON, from the cache or from a non-empty network reply; buildProductMenu
     * reads it through applyProductMenu.
     */
    String menuJson;

    /**
     * firstLoad stays true until the grid is first settled, and menuRetried allows one extra fetch
     * when the menu comes back with every slot empty.
     */
    boolean firstLoad = true, menuRetried = false;

    /**
     * Builds the grid from menuJson and shows it when at least one slot is filled. If every slot
     * is empty, it fetches once more and then gives up with a toast. The loading dialog is
     * dismissed only once firstLoad has become false.
     */
    private void applyProductMenu() {
        try {
            productMenus = buildProductMenu(menuJson);
            // True when any slot is non-null. A null or unparsable menuJson leaves all seven slots
            // null, so frequency 7 equals size 7 and the retry branch runs.
            if (Collections.frequency(productMenus, null) < productMenus.size()) {
                showProductGrid(productMenus);
                firstLoad = false;
            } else {
                // On the retry path firstLoad stays true, so the loading dialog remains until the
                // retry's reply arrives.
                if (!menuRetried) {
                    menuRetried = true;
                    fetchMenuData();
                } else {
                    Toast.makeText(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_SHORT).show();
                    firstLoad = false;
                }
            }
        } catch (Exception e) {
            // An exception on the first load triggers a refetch; on later loads it only shows a
            // toast.
            if (firstLoad) {
                firstLoad = false;
                fetchMenuData();
            } else {
                Toast.makeText(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_SHORT).show();
            }
        }
        if (!firstLoad) {
            dismissLoading();
        }
    }

    /**
     * Shown for a null grid slot; "update" refetches the menu and "tutup" only closes the dialog.
     */
    private void showMenuUnavailable() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Menu produk tidak tersedia, silakan kik update untuk memperbarui menu produk");
        builder.setPositiveButton("update", (dialog, which) -> onUpdateConfirmed(dialog, which));
        builder.setNegativeButton("tutup", (dialog, which) -> onDialogDismissed(dialog, which));
        builder.setCancelable(true);
        builder.show();
    }

    GridLayoutManager topMenuLayoutManager;

    RecyclerView topMenuRecycler;
    /**
     * Set true while a deposit screen or shortcut is opening; updateReceiver ignores every action
     * except UPDATE_SLIDER_ACTION until it is cleared.
     */
    boolean receiving = false;


    /**
     * One receiver handles all six registered actions. While receiving is true, every action
     * except UPDATE_SLIDER_ACTION is ignored. Within this class, receiving is reset at the end of
     * showShortcut's delayed task and in onResume.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (!receiving) {
                    if (intent.getAction().equals(AppConstants.LAPOR_TANSAKSI_ACTION)) {
                    } else if (intent.getAction().equals(AppConstants.SALDO_KURANG_ACTION)) {
                        // Set before the deposit screen opens; onResume clears it when the user
                        // comes back.
                        receiving = true;
                        Intent i = new Intent(getActivity(), MainDeposit.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                    } else if (intent.getAction().equals(AppConstants.UPDATE_RSS)) {
                        // Without an "update" extra the value is false, so the feed is reread from
                        // cache or asset and no service is started.
                        loadRss(intent.getBooleanExtra("update", false));
                    } else if (intent.getAction().equals(AppConstants.OPEN_PRODUK)) {
                        String shortcut = intent.getStringExtra("pesan");
                        // "kosong" or a missing extra means there is no shortcut to open.
                        if (shortcut != null && !shortcut.equalsIgnoreCase("kosong")) {
                            receiving = true;
                            showShortcut(shortcut);
                        }
                    } else if (intent.getAction().equals(AppConstants.UPDATE_SALDO_APP)) {
                        try {
                            refreshBalance();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Handled whether or not receiving is set.
                if (intent.getAction().equals(AppConstants.UPDATE_SLIDER_ACTION)) {
                    try {
                        // With no menus yet and no cache, the menu is fetched; with no menus yet
                        // but a cache present, nothing happens here. Otherwise the menus are
                        // rebuilt from the cache and the slides are reloaded.
                        if(productMenus.size() == 0){
                            if (CacheFiles.readFile(getActivity(), AppConstants.menuApp) == null) {
                                fetchMenuData();
                            }
                        }else{
                            menuJson = CacheFiles.readFile(getActivity(), AppConstants.menuApp);
                            pageIndex = 0;
                            productMenus.clear();
                            applyProductMenu();
                            sliderItems.clear();
                            loadSliderItems();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }
            }
        }
    };
    /**
     * Set true by setupHomeSlider when slides exist; nothing in this class sets it back to false.
     */
    boolean hasSliderItems = false;


    /**
     * Replaces the action bar content with the toolbar_custom layout and sets the title. The
     * subtitle becomes " (Mode SMS)" when the online mode is missing or lacks "online" and the
     * title lacks "mode ", but it is then set to GONE. Exceptions, such as a missing support
     * action bar, are swallowed.
     */
    private void setToolbarTitle(String title) {
        String mode = null;
        try {
            mode = userData.getOnlineMode();
            String type = "";
            if (!title.toLowerCase().contains("mode ")) {
                if ((mode == null || !mode.toLowerCase().contains("online"))) {
                    type = " (Mode SMS)";
                }
            }
            if (mode != null && mode.toLowerCase().contains("online")) {
                type = "";
            }
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(R.layout.toolbar_custom);

            // Only valid after setCustomView above, which inflates the custom view.
            View view = ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView();
            TextView textView = view.findViewById(R.id.toolbar_title);
            TextView sub_title = view.findViewById(R.id.toolbar_subtitle);
            textView.setText(title);
            textView.setTextColor(getResources().getColor(R.color.white));
            sub_title.setText(type);
            sub_title.setTextColor(getResources().getColor(R.color.white));
            sub_title.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Creates a new adapter and indicator on each call, so the slider reflects sliderItems as it
     * stands. When the list is empty, the slider service is started.
     */
    private void setupHomeSlider() {
        sliderAdapter = new SliderPagerAdapter(getActivity(), sliderItems, 0, "home");
        sliderPager.setAdapter(sliderAdapter);
        // Called on every setup, so the same listener is added to the pager again each time.
        sliderPager.addOnPageChangeListener(pageChangeListener);
        sliderIndicator = new SliderIndicatorHelper(getActivity(), sliderIndicatorLayout, sliderPager, R.drawable.banner_item_selected_dot);
        sliderIndicator.setCount(sliderItems.size());
        sliderIndicator.start();
        if (sliderItems.size() > 0) {
            hasSliderItems = true;
        } else {
            try {
                Intent sliderServices = new Intent(getActivity(), sliderHomeApp.class);
                getActivity().startService(sliderServices);
            } catch (Exception ignored) {
            }
        }
        // Also stops the refresh spinner through stopRefreshing.
        refreshBalance();
    }

    /**
     * Shows the menu in a four-column grid; a tap opens the item through openProductMenu and a
     * long press opens the home-menu customisation screen.
     */
    private void showProductGrid(ArrayList<DataMenuProduk> items) {
        if (items.size() > 0) {
            productRecycler.setHasFixedSize(true);
            GridLayoutManager grid = new GridLayoutManager(getActivity(), 4);
            productRecycler.setLayoutManager(grid);
            MenuProductAdapter menuProductAdapter = new MenuProductAdapter(getActivity(), items);
            productRecycler.setAdapter(menuProductAdapter);
            menuProductAdapter.setOnProductClickListener(new MenuProductAdapter.OnProductClickListener() {
                @Override
                public void onItemClick(int index, View view) {
                    // Taps are ignored while one is being handled or after the fragment's state
                    // has been saved, when showing a bottom sheet on the fragment manager is no
                    // longer allowed.
                    if (clickLocked || isStateSaved()) return;
                    clickLocked = true; //lock while loading
                    openProductMenu(index);
                }

                @Override
                public void onItemLongClick(int index, View view) {
                    if (clickLocked || isStateSaved()) return;
                    clickLocked = true;
                    // Opening the screen is immediate here, so the lock is released right after
                    // startActivity.
                    Intent intent = new Intent(getActivity(), customHomeMenu.class);
                    startActivity(intent);
                    clickLocked = false;
                }
            });
        } else {
            Toast.makeText(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the feed JSON into DataRss items. A null result gives an empty list, and any entry
     * missing one of its four keys ends parsing while keeping the items read so far.
     */
    private ArrayList<DataRss> parseRssList(String result) {
        ArrayList<DataRss> items = new ArrayList<>();
        String judul, thumnail, tanggal, link;


        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {

                    // optJSONObject returns null for a non-object entry, so the getString call
                    // after it throws and parsing stops.
                    JSONObject rss = data.optJSONObject(i);
                    judul = rss.getString("title");
                    thumnail = rss.getString("thumbnail");
                    tanggal = rss.getString("pubDate");
                    link = rss.getString("link");
                    DataRss dataRss = new DataRss();
                    dataRss.setJudul(judul);
                    dataRss.setThumnail(thumnail);
                    dataRss.setTanggal(tanggal);
                    dataRss.setLink(link);
                    items.add(dataRss);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return items;
    }

    /**
     * Fills up to seven home-grid slots from the menu JSON, then appends a fixed "Menu Lainnya"
     * item. Slots start as null; a slot is filled only by a menu whose levelUser list contains the
     * user's level or "all", compared ignoring case. Any exception returns the list as it stands.
     */
    private ArrayList<DataMenuProduk> buildProductMenu(String result) {
        ArrayList<DataMenuProduk> items = new ArrayList<>();
        items.add(null);
        items.add(null);
        items.add(null);
        items.add(null);
        items.add(null);
        items.add(null);
        items.add(null);

        String judul, gambar, keterangan, groupMenu, status;
        JSONArray levelUser;

        boolean customMenu = false;

        ArrayList<String> menuSetting = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(result);
            JSONArray data = json.getJSONArray("data");
            // A saved "defaultMenu" of exactly seven titles fixes the slot order (customMenu). Any
            // other length is treated as no saved order, and the menus found in this run are saved
            // as the new order.
            String savedData = CacheFiles.readFile(getActivity(), "defaultMenu");
            JSONArray listMenu = new JSONArray();
            if (savedData != null) {
                customMenu = false;
                // The whole text is lowercased before parsing, so saved titles are compared with
                // judul.toLowerCase().
                JSONArray array = new JSONArray(savedData.toLowerCase());
                if (array.length() == 7) {
                    customMenu = true;
                    for (int i = 0; i < array.length(); i++) {
                        menuSetting.add(array.getString(i));
                    }
                } else {
                    savedData = null;
                }
            }
            // In default mode this picks the next slot; in custom mode the slot comes from the
            // title's position in the saved order, and this only counts.
            int slotIndex = 0;
            for (int i = 0; i < data.length(); i++) {
                // An entry with a missing key is skipped, and the next one is read.
                try {
                // Each entry needs nama2, keterangan, groupMenu, gambar2, status, isHomeMenu and
                // levelUser; the surrounding try skips an entry that lacks any of them.
                JSONObject json_data = data.optJSONObject(i);

                judul = json_data.getString("nama2");
                keterangan = json_data.getString("keterangan");
                groupMenu = json_data.getString("groupMenu");
                gambar = json_data.getString("gambar2");
                status = json_data.getString("status");
                boolean isHome = json_data.getBoolean("isHomeMenu");
                levelUser = json_data.getJSONArray("levelUser");

                // Without a saved order, every home menu title is collected, in original case, to
                // be written as the order.
                if (!customMenu && isHome) {
                    listMenu.put(judul);
                }

                DataMenuProduk menu = new DataMenuProduk();
                menu.setJudul(judul);
                menu.setKeterangan(keterangan);
                menu.setKategori(groupMenu);
                menu.setImage(gambar);
                menu.setStatus(status);

                // slotIndex advances once per level entry examined, not once per menu placed. For
                // example, a home menu listing levels "x" and "all" for a user whose level is not
                // "x" leaves slot 0 null and fills slot 1.
                for (int b = 0; b < levelUser.length(); b++) {
                    String level = levelUser.get(b).toString();
                    if (customMenu) {
                        if (menuSetting.contains(judul.toLowerCase())) {
                            if (level.equalsIgnoreCase(userData.getKodeLevel()) || level.equalsIgnoreCase("all")) {
                                items.set(menuSetting.indexOf(judul.toLowerCase()), menu);
                            }
                            slotIndex = slotIndex + 1;
                        }
                    } else if (isHome && slotIndex < 7) {
                        if (level.equalsIgnoreCase(userData.getKodeLevel()) || level.equalsIgnoreCase("all")) {
                            items.set(slotIndex, menu);
                        }
                        slotIndex = slotIndex + 1;
                    }
                    // Breaks only the level loop; in default mode the slotIndex < 7 guard stops
                    // further placement after seven slots.
                    if (slotIndex == 7) {
                        break;
                    }
                }
                } catch (Exception e) {
                }
            }
            new StringBuilder().append(slotIndex).append("*");

            // remove(null) drops only the first null; other unfilled slots stay null, and
            // openProductMenu answers them with showMenuUnavailable.
            items.remove(null);
            // savedData is null both when no order was saved and when the saved order did not have
            // seven entries.
            if (savedData == null) {
                CacheFiles.writeFile(getActivity(), listMenu.toString(), "defaultMenu");
            }

            // Always appended last; its category, "Menu Lainnya", matches the "menu lainnya"
            // branch in openProductMenu, ignoring case.
            DataMenuProduk lain = new DataMenuProduk();
            lain.setJudul("Menu Lainnya");
            lain.setKategori("Menu Lainnya");
            lain.setKeterangan("-");
            lain.setImage("menu_lainnya");
            lain.setStatus("");
            items.add(lain);
            if (items.size() < 7) {
                CacheFiles.deleteFile(getActivity(), "defaultMenu");
            }
        } catch (Exception ignored) {
        }
        return items;
    }

    /**
     * Requests the product menu on AsyncTask's default serial executor; a reply whose "data" array
     * is non-empty replaces menuJson and the cache before applyProductMenu runs.
     */
    private void fetchMenuData() {
        class FetchMenuTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String requestMenu(String... params) {

                HashMap<String, String> data = new HashMap<>();
                data.put("a", userData.getAcUpper());
                data.put("level", userData.getKodeLevel());
                // The account code and user level are sent, so the server can tailor the menu to
                // the level.
                data.put("aksi", AppConstants.menuApp);
                return new ApiClient2().request(data, getActivity());

            }

            @Override
            protected String doInBackground(String... params) {
                return requestMenu(params);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A reply that arrives after the page has gone has no activity to show it in.
                if (!isAdded()) return;

                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.getJSONArray("data");
                    // An empty or unparsable reply leaves menuJson as it was, and applyProductMenu
                    // then decides whether to retry.
                    if (array.length() > 0) {
                        menuJson = result;
                        CacheFiles.writeFile(getActivity(), result, AppConstants.menuApp);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                applyProductMenu();
            }
        }
        FetchMenuTask task = new FetchMenuTask();
        task.execute();
    }

    /**
     * Uses the cached feed when its file exists and the bundled asset when it does not. When the
     * cache's date differs from today's and updateRss is true, the article service is started only
     * if the cached content is null. Whatever content results is parsed and shown, and a null
     * gives an empty list.
     */
    private void loadRss(boolean updateRss) {
        String fileDate = CacheFiles.fileDate(getActivity(), "newsrss");
        String contentRss = readCachedRss();

        if (fileDate == null) {
            contentRss = readRssAsset();
        } else {
            // The cached file's date and DateUtils.formatCompactDate are compared as strings,
            // ignoring case; when they match, the cache counts as current.
            if (!fileDate.equalsIgnoreCase(com.jalravo.utils.DateUtils.formatCompactDate())) {
                if (updateRss) {
                    if (contentRss == null) {
                        try {
                            Intent rssService = new Intent(getActivity(), serviceRss.class);
                            getActivity().startService(rssService);
                        } catch (Exception ignored) {
                        }

                    }
                }
            }
        }
        rssItems = parseRssList(contentRss);
        showRssList(rssItems);
    }

    /**
     * Each call sets a new adapter and replaces the touch listener on the recycler.
     */
    private void showRssList(ArrayList<DataRss> items) {
        rssRecycler.setHasFixedSize(true);
        GridLayoutManager grid = new GridLayoutManager(getActivity(), 2);

        rssRecycler.setLayoutManager(grid);
        RssAdapter adapter = new RssAdapter(getActivity(), items);
        rssRecycler.setAdapter(adapter);
        // Removing the previous listener stops earlier lists' click handlers from firing along
        // with the new one.
        if (rssTouchListener != null) {
            rssRecycler.removeOnItemTouchListener(rssTouchListener);
        }
        rssTouchListener = new ItemTouchListener(getActivity(), new ItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null link shows an error toast instead of opening a browser.
                if (items == null || items.get(position).getLink() == null) {
                    Toast.makeText(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_SHORT).show();
                } else {
                    ShareHelper.shareTextWithContext("Klik Home", "KLIK RSS", "Klik Menu", getActivity());
                    UrlOpener.openUrl(items.get(position).getLink(), getActivity());
                }
            }
        });
        rssRecycler.addOnItemTouchListener(rssTouchListener);
    }

    /**
     * Writes the session's commission, formatted as rupiah, into balanceText when it is non-null.
     * It then always stops the refresh spinner, which is how a swipe refresh ends after
     * fetchSaldo's reply.
     */
    private void refreshBalance() {
        if (getActivity() != null) {
            try {
                if (userData.getKomisi() != null) {
                    balanceText.setText(CurrencyFormatter.formatRupiah(userData.getKomisi()));
                }

            } catch (Exception ignored) {
            }
        }
        stopRefreshing();
    }

    NestedScrollView scrollView;
    RecyclerView rssRecycler;
    private RecyclerView.OnItemTouchListener rssTouchListener;
    /**
     * notifIndicatorLayout holds the banner's dots and sliderIndicatorLayout the slider's dots.
     */
    LinearLayout notifIndicatorLayout, sliderIndicatorLayout;
    /**
     * Stays null until the first notification result with items, which autoSlideRunnable checks
     * before turning banner pages.
     */
    NotifAdapter bannerAdapter;
    PageTransformer pageTransformer;


    /**
     * onDestroyView unregisters first; LocalBroadcastManager returns without effect for a receiver
     * that is no longer registered, so the second call here is harmless.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Unregistering here stops broadcasts from touching views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoading();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops auto-advance while the page is not in the foreground; the runnable holds no
            // other timer.
            sliderHandler.removeCallbacks(autoSlideRunnable);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBalance();
        // Clears the broadcast gate set when the deposit screen was opened, so the next broadcasts
        // are handled.
        receiving = false;
        try {
            // The first advance comes one full delay after the page resumes.
            sliderHandler.postDelayed(autoSlideRunnable, autoSlideDelay);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the balance fetch, empties and reloads the slider, and restarts the menu service; the
     * spinner stops when refreshBalance next runs.
     */
    @Override
    public void onRefresh() {
        fetchSaldo();
        reloadSliders();
        startMenuService();
    }

    /**
     * Safe to call before the layout is inflated, because of the null check.
     */
    void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    /**
     * Reads the bundled rss.json in one pass into a buffer sized by available() and decodes it as
     * UTF-8. Any failure returns null, which parseRssList turns into an empty list.
     */
    public String readRssAsset() {
        String json;
        try {
            InputStream is = getActivity().getAssets().open("rss.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (Exception ex) {
            return null;
        }
        return json;
    }

    /**
     * Returns the cached feed text, or whatever CacheFiles gives for a missing file, which loadRss
     * then parses.
     */
    public String readCachedRss() {
        return CacheFiles.readFile(getActivity(), "newsrss");
    }


    /**
     * Records the closed title so later observer results skip it, removes the item from the pager,
     * and rebuilds the dots for the new count.
     */
    public void onNotifClosed(int position, String key) {
        AppController.arrayListclosenotif.add(key);
        try {
            // The transformer is taken off while the item is removed, then put back after 1000 ms
            // on the main looper.
            bannerPager.setPageTransformer(null);
            notifList.remove(position);
            bannerAdapter.notifyItemRemoved(position);
            bannerAdapter.notifyItemRangeChanged(position, bannerAdapter.getItemCount());

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    bannerPager.setPageTransformer(pageTransformer);
                }
            }, 1000);

            // With no items left, the pager is hidden; updateIndicatorVisibility below hides the
            // dots as well.
            if (notifList.size() > 0) {
                Context context = getContext();
                if (context != null) {
                    notifIndicator = new BannerIndicatorHelper(context, notifIndicatorLayout, bannerPager, R.drawable.banner_item_selected_dot);
                    notifIndicator.setCount(notifList.size());
                    notifIndicator.start();
                }
            } else {
                bannerPager.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        updateIndicatorVisibility();
    }

    /**
     * Dots show only for two or more notifications. For example, one item leaves the layout GONE.
     */
    void updateIndicatorVisibility() {

        notifIndicatorLayout.setVisibility(notifList.size() < 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Matches the lowercased title against the shortcuts from defaultTopMenuJson; any other title
     * does nothing.
     */
    public void openHomeMenuByTitle(String title) {
        switch (title.toLowerCase()) {
            case "topup saldo":
                startActivity(new Intent(getActivity(), MainDeposit.class));
                ShareHelper.shareTextWithContext("Klik Top Up", "Klik Top Up", "Home App", getActivity());
                break;
            case "my voucher":
                startActivity(new Intent(getActivity(), mainKodeVoucher.class));
                ShareHelper.shareTextWithContext("Klik Reward", "klik my voucher", "Home App", getActivity());
                break;
            case "tentukan harga jual": {
                Intent intent = new Intent(getActivity(), SetSellingPriceActivity.class);
                intent.putExtra("menu",  "Tentukan Harga Jual");
                startActivity(intent);
                break;
            }
            case "catatan piutang": {
                Intent intent = new Intent(getActivity(), Catatan_piutang.class);
                intent.putExtra("menu",  "Catatan Piutang");
                startActivity(intent);
                ShareHelper.shareTextWithContext("Klik Catatan Hutang", "Klik Catatan Hutang", "Home App", getActivity());
                break;
            }

        }
    }
}
