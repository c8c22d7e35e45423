/*
 * Shows one product group as a grid of operators and lets the user open an operator's menu, either
 * by tapping a tile or by typing a phone number whose first four digits identify the operator.
 * onCreate calls loadOrRefresh, which either parses today's cached response or clears state and
 * starts the LoadNorlaTecTask request. Both paths end in showPaketList, which rebuilds paketList
 * through parseNorlaTec and refills the static detailByOperator map that the slider items read.
 * Opening an operator writes its detail array to FileStorage under "detail" and starts Main_menu,
 * or shows the entry's status text in a dialog. A shortcut launch opens the operator named in the
 * intent and then finishes.
 */
package com.jalravo.produk_norlaTec;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.jalravo.menu_home.slider.sliderHomeApp;
import com.jalravo.produk_norlaTec.data.NorlaTec;
import com.jalravo.produk_norlaTec.data.SliderProduk;
import com.jalravo.produk_norlaTec.pencarian.Pencarian_paket_data;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CooldownChecker;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.FileStorage;
import com.jalravo.utils.NonScrollListView;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.MessageDialog;

import app.adapter.SliderPagerAdapter;
import app.adapter.ProductAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.permission.PermissionRationaleDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiClient2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import resources.MenuIds;
import resources.StringIds;
import resources.ViewIds;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so the pull gesture calls onRefresh, which
 * loadOrRefresh also calls directly when the cache is stale.
 */
