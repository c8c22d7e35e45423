/*
 * Runs a train search screen. It gets an access token, loads a station list, and lets the user
 * pick an origin and a destination from filtered suggestions, plus a date and a seat count. It
 * then opens hasil_cari_kereta with those choices as extras. onCreateView starts the flow: a
 * cached "toktik" token that is recent enough and at least five characters long goes straight to
 * fetchStations, and otherwise fetchToken asks the server for a new one first. Station data is
 * either fetched or read back from the "dataStasiun" cache, and each path rebuilds the one
 * stations list behind both suggestion lists. A ProgressDialog held in a field is shared by the
 * tasks, while loadingLayout doubles as a status panel for network and server errors.
 */
package app.bookinghistory;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalravo.produk_tiket_kereta.hasil_cari_kereta;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CooldownChecker;
import com.jalravo.utils.ListViewHeightUtils;
import com.jalravo.utils.NonScrollListView;
import com.jalravo.utils.UserSessionHelper;

import app.network.ApiClient2;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the user's choices in fields that the listeners write and the search button reads: station
 * id, city and name from suggestion clicks, departureDate from the date picker, and the seat count
 * from the passengerCount field.
 */
public class TrainSearchFragment extends Fragment {
    EditText passengerCount,dateField, originField, destinationField;
    /**
     * Last date picked, or today while the picker is open; month is zero-based, as Calendar and
     * DatePicker give it.
     */
    private int day;
    private int month;
    private int year;
    /**
     * Set from the picked month and used only to build the fallback text when the date can't be
     * formatted.
     */
    String monthName;

    NonScrollListView originList,destinationList;
    /**
     * Holds ProductItem entries for every station in the last reply or cache. The list object is
     * never reassigned; it is cleared and refilled so that the instance handed to the adapter in
     * onCreateView is the one that changes.
     */
    ArrayList stations = new ArrayList();

    /**
     * Status panel widgets, hidden at start and shown with an icon, a title and a message when the
     * token request or its reply fails.
     */
    ImageView statusIcon;
    TextView statusTitle, statusMessage;
    LinearLayout loadingLayout;

    public TrainSearchFragment(String idJenisTopAge, String idJenisTransaksi, String bulan){

    }

    /**
     * Fragments are recreated through a public no-argument constructor, so this one must stay; it
     * passes nulls to the three-argument one.
     */
    public TrainSearchFragment(){
        this(null, null, null);
    }

    /**
     * departureDate starts empty and only the date picker sets it, to yyyy-MM-dd; the search
     * button won't start while it is empty. The ids, cities and names stay null until a suggestion
     * is clicked.
     */
    String departureDate = "", originId, destinationId, originCity,
            destinationCity, originStationName, destinationStationName;
    /**
     * Each flag is set false just before a suggestion click writes its field, so the text change
     * caused by that write doesn't reopen the list. The watcher sets the flag back to true at
     * once.
     */
    boolean originFilterEnabled = true, destinationFilterEnabled = true;

    /**
     * One shared dialog. Null means none is showing, which lets fetchStations decide whether to
     * create one.
     */
    private ProgressDialog progressDialog;

    // Fetch token using AsyncTask
    private void fetchToken() {
        // Runs the token request off the main thread, then decides in onPostExecute whether
        // stations come from the server or from the cache.
        class GetJwtTokenTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                UserSessionHelper sharedPreference = new UserSessionHelper(getActivity());
                // The server path carries the getAcUpper value in lower case, while parameter a
                // sends the same value trimmed but in the case it was returned.
                String pathAddonServer = "kereta/token/" + sharedPreference.getAcUpper().toLowerCase();
                HashMap<String, String> params = new HashMap<>();
                params.put("a",sharedPreference.getAcUpper().trim());
                params.put("aksi", AppConstants.addon);
                params.put(AppConstants.addonKategori, AppConstants.addonKereta);
                params.put(AppConstants.atribut,pathAddonServer);
                ApiClient2 apirepo = new ApiClient2();
                return apirepo.request(params, getActivity());
            }

