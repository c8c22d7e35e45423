/*
 * Runs a search screen over products read from a cached JSON file, showing one operator's entries
 * at a time. onCreate reads the cache into cachedJson and pushes it through an RxJava Observable
 * to NorlaTecObserver. The observer keeps the detail entries of the matching operator in allItems,
 * with their favourite flags, and then hides the loading shimmer. After that, the toolbar
 * SearchView drives everything. An empty query restores allItems. A query of exactly four, or more
 * than ten, characters that parse as a number switches the operator by HLR prefix and reparses.
 * Any other text filters allItems by name, code and operator code. Tapping a row calls
 * showDetailDialog, which opens the detail sheet with the current query.
 */
package com.jalravo.produk_norlaTec.pencarian;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.jalravo.produk_norlaTec.data.NorlaTec;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.UserSessionHelper;

import app.database.FavoriteProductDatabase;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import resources.Ids;
import resources.Layouts;
import resources.Menus;

/**
 * Implements the expand listener so that collapsing the toolbar search closes the screen.
 */
public class Pencarian_paket_data extends AppCompatActivity implements MenuItemCompat.OnActionExpandListener {

    Context context;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    String groupMenu,operator,no_hp,cachedJson,action;
    SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;

    /**
     * Shared with the adapter until the adapter's first updateItems. The observer clears and
     * refills it on each subscription.
     */
    ArrayList allItems = new ArrayList<>();
    NorlaTecAdapter adapter;
    ShimmerFrameLayout shimmerLayout_;
    Disposable disposable;
    Boolean searchEnabled = true,isCodeSearch;
    ArrayList<NorlaTec> operators = new ArrayList<>();
    /**
     * Static, so every instance of this activity shares it. parseOperators maps each operator name
     * to its detail array, and a later parse with the same name replaces the entry.
     */
    public static HashMap operatorlist = new HashMap();