public class mainNorlaTecNew_2021 extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it is shared by every instance of this activity; the TextWatcher and
     * slideRunnable both reach it.
     */
    static ViewPager sliderPager;
    /**
     * action comes from the "judul" extra. It names the cache file and the cooldown key, and it is
     * sent lowercased as "aksi". responseJson holds the raw text that parseNorlaTec reads, so it
     * must be assigned before showPaketList runs.
     */
    String action = null, groupMenu = null, selectedOperator, title = null, responseJson;
    private SwipeRefreshLayout swipeRefresh;
    RelativeLayout contentLayout;
    NestedScrollView scrollView;
    LinearLayout resultLayout, emptyLayout;
    ImageView loadingIndicator, operatorLogo,
            emptyImage, contactButton;
    EditText searchInput;
    ProductAdapter listAdapter;
    SliderPagerAdapter sliderAdapter;
    View menuSection, sliderContainer, bannerSection,
            resultSection;
    NonScrollListView searchResultList;
    /**
     * Raw list of NorlaTec entries, cast at every use. showPaketList replaces it with a freshly
     * parsed list rather than adding to it.
     */
    ArrayList paketList = new ArrayList();
    /**
     * loadSliderProducts appends to this list, and setupSlider hands the same list to the slider
     * adapter.
     */
    ArrayList sliderList = new ArrayList();
    TextView emptyTitle, emptyMessage;
    RecyclerView paketRecycler;
    /**
     * Static, so every instance shares it and it outlives the activity. parseNorlaTec fills it
     * and onRefresh clears it.
     */
    public static HashMap detailByOperator = new HashMap();
    /**
     * Static, set from the "homeMenu" extra in onCreate and passed on to Main_menu.
     */
    public static String homeMenu;
    /**
     * Set true when searchByPrefix starts a lookup. It is cleared by the TextWatcher's short-text
     * branch and by searchByPrefix's short-input branch. If no operator matches, it stays true, so
     * no other prefix is tried until the field drops below four characters.
     */
    boolean searching = false;
    boolean shortcutMode = false;
    /**
     * Holds the four-digit prefix of the last match, so the same prefix is not searched twice in a
     * row.
     */
    String lastSearchPrefix = "";
    /**
     * tagFilter starts as "all" and is replaced by the "kode" extra in showPaketList, which can
     * make it null if that extra is absent. Each launch of Main_menu resets it to "all".
     */
    String operatorFilter, tagFilter = "all";


    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy. On a
     * refresh broadcast it opens the operator named by the saved filter.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(AppConstants.Refresh_paket_data)) {
                String operatorName = "";
                UserSessionHelper session = new UserSessionHelper(mainNorlaTecNew_2021.this);
                String filterJson = session.getFilterNorlaTec();
                // Any parse failure is swallowed here, which leaves operatorName empty and falls
                // through to the selectedOperator fallback.
                try {
                    JSONObject jsonObject = new JSONObject(filterJson);
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (key.equalsIgnoreCase("Operator")) {
                            operatorName = jsonObject.getString("Operator").toLowerCase();
                        }
                    }
                } catch (Exception e) {
                }
                // Falls back to the last tile tapped. If none was tapped, selectedOperator is
                // null, equalsIgnoreCase(null) returns false for every entry, and nothing opens.
                if (operatorName.length() == 0) {
                    operatorName = selectedOperator;
                }
                // A match with an available status starts Main_menu and returns. A match with any
                // other status shows a dialog and the loop keeps going, so duplicate operator
                // entries can each show a dialog.
                for (int i = 0; i < paketList.size(); i++) {
                    if (((NorlaTec) paketList.get(i)).getOperator().equalsIgnoreCase(operatorName)) {

                        // A null status or "00" counts as available. Any other value is shown
                        // verbatim as the dialog message.
                        if (((NorlaTec) paketList.get(i)).getStatus() == null || ((NorlaTec) paketList.get(i)).getStatus().equalsIgnoreCase("00")) {
                            Intent menuIntent = new Intent(mainNorlaTecNew_2021.this, Main_menu.class);
                            menuIntent.putExtra("operator", ((NorlaTec) paketList.get(i)).getOperator());
                            menuIntent.putExtra("menu", ((NorlaTec) paketList.get(i)).getMenu().toString());
                            menuIntent.putExtra("tagging", ((NorlaTec) paketList.get(i)).getTagging().toString());
                            menuIntent.putExtra("tujuan", searchInput.getText().toString());
                            // Here "judul" carries the operator name, whereas openOperatorMenu
                            // passes the activity title.
                            menuIntent.putExtra("judul", operatorName);
                            menuIntent.putExtra("imgOperator", ((NorlaTec) paketList.get(i)).getGambar());

                            try {
                                // The detail array travels through FileStorage as JSON text rather
                                // than as an extra. A write failure is only logged, and Main_menu
                                // starts anyway.
                                FileStorage.writeObjectToFile(mainNorlaTecNew_2021.this, "detail", ((NorlaTec) paketList.get(i)).getDetail().toString());

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            menuIntent.putExtra("groupMenu", groupMenu);
                            menuIntent.putExtra("homeMenu", homeMenu);
                            menuIntent.putExtra("aksi", action);
                            menuIntent.putExtra("isShortcut", shortcutMode);
                            menuIntent.putExtra("tagFilter", tagFilter);
                            startActivity(menuIntent);
                            // Reset so that later launches do not inherit a tag that came from a
                            // shortcut.
                            tagFilter = "all";
                            return;
                        } else {
                            String ket = ((NorlaTec) paketList.get(i)).getStatus();
                            MessageDialog statusDialog = new MessageDialog(mainNorlaTecNew_2021.this, false, ket);
                            statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            statusDialog.setCancelable(false);
                            statusDialog.show();
                        }

                    }
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        try {
            detailByOperator.clear();
            paketList.clear();
            loadNorlaTec();
            swipeRefresh.setRefreshing(true);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cursor cursor = null;
        String phoneNumber = null;
        if (resultCode == RESULT_OK && requestCode == 1) {
            try {
                Uri uri = data.getData();
                // Looks up the picked row in the phone table by _ID, using the last path segment
                // of the returned URI.
                cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{uri.getLastPathSegment()}, null);
                int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);

                if (cursor.moveToFirst()) {
                    phoneNumber = cursor.getString(phoneIdx);
                    // Normalization example: "+62 811-000" becomes "0 811-000", then "0 811000",
                    // then "0811000".
                    phoneNumber = phoneNumber.replace("+62", "0");
                    phoneNumber = phoneNumber.replace("-", "");
                    phoneNumber = phoneNumber.replace(" ", "");
                    phoneNumber = phoneNumber.trim();

                    EditText textToSet = (EditText) findViewById(ViewIds.searchInput);

                    // Numbers shorter than four characters are not written, but the cursor still
                    // moves to the end of the existing text. Setting the text fires the
                    // TextWatcher, which starts the prefix search.
                    if (phoneNumber.length() >= 4) {
                        if (phoneNumber.startsWith("62")) {
                            phoneNumber = "0" + phoneNumber.substring(2, phoneNumber.length());
                        }
                        textToSet.setText(phoneNumber);
                    }

                    int position = textToSet.getText().length();
                    textToSet.setSelection(position);
                } else {
                    Toast.makeText(mainNorlaTecNew_2021.this, "error", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            } finally {
                // The cursor is closed on every path, including the silently swallowed exceptions
                // above.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Registered before any view lookup. The receiver reads searchInput, which is assigned
        // later in this method.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(AppConstants.Refresh_paket_data));
        // action and title both come from the "judul" extra.
        action = getIntent().getStringExtra("judul");

        String judul = getIntent().getStringExtra("judul");
        homeMenu = getIntent().getStringExtra("homeMenu");

        title = judul;
        setTitle(title);

        setContentView(LayoutIds.activityNorlaTec);

        loadingIndicator = (ImageView) findViewById(ViewIds.loadingIndicator);
        loadingIndicator.setBackgroundResource(DrawableRes.loadingAnimation);
        // The loading indicator's background is a frame animation. A failure to start it is
        // ignored.
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingIndicator.getBackground();
        try {
            frameAnimation.start();
        } catch (Exception e) {

        }
        resultLayout = (LinearLayout) findViewById(ViewIds.resultLayout);
        searchResultList = (NonScrollListView) findViewById(ViewIds.searchResultList);
        contentLayout = (RelativeLayout) findViewById(ViewIds.contentLayout);
        menuSection = findViewById(ViewIds.menuSection);
        sliderContainer = findViewById(ViewIds.sliderContainer);
        bannerSection = findViewById(ViewIds.bannerSection);
        resultSection = findViewById(ViewIds.resultSection);
        operatorLogo = (ImageView) findViewById(ViewIds.operatorLogo);
        swipeRefresh = (SwipeRefreshLayout) findViewById(ViewIds.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);

        emptyLayout = (LinearLayout) findViewById(ViewIds.emptyLayout);
        emptyImage = (ImageView) findViewById(ViewIds.emptyImage);
        emptyTitle = (TextView) findViewById(ViewIds.emptyTitle);
        emptyMessage = (TextView) findViewById(ViewIds.emptyMessage);

        // These are the empty-state defaults. The layout stays hidden until a load fails or
        // returns nothing, and each failure case sets its own texts.
        emptyMessage.setText(getResources().getString(StringIds.emptyDefaultMessage));
        emptyImage.setImageResource(DrawableRes.emptyDefault);
        emptyLayout.setVisibility(View.GONE);

        searchInput = (EditText) findViewById(ViewIds.searchInput);
        contactButton = (ImageView) findViewById(ViewIds.contactButton);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 here is what both ContactMenuListener and onActivityResult check
                // for.
                showContactMenu(contactButton, 1);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                final String typedText = searchInput.getText().toString();

                // The four-character threshold matches the four-digit prefix that searchByPrefix
                // extracts.
                if (typedText.length() >= 4) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                    // Each keystroke at four or more characters posts its own run, 1000 ms later,
                    // with the text captured at that keystroke. A run whose text no longer matches
                    // the field is skipped, and the guards in searchByPrefix drop the repeats.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (typedText.equals(searchInput.getText().toString())) {
                                searchByPrefix(typedText, "afterTextChanged");
                            }
                            loadingIndicator.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else {
                    // Below four characters the home sections come back and the result list is
                    // hidden. lastSearchPrefix and searching are reset here, which also happens
                    // right after a match because searchByPrefix clears the field.
                    loadingIndicator.setVisibility(View.GONE);
                    sliderPager.setVisibility(View.VISIBLE);
                    paketRecycler.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.GONE);
                    menuSection.setVisibility(View.VISIBLE);
                    bannerSection.setVisibility(View.VISIBLE);
                    sliderContainer.setVisibility(View.VISIBLE);
                    resultSection.setVisibility(View.GONE);
                    lastSearchPrefix = "";
                    searching = false;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        scrollView = (NestedScrollView) findViewById(ViewIds.scrollView);
        paketRecycler = (RecyclerView) findViewById(ViewIds.paketRecycler);
        // Disabled so the grid scrolls together with the surrounding NestedScrollView instead of
        // on its own.
        paketRecycler.setNestedScrollingEnabled(false);

        sliderPager = (ViewPager) findViewById(ViewIds.sliderPager);

        // loadOrRefresh must run before setupSlider, because slides take their detail from
        // detailByOperator and only parseNorlaTec fills it. On the reload path the map has just
        // been cleared and the request is still running, so slides get no detail.
        loadOrRefresh();
        setupSlider(sliderPager);
    }

    // Uses today's cached list when present, otherwise reloads from the server.
    private void loadOrRefresh() {
        // The cache counts only for the day DateUtils.formatCompactDate returns. A file dated on
        // any other day, or a missing file, triggers a full reload through onRefresh.
        responseJson = CacheFiles.readFile(this,action);
        String tglCache = CacheFiles.fileDate(this, this.action);

        if (responseJson == null || tglCache == null || !tglCache.equalsIgnoreCase(DateUtils.formatCompactDate())) {
            onRefresh();
        } else {
            // With a valid cache the list shows at once. A background reload then runs only when
            // CooldownChecker reports the cooldown for this action has elapsed, and its result
            // replaces the cached list.
            showPaketList();

            if (CooldownChecker.isCooldownElapsed(getApplicationContext(), action, 5))
                loadNorlaTec();
        }
    }

    /**
     * The adapter is built over sliderList after loadSliderProducts fills it. When no cached slide
     * matches, the sliderHomeApp service is started, and failure to start it is ignored.
     */
    private void setupSlider(ViewPager sliderPager) {
        loadSliderProducts();
        sliderAdapter = new SliderPagerAdapter(this, sliderList, LayoutIds.itemSlider, "data");
        sliderPager.setAdapter(sliderAdapter);
        sliderPager.addOnPageChangeListener(pageChangeListener);
        if (sliderList.size() == 0) {
            try {
                Intent intentMsg = new Intent(this, sliderHomeApp.class);
                startService(intentMsg);
            } catch (Exception e) {

            }
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        public void onPageScrollStateChanged(int i) {
        }

        // Keeps currentSlide in step with manual swipes, so the auto-advance continues from the
        // page the user chose.
        public void onPageSelected(int position) {
            currentSlide = position;
        }
    };

    /**
     * The runnable's post is removed in onPause and posted again in onResume. slideHandler is
     * static, so all instances share it, and removeCallbacks removes only this instance's
     * runnable.
     */
    private int slideDelayMillis = 5000;
    static final Handler slideHandler = new Handler();
    private int currentSlide = 0;

    // Advances the slider and reschedules itself.
    Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Wraps to the first slide. With three slides the count minus one is 2, so slide 2
                // goes to 0 and the others step by one. With no slides the bound is -1, so
                // currentSlide stays 0.
                if (currentSlide >= sliderAdapter.getCount() - 1) {
                    currentSlide = 0;
                } else {
                    currentSlide = currentSlide + 1;
                }
                sliderPager.setCurrentItem(currentSlide, true);
                // An exception before this line skips the repost, which stops the cycle until the
                // next onResume.
                slideHandler.postDelayed(this, slideDelayMillis);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Rebuilds paketList from responseJson and, when it is non-empty, a four-column grid with a
     * fresh NorlaTecAdapter. onDataChanged runs whether or not anything parsed.
     */
    private void showPaketList() {
        paketList = parseNorlaTec();
        if (paketList.size() > 0) {
            paketRecycler.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 4);
            paketRecycler.setLayoutManager(layoutManager);

            NorlaTecAdapter adapter = new NorlaTecAdapter(this, paketList, title);
            paketRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            scrollToTop();

            adapter.setClickListener(new NorlaTecAdapter.ClickListener() {
                @Override
                public void onItemClick(View view) {
                    try {
                        // The operator name is read from the text shown on the tapped tile.
                        // openOperatorMenu then matches it case-insensitively.
                        TextView nobill = (TextView) view.findViewById(ViewIds.txtOperator);
                        String operatorText = nobill.getText().toString();
                        openOperatorMenu(operatorText);
                    } catch (Exception e) {

                    }
                }
            });

            // The shortcut extras are read only once entries exist, so finishIfShortcut can find
            // the operator. If the list is empty, shortcutMode keeps its earlier value.
            shortcutMode = getIntent().getBooleanExtra("isShortcut", false);
            tagFilter = getIntent().getStringExtra("kode");
            operatorFilter = getIntent().getStringExtra("operator");
        }
        onDataChanged();
    }

    /**
     * Sends the user's account value as "a" and the lowercased action as "aksi" through
     * ApiClient2. The result is handled on the UI thread in onPostExecute.
     */
    private void loadNorlaTec() {
        class LoadNorlaTecTask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            protected String doInBackground(String... strings) {
                UserSessionHelper userSession = new UserSessionHelper(getApplicationContext());
                String ac = userSession.getAcUpper();

                HashMap param = new HashMap();
                param.put("a", ac);
                param.put("aksi", action.toLowerCase());

                ApiClient2 apiEngine = new ApiClient2();
                String result = apiEngine.request(param, getApplicationContext());

                return result;

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Two literal result strings stand for network failures. The empty state appears
                // only when no list is on screen, so a failed reload over a cached list changes
                // nothing visible.
                if (result.equalsIgnoreCase("no internet connections")) {
                    if (paketList.size() == 0) {
                        emptyTitle.setText(getResources().getString(StringIds.noInternetTitle));
                        emptyMessage.setText(getResources().getString(StringIds.noInternetMessage));
                        emptyImage.setImageResource(DrawableRes.emptyState);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else if (result.equalsIgnoreCase("connection time out")) {
                    if (paketList.size() == 0) {
                        emptyTitle.setText(getResources().getString(StringIds.timeoutTitle));
                        emptyMessage.setText(getResources().getString(StringIds.timeoutMessage));
                        emptyImage.setImageResource(DrawableRes.emptyState);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        JSONArray data = jsonObj.getJSONArray("data");
                        groupMenu = jsonObj.getString("groupMenu");

                        // A non-empty result is cached under the action name before the list is
                        // rebuilt. responseJson is assigned first because showPaketList reads it.
                        // The return skips the trailing onDataChanged, since showPaketList already
                        // called it.
                        if (data.length() > 0) {
                            responseJson = result;
                            CacheFiles.writeFile(getApplicationContext(),result,action);
                            paketList.clear();
                            showPaketList();
                            stopRefreshing();
                            return;
                        } else if (data.length() <= 0 && (paketList.size() <= 0)) {
                            emptyTitle.setText(getResources().getString(StringIds.emptyDataTitle));
                            emptyMessage.setText(getResources().getString(StringIds.emptyDataMessage));
                            emptyImage.setImageResource(DrawableRes.emptyState);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        if (paketList.size() == 0) {
                            emptyTitle.setText(getResources().getString(StringIds.emptyDataTitle));
                            emptyMessage.setText(getResources().getString(StringIds.loadErrorMessage));
                            emptyImage.setImageResource(DrawableRes.emptyState);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // This runs on every outcome except a shown list, which showPaketList already
                // handled, so a shortcut launch finishes even when the load failed.
                onDataChanged();
                stopRefreshing();
            }
        }

        LoadNorlaTecTask task = new LoadNorlaTecTask();
        task.execute();
    }

    /**
     * The single hook that runs after each load, whether it succeeded or failed. At present it
     * only handles the shortcut case.
     */
    private void onDataChanged() {
        finishIfShortcut();
    }

    // Finds the operator by the number's first four digits and opens the package search for it.
    private void searchByPrefix(final String nomor, final String from) {
        try {
            // The short-input path resets the logo with a value that matches none of
            // updateOperatorLogo's substrings, so the default image is used.
            if (nomor.length() < 4) {
                updateOperatorLogo("budi");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lastSearchPrefix = "";
                    }
                });
                searching = false;
                return;
            }

            // Example: "0811000" gives the prefix "0811". It is tested against the JSON text of
            // each hlr array, so an array ["0811","0812"] matches. Entries are checked in list
            // order and the first match wins.
            String prefix = nomor.substring(0, 4);
            // Skips the search while one is in progress or when the prefix equals the last match.
            if (!searching && !lastSearchPrefix.equalsIgnoreCase(prefix)) {

                searching = true;
                try {
                    for (int i = 0; i < paketList.size(); i++) {
                        if (((NorlaTec) paketList.get(i)).getHlrArray().toString().contains(prefix)) {
                            updateOperatorLogo(((NorlaTec) paketList.get(i)).getOperator());
                            lastSearchPrefix = prefix;
                            Intent intent = new Intent(mainNorlaTecNew_2021.this, Pencarian_paket_data.class);
                            intent.putExtra("groupMenu", groupMenu);
                            intent.putExtra("operator", ((NorlaTec) paketList.get(i)).getOperator());
                            intent.putExtra("no_hp", nomor);
                            intent.putExtra("aksi", action);
                            startActivity(intent);
                            // Clearing the field fires the TextWatcher's short-text branch
                            // synchronously, which resets searching and lastSearchPrefix and
                            // restores the home sections.
                            searchInput.getText().clear();
                            break;

                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // Any failure resets lastSearchPrefix, so the same prefix can be searched again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastSearchPrefix = "";
                }
            });
        }
    }

    /**
     * The lookup uses the exact operator string as a HashMap key, so it is case-sensitive. It
     * returns null when parseNorlaTec has not stored that operator.
     */
    private JSONArray getDetailArray(String operator) {
        return (JSONArray) detailByOperator.get(operator);
    }

    /**
     * The lowercased name is checked against a fixed series of substrings, and the first one it
     * contains picks the logo. A name containing two of them gets the earlier one's logo, and
     * anything else gets the default.
     */
    private void updateOperatorLogo(String operator) {

        ImageView logoOperator = (ImageView) findViewById(ViewIds.operatorLogo);

        if (logoOperator != null && operator != null) {
            if (operator.toLowerCase().contains("telkomsel")) {
                logoOperator.setImageResource(DrawableRes.logoTelkomsel);
            } else if (operator.toLowerCase().contains("indosat")) {
                logoOperator.setImageResource(DrawableRes.logoIndosat);
            } else if (operator.toLowerCase().contains("smartfren")) {
                logoOperator.setImageResource(DrawableRes.logoSmartfren);
            } else if (operator.toLowerCase().contains("axis")) {
                logoOperator.setImageResource(DrawableRes.logoAxis);
            } else if (operator.toLowerCase().contains("tri")) {
                logoOperator.setImageResource(DrawableRes.logoTri);
            } else if (operator.toLowerCase().contains("xl")) {
                logoOperator.setImageResource(DrawableRes.logoXl);
            } else if (operator.toLowerCase().contains("by.u")) {
                logoOperator.setImageResource(DrawableRes.logoByU);
            } else {
                logoOperator.setImageResource(ColorIds.operatorLogoDefault);
            }
        }
    }

    /**
     * Each item needs six keys. A missing key or a non-object item throws, which ends the loop, so
     * the list keeps the items parsed before the failure. Duplicate operator names overwrite each
     * other's map entry, and the last one wins.
     */
    private ArrayList parseNorlaTec() {
        ArrayList list = new ArrayList();
        try {
            JSONObject jsonObj = new JSONObject(responseJson);
            JSONArray data = jsonObj.getJSONArray("data");
            groupMenu = jsonObj.getString("groupMenu");
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.optJSONObject(i);

                String operator = c.getString("operator");
                String gambar = c.getString("gambar");
                JSONArray tagging = c.getJSONArray("tagging");
                JSONArray menu = c.getJSONArray("menu");
                JSONArray hlr = c.getJSONArray("hlr");
                JSONArray detail = c.getJSONArray("detail");

                NorlaTec pulsa = new NorlaTec();
                pulsa.setOperator(operator);
                pulsa.setGambar(gambar);
                pulsa.setTagging(tagging);
                pulsa.setMenu(menu);
                pulsa.setHlr(hlr);
                pulsa.setDetail(detail);
                // This is the only place that fills the static map. Entries from earlier parses
                // stay until onRefresh clears it.
                detailByOperator.put(operator, detail);
                list.add(pulsa);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // This runs on both the cached and the network path, so the spinner stops after every
        // parse.
        stopRefreshing();
        return list;
    }

    /**
     * Reads the slider cache named by AppConstants.sliderHome and keeps only items whose
     * "kategori" is "norlatec" in any case. The item's "groupMenu" field goes into both
     * setKategori and setGroupMenu.
     */
    private void loadSliderProducts() {
        try {
            // A missing cache file makes the constructor throw. That failure, like any other, is
            // swallowed, and sliderList keeps only the items appended before it.
            JSONObject jsonObj = new JSONObject(CacheFiles.readFile(this,AppConstants.sliderHome));
            JSONArray dataArray = jsonObj.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObject = dataArray.getJSONObject(i);
                String judul = jsonObject.getString("nama");
                String namaImage = jsonObject.getString("namaImage");
                String kategori = jsonObject.getString("groupMenu");
                String gambar = jsonObject.getString("linkImage");
                String url = jsonObject.getString("linkWeb");
                String isi = jsonObject.getString("deskripsi");
                String toggle = jsonObject.getString("kategori");
                String operator = jsonObject.getString("operator");
                String menu = "kosong";
                // "menu" is optional. Without it the item keeps the default string.
                try {
                    menu = jsonObject.getString("menu");
                } catch (Exception e) {

                }

                if (toggle.equalsIgnoreCase("norlatec")) {
                    SliderProduk sliderProduct = new SliderProduk();
                    sliderProduct.setKategori(kategori);
                    sliderProduct.setJudul(judul);
                    sliderProduct.setGambar(gambar);
                    sliderProduct.setNamaImage(namaImage);
                    sliderProduct.setLinkWeb(url);
                    sliderProduct.setIsi(isi);
                    sliderProduct.setOperator(operator);
                    // The detail comes from detailByOperator and is null for operators that map
                    // does not hold.
                    if (!operator.equalsIgnoreCase("kosong")) {
                        sliderProduct.setDetail2(getDetailArray(operator));
                    }
                    sliderProduct.setMenu(menu);
                    sliderProduct.setGroupMenu(kategori);
                    sliderList.add(sliderProduct);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called after parsing, when a load finishes, and from onPause and onDestroy. The null check
     * covers calls made before swipeRefresh is bound.
     */
    void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    /**
     * Carries the request code given to showContactMenu. That code is passed to
     * startActivityForResult and gates the own-number branch.
     */
    class ContactMenuListener implements PopupMenu.OnMenuItemClickListener {

        int requestCode;

        public ContactMenuListener(int code) {
            requestCode = code;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == ViewIds.pickContact) {
                // Without permission, the request dialog and the rationale sheet appear together.
                // Nothing relaunches the picker after a grant, so the user has to choose the item
                // again.
                if (!hasContactPermission()) {
                    requestContactPermission();
                    PermissionRationaleDialog bottomSheatGlobal = new PermissionRationaleDialog(
                            "Aplikasi ini membutuhkan izin",
                            "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data tujuan transaksi",
                            mainNorlaTecNew_2021.this
                    );
                    if (getFragmentManager() != null) {
                        bottomSheatGlobal.show(getSupportFragmentManager(), "bottomSheatGlobal");
                    }
                } else {
                    try {
                        Uri pick = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                        Intent intent = new Intent(Intent.ACTION_PICK, pick);
                        // The picked phone row comes back through onActivityResult with this
                        // request code.
                        startActivityForResult(intent, requestCode);
                    } catch (Exception e) {
                        Toast.makeText(getApplication(), "Ups :(", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            } else if (item.getItemId() == ViewIds.useOwnNumber) {
                // Uses the number stored in the session. A leading "62" becomes "0", so "62811000"
                // becomes "0811000", and numbers shorter than four characters are ignored.
                UserSessionHelper userSession = new UserSessionHelper(mainNorlaTecNew_2021.this);
                String phoneNumber = userSession.getHp();
                if (phoneNumber != null && phoneNumber.length() >= 4) {
                    if (phoneNumber.startsWith("62")) {
                        phoneNumber = "0" + phoneNumber.substring(2);
                    }
                    if (requestCode == 1) {
                        // Setting the text fires the TextWatcher, which runs the prefix search as
                        // if the number had been typed.
                        searchInput.setText(phoneNumber);
                        int position = mainNorlaTecNew_2021.this.searchInput.getText().length();
                        mainNorlaTecNew_2021.this.searchInput.setSelection(position);
                    }
                }
                return true;
            }
            // Returning false leaves other menu items unhandled here.
            return false;
        }
    }

    private boolean hasContactPermission() {
        int permissionState = androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestContactPermission() {
        // Request code 1 is what onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_CONTACTS
        }, 1);
    }

    /**
     * Records the operator in selectedOperator for the broadcast receiver's fallback, then opens
     * every entry whose name matches case-insensitively.
     */
    private void openOperatorMenu(String operator) {
        selectedOperator = operator;
        for (int i = 0; i < paketList.size(); i++) {
            if (((NorlaTec) paketList.get(i)).getOperator().equalsIgnoreCase(operator)) {

                // Called for each matching entry before its status is checked, so unavailable
                // operators pass through it too.
                ShareHelper.shareTextWithContext("Klik Produk", ((NorlaTec) paketList.get(i)).getOperator(), "Produk", this);

                if (((NorlaTec) paketList.get(i)).getStatus() == null || ((NorlaTec) paketList.get(i)).getStatus().equalsIgnoreCase("00")) {

                    SessionManager session = new SessionManager(mainNorlaTecNew_2021.this);
                    // The paket filter is reset to an empty value before Main_menu starts.
                    session.create_filter_paket_data("");

                    Intent intent = new Intent(mainNorlaTecNew_2021.this, Main_menu.class);
                    intent.putExtra("operator", ((NorlaTec) paketList.get(i)).getOperator());
                    intent.putExtra("menu", ((NorlaTec) paketList.get(i)).getMenu().toString());
                    intent.putExtra("tagging", ((NorlaTec) paketList.get(i)).getTagging().toString());
                    intent.putExtra("tujuan", searchInput.getText().toString());
                    // Here "judul" carries the activity title, whereas the broadcast path passes
                    // the operator name.
                    intent.putExtra("judul", title);
                    intent.putExtra("imgOperator", ((NorlaTec) paketList.get(i)).getGambar());

                    try {
                        FileStorage.writeObjectToFile(mainNorlaTecNew_2021.this, "detail", ((NorlaTec) paketList.get(i)).getDetail().toString());

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    intent.putExtra("groupMenu", groupMenu);
                    intent.putExtra("homeMenu", homeMenu);
                    intent.putExtra("aksi", action);
                    intent.putExtra("isShortcut", shortcutMode);
                    intent.putExtra("tagFilter", tagFilter);
                    startActivity(intent);
                    // Reset so that later taps do not carry the shortcut's tag.
                    tagFilter = "all";
                    return;
                } else {
                    String ket = ((NorlaTec) paketList.get(i)).getStatus();
                    MessageDialog statusDialog = new MessageDialog(mainNorlaTecNew_2021.this, false, ket);
                    statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    statusDialog.setCancelable(false);
                    statusDialog.show();
                }
            }
        }
    }

    /**
     * The activity finishes even when operatorFilter matches nothing. A null filter matches no
     * entry, because equalsIgnoreCase(null) returns false.
     */
    private void finishIfShortcut() {
        if (shortcutMode) {
            openOperatorMenu(operatorFilter);
            finish();
        }
    }

    /**
     * Both calls are made, moving the scroll to the top first directly and then by focus
     * direction.
     */
    private void scrollToTop() {
        scrollView.scrollTo(0, 0);
        scrollView.fullScroll(View.FOCUS_UP);
    }

    private void showContactMenu(View view, int requestCode) {
        // The popup's listener keeps the request code, which both the contact picker and the
        // own-number option use.
        PopupMenu popup = new PopupMenu(mainNorlaTecNew_2021.this, view);
        popup.getMenuInflater().inflate(MenuIds.contactMenu, popup.getMenu());
        popup.setOnMenuItemClickListener(new ContactMenuListener(requestCode));
        popup.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        }
        try {
            stopRefreshing();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            slideHandler.removeCallbacks(slideRunnable);
        } catch (Exception e) {

        }
        stopRefreshing();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(getApplicationContext(), "Tidak dapat mengakses kontak", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            operatorLogo.setImageResource(ColorIds.operatorLogoDefault);
            slideHandler.postDelayed(slideRunnable, slideDelayMillis);
        } catch (Exception e) {

        }
    }
}