            @Override
            protected void onPostExecute(String output) {
                super.onPostExecute(output);
                // A screen left during the request has no activity or resources to show the
                // reply with.
                if (!isAdded()) return;
                loadingLayout.setVisibility(View.GONE);
                // The reply is first compared with these two plain-text replies, which are not
                // JSON, before any parsing is tried.
                if (output.equalsIgnoreCase("no internet connections")) {
                    try {
                        statusTitle.setText("Oops");
                        statusMessage.setText(getResources().getString(StringIds.no_internet_message));
                        statusIcon.setImageResource(DrawableRes.ic_broken);
                        statusIcon.setBackgroundResource(ColorIds.block_oval_red);
                        loadingLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // the progress dialog is dismissed below in any case
                    }
                    dismissProgress();
                } else if(output.equalsIgnoreCase("connection time out")) {
                    try {
                        statusTitle.setText("Time Out");
                        statusIcon.setImageResource(DrawableRes.ic_broken);
                        statusIcon.setBackgroundResource(ColorIds.block_oval_red);
                        statusMessage.setText(getResources().getString(StringIds.connection_timeout_message));
                        loadingLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // the progress dialog is dismissed below in any case
                    }
                    dismissProgress();
                }else{
                    try {
                        JSONObject responseObj = new JSONObject(output);
                        // "00" brings a new token, "03" means the cached token is kept, "01" is
                        // maintenance with its text in rd, and any other code shows the generic
                        // error.
                        String rc = responseObj.getString("rc");
                        if(rc.equalsIgnoreCase("00")) {
                            String toktik = responseObj.getString("token");
                            // An empty or one-character token isn't written, so the file keeps
                            // whatever token was stored before.
                            if (toktik.length() > 1) {
                                CacheFiles.writeFile(getActivity(), toktik, "toktik");
                            }
                            boolean isCacheStillValid = CooldownChecker.isCooldownElapsed(getActivity(), "dataStasiun", 60);
                            // When CooldownChecker reports the dataStasiun period of 60 as
                            // elapsed, the list is fetched again with the token just received.
                            // Otherwise the stored copy is used and no second request is made.
                            if(isCacheStillValid) {
                                dismissProgress();
                                fetchStations(toktik);
                            }else{
                                loadCachedStations();
                                dismissProgress();
                            }
                        }else if(rc.equalsIgnoreCase("03")) {
                            boolean isCacheStillValid = CooldownChecker.isCooldownElapsed(getActivity(), "dataStasiun", 60);
                            if(isCacheStillValid) {
                                dismissProgress();
                                // A "03" reply carries no token, so the one cached earlier is sent
                                // to fetchStations.
                                String toktik = CacheFiles.readFile(getActivity(), "toktik");
                                fetchStations(toktik);
                            }else{
                                loadCachedStations();
                                dismissProgress();
                            }
                        }else{
                            if(rc.equalsIgnoreCase("01")){
                                // For maintenance the server's own rd text becomes the message,
                                // under the maintenance title.
                                String rd = responseObj.getString("rd");
                                statusTitle.setText(getResources().getString(StringIds.maintenance));
                                statusIcon.setImageResource(DrawableRes.ic_warning);
                                statusMessage.setText(rd);
                                loadingLayout.setVisibility(View.VISIBLE);
                            }else{
                                statusTitle.setText("");
                                statusIcon.setImageResource(DrawableRes.ic_broken);
                                statusIcon.setBackgroundResource(ColorIds.block_oval_red);
                                statusMessage.setText(getResources().getString(StringIds.unknown_error));
                                loadingLayout.setVisibility(View.VISIBLE);
                            }

                            dismissProgress();
                        }
                        dismissProgress();
                    }catch(Exception e){
                        String errMessage = e.getMessage()+"*";
                        statusTitle.setText("");
                        statusIcon.setImageResource(DrawableRes.ic_broken);
                        statusIcon.setBackgroundResource(ColorIds.block_oval_red);
                        statusMessage.setText(getResources().getString(StringIds.unknown_error));
                        loadingLayout.setVisibility(View.VISIBLE);
                        dismissProgress();
                    }
                }
            }
        }
        GetJwtTokenTask tokenTask = new GetJwtTokenTask();
        tokenTask.execute();
    }

    /**
     * Nulling the field after dismissal makes repeated calls harmless, and it lets the next
     * fetchStations build a fresh dialog.
     */
    private void dismissProgress(){
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Rebuilds the station list from the last reply saved by fetchStations. The JSON shape is read
     * the same way as a live reply.
     */
    private void loadCachedStations(){
        try {
            String prevResponse = CacheFiles.readFile(getActivity(), "dataStasiun");
            JSONObject responseObj = new JSONObject(prevResponse);
            JSONArray dataArray = responseObj.getJSONArray("data");
            // Cleared first, so a reload replaces the list rather than appending duplicates.
            stations.clear();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject listItem = dataArray.getJSONObject(i);
                String idStasiun = listItem.getString("id_stasiun");
                String namaStasiun = listItem.getString("nama_stasiun");
                String namaKota = listItem.getString("nama_kota");
                int active = listItem.getInt("is_active");
                ProductItem airportItem = new ProductItem();
                // Field mapping: price holds the station id, code the station name, name the city
                // and id the is_active flag. The item click listeners read the id back from the
                // product_price view, so the adapter's binding must stay in step with this
                // mapping.
                airportItem.setPrice(idStasiun);
                airportItem.setCode(namaStasiun);
                airportItem.setName(namaKota);
                airportItem.setId(active);
                stations.add(airportItem);
            }
            // Both lists are told, since they share the one adapter built over this list.
            originList.deferNotifyDataSetChanged();
            destinationList.deferNotifyDataSetChanged();

        }catch(Exception e){
            // If the cached reply is missing or can't be parsed, the cached token is deleted as
            // well.
            CacheFiles.deleteFile(getActivity(), "toktik");
        }
    }

    /**
     * Shown long and centred on screen; used for the seat limit message.
     */
    private void showToast(String toastMessage){
        Toast toast = Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Requests the station list with the given token, fills stations, and caches the raw reply for
     * loadCachedStations.
     */
    private void fetchStations(String token) {
        class FindStationsTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // When this is called straight from onCreateView, the dialog shown there is still
                // held, so it is reused rather than stacked.
                if (progressDialog == null) { // Ensure only one dialog is shown
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                UserSessionHelper sharedPreference = new UserSessionHelper(getActivity());
                // The token travels in the path itself rather than as a parameter.
                String pathAddonServer = "kereta/stasiun/" + strings[0];
                HashMap<String, String> params = new HashMap<>();
                params.put("a",sharedPreference.getAcUpper().trim());
                params.put("aksi", AppConstants.addon);
                params.put(AppConstants.addonKategori, AppConstants.addonKereta);
                params.put(AppConstants.atribut,pathAddonServer);
                ApiClient2 apirepo = new ApiClient2();
                return apirepo.request(params, getActivity());
            }

            @Override
            protected void onPostExecute(String output) {
                super.onPostExecute(output);
                try {
                    JSONObject responseObj = new JSONObject(output);
                    JSONArray dataArray = responseObj.getJSONArray("data");
                    // Same mapping as loadCachedStations: price is the station id, code the
                    // station name, name the city and id the is_active flag.
                    stations.clear();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject listItem = dataArray.getJSONObject(i);
                        String idStasiun = listItem.getString("id_stasiun");
                        String namaStasiun = listItem.getString("nama_stasiun");
                        String namaKota = listItem.getString("nama_kota");
                        int active = listItem.getInt("is_active");
                        ProductItem airportItem = new ProductItem();
                        airportItem.setPrice(idStasiun);
                        airportItem.setCode(namaStasiun);
                        airportItem.setName(namaKota);
                        airportItem.setId(active);
                        stations.add(airportItem);
                    }
                    originList.deferNotifyDataSetChanged();
                    destinationList.deferNotifyDataSetChanged();
                    // Only a non-empty list is cached, so an empty reply can't overwrite a good
                    // stored copy.
                    if(dataArray.length()>0) {
                        CacheFiles.writeFile(getActivity(), output, "dataStasiun");
                    }
                }catch(Exception e){
                    // Any parse failure, including a missing data array, deletes the cached token.
                    // The stations already shown are left as they were.
                    CacheFiles.deleteFile(getActivity(), "toktik");
                }
                // Runs on success and on failure alike, so the dialog never outlives this task's
                // reply.
                dismissProgress();
            }
        }
        FindStationsTask apiTask = new FindStationsTask();
        apiTask.execute(token);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.LAYOUT_TRANSPORTATION_FRAGMENT, container, false);

        loadingLayout = (LinearLayout) view.findViewById(ResourceIds.layout_loading);
        statusIcon = (ImageView) view.findViewById(ResourceIds.status_icon_loading);
        statusTitle = (TextView) view.findViewById(ResourceIds.status_title_loading);
        statusMessage = (TextView) view.findViewById(ResourceIds.status_message_loading);
        statusIcon.setImageResource(DrawableRes.ic_oval_load);
        // The panel stays hidden until a token reply reports a problem.
        loadingLayout.setVisibility(View.GONE);

        originList = (NonScrollListView) view.findViewById(ResourceIds.kereta_origin_suggestion);
        destinationList = (NonScrollListView) view.findViewById(ResourceIds.kereta_destination_suggestion);
        // One adapter serves both lists, so filtering from either field changes the rows both
        // lists would show.
        final ProductAdapter adapter = new ProductAdapter(getActivity(), stations, getResources());
        originList.setAdapter(adapter);
        destinationList.setAdapter(adapter);
        dateField = (EditText) view.findViewById(ResourceIds.day_field);

        originField = (EditText) view.findViewById(ResourceIds.origin_kereta_field);
        destinationField = (EditText) view.findViewById(ResourceIds.destination_kereta_field);
        TextView plus = (TextView) view.findViewById(ResourceIds.plus);
        TextView minus = (TextView) view.findViewById(ResourceIds.minus);
        passengerCount = (EditText) view.findViewById(ResourceIds.passenger_count);
        Button search = (Button) view.findViewById(ResourceIds.search);

        String toktik = CacheFiles.readFile(getActivity(),"toktik");
        // Shown before either task starts; the tasks and onDestroy close it through
        // dismissProgress.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        if(toktik != null) {
            // A cached token is reused only while its period of 720 has not elapsed and it has at
            // least five characters. Otherwise a new token is requested.
            boolean cooldown = CooldownChecker.isCooldownElapsed(getActivity(), "toktik", 720);
            if(cooldown || toktik.length()<5) {
                fetchToken();
            }else{
                fetchStations(toktik);
            }
        }else{
            String errMessage = toktik+"*";
            fetchToken();
        }

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0. Pressing minus then does nothing, and pressing plus
                // gives 1.
                String totalAdultStr = passengerCount.getText().toString();
                if(totalAdultStr.length()<=0){
                    totalAdultStr = "0";
                }
                long totalAdult = Integer.parseInt(totalAdultStr);
                // Never goes below 1: at 1 a press does nothing.
                if(totalAdult>1){
                    totalAdult -=1;
                    passengerCount.setText(String.valueOf(totalAdult));
                }
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String totalAdultStr = passengerCount.getText().toString();
                if(totalAdultStr.length()<=0){
                    totalAdultStr = "0";
                }
                long totalAdult = Integer.parseInt(totalAdultStr);
                // Keeps the count at most 4. At 3 a press gives 4; at 4 the limit toast is shown
                // instead.
                if((totalAdult<=3)&&(totalAdult!=4)) {
                    totalAdult += 1;
                    passengerCount.setText(String.valueOf(totalAdult));
                }else{
                    showToast("Maksimal 4 kursi");
                }
            }
        });
        LinearLayout tangalLayout = (LinearLayout) view.findViewById(ResourceIds.date);
        tangalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today, and the chosen values overwrite these fields in
                // onDateSet.
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog =   new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monOfYear, int dayOfMonth) {
                        day  = dayOfMonth;
                        TrainSearchFragment.this.year = year;
                        month = monOfYear;
                        monthName = AppConstants.getMonthName(month);
                        // monOfYear is zero-based, so one is added for the text forms. Day 5 of
                        // month index 2 gives the strings 5/3/year and year-3-5.
                        int mon = month + 1;
                        String dateStr = dayOfMonth + "/" + (mon) + "/" + year;
                        String iDateStr = year + "-" + (mon) + "-" + dayOfMonth;
                        try {
                            // Parsing d/M/yyyy text with this pattern accepts the single digits.
                            // The display pattern uses the device's default locale for the weekday
                            // and month names.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                            Date date = sdf.parse(dateStr);
                            sdf.applyPattern("EEEE, d MMM yyyy");
                            String formattedStr = sdf.format(date);
                            dateField.setText(formattedStr);
                            // Parsing and then formatting pads the fields, so year-3-5 becomes
                            // year-03-05, the form stored in departureDate.
                            DateFormat iFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date idate = iFormat.parse(iDateStr);
                            departureDate = iFormat.format(idate);
                        } catch (Exception e) {

                            String finalDate = day + " " + monthName + " " + year + " ";
                            dateField.setText(finalDate);
                        }
                    }
                }, year, month, day);
                // Dates can be picked from tomorrow up to three months from today.
                Calendar minCalendar = Calendar.getInstance();
                minCalendar.add(Calendar.DATE, 1);
                Calendar maxCalendar = Calendar.getInstance();
                maxCalendar.add(Calendar.MONTH, 3);
                dialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
                dialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                dialog.show();
            }
        });

        originField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // False only for the single change caused by a suggestion click's setText.
                if(originFilterEnabled) {
                    // Filtering starts at four characters. Shorter text hides the suggestion list.
                    if (s.toString().length() >= 4) {
                        adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                            public void onFilterComplete(int count) {
                                if (count > 0) {
                                    originList.setVisibility(View.VISIBLE);
                                    try {
                                        // The match count is passed to size the list. An exception
                                        // there is ignored and the list stays visible.
                                        ListViewHeightUtils.sizeListViewToContent(originList, count);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    originList.setVisibility(View.GONE);
                                }

                            }
                        });
                    } else {
                        originList.setVisibility(View.GONE);
                    }
                }
                // Re-enables filtering right after the skipped change, so the next keystroke
                // filters again.
                originFilterEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        destinationField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the origin watcher, with its own flag and list.
                if(destinationFilterEnabled) {
                    if (s.toString().length() >= 4) {
                        adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                            public void onFilterComplete(int count) {
                                if (count > 0) {
                                    destinationList.setVisibility(View.VISIBLE);
                                    try {
                                        ListViewHeightUtils.sizeListViewToContent(destinationList, count);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    destinationList.setVisibility(View.GONE);
                                }

                            }
                        });
                    } else {
                        destinationList.setVisibility(View.GONE);
                    }
                }
                destinationFilterEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        originList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared before setText, whose watcher call would otherwise filter again and
                // reopen the list.
                originFilterEnabled = false;
                TextView stasiun = (TextView) view.findViewById(ResourceIds.product_code);
                // The station id is read from the product_price view, matching how stations were
                // mapped into ProductItem.
                TextView idStasiun = (TextView) view.findViewById(ResourceIds.product_price);
                TextView namaKota = (TextView) view.findViewById(ResourceIds.product_name);
                originField.setText(stasiun.getText());
                // Puts the cursor after the inserted station name.
                originField.setSelection(stasiun.getText().length());
                originList.setVisibility(View.GONE);
                originId = idStasiun.getText().toString();
                originCity = namaKota.getText().toString();
                originStationName =  stasiun.getText().toString();

            }
        });

        destinationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                destinationFilterEnabled = false;
                TextView stasiun = (TextView) view.findViewById(ResourceIds.product_code);
                TextView idStasiun = (TextView) view.findViewById(ResourceIds.product_price);
                TextView namaKota = (TextView) view.findViewById(ResourceIds.product_name);
                destinationField.setText(stasiun.getText());
                destinationField.setSelection(stasiun.getText().length());
                destinationList.setVisibility(View.GONE);
                destinationId = idStasiun.getText().toString();
                destinationCity = namaKota.getText().toString();
                destinationStationName = stasiun.getText().toString();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String totalTiketDewasa = passengerCount.getText().toString();
                String tanggal = dateField.getText().toString();
                // The clicks' own setText resets the flags to true through the watchers. Reaching
                // the search therefore depends on this step, which runs only when both suggestion
                // lists are hidden.
                if(originList.getVisibility()==View.GONE&&destinationList.getVisibility()==View.GONE){
                    originFilterEnabled = false;
                    destinationFilterEnabled = false;
                }
                // Both stations must have been chosen from the suggestions; until then originId
                // and destinationId are null.
                if((originFilterEnabled==false)&&(destinationFilterEnabled==false)&&(originId!=null)&&(destinationId!=null)) {
                    String tanggalBerangkat = departureDate;
                    // Label text made from the two fields joined with ">".
                    String tujuanKereta = originField.getText().toString()+">"+destinationField.getText().toString();
                    // A count of "0" is treated like an empty field, so the length check below
                    // stops the search.
                    if(totalTiketDewasa.equalsIgnoreCase("0")){
                        totalTiketDewasa = "";
                    }
                    // Every value must be non-empty; otherwise the button does nothing, with no
                    // message.
                    if(totalTiketDewasa.length()>0&&originId.length()>0&&destinationId.length()>0&&tanggalBerangkat.length()>0) {


                        Intent intent = new Intent(getActivity(), hasil_cari_kereta.class);

                        intent.putExtra("idAwal", originId);
                        intent.putExtra("idTujuan", destinationId);
                        intent.putExtra("tglBerangkat", tanggalBerangkat);
                        // The infant count is always sent as "0"; only adults are counted on this
                        // screen.
                        intent.putExtra("totalTiketBayi", "0");
                        intent.putExtra("totalTiketDewasa", totalTiketDewasa);
                        intent.putExtra("tujuanKeretaX", tujuanKereta);
                        intent.putExtra("kotaAwal", originCity);
                        intent.putExtra("kotaTujuan", destinationCity);
                        intent.putExtra("namaStasiunAwal", originStationName);
                        intent.putExtra("namaStasiunTujuan", destinationStationName);
                        startActivity(intent);
                    }

                }


            }
        });



        return view;




    }

    @Override
    public void onDestroy() {
        // The dialog is closed here too, so a task still running can't leave it on screen after
        // the fragment is gone.
        super.onDestroy();
        dismissProgress();
    }
}