    /**
     * Returning false after finish asks the menu item not to complete the collapse.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        finish();
        return false;
    }

    /**
     * The startup expandActionView call runs before this listener is attached, so it does not
     * reach here.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        finish();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_pencarian_paket_data);
        // The application context is used by the adapter and the observer for session and
        // favourite lookups, and by hideShimmer for the main looper.
        context = getApplicationContext();
        recyclerView = findViewById(Ids.recycler_paket_data);
        shimmerLayout_ = findViewById(Ids.shimmer_layout);
        shimmerLayout_.startShimmer();
        groupMenu = getIntent().getStringExtra("groupMenu");
        operator = getIntent().getStringExtra("operator");
        no_hp = getIntent().getStringExtra("no_hp");
        action =  getIntent().getStringExtra("aksi");

        // Passes allItems itself, not a copy, so rows the observer adds show after
        // notifyDataSetChanged.
        adapter = new NorlaTecAdapter(this,context, allItems,groupMenu,action);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        layoutManager = mLayoutManager;
        recyclerView.setLayoutManager(mLayoutManager);
        // allItems is still empty at this point, so the size passed is 0.
        recyclerView.setItemViewCacheSize(allItems.size());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // cachedJson holds the cached JSON text, which parseOperators and the request
        // read. The cache key is action when a phone number was passed, otherwise "Paket Data".
        cachedJson = CacheFiles.readFile(Pencarian_paket_data.this, no_hp != null ? action : "Paket Data");
        // Observable.just emits cachedJson once and then completes. Because both schedulers are
        // the main thread, parsing runs during this call, and the shimmer is hidden by a task
        // posted afterwards. RxJava 2 rejects a null item in just, so the cache read must return
        // text. createObserver(false) means updateItems is not called at the end.
        buildRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(Menus.menu_pencarian, menu);

        final MenuItem searchMenuItem = menu.findItem(Ids.action_search);

        //expand the search view in the toolbar
        searchMenuItem.expandActionView();

        searchView = (SearchView) searchMenuItem.getActionView();
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, this);
        // The query is set before the text listener is attached below, so this pre-fill does not
        // start a search by itself.
        if (no_hp != null){
            searchView.setQuery(no_hp, false);
            searchView.clearFocus();
        }

        searchView.setQueryHint("Cari di sini");
        if (searchView != null) {
            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {

                    // An empty query restores the full list through a fresh copy.
                    if (newText.length() == 0) {
                        adapter.updateItems(allItems);
                    }else if((newText.length() == 4 && isNumeric(newText)) || (newText.length()>10 && isNumeric(newText))){
                        // A 4-digit prefix or a full number selects the operator by its HLR prefix
                        searchByHlrPrefix(newText);
                    }else{

                        // The filtered list is applied only when something matches, so a query
                        // that matches nothing leaves the previous rows on screen. For example,
                        // "data" matches a nama of "Paket Data 10GB".
                        ArrayList<DetailNorlaTec_2021_pencarian> filteredModelList = filterPaket(allItems, newText);
                        if (filteredModelList.size()>0 && newText.length()>0){
                            adapter.updateItems(filteredModelList);
                        }

                    }


                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Double.parseDouble accepts "0812", but also text such as "12.5" or "1e5", and it trims
     * surrounding spaces. Null or non-numeric text gives false.
     */
    static boolean isNumeric(String text) {
        try {
            double d = Double.parseDouble(text);
        } catch (NullPointerException | NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Reparses the operator list from cachedJson on each call and takes the first four characters
     * of the query. It switches operator to the first entry whose HLR array text contains those
     * characters, then reparses the details with refresh on. If no operator matches, operator and
     * the list stay unchanged.
     */
    private void searchByHlrPrefix(String hlrPrefix) {

       operators =  parseOperators();
       try
       {
          if (hlrPrefix.length() >= 4){
              // For a full number such as "081234567890", only "0812" is used.
              String hlr = hlrPrefix.substring(0, 4);
              isCodeSearch=true;
              try
              {
                  for(int i = 0; i < operators.size() ; i++ ){
                      // The match is anywhere in the array's text form, so "0812" also matches
                      // inside a longer entry.
                      if (operators.get(i).getHlrArray().toString().contains(hlr)){
                          operator = (operators.get(i).getOperator());
                          searchEnabled = true;
                          buildRequest()
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribeOn(AndroidSchedulers.mainThread())
                                  .subscribe(createObserver(true));

                          // Only the first matching operator is used.
                          break;
                      }
                  }

              }catch (Exception e){
                  new StringBuilder().append(e).append("");
              }
          }else{
              isCodeSearch=false;
          }

       }
       catch (Exception e){
           runOnUiThread(new Runnable() {
               @Override
               public void run() {

               }
           });
       }

    }

    /**
     * Builds one NorlaTec per entry of the top-level data array and records each entry's detail
     * array in operatorlist. Every entry needs all six keys. A missing key or invalid JSON ends
     * the loop, and the method returns the entries parsed so far, possibly none.
     */
    private ArrayList<NorlaTec> parseOperators() {

        ArrayList<NorlaTec> list = new ArrayList<NorlaTec>();

        try {
            JSONObject root = new JSONObject(cachedJson);
            JSONArray array = root.getJSONArray("data");
            for(int i=0;i<array.length();i++){
                JSONObject json = array.optJSONObject(i);
                String operator = json.getString("operator");
                String gambar = json.getString("gambar");
                JSONArray tagging = json.getJSONArray("tagging");
                JSONArray menu = json.getJSONArray("menu");
                JSONArray hlr = json.getJSONArray("hlr");
                JSONArray detail = json.getJSONArray("detail");
                NorlaTec item = new NorlaTec();
                item.setOperator(operator);
                item.setGambar(gambar);
                item.setTagging(tagging);
                item.setMenu(menu);
                item.setHlr(hlr);
                item.setDetail(detail);
                operatorlist.put(operator,detail);
                list.add(item);

            }

        } catch (Exception e) {

            e.getMessage();
        }

        return list;
    }

    /**
     * Wraps the cachedJson text read in onCreate. No new read happens, so operator switches reuse
     * that same text.
     */
    private Observable buildRequest() {
        return Observable.just(cachedJson);
    }

    /**
     * The flag becomes the observer's refresh field, which decides whether the adapter gets a
     * fresh copy at the end.
     */
    private Observer createObserver(final boolean searchEnabled) {
        return new NorlaTecObserver(this,searchEnabled);
    }

    /**
     * A static nested class that reaches the activity only through owner.
     */
    private static class NorlaTecObserver implements Observer {
        private final Pencarian_paket_data owner;
        private final boolean refresh;

        NorlaTecObserver(Pencarian_paket_data owner, boolean refresh) {
            this.owner = owner;
            this.refresh = refresh;
        }

        /**
         * Clears allItems before onNext adds the new operator's entries. Each subscription
         * overwrites the stored Disposable, so onDestroy disposes only the latest one.
         */
        @Override
        public void onSubscribe(Disposable d) {
            owner.disposable = d;
            owner.allItems.clear();
        }

        @Override
        public void onNext(Object response) {
            parseAndAddDetails((String) response);
        }

        /**
         * Keeps only entries whose operator equals owner.operator, ignoring case; a null operator
         * matches none. Each detail object is mapped by Gson and then flagged as a favourite or
         * not from the database. A JSONException stops parsing, keeps the items added so far and
         * hides the shimmer.
         */
        public void parseAndAddDetails(String jsonString) {
            try {
                JSONObject root = new JSONObject(jsonString);
                JSONArray dataArray = root.getJSONArray("data");

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);

                    if (!item.getString("operator").equalsIgnoreCase(owner.operator)) continue;

                    JSONArray detailsArray = item.getJSONArray("detail");
                    for (int j = 0; j < detailsArray.length(); j++) {
                        JSONObject detailObj = detailsArray.getJSONObject(j);
                        Gson gson = new Gson();
                        FavoriteProductDatabase dbCart = new FavoriteProductDatabase(owner.context);
                        List<String> code_list = new ArrayList<>();
                        UserSessionHelper userSessionHelper = new UserSessionHelper(owner.context);
                        String acUpper = userSessionHelper.getAcUpper();

                        DetailNorlaTec_2021_pencarian detailItem = new DetailNorlaTec_2021_pencarian();
                        // getString throws JSONException when kode is missing, which ends the
                        // whole parse.
                        String kode = detailObj.getString("kode");
                        // Replaces the instance created above with the one Gson builds.
                        detailItem = gson.fromJson(detailObj.toString(), DetailNorlaTec_2021_pencarian.class);

                        // Same favourite rule as DetailNorlaTec.checkFavorite; keep the two in step.
                        code_list = dbCart.getCodesByCodeAndNote(kode, acUpper);
                        if (code_list.size() > 0) {
                            detailItem.setIs_favorit(true);
                            detailItem.setFav_int(1);
                        } else {
                            detailItem.setIs_favorit(false);
                            detailItem.setFav_int(2);
                        }

                        owner.allItems.add(detailItem);
                    }
                }
            } catch (JSONException e) {
                new StringBuilder().append(e).append("!!");
                owner.hideShimmer();
            }
        }

        @Override
        public void onError(Throwable e) {
            new StringBuilder().append(e).append("!");
            owner.hideShimmer();
        }

        @Override
        public void onComplete() {
            // Posted to the main looper, so it runs only after the current main-thread work, such
            // as onCreate, has returned.
            new Handler(owner.getMainLooper()).post(new HideShimmerTask(this));
        }
    }

