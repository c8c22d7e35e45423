/*
 * Shows a bottom sheet where the user narrows a list of data packages for one operator by option
 * groups, a price range and a sort order, and saves the result as JSON. onViewCreated binds the
 * views and reads any saved filter from the session. It prefills the price inputs from that
 * filter, then loads the cached "Paket Data" JSON and passes it to filterRestoreData when a saved
 * filter exists, or to filterPaket when none does. Both parsers take the data entry whose operator
 * matches, add a header row and one row per option to items for each selection group, mark the
 * options already chosen, and then set up the three-column grid and the sort radio buttons. The
 * selections map, keyed by group title, is shared by recordSelection, filterRestoreData and the
 * apply button, which writes the sort, the prices and one option per title to the session,
 * finishes the host activity and sends a local refresh broadcast.
 */
package app.norlatec.filter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.produk_norlaTec.data.Model_filter_aksi_paket_data;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.UserSessionHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.decor.ItemSpacingDecoration;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaketFilterDialog extends BottomSheetDialogFragment {

    RecyclerView recyclerView;
    /**
     * Three-column grid created in onViewCreated; each parse replaces its span lookup so that
     * header rows fill a whole row.
     */
    GridLayoutManager layoutManager;
    TextView applyButton;
    TextView resetButton;
    /**
     * Set by whichever observer subscribes, and disposed in onDestroy.
     */
    private Disposable disposable;
    ImageView closeButton;

    EditText maxPriceInput;
    EditText minPriceInput;

    /**
     * JSON text of the previously applied filter, read from the session in onViewCreated; null or
     * empty means there is none, and that selects the initial parse path.
     */
    String savedFilter ;

    RadioGroup sortGroup;
    /**
     * Reassigned for every radio button built and again on each checked change, so it refers to
     * the last button created or the one last checked.
     */
    RadioButton selectedRadio;

    /**
     * Rendered text of the checked sort option; empty means no sort, and apply then leaves urutkan
     * out.
     */
    String selectedSort = "";
    /**
     * Set from the matching operator's range_harga object; rangeMin and rangeMax stay null until a
     * parse finds a match, so the price watchers show nothing before that.
     */
    Boolean rangeHidden;
    String rangeTitle,rangeMin,rangeMax;
    /**
     * Maps a selection-group title to a JSONArray holding one object with judul, detail and
     * posisi; recordSelection keeps at most one entry per title, and apply reads the detail back
     * out.
     */
    HashMap selections = new HashMap();

    FilterAdapter adapter;

    /**
     * Compared, ignoring case, with each data entry's operator field; only the matching entry
     * supplies rows, sort options and the price range.
     */
    String operator;
    String operatorValue = "";
    String activePeriod = "";
    String quota = "";
    /**
     * Filled by restoreSavedFilter; minPrice and maxPrice fall back to "0" and "99999999", the
     * same values that apply treats as no bound.
     */
    String minPrice = "";
    String maxPrice = "";
    String sortOrder = "";

    /**
     * Flat row list for the adapter: one header row (tampil_header "1", empty detail) per group,
     * followed by one option row (tampil_header "0") per detail, with set_pilihan "1" marking a
     * chosen option; parsing only appends to it.
     */
    ArrayList items = new ArrayList();
    Activity activity;

    /**
     * The activity serves as the context for views, toasts, session access and broadcasts.
     */
    public PaketFilterDialog(Activity act,String operator) {
        activity = act;
        this.operator = operator;
    }

    /**
     * Leaves activity and operator null, which onViewCreated checks before doing anything else.
     */
    public PaketFilterDialog() {
        this(null, null);
    }

    /**
     * Observable.just takes a value that is already computed, so the cached file is read right
     * here on the calling thread; subscribeOn only moves the emission. The single emitted value is
     * the file's text.
     */
    private Observable createNorlaTecRequest() {
        return Observable.just(CacheFiles.readFile(getActivity(), "Paket Data"));
    }

    /**
     * Passes the loaded text to filterPaket; errors are swallowed, so a failed load leaves the
     * list empty.
     */
    private Observer createInitialObserver() {
        return new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Object value) {
                filterPaket((String)value);
            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {}
        };
    }

    /**
     * Same as the initial observer, but hands the text to filterRestoreData so that options found
     * in the saved filter start checked.
     */
    private Observer createRestoreObserver() {
        return new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Object value) {
                filterRestoreData((String)value);
            }

            @Override
            public void onError(Throwable e) {}
            @Override
            public void onComplete() {}
        };
    }

    /**
     * Stores one chosen option per title and returns the position of the option it replaces, or
     * "-" if the title had none. Any existing entry for the title is removed first. If one of its
     * positions equals posisi, the call counts as an uncheck and returns without storing anything.
     * Example: ("T","A","5") on an empty map stores A and returns "-"; ("T","B","7") then replaces
     * it and returns "5"; repeating ("T","B","7") removes it and returns "7".
     */
    public String recordSelection (String judul, String pilihan, String posisi){
        // Create a JSONObject to hold the data we want to save
        JSONArray selection = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("judul", judul);
            jsonObject.put("detail", ""+pilihan);
            jsonObject.put("posisi", ""+posisi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when this title has nothing stored yet.
        JSONArray selectionArr = (JSONArray) selections.get(judul);

        String newPosisi ="-";
        String posisiLama = "1";
        // chekc utk pertama calue masih null atau tidak == null
        if (selectionArr !=null) {
            // The entry is removed before the loop, so an uncheck leaves the title with no entry
            // at all.
            selections.remove(judul);
            // remove value / detail utk field judul yang sama

            for (int a = 0; a < selectionArr.length(); a++) {
                try {
                    JSONObject selectionObj = selectionArr.getJSONObject(a);
                    String getPosisi = selectionObj.getString("posisi");
                    if (getPosisi.equalsIgnoreCase(posisi)) {
                        // Posisi Sama artinya melakukan unchecked pada item tersebut
                        posisiLama = "0";
                    }
                    // Ends as the posisi of the last stored entry, and that is the value returned.
                    newPosisi = getPosisi;
                }catch (JSONException e){
                    new StringBuilder().append(e).append("");
                }
            }
            if (posisiLama.equalsIgnoreCase("1")) {
                //  posisi berbeda
            }
            else
                return newPosisi;
        }
        // Reached for a first choice, or for a different option of the same title; a fresh
        // one-element array replaces whatever was there.
        selection.put(jsonObject);
        selections.put(judul,selection);

        return newPosisi;
    }

    /**
     * Adds one radio button to sortGroup for each entry of the urutan detail array, rendering each
     * string as HTML. It must run after restoreSavedFilter so that sortOrder is known, and after
     * the views are bound, since it uses sortGroup and the activity.
     */
    public void addSortOptions (JSONArray arr){
        //Bikin Radio Button secara dinamis
        for (int i = 0; i < arr.length(); i++) {
            String option = null;
            try {
                option = arr.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // selectedRadio doubles as the loop variable, so afterwards it refers to the last
            // button made.
            selectedRadio = new RadioButton(activity);
            selectedRadio.setText(Html.fromHtml(option));

            // Ids are the index plus a fixed offset, so each button in the group has a distinct id
            // that getCheckedRadioButtonId can return.
            selectedRadio.setId(i + 666);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixel values, as LayoutParams takes them.
            params.setMargins(15, 15, 15, 15);

            sortGroup.addView(selectedRadio, params);
            // The saved sort (lower-cased by restoreSavedFilter) starts checked and chosen, so saving
            // again keeps it.
            if (String.valueOf(selectedRadio.getText()).equalsIgnoreCase(sortOrder)) {
                selectedRadio.setChecked(true);
                selectedSort = String.valueOf(selectedRadio.getText());
            }
        }
        // Mengatur listener untuk radio button
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The listener is attached after any preset check, so a restored sort does not
                // pass through here; it runs only for later taps and sets selectedSort to the
                // tapped button's rendered text.
                int selectedRadioId = sortGroup.getCheckedRadioButtonId();
                // Mencari radiobutton yang terpilih
                selectedRadio = (RadioButton) sortGroup.findViewById(selectedRadioId);

                selectedSort = String.valueOf(selectedRadio.getText());

                if(selectedRadio.isChecked()){

                }
            }
        });
    }

    /**
     * Parses savedFilter and copies harga_min, harga_max and urutkan into the fields, lower-cased;
     * other keys are skipped. Empty prices become "0" and "99999999". If savedFilter is not valid
     * JSON, the exception is caught and none of the fields change.
     */
    public void restoreSavedFilter(){
        try {
            JSONObject jsonObject = new JSONObject(savedFilter);
            Iterator keys = jsonObject.keys();

            while(keys.hasNext()) {
                // loop to get the dynamic key
                String currentKey = (String)keys.next();
                // Keys are matched ignoring case; sortOrder is later compared ignoring case as
                // well, so lower-casing it does not prevent a match.
                if (currentKey.equalsIgnoreCase("harga_min"))
                    minPrice = jsonObject.getString("harga_min").toLowerCase();
                else if (currentKey.equalsIgnoreCase("harga_max"))
                    maxPrice = jsonObject.getString("harga_max").toLowerCase();
                else if (currentKey.equalsIgnoreCase("urutkan"))
                    sortOrder = jsonObject.getString("urutkan").toLowerCase();
            }
            if (minPrice.equalsIgnoreCase("") || minPrice == null)
                minPrice = "0";
            if (maxPrice.equalsIgnoreCase("") || maxPrice == null)
                maxPrice = "99999999";
            // Defaults are not written back, so an unset bound stays blank and apply again omits
            // it.
            if(!minPrice.equalsIgnoreCase("0"))
                minPriceInput.setText(minPrice);
            if (!maxPrice.equalsIgnoreCase("99999999"))
                maxPriceInput.setText(maxPrice);

            new StringBuilder().append(operatorValue).append("<--operator");
            new StringBuilder().append(activePeriod).append("<--masa_aktif");
            new StringBuilder().append(quota).append("<--kuota");
            new StringBuilder().append(minPrice).append("<--harga_min");
            new StringBuilder().append(maxPrice).append("<--harg_max");
            new StringBuilder().append(sortOrder).append("<--urutkan");

        } catch (JSONException e) {
            new StringBuilder().append(e).append("");
        }
    }

    /**
     * Builds the rows the same way filterPaket does, but takes the checked state from savedFilter:
     * an option starts checked when its detail equals, ignoring case, the saved value under its
     * group title. Such an option is also entered into selections, so apply writes it again. Every
     * data entry must have operator, filter, selection and range_harga, whether it matches or not;
     * a missing key throws, the final catch skips the UI setup, and the sheet shows no rows or
     * sort options.
     */
    public void filterRestoreData(String data){
        JSONObject line = null;
        try {
            line = new JSONObject(data);
            // The cached text must be an object holding a data array; otherwise the exception
            // skips everything below.
            JSONArray jsonArray = line.getJSONArray("data");
            JSONArray jsonSortArray = new JSONArray();

            for (int i=0; i<jsonArray.length(); i++){
                JSONObject operatorEntry = jsonArray.getJSONObject(i);
                JSONObject jsonObjectFilter = operatorEntry.getJSONObject("filter"); // Untuk mengambil objek filter
                JSONArray selection = jsonObjectFilter.getJSONArray("selection"); // Mengambil filter array list
                JSONObject jsonObjectRange = jsonObjectFilter.getJSONObject("range_harga"); // Mengambil objek range harga

                String operatorfilter = operatorEntry.getString("operator"); // Untuk mengambil objek operator

                // Only the entry whose operator matches, ignoring case, contributes items, sort
                // options and the price range. If several match, all their items are added and the
                // last urutan wins.
                if(operatorfilter.equalsIgnoreCase(operator)){
                    rangeHidden = jsonObjectRange.getBoolean("isHidden");
                    rangeTitle = jsonObjectRange.getString("judul");
                    rangeMin = jsonObjectRange.getString("min");
                    rangeMax = jsonObjectRange.getString("max");
                    for (int j=0; j<selection.length(); j++){
                        String judul;
                        boolean isHidden;
                        JSONObject objSelection = selection.getJSONObject(j);
                        judul =objSelection.getString("judul");
                        isHidden =objSelection.getBoolean("isHidden");
                        JSONArray detailArr = objSelection.getJSONArray("detail");
                        // Each group yields a header row first, spanning the grid, and then its
                        // option rows.
                        Model_filter_aksi_paket_data data_paket = new Model_filter_aksi_paket_data();

                        //Data header
                        data_paket.setTampil_header("1");
                        data_paket.setJudul(""+judul);
                        data_paket.setDetail("");
                        data_paket.setHidden(isHidden);
                        data_paket.setSet_pilihan("0");

                        items.add(data_paket);

                        for (int k=0; k<detailArr.length(); k++){
                            String objDetail = detailArr.getString(k);

                            //Pilihan terpilih atau tidak
                            data_paket = new Model_filter_aksi_paket_data();
                            String pilihan_terpilih = "0";

                            // Bandingkan dengan pilihan pada filter yang tersimpan
                            if (savedFilter != null) {
                                try {
                                    // savedFilter is parsed again for each option; a title missing
                                    // from it throws JSONException, which leaves the option
                                    // unchecked. The recorded position is items.size() before the
                                    // add below, which is exactly the index this option row
                                    // receives; for example, with one header already in items, the
                                    // first option is recorded at "1".
                                    if (objDetail.equalsIgnoreCase(new JSONObject(savedFilter).getString(judul))) {
                                        // Pilihan tersimpan: catat posisinya lalu tandai terpilih
                                        recordSelection(judul, objDetail, ""+items.size());
                                        new StringBuilder().append(judul).append(objDetail).append(items.size()).append("");
                                        pilihan_terpilih = "1";
                                    }
                                } catch (JSONException e) {
                                    new StringBuilder().append(e).append("");
                                }
                            }

                            data_paket.setTampil_header("0");
                            data_paket.setJudul(""+judul);
                            data_paket.setDetail(""+objDetail);
                            data_paket.setHidden(isHidden);
                            data_paket.setSet_pilihan(""+pilihan_terpilih);
                            items.add(data_paket);

                           }

                        }

                    // The matching entry must contain urutan; without it the exception stops the
                    // setup. Its detail array of strings becomes the sort options.
                    JSONObject jsonObjectUrutan = jsonObjectFilter.getJSONObject("urutan"); // Mengambil objek urutan
                    jsonObjectUrutan.getString("judul");
                    jsonObjectUrutan.getString("isHidden");
                    jsonSortArray = jsonObjectUrutan.getJSONArray("detail");

                }
            }


            // Copied to an effectively final local so the Runnable can capture it.
            JSONArray finalJsonSortArray = jsonSortArray;
            // runOnUiThread runs the block at once when called on the main thread, which the
            // observer's observeOn ensures; the views are touched only after every row is in
            // items.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //recyclerView
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Header rows take all spanCount cells so that each group title sits
                            // on its own line, and option rows take one cell. Example: a header
                            // with five options lays out as one full row, then a row of three and
                            // a row of two.
                            if (((Model_filter_aksi_paket_data) items.get(position)).getTampil_header().equalsIgnoreCase("1")){
                                return layoutManager.getSpanCount();
                            }
                            else{
                                return 1;
                            }
                        }
                    });
                    // The adapter receives the shared items list and this dialog.
                    adapter = new FilterAdapter(items, getActivity(), PaketFilterDialog.this);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(layoutManager);
                    // Runs here and not in onViewCreated because the sort options come from the
                    // matching entry's urutan.
                    addSortOptions(finalJsonSortArray);
                }
            });

            Set set = selections.entrySet();
            // Get an iterator
            Iterator it = set.iterator();

            while(it.hasNext()) {
                // Get the head nya
                Map.Entry entry = (Map.Entry) it.next();
                new StringBuilder().append(entry.getKey()).append(" ").append(entry.getValue());
            }


        } catch (JSONException e) {
            new StringBuilder().append(e).append("!!");
        }

    }

    /**
     * Parses the cached package JSON on the path without a saved filter. For the entry whose
     * operator matches, it stores the price range, appends a header row and option rows for each
     * selection group to items, and takes the urutan detail array as the sort options. An option
     * starts checked only when selections already holds the same detail for its title; nothing is
     * recorded here. The grid, adapter and sort buttons are then set up, and a JSON error anywhere
     * before that skips the setup entirely.
     */
    public void filterPaket(String data){
        JSONObject line = null;

        try {
            line = new JSONObject(data);
            JSONArray jsonArray = line.getJSONArray("data");
            JSONArray jsonSortArray = new JSONArray();

            for (int i=0; i<jsonArray.length(); i++){
                JSONObject operatorEntry = jsonArray.getJSONObject(i);
                JSONObject jsonObjectFilter = operatorEntry.getJSONObject("filter"); // Untuk mengambil objek filter
                JSONArray selection = jsonObjectFilter.getJSONArray("selection"); // Mengambil filter array list
                JSONObject jsonObjectRange = jsonObjectFilter.getJSONObject("range_harga"); // Mengambil objek range harga


                String operatorfilter = operatorEntry.getString("operator"); // Untuk mengambil objek operator

                if(operatorfilter.equalsIgnoreCase(operator)){
                    // The price range is the open operator's own.
                    rangeHidden = jsonObjectRange.getBoolean("isHidden");
                    rangeTitle = jsonObjectRange.getString("judul");
                    rangeMin = jsonObjectRange.getString("min");
                    rangeMax = jsonObjectRange.getString("max");
                    for (int j=0; j<selection.length(); j++){
                        String judul;
                        boolean isHidden;
                        JSONObject objSelection = selection.getJSONObject(j);
                        judul =objSelection.getString("judul");
                        isHidden =objSelection.getBoolean("isHidden");
                        JSONArray detailArr = objSelection.getJSONArray("detail");
                        Model_filter_aksi_paket_data data_paket = new Model_filter_aksi_paket_data();

                        //Data header
                        data_paket.setTampil_header("1");
                        data_paket.setJudul(""+judul);
                        data_paket.setDetail("");
                        data_paket.setHidden(isHidden);
                        data_paket.setSet_pilihan("0");

                        items.add(data_paket);

                        for (int k=0; k<detailArr.length(); k++){
                            String objDetail = detailArr.getString(k);

                            //Pilihan terpilih atau tidak
                            data_paket = new Model_filter_aksi_paket_data();
                            String pilihan_terpilih = "0";

                            // Looked up for each option; null means the title has no choice, so
                            // the option stays unchecked.
                            JSONArray selectionArr = (JSONArray) selections.get(judul);


                            // chekc utk pertama calue masih null atau tidak == null
                            if (selectionArr !=null) {

                                for (int a = 0; a < selectionArr.length(); a++) {
                                    try {
                                        JSONObject selectionObj = selectionArr.getJSONObject(a);
                                        String detailpilihan = selectionObj.getString("detail");

                                        // Detail strings are compared ignoring case, and the first
                                        // match ends the scan.
                                        if (objDetail.equalsIgnoreCase(""+detailpilihan)) {
                                            // Pilihan Sama artinya melakukan Checked pada item tersebut
                                            pilihan_terpilih = "1";
                                            break;
                                        }

                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }

                            data_paket.setTampil_header("0");
                            data_paket.setJudul(""+judul);
                            data_paket.setDetail(""+objDetail);
                            data_paket.setHidden(isHidden);
                            data_paket.setSet_pilihan(""+pilihan_terpilih);
                            items.add(data_paket);

                           }

                        }

                        // Read inside the operator match, so the sort options come only from a
                        // matching entry; with several matches, the last one's options are kept.
                        JSONObject jsonObjectUrutan = jsonObjectFilter.getJSONObject("urutan"); // Mengambil objek urutan
                        jsonObjectUrutan.getString("judul");
                        jsonObjectUrutan.getString("isHidden");
                        jsonSortArray = jsonObjectUrutan.getJSONArray("detail");

                    }
            }

            JSONArray finalJsonSortArray = jsonSortArray;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //recyclerView
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Same span rule as in filterRestoreData: headers take the full width,
                            // options one cell.
                            if (((Model_filter_aksi_paket_data) items.get(position)).getTampil_header().equalsIgnoreCase("1")){
                                return layoutManager.getSpanCount();
                            }
                            else{
                                return 1;
                            }
                        }
                    });
                    adapter = new FilterAdapter(items, getActivity(), PaketFilterDialog.this);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(layoutManager);
                    addSortOptions(finalJsonSortArray);
                }
            });

        } catch (JSONException e) {
            new StringBuilder().append(e).append("!!");
        }
    }

    /**
     * Binds the views, picks the load path from the saved filter, starts the load, and wires the
     * buttons and price watchers. Everything after the early return relies on the activity and
     * operator from the two-argument constructor.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A sheet re-created by the system has no activity or operator, so it is closed.
        if (activity == null) {
            dismiss();
            return;
        }

        applyButton = (TextView) view.findViewById(R.id.bpd_bt_terapkan);
        minPriceInput = (EditText) view.findViewById(R.id.bpd_et_min_harga) ;
        maxPriceInput = (EditText) view.findViewById(R.id.bpd_et_max_harga) ;
        recyclerView = (RecyclerView) view.findViewById(R.id.mo_bh_rv_regional);

        recyclerView.addItemDecoration(new ItemSpacingDecoration(activity));
        recyclerView.setHasFixedSize(true);
        // Three columns; the span lookup set after parsing widens header rows to all three.
        layoutManager = new GridLayoutManager(activity, 3);

        sortGroup = (RadioGroup) view.findViewById(R.id.mo_bh_rg_groups);

        resetButton = (TextView) view.findViewById(R.id.bpd_tv_reset_filter);

        // tombol close dialog
        closeButton = (ImageView) view.findViewById(R.id.bpd_iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { dismiss();}
        });

        // Assigning
        selectedRadio = new RadioButton(activity);

        // The saved filter read here decides below whether options are restored.
        UserSessionHelper session = new UserSessionHelper(getActivity());
        savedFilter = session.getFilterNorlaTec();


        Observable request;
        Observer observer;

        // Null and empty both count as no saved filter. restoreSavedFilter runs first and
        // synchronously, so sortOrder and the price fields are set before the parsed data creates
        // the sort buttons.
        if (savedFilter!=null && !savedFilter.equalsIgnoreCase("")) {
            //Jika Filter sudah di simpan

            // Kembalikan pengisian harga min dan max dari filter yang tersimpan
            restoreSavedFilter();

            request = createNorlaTecRequest();
            observer = createRestoreObserver();
        }
        else {
            request = createNorlaTecRequest();
            observer = createInitialObserver();
        }

        // The observer stores the Disposable in onSubscribe, so onDestroy can cancel a load that
        // is still pending.
        request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

        // Bindings
        applyButton.setOnClickListener(new View.OnClickListener() {
            // Builds the filter JSON: urutkan when a sort is chosen, harga_min unless it is blank
            // or "0", harga_max unless it is blank or "99999999", and one key per selections title
            // holding its chosen detail. Example: min "5000", max blank, no sort, and a group T
            // with option A give {"harga_min":"5000","T":"A"}. The JSON is then stored through
            // SessionManager, the host activity is finished, and the refresh broadcast is sent.
            public void onClick(View v) {

                // Create a JSONObject to hold the data we want to save
                JSONObject jsonObject = new JSONObject();

                String minText = minPriceInput.getText().toString();
                String maxText = maxPriceInput.getText().toString();

                try{
                    if (!selectedSort.equalsIgnoreCase("")) {
                        jsonObject.put("urutkan",selectedSort);
                    }

                    // The text is copied as typed; the range checks in the watchers show messages
                    // but do not block this.
                    if(!minText.equalsIgnoreCase("") && !minText.equalsIgnoreCase("0")) {

                        jsonObject.put("harga_min",""+minPriceInput.getText());
                    }

                    if(!maxText.equalsIgnoreCase("") && !maxText.equalsIgnoreCase("99999999")) {
                        jsonObject.put("harga_max",""+maxPriceInput.getText());
                    }

                } catch (Exception e) {
                }

                Set set = selections.entrySet();

                // Get an iterator
                Iterator it = set.iterator();

                // Show elements
                while(it.hasNext()) {
                    // Get the head nya
                    Map.Entry entry = (Map.Entry) it.next();

                    JSONArray jsonAr = new JSONArray();

                    // Loop Jumlah pilihan
                    jsonAr = (JSONArray) selections.get(entry.getKey());

                    // recordSelection keeps one object per title, so this loop normally runs once;
                    // if more were present, the last detail would win, since put overwrites the
                    // key.
                    for (int a=0; a<jsonAr.length();a++) {

                        try {
                            JSONObject arr = jsonAr.getJSONObject(a);
                            String detailOfJudul = arr.getString("detail");

                            jsonObject.put(""+entry.getKey(),""+detailOfJudul);
                        }
                        catch (JSONException e){
                        }
                    }
                }

                SessionManager sessionManager = new SessionManager(activity);
                // Stored as the object's string form, which is "{}" when nothing was chosen.
                sessionManager.create_filter_paket_data(""+jsonObject);
                Intent in = new Intent(AppConstants.Refresh_paket_data);
                getActivity().finish();
                LocalBroadcastManager.getInstance(activity).sendBroadcast(in);
            }
        });

        // Debounces each price field: every edit cancels the pending Timer and schedules a new
        // check, so only a 1.5-second pause after the last keystroke triggers it. Example: typing
        // 1, 2 and 3 quickly yields a single check of "123".
        minPriceInput.addTextChangedListener(new TextWatcher() {
            // A Timer cannot schedule again after cancel, so each edit creates a new one.
            private Timer timer = new Timer();
            private final long delayMillis = 1500; // Delay in milliseconds (e.g., 1500 = 1.5 seconds)

            @Override
            public void afterTextChanged(Editable editable) {
                // Clear the current timer
                timer.cancel();
                // Create a new timer
                timer = new Timer();
                // Schedule the timer to execute after a certain delay
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's own thread. The Editable is read when the
                                // timer fires, not when it was scheduled. A number too long for
                                // an int, or a range not loaded yet, shows no message.
                                try {
                                    // The empty check comes first so that a cleared field is not
                                    // parsed; the warning appears when the typed number is below
                                    // rangeMin, for example rangeMin "5000" and input "300".
                                    if (String.valueOf(editable).length() > 0 && Integer.parseInt(rangeMin) > Integer.parseInt(String.valueOf(editable))) {
                                        // A Toast needs a Looper thread, so the message is posted
                                        // to the main one.
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                // rangeMin is shown as stored, without currency
                                                // formatting.
                                                Toast toast = Toast.makeText(activity,
                                                        "Minimal "+rangeMin ,
                                                        Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }
                                        });

                                    }
                                } catch (NumberFormatException e) {
                                }

                            }
                        },
                        delayMillis
                );

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignore
            }
        });

        // Same debounce as the minimum field, checked against rangeMax instead.
        maxPriceInput.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long delayMillis = 1500; // Delay in milliseconds (e.g., 1500 = 1.5 seconds)

            @Override
            public void afterTextChanged(Editable editable) {
                // Clear the current timer
                timer.cancel();
                // Create a new timer
                timer = new Timer();
                // Schedule the timer to execute after a certain delay
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    // rangeMax is parsed first, so while no range is loaded the
                                    // check stops here, whatever the input.
                                    int limit_max = Integer.parseInt(rangeMax);
                                    String s = String.valueOf(editable);
                                    // Warns when the typed amount exceeds the maximum, for example
                                    // rangeMax "100000" and input "250000"; equal values pass.
                                    if (s.length() > 0 && limit_max < Integer.parseInt(s)) {

                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                // rangeMax is passed through
                                                // CurrencyFormatter.formatRupiah for display.
                                                Toast toast = Toast.makeText(activity,
                                                        "Maksimal "+CurrencyFormatter.formatRupiah(rangeMax) ,
                                                        Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }
                                        });

                                    }
                                } catch (NumberFormatException e) {
                                }

                            }
                        },
                        delayMillis
                );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignore
            }
        });

        // Stores an empty filter, which is one of the two values onViewCreated treats as no saved
        // filter, then finishes the activity and sends the same refresh broadcast as apply.
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SessionManager sessionManager = new SessionManager(activity);
                sessionManager.create_filter_paket_data("");
                Intent in = new Intent(AppConstants.Refresh_paket_data);
                activity.finish();
                LocalBroadcastManager.getInstance(activity).sendBroadcast(in);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up in onViewCreated; findViewById returns null
        // for a missing one, and the next call on that view fails.
        return inflater.inflate(R.layout.bottom_sheet_dialog_checkbox_filter_paket_data, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog =  super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });

        return dialog;
    }

    /**
     * Disposing stops delivery from a pending load, so neither parser runs after destruction; any
     * exception from dispose is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if (disposable != null) disposable.dispose();
        }catch (Exception ignored){ }
    }

    @Override
    public int getTheme(){
        // The sheet's look comes from this style instead of the default bottom-sheet theme.
        return R.style.SheetDialogTheme;
    }
}