    /**
     * notifyDataSetChanged covers the first load, when the adapter still shares allItems. After
     * any updateItems, the adapter holds its own copy, so an operator switch passes refresh as
     * true and copies allItems in again.
     */
    private static class HideShimmerTask implements Runnable {
        private final NorlaTecObserver observer;

        HideShimmerTask(NorlaTecObserver observer) {
            this.observer = observer;
        }

        @Override
        public void run() {
            observer.owner.adapter.notifyDataSetChanged();
            try {
                observer.owner.shimmerLayout_.stopShimmer();
                observer.owner.shimmerLayout_.setVisibility(View.GONE);
                if (observer.refresh){
                    observer.owner.adapter.updateItems(observer.owner.allItems);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Posts to the main looper, because the observer calls this when parsing fails.
     */
    public void hideShimmer() {
        try {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    shimmerLayout_.stopShimmer();
                    shimmerLayout_.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Does a case-insensitive substring match on nama, kode_opr and kode; for example, the query
     * "TSEL" matches a kode_opr of "tsel". A null field in any item throws, and the catch then
     * returns the input list unfiltered.
     */
    private ArrayList<DetailNorlaTec_2021_pencarian> filterPaket(ArrayList<DetailNorlaTec_2021_pencarian> allItems, String newText) {
        try {
            String query = newText.toLowerCase();
            final ArrayList<DetailNorlaTec_2021_pencarian> filteredModelList = new ArrayList<>();

            for (DetailNorlaTec_2021_pencarian norlaTec : allItems) {
                final String text = norlaTec.getNama().toLowerCase();
                final String operator = norlaTec.getKode_opr().toLowerCase();
                final String code = norlaTec.getKode().toLowerCase();
                if (text.contains(query)  || code.contains(query) || operator.contains(query)) {
                    filteredModelList.add(norlaTec);
                }
            }
            return filteredModelList;
        }catch (Exception e){
            new StringBuilder().append(e).append("!");
        }
        return allItems;

    }

    /**
     * Disposes the latest subscription, if there is one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (disposable !=null){

                disposable.dispose();
            }
        }catch (Exception e){

        }

    }

    /**
     * Needs onCreateOptionsMenu to have run, because searchView supplies the current query text.
     * The title passed is empty.
     */
    public void showDetailDialog(DetailNorlaTec_2021_pencarian itemDetail,String groupMenu,String action) {

        String Title_ = "";


        NorlaTecDetailSheet actionBottomDialog = new NorlaTecDetailSheet(this, Title_, "", itemDetail,groupMenu,action,searchView.getQuery()+"");
        actionBottomDialog.show(getSupportFragmentManager(), actionBottomDialog.getTag());

    }


}
