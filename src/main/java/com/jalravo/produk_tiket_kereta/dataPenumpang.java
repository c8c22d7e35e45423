/*
 * Collects passenger details for one train booking and submits it. onCreate reads the chosen train
 * from the intent and shows as many adult forms (up to four) and infant forms (up to three) as
 * there are tickets. It links each name field to a suggestion list of saved passengers, loaded
 * from the "penumpang2" cache file and then refreshed from the server. The book button checks the
 * adult forms, gathers a passenger list and passes it to bookTickets, which shows a progress
 * dialog, builds the JSON request and calls postBooking. On success the background task opens
 * detailPemesananPembayaran with the parsed booking; otherwise it shows a MessageDialog3.
 * progressDialog must be created by bookTickets before postBooking's reply arrives, because that
 * reply dismisses it.
 */
package com.jalravo.produk_tiket_kereta;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ListViewHeightUtils;
import com.jalravo.utils.NonScrollListView;
import com.jalravo.utils.UserSessionHelper;

import app.dialog.MessageDialog3;
import app.bookinghistory.PassengerNameAdapter;
import app.network.ApiClient2;
import res.LayoutIds;
import app.resources2.ResourceIds;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own focus listener, so one method, onFocusChange, hides every suggestion
 * list whenever a registered name field or infant list loses focus.
 */
public class dataPenumpang extends androidx.appcompat.app.AppCompatActivity implements View.OnFocusChangeListener{

    /**
     * One suggestion list per form slot. A list appears only when its slot's name field holds at
     * least four characters and has matches. It hides again after a pick, shorter text, no matches
     * or any focus loss.
     */
    NonScrollListView adultList1, adultList2, adultList3, adultList4;
    NonScrollListView infantList1, infantList2, infantList3;
    /**
     * Receives the booking parsed in postBooking; only element 0 is passed to the next screen.
     */
    ArrayList<DataDetailPemesanan> bookingList = new ArrayList<>();
    // Each flag belongs to one suggestion list; it is cleared when a suggestion is picked so the
    // resulting text change does not reopen the list.
    boolean adultNameFilterEnabled = true, adultIdFilterEnabled = true, adultPhoneFilterEnabled = true;
    boolean infantNameFilterEnabled = true, infantIdFilterEnabled = true, infantPhoneFilterEnabled = true, infantListFilterEnabled = true;

    /**
     * Saved adult passengers offered as suggestions. The list is passed to PassengerFilterAdapter
     * in onCreate, so the loaders add to this same list object instead of assigning a new one.
     * loadSavedPassengers fills it from the cache, and fetchPassengerList fills it only while it
     * is still empty.
     */
    ArrayList<DetailDataPenumpang> adultPassengers = new ArrayList<>();
    /**
     * Saved infant passengers, taken from the "bayi" entries of the same responses. Backs the
     * PassengerNameAdapter shared by the three infant suggestion lists.
     */
    ArrayList<DetailDataPenumpang> infantPassengers = new ArrayList<>();

    /**
     * Builds the screen in one pass. It starts loading suggestions, attaches adapters, shows the
     * forms that match the ticket counts and fills the trip summary. Then it registers a watcher
     * and a click handler for each slot, and finally the book button. The listeners capture local
     * EditText and adapter variables, so each view must be looked up before the listener that uses
     * it is created.
     */
    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The up arrow is shown only when an action bar exists; taps on it reach
        // onOptionsItemSelected.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(LayoutIds.data_penumpang);
        setTitle("Pemesanan Tiket");
        // Without a cache file the list is fetched from the server at once. Otherwise the cached
        // entries are parsed first and loadSavedPassengers starts the same fetch, so a network
        // request follows in both cases. Cached entries are added synchronously, before the
        // adapters below are created.
        if(CacheFiles.readFile(this,"penumpang2") == null){
            fetchPassengerList();
        }else {
            loadSavedPassengers();
        }

        // The lists are looked up after loading has started. This is harmless, because loading
        // only fills the backing lists and never touches these views.
        adultList1 = (NonScrollListView)findViewById(ResourceIds.adultSuggestList1);
        adultList2 = (NonScrollListView)findViewById(ResourceIds.adultSuggestList2);
        adultList3 = (NonScrollListView)findViewById(ResourceIds.adultSuggestList3);
        adultList4 = (NonScrollListView)findViewById(ResourceIds.adultSuggestList4);

        infantList1 = (NonScrollListView)findViewById(ResourceIds.infantSuggestList1);
        infantList2 = (NonScrollListView)findViewById(ResourceIds.infantSuggestList2);
        infantList3 = (NonScrollListView)findViewById(ResourceIds.infantSuggestList3);


        // One adapter serves all four adult lists, so filtering from any name field changes the
        // rows of all four. Only the list under the edited field is made visible; the others keep
        // whatever visibility they had.
        PassengerFilterAdapter passengerFilterAdapter = new PassengerFilterAdapter(this, adultPassengers, getResources());
        PassengerNameAdapter passengerNameAdapter = new PassengerNameAdapter(this, infantPassengers, getResources());

        adultList1.setAdapter(passengerFilterAdapter);
        adultList2.setAdapter(passengerFilterAdapter);
        adultList3.setAdapter(passengerFilterAdapter);
        adultList4.setAdapter(passengerFilterAdapter);

        infantList1.setAdapter(passengerNameAdapter);
        infantList2.setAdapter(passengerNameAdapter);
        infantList3.setAdapter(passengerNameAdapter);


        // The caller must put a DetailTrain under "KEY"; almost everything below reads it,
        // starting with the ticket counts. totalTiket is ready-made text and is shown exactly as
        // given.
        final DetailTrain train = (DetailTrain) getIntent().getSerializableExtra("KEY");
        final String totalTiket = getIntent().getStringExtra("totalTiket");
        // Form containers, one per passenger slot. This method only makes them VISIBLE and never
        // hides them, so a slot that is not revealed keeps its layout visibility.
        final LinearLayout adultList1_ = (LinearLayout)findViewById(ResourceIds.adultForm1);
        final LinearLayout adultList2_ = (LinearLayout)findViewById(ResourceIds.adultForm2);
        final LinearLayout adultList3_ = (LinearLayout)findViewById(ResourceIds.adultForm3);
        final LinearLayout adultList4_ = (LinearLayout)findViewById(ResourceIds.adultForm4);
        final LinearLayout infantList1_ = (LinearLayout)findViewById(ResourceIds.infantForm1);
        final LinearLayout infantList2_ = (LinearLayout)findViewById(ResourceIds.infantForm2);
        final LinearLayout infantList3_ = (LinearLayout)findViewById(ResourceIds.infantForm3);
        final TextView tujuan = (TextView)findViewById(ResourceIds.textTujuan);
        TextView waktu = (TextView)findViewById(ResourceIds.textWaktu);
        TextView kereta = (TextView)findViewById(ResourceIds.textKereta);
        TextView jumlahTiket = (TextView)findViewById(ResourceIds.textJumlahTiket);
        TextView info = (TextView)findViewById(ResourceIds.textInfo);

        // Reveals the first n adult forms for n from 1 to 4; for example, a count of 3 shows forms
        // 1 to 3. A count of 0 or above 4 matches no branch and changes nothing. The book handler
        // branches on the same count, so only revealed slots are checked and read.
        if(train.getTotalTiketDewasa() == 1){
            adultList1_.setVisibility(View.VISIBLE);
        }else if(train.getTotalTiketDewasa() == 2){
            adultList1_.setVisibility(View.VISIBLE);
            adultList2_.setVisibility(View.VISIBLE);
        }else if(train.getTotalTiketDewasa() == 3){
            adultList1_.setVisibility(View.VISIBLE);
            adultList2_.setVisibility(View.VISIBLE);
            adultList3_.setVisibility(View.VISIBLE);
        }else if(train.getTotalTiketDewasa() == 4){
            adultList1_.setVisibility(View.VISIBLE);
            adultList2_.setVisibility(View.VISIBLE);
            adultList3_.setVisibility(View.VISIBLE);
            adultList4_.setVisibility(View.VISIBLE);
        }

        // Same scheme for infants, with at most three forms. A count of 0 or above 3 reveals none.
        if(train.getTotalTiketBayi() == 1){
            infantList1_.setVisibility(View.VISIBLE);
        }else if(train.getTotalTiketBayi() == 2){
            infantList1_.setVisibility(View.VISIBLE);
            infantList2_.setVisibility(View.VISIBLE);
        }else if(train.getTotalTiketBayi() == 3){
            infantList1_.setVisibility(View.VISIBLE);
            infantList2_.setVisibility(View.VISIBLE);
            infantList3_.setVisibility(View.VISIBLE);
        }

        // The departure date arrives as "yyyy-MM-dd" and is shown with the full weekday name, day,
        // short month and year. The same SimpleDateFormat is reused by swapping its pattern, and
        // names follow the device's default locale. If parsing fails, the raw string is shown
        // unchanged.
        String date ;
        try {
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            final Date departureDate = originalFormat.parse(train.getDepartureDate());
            originalFormat.applyPattern("EEEE, d MMM yyyy");
            date = originalFormat.format(departureDate);
        }catch (Exception e){
            date = train.getDepartureDate();
        }

        tujuan.setText(train.getTujuanKereta());
        // Departure time is appended after the formatted date, separated by a comma.
        waktu.setText(date + ", " + train.getDepartureTime());
        kereta.setText(train.getTrainNumber() + " - " + train.getTrainName());
        jumlahTiket.setText(totalTiket);
        // Maps the grade letter, ignoring case: K, E and B each get a class name. Any other letter
        // leaves grade_1 null, which the string concatenation below renders as the text "null"
        // before the bracketed letter.
        String grade_1 = null;
        if(train.getGrade().equalsIgnoreCase("K")){
            grade_1 = "Ekonomi";
        }else if(train.getGrade().equalsIgnoreCase("E")){
            grade_1 = "Eksekutif";
        }else if(train.getGrade().equalsIgnoreCase("B")){
            grade_1 = "Bisnis";
        }

        // Summary text: ticket count, formatted date and departure time, then on a new line the
        // train number and name with the class name and the raw grade letter in brackets.
        info.setText(totalTiket + ", " + date + ", " + train.getDepartureTime() + "\n" + train.getTrainNumber() +" - " + train.getTrainName() + ", " + grade_1 + " (" + train.getGrade() + ")");

        /// ADULT
        final EditText adultName1 = (EditText)findViewById(ResourceIds.adultName1);
        final EditText adultName2 = (EditText)findViewById(ResourceIds.adultName2);
        final EditText adultName3 = (EditText)findViewById(ResourceIds.adultName3);
        final EditText adultName4 = (EditText)findViewById(ResourceIds.adultName4);
        // Focus listeners go on the four adult name fields and, just below, on the three infant
        // suggestion lists themselves. The infant name fields get theirs further down.
        adultName1.setOnFocusChangeListener(this);
        adultName2.setOnFocusChangeListener(this);
        adultName3.setOnFocusChangeListener(this);
        adultName4.setOnFocusChangeListener(this);
        infantList1.setOnFocusChangeListener(this);
        infantList2.setOnFocusChangeListener(this);
        infantList3.setOnFocusChangeListener(this);

        // Identity and phone fields of the adult slots. Picking a suggestion fills them, and the
        // book handler checks their lengths.
        final EditText adultId1 = (EditText)findViewById(ResourceIds.adultId1);
        final EditText adultId2 = (EditText)findViewById(ResourceIds.adultId2);
        final EditText adultId3 = (EditText)findViewById(ResourceIds.adultId3);
        final EditText adultId4 = (EditText)findViewById(ResourceIds.adultId4);

        final EditText adultPhone1 = (EditText)findViewById(ResourceIds.adultPhone1);
        final EditText adultPhone2 = (EditText)findViewById(ResourceIds.adultPhone2);
        final EditText adultPhone3 = (EditText)findViewById(ResourceIds.adultPhone3);
        final EditText adultPhone4 = (EditText)findViewById(ResourceIds.adultPhone4);

        ///// INFANT
        final EditText infantName1 = (EditText)findViewById(ResourceIds.infantName1);
        final EditText infantName2 = (EditText)findViewById(ResourceIds.infantName2);
        final EditText infantName3 = (EditText)findViewById(ResourceIds.infantName3);

        infantName1.setOnFocusChangeListener(this);
        infantName2.setOnFocusChangeListener(this);
        infantName3.setOnFocusChangeListener(this);

        // Identity fields of the infant slots. They get a default from DateUtils.getLastYearDate
        // below, which is overwritten when an infant suggestion is picked.
        final EditText infantId1 = (EditText)findViewById(ResourceIds.infantId1);
        final EditText infantId2 = (EditText)findViewById(ResourceIds.infantId2);
        final EditText infantId3 = (EditText)findViewById(ResourceIds.infantId3);


        // Every slot repeats this pattern. Once the name reaches four characters, typing filters
        // the shared adapter and shows the slot's list sized to the number of matches; otherwise
        // the list is hidden. The slot's flag is checked first and reset last, so only the single
        // text change caused by a pick's setText is skipped.
        adultName1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(adultNameFilterEnabled) {
                    // Below four characters nothing is filtered and the list is hidden. For
                    // example, deleting from "abcd" back to "abc" closes the list.
                    if (charSequence.toString().length() >= 4) {
                        // Filtering runs off the UI thread, and the listener receives the match
                        // count once results are published. Visibility and height are therefore
                        // set only after the adapter holds the new rows.
                        passengerFilterAdapter.getFilter().filter(charSequence.toString(), new Filter.FilterListener() {
                            public void onFilterComplete(int count) {
                                if (count > 0) {
                                    adultList1.setVisibility(View.VISIBLE);
                                    try {
                                        // Sets the list height to fit count rows, because the list
                                        // does not scroll on its own. Any exception is ignored,
                                        // and the list stays visible at whatever height it had.
                                        ListViewHeightUtils.sizeListViewToContent(adultList1, count);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    adultList1.setVisibility(View.GONE);
                                }
                            }
                        });

                    } else {
                        adultList1.setVisibility(View.GONE);
                    }
                }

                // The reset is unconditional, so a change skipped because of a pick still
                // re-enables filtering for the next keystroke.
                adultNameFilterEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        // Fills the whole adult slot from the tapped suggestion. It reads the row's displayed
        // name, phone and identity views rather than the adapter's data objects.
        adultList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Cleared before setText, so the watcher treats the resulting change as
                // programmatic and does not reopen the list. The watcher then sets it back to
                // true.
                adultNameFilterEnabled = false;
                // Views are found by id inside the tapped row, so PassengerFilterAdapter's row
                // layout must contain nama_penumpang, nomor_hp and identitas_penumpang.
                TextView name = (TextView)view.findViewById(ResourceIds.nama_penumpang);
                TextView phone = (TextView)view.findViewById(ResourceIds.nomor_hp);
                TextView id = (TextView)view.findViewById(ResourceIds.identitas_penumpang);

                adultName1.setText(name.getText());
                // Puts the cursor after the inserted name, so further typing appends to it.
                adultName1.setSelection(name.getText().length());
                adultList1.setVisibility(View.GONE);


                // Only the name field has a watcher, so filling identity and phone triggers no
                // filtering.
                adultId1.setText(id.getText());
                adultPhone1.setText(phone.getText());
            }
        });

        // Slot 2 repeats the slot 1 pattern with adultList2. Its guard flag is
        // adultIdFilterEnabled, the same flag its click handler below clears.
        adultName2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(adultIdFilterEnabled) {
                    if (charSequence.toString().length() >= 4) {
                        passengerFilterAdapter.getFilter().filter(charSequence.toString(), new Filter.FilterListener() {
                            public void onFilterComplete(int count) {
                                if (count > 0) {
                                    adultList2.setVisibility(View.VISIBLE);
                                    try {
                                        ListViewHeightUtils.sizeListViewToContent(adultList2, count);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    adultList2.setVisibility(View.GONE);
                                }
                            }
                        });

                    } else {
                        adultList2.setVisibility(View.GONE);
                    }
                }

                adultIdFilterEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        adultList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adultIdFilterEnabled = false;
                TextView name = (TextView)view.findViewById(ResourceIds.nama_penumpang);
                TextView phone = (TextView)view.findViewById(ResourceIds.nomor_hp);
                TextView id = (TextView)view.findViewById(ResourceIds.identitas_penumpang);

                adultName2.setText(name.getText());
                adultName2.setSelection(name.getText().length());
                adultList2.setVisibility(View.GONE);

                adultId2.setText(id.getText());
                adultPhone2.setText(phone.getText());
            }
        });

        // Slot 3 repeats the pattern with adultList3, guarded by adultPhoneFilterEnabled, which
        // the adultList3 click handler clears.
        adultName3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(adultPhoneFilterEnabled) {
                    if (charSequence.toString().length() >= 4) {
                        passengerFilterAdapter.getFilter().filter(charSequence.toString(), new Filter.FilterListener() {
                            public void onFilterComplete(int count) {
                                if (count > 0) {
                                    adultList3.setVisibility(View.VISIBLE);
                                    try {
                                        ListViewHeightUtils.sizeListViewToContent(adultList3, count);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    adultList3.setVisibility(View.GONE);
                                }
                            }
                        });

                    } else {
                        adultList3.setVisibility(View.GONE);
                    }
                }

                adultPhoneFilterEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        adultList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adultPhoneFilterEnabled = false;
                TextView name = (TextView) view.findViewById(ResourceIds.nama_penumpang);
                TextView phone = (TextView) view.findViewById(ResourceIds.nomor_hp);
                TextView id = (TextView) view.findViewById(ResourceIds.identitas_penumpang);

                adultName3.setText(name.getText());
                adultName3.setSelection(name.getText().length());
                adultList3.setVisibility(View.GONE);

                adultId3.setText(id.getText());
                adultPhone3.setText(phone.getText());
            }
        });

        // Slot 4 repeats the pattern with adultList4, guarded by infantNameFilterEnabled; the
        // adultList4 click handler clears that same flag.
        adultName4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(infantNameFilterEnabled) {
                    if (charSequence.toString().length() >= 4) {
                        passengerFilterAdapter.getFilter().filter(charSequence.toString(), new Filter.FilterListener() {
                            public void onFilterComplete(int count) {
                                if (count > 0) {
                                    adultList4.setVisibility(View.VISIBLE);
                                    try {
                                        ListViewHeightUtils.sizeListViewToContent(adultList4, count);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    adultList4.setVisibility(View.GONE);
                                }
                            }
                        });

                    } else {
                        adultList4.setVisibility(View.GONE);
                    }
                }

                infantNameFilterEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        adultList4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                infantNameFilterEnabled = false;
                TextView name = (TextView) view.findViewById(ResourceIds.nama_penumpang);
                TextView phone = (TextView) view.findViewById(ResourceIds.nomor_hp);
                TextView id = (TextView) view.findViewById(ResourceIds.identitas_penumpang);

                adultName4.setText(name.getText());
                adultName4.setSelection(name.getText().length());
                adultList4.setVisibility(View.GONE);

                adultId4.setText(id.getText());
                adultPhone4.setText(phone.getText());
            }
        });


        // Infant slots follow the same pattern but filter passengerNameAdapter, whose rows come
        // from infantPassengers. Slot 1 is guarded by infantIdFilterEnabled.
        infantName1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(infantIdFilterEnabled) {
                    if (charSequence.toString().length() >= 4) {
                        passengerNameAdapter.getFilter().filter(charSequence.toString(), new Filter.FilterListener() {
                            public void onFilterComplete(int count) {
                                if (count > 0) {
                                    infantList1.setVisibility(View.VISIBLE);
                                    try {
                                        ListViewHeightUtils.sizeListViewToContent(infantList1, count);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    infantList1.setVisibility(View.GONE);
                                }
                            }
                        });

                    } else {
                        infantList1.setVisibility(View.GONE);
                    }
                }

                infantIdFilterEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Infant rows use their own layout ids (passenger_name, passenger_identity). Only the name
        // and identity are copied, because infant slots have no phone field.
        infantList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                infantIdFilterEnabled = false;
                TextView name = (TextView)view.findViewById(ResourceIds.passenger_name);
                TextView phone = (TextView)view.findViewById(ResourceIds.passenger_phone);
                TextView id = (TextView)view.findViewById(ResourceIds.passenger_identity);

                infantName1.setText(name.getText());
                infantName1.setSelection(name.getText().length());
                infantList1.setVisibility(View.GONE);

                // Replaces the DateUtils.getLastYearDate default with the saved identity.
                infantId1.setText(id.getText());

            }
        });

        // Infant slot 2, guarded by infantPhoneFilterEnabled and shown in infantList2.
        infantName2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(infantPhoneFilterEnabled) {
                    if (charSequence.toString().length() >= 4) {
                        passengerNameAdapter.getFilter().filter(charSequence.toString(), new Filter.FilterListener() {
                            public void onFilterComplete(int count) {
                                if (count > 0) {
                                    infantList2.setVisibility(View.VISIBLE);
                                    try {
                                        ListViewHeightUtils.sizeListViewToContent(infantList2, count);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    infantList2.setVisibility(View.GONE);
                                }
                            }
                        });

                    } else {
                        infantList2.setVisibility(View.GONE);
                    }
                }

                infantPhoneFilterEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        infantList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                infantPhoneFilterEnabled = false;
                TextView name = (TextView)view.findViewById(ResourceIds.passenger_name);
                TextView phone = (TextView)view.findViewById(ResourceIds.passenger_phone);
                TextView id = (TextView)view.findViewById(ResourceIds.passenger_identity);

                infantName2.setText(name.getText());
                infantName2.setSelection(name.getText().length());
                infantList2.setVisibility(View.GONE);

                infantId2.setText(id.getText());

            }
        });

        // Infant slot 3, guarded by infantListFilterEnabled and shown in infantList3.
        infantName3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(infantListFilterEnabled) {
                    if (charSequence.toString().length() >= 4) {
                        passengerNameAdapter.getFilter().filter(charSequence.toString(), new Filter.FilterListener() {
                            public void onFilterComplete(int count) {
                                if (count > 0) {
                                    infantList3.setVisibility(View.VISIBLE);
                                    try {
                                        ListViewHeightUtils.sizeListViewToContent(infantList3, count);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    infantList3.setVisibility(View.GONE);
                                }
                            }
                        });

                    } else {
                        infantList3.setVisibility(View.GONE);
                    }
                }

                infantListFilterEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        infantList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                infantListFilterEnabled = false;
                TextView name = (TextView)view.findViewById(ResourceIds.passenger_name);
                TextView phone = (TextView)view.findViewById(ResourceIds.passenger_phone);
                TextView id = (TextView)view.findViewById(ResourceIds.passenger_identity);

                infantName3.setText(name.getText());
                infantName3.setSelection(name.getText().length());
                infantList3.setVisibility(View.GONE);

                infantId3.setText(id.getText());

            }
        });

        // Runs after all listeners are attached, and the identity fields have no watcher, so this
        // only pre-fills them. The book handler stores whatever these fields hold as the infant
        // identity, so an infant not picked from suggestions keeps this default.
        infantId1.setText(DateUtils.getLastYearDate());
        infantId2.setText(DateUtils.getLastYearDate());
        infantId3.setText(DateUtils.getLastYearDate());



        // Checks and collects passengers, then hands them to bookTickets. A failed check shows a
        // toast and returns before any dialog appears or any request is sent.
        Button bookTicket = (Button)findViewById(ResourceIds.bookButton);
        bookTicket.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // A fresh list is built on each tap, so a tap after a failed check starts over.
                ArrayList<DetailDataPenumpang> passengers = new ArrayList<>();
                String name, id, phone;

                // One branch per adult count, matching the forms revealed above. Each slot needs a
                // name and identity longer than 3 characters and a phone longer than 7. Slots are
                // checked in order and the first failure ends the tap; for example, phone
                // "1234567" (7 characters) fails while "12345678" passes.
                if(train.getTotalTiketDewasa() == 1) {

                    name = adultName1.getText().toString();
                    id = adultId1.getText().toString();
                    phone = adultPhone1.getText().toString();
                    if(!(name.length() > 3 && id.length() > 3 && phone.length() > 7)){
                        showToast("Lengkapi Data");
                        return;
                    }
                    DetailDataPenumpang detailDataPenumpang1 = new DetailDataPenumpang();
                    detailDataPenumpang1.setNamaPenumpang(name);
                    // Length is checked on the raw text, but only the digits are kept. For
                    // example, "12-34 56" passes the check and is stored as "123456".
                    detailDataPenumpang1.setIdentitasPenumpang(id.replaceAll("[^0-9]", ""));
                    detailDataPenumpang1.setNomorHP(phone);
                    // bookTickets matches the category "adults" to build an entry that includes
                    // identity and phone.
                    detailDataPenumpang1.setKategoriPenumpang("adults");
                    passengers.add(detailDataPenumpang1);

                }else if(train.getTotalTiketDewasa() == 2){
                    name = adultName1.getText().toString();
                    id = adultId1.getText().toString();
                    phone = adultPhone1.getText().toString();
                    if(!(name.length() > 3 && id.length() > 3 && phone.length() > 7)){
                        showToast("Lengkapi Data");
                        return;
                    }
                    String name1 = adultName2.getText().toString();
                    String id1 = adultId2.getText().toString();
                    String phone1 = adultPhone2.getText().toString();
                    if(!(name1.length() > 3 && id1.length() > 3 && phone1.length() > 7)){
                        showToast("Lengkapi Data");
                        return;
                    }
                    DetailDataPenumpang detailDataPenumpang1 = new DetailDataPenumpang();
                    detailDataPenumpang1.setNamaPenumpang(adultName1.getText().toString());
                    detailDataPenumpang1.setIdentitasPenumpang(adultId1.getText().toString().toString().replaceAll("[^0-9]", ""));
                    detailDataPenumpang1.setNomorHP(adultPhone1.getText().toString());
                    detailDataPenumpang1.setKategoriPenumpang("adults");
                    passengers.add(detailDataPenumpang1);

                    DetailDataPenumpang detailDataPenumpang2 = new DetailDataPenumpang();
                    detailDataPenumpang2.setNamaPenumpang(adultName2.getText().toString());
                    detailDataPenumpang2.setIdentitasPenumpang(adultId2.getText().toString().toString().replaceAll("[^0-9]", ""));
                    detailDataPenumpang2.setNomorHP(adultPhone2.getText().toString());
                    detailDataPenumpang2.setKategoriPenumpang("adults");
                    passengers.add(detailDataPenumpang2);


                }else if(train.getTotalTiketDewasa() == 3){
                    // With three adults, all three slots are checked first and then built in slot
                    // order, which fixes the order of the adult array sent.
                    name = adultName1.getText().toString();
                    id = adultId1.getText().toString();
                    phone = adultPhone1.getText().toString();
                    if(!(name.length() > 3 && id.length() > 3 && phone.length() > 7)){
                        showToast("Lengkapi Data");
                        return;
                    }
                    String name1 = adultName2.getText().toString();
                    String id1 = adultId2.getText().toString();
                    String phone1 = adultPhone2.getText().toString();
                    if(!(name1.length() > 3 && id1.length() > 3 && phone1.length() > 7)){
                        showToast("Lengkapi Data");
                        return;
                    }
                    String name2 = adultName3.getText().toString();
                    String id2 = adultId3.getText().toString();
                    String phone2 = adultPhone3.getText().toString();
                    if(!(name2.length() > 3 && id2.length() > 3 && phone2.length() > 7)){
                        showToast("Lengkapi Data");
                        return;
                    }
                    DetailDataPenumpang detailDataPenumpang1 = new DetailDataPenumpang();
                    detailDataPenumpang1.setNamaPenumpang(adultName1.getText().toString());
                    detailDataPenumpang1.setIdentitasPenumpang(adultId1.getText().toString().toString().replaceAll("[^0-9]", ""));
                    detailDataPenumpang1.setNomorHP(adultPhone1.getText().toString());
                    detailDataPenumpang1.setKategoriPenumpang("adults");
                    passengers.add(detailDataPenumpang1);

                    DetailDataPenumpang detailDataPenumpang2 = new DetailDataPenumpang();
                    detailDataPenumpang2.setNamaPenumpang(adultName2.getText().toString());
                    detailDataPenumpang2.setIdentitasPenumpang(adultId2.getText().toString().toString().replaceAll("[^0-9]", ""));
                    detailDataPenumpang2.setNomorHP(adultPhone2.getText().toString());
                    detailDataPenumpang2.setKategoriPenumpang("adults");
                    passengers.add(detailDataPenumpang2);

                    DetailDataPenumpang detailDataPenumpang3 = new DetailDataPenumpang();
                    detailDataPenumpang3.setNamaPenumpang(adultName3.getText().toString());
                    detailDataPenumpang3.setIdentitasPenumpang(adultId3.getText().toString().toString().replaceAll("[^0-9]", ""));
                    detailDataPenumpang3.setNomorHP(adultPhone3.getText().toString());
                    detailDataPenumpang3.setKategoriPenumpang("adults");
                    passengers.add(detailDataPenumpang3);


                }else if(train.getTotalTiketDewasa() == 4){
                    // Four adults is the most the form holds; the same check-all-then-build order
                    // applies.
                    name = adultName1.getText().toString();
                    id = adultId1.getText().toString();
                    phone = adultPhone1.getText().toString();
                    if(!(name.length() > 3 && id.length() > 3 && phone.length() > 7)){
                        showToast("Lengkapi Data");
                        return;
                    }
                    String name1 = adultName2.getText().toString();
                    String id1 = adultId2.getText().toString();
                    String phone1 = adultPhone2.getText().toString();
                    if(!(name1.length() > 3 && id1.length() > 3 && phone1.length() > 7)){
                        showToast("Lengkapi Data");
                        return;
                    }
                    String name2 = adultName3.getText().toString();
                    String id2 = adultId3.getText().toString();
                    String phone2 = adultPhone3.getText().toString();
                    if(!(name2.length() > 3 && id2.length() > 3 && phone2.length() > 7)){
                        showToast("Lengkapi Data");
                        return;
                    }

                    String name3 = adultName4.getText().toString();
                    String id3 = adultId4.getText().toString();
                    String phone3 = adultPhone4.getText().toString();
                    if(!(name3.length() > 3 && id3.length() > 3 && phone3.length() > 7)){
                        showToast("Lengkapi Data");
                        return;
                    }
                    DetailDataPenumpang detailDataPenumpang1 = new DetailDataPenumpang();
                    detailDataPenumpang1.setNamaPenumpang(adultName1.getText().toString());
                    detailDataPenumpang1.setIdentitasPenumpang(adultId1.getText().toString().toString().replaceAll("[^0-9]", ""));
                    detailDataPenumpang1.setNomorHP(adultPhone1.getText().toString());
                    detailDataPenumpang1.setKategoriPenumpang("adults");
                    passengers.add(detailDataPenumpang1);

                    DetailDataPenumpang detailDataPenumpang2 = new DetailDataPenumpang();
                    detailDataPenumpang2.setNamaPenumpang(adultName2.getText().toString());
                    detailDataPenumpang2.setIdentitasPenumpang(adultId2.getText().toString().toString().replaceAll("[^0-9]", ""));
                    detailDataPenumpang2.setNomorHP(adultPhone2.getText().toString());
                    detailDataPenumpang2.setKategoriPenumpang("adults");
                    passengers.add(detailDataPenumpang2);

                    DetailDataPenumpang detailDataPenumpang3 = new DetailDataPenumpang();
                    detailDataPenumpang3.setNamaPenumpang(adultName3.getText().toString());
                    detailDataPenumpang3.setIdentitasPenumpang(adultId3.getText().toString().toString().replaceAll("[^0-9]", ""));
                    detailDataPenumpang3.setNomorHP(adultPhone3.getText().toString());
                    detailDataPenumpang3.setKategoriPenumpang("adults");
                    passengers.add(detailDataPenumpang3);

                    DetailDataPenumpang detailDataPenumpang4 = new DetailDataPenumpang();
                    detailDataPenumpang4.setNamaPenumpang(adultName4.getText().toString());
                    detailDataPenumpang4.setIdentitasPenumpang(adultId4.getText().toString().toString().replaceAll("[^0-9]", ""));
                    detailDataPenumpang4.setNomorHP(adultPhone4.getText().toString());
                    detailDataPenumpang4.setKategoriPenumpang("adults");
                    passengers.add(detailDataPenumpang4);
                }

                // Infant slots are added without any check, using the name and identity field text
                // as typed or defaulted, under the category "infants". bookTickets treats every
                // category other than "adults" and "children" as infant.
                if(train.getTotalTiketBayi() == 1){
                    DetailDataPenumpang detailDataPenumpang = new DetailDataPenumpang();
                    detailDataPenumpang.setNamaPenumpang(infantName1.getText().toString());
                    detailDataPenumpang.setIdentitasPenumpang(infantId1.getText().toString());
                    detailDataPenumpang.setKategoriPenumpang("infants");
                    passengers.add(detailDataPenumpang);

                }else if(train.getTotalTiketBayi() == 2){
                    DetailDataPenumpang detailDataPenumpang1 = new DetailDataPenumpang();
                    detailDataPenumpang1.setNamaPenumpang(infantName1.getText().toString());
                    detailDataPenumpang1.setIdentitasPenumpang(infantId1.getText().toString());
                    detailDataPenumpang1.setKategoriPenumpang("infants");
                    passengers.add(detailDataPenumpang1);

                    DetailDataPenumpang detailDataPenumpang2 = new DetailDataPenumpang();
                    detailDataPenumpang2.setNamaPenumpang(infantName2.getText().toString());
                    detailDataPenumpang2.setIdentitasPenumpang(infantId2.getText().toString());
                    detailDataPenumpang2.setKategoriPenumpang("infants");
                    passengers.add(detailDataPenumpang2);
                }else if(train.getTotalTiketBayi() == 3){
                    DetailDataPenumpang detailDataPenumpang1 = new DetailDataPenumpang();
                    detailDataPenumpang1.setNamaPenumpang(infantName1.getText().toString());
                    detailDataPenumpang1.setIdentitasPenumpang(infantId1.getText().toString());
                    detailDataPenumpang1.setKategoriPenumpang("infants");
                    passengers.add(detailDataPenumpang1);

                    DetailDataPenumpang detailDataPenumpang2 = new DetailDataPenumpang();
                    detailDataPenumpang2.setNamaPenumpang(infantName2.getText().toString());
                    detailDataPenumpang2.setIdentitasPenumpang(infantId2.getText().toString());
                    detailDataPenumpang2.setKategoriPenumpang("infants");
                    passengers.add(detailDataPenumpang2);

                    DetailDataPenumpang detailDataPenumpang3 = new DetailDataPenumpang();
                    detailDataPenumpang3.setNamaPenumpang(infantName3.getText().toString());
                    detailDataPenumpang3.setIdentitasPenumpang(infantId3.getText().toString());
                    detailDataPenumpang3.setKategoriPenumpang("infants");
                    passengers.add(detailDataPenumpang3);
                }

                // Adults come first in the list and infants after them; bookTickets walks the list
                // in this order.
                bookTickets(passengers, train);
            }
        });

    }

    /**
     * Any registered view losing focus hides all seven lists, not just its own. Gaining focus
     * changes nothing, and a list reappears only when its field's text changes again.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus==false){
             adultList1.setVisibility(View.GONE);
             adultList2.setVisibility(View.GONE);
             adultList3.setVisibility(View.GONE);
             adultList4.setVisibility(View.GONE);
             infantList1.setVisibility(View.GONE);
             infantList2.setVisibility(View.GONE);
             infantList3.setVisibility(View.GONE);
        }
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        onBackPressed();
        return true;
    }

    /**
     * Parses the cached reply. Its "data" array holds elements with "dewasa" entries, which go to
     * adultPassengers, and "bayi" entries, which go to infantPassengers; each entry has phone,
     * nama and identityNumber. A parse error ends the loop silently, keeps the entries added so
     * far, and the fetch at the end still runs.
     */
    private void loadSavedPassengers(){
        try{

            // onCreate takes this path only after readFile returned non-null for the same name.
            String response = CacheFiles.readFile(this,"penumpang2");
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for(int i = 0; i < jsonArray.length() ; i++){
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                JSONArray jsonArray1 = jsonObject1.getJSONArray("dewasa");
                for(int j = 0; j < jsonArray1.length(); j++){
                    JSONObject jsonObject_ = jsonArray1.getJSONObject(j);
                    String nomor = jsonObject_.getString("phone");
                    String nama = jsonObject_.getString("nama");
                    String identitas = jsonObject_.getString("identityNumber");

                    DetailDataPenumpang detailDataPenumpang = new DetailDataPenumpang();
                    detailDataPenumpang.setNomorHP(nomor);
                    detailDataPenumpang.setNamaPenumpang(nama);
                    detailDataPenumpang.setIdentitasPenumpang(identitas);

                    adultPassengers.add(detailDataPenumpang);
                }

                JSONArray jsonArray2 = jsonObject1.getJSONArray("bayi");
                for(int j = 0; j < jsonArray2.length(); j++){
                    JSONObject jsonObject_ = jsonArray2.getJSONObject(j);
                    String nomor = jsonObject_.getString("phone");
                    String nama = jsonObject_.getString("nama");
                    String identitas = jsonObject_.getString("identityNumber");

                    DetailDataPenumpang detailDataPenumpang = new DetailDataPenumpang();
                    detailDataPenumpang.setNomorHP(nomor);
                    detailDataPenumpang.setNamaPenumpang(nama);
                    detailDataPenumpang.setIdentitasPenumpang(identitas);

                    infantPassengers.add(detailDataPenumpang);
                }

            }

        }catch (Exception e){

        }
        // The fetch runs even after a successful cache load. Its reply adds suggestions only while
        // adultPassengers is empty, so cached entries are not doubled, but the cache file is still
        // rewritten with the newer response.
        fetchPassengerList();
    }

    /**
     * Sends the booking JSON in a background AsyncTask and handles the reply on the UI thread. It
     * is called only from bookTickets, after progressDialog has been created.
     */
    private void postBooking(final String data){
        class Booking extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... strings) {

                // Builds the request map: the trimmed agent code, the booking JSON under "data",
                // and action and category values from AppConstants, with "kereta/book" as the
                // attribute. ApiClient2.request's String result becomes the argument of
                // onPostExecute.
                UserSessionHelper userSessionHelper = new UserSessionHelper(dataPenumpang.this);
                String acUpper = userSessionHelper.getAcUpper();

                HashMap<String, String> inputan = new HashMap<>();

                inputan.put("agen", acUpper.trim());
                inputan.put("data", strings[0]);
                inputan.put("aksi", AppConstants.addon);
                inputan.put(AppConstants.addonKategori, AppConstants.addonKereta);
                inputan.put(AppConstants.atribut, "kereta/book");

                ApiClient2 apiClient = new ApiClient2();
                return apiClient.request(inputan, getApplicationContext());
            }

            /**
             * A reply whose booking_status is "failed" shows its description; any other status is
             * read as a confirmed booking. getString throws on a missing key, so a success reply
             * lacking any field read below falls through to the catch.
             */
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                try{

                    JSONObject jsonObject = new JSONObject(s);
                    String bookingStatus = jsonObject.getString("booking_status");
                    // A missing "booking_status" throws inside getString and goes straight to the
                    // catch below.
                    if(bookingStatus!=null && bookingStatus.equalsIgnoreCase("failed")){
                        String err = jsonObject.getString("description");
                        MessageDialog3 md = new MessageDialog3(dataPenumpang.this, err, "Laporan", true);
                        md.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        md.setCancelable(false);
                        md.show();

                    }else{
                        String tanggal = jsonObject.getString("tanggal_pesan");
                        String expired = jsonObject.getString("expired");
                        // expired is a number of seconds, turned into HH:MM:SS text. For example,
                        // 5400 gives 01:30:00, and hours are not wrapped, so 90000 gives 25:00:00.
                        // A non-numeric value throws and is handled by the catch.
                        long expDate = Long.parseLong(expired);
                        long hours, minutes, seconds;
                        hours = expDate / 3600;
                        minutes = ((expDate % 3600) / 60);
                        seconds = expDate % 60;
                        String tglExpired = String.format("%02d:%02d:%02d",hours, minutes, seconds);
                        String transactionId = jsonObject.getString("transaction_id");
                        String kereta = jsonObject.getString("kereta");
                        String origin = jsonObject.getString("origin");
                        String destination = jsonObject.getString("destination");
                        String date = jsonObject.getString("date");
                        String time = jsonObject.getString("time");
                        String codeBooking = jsonObject.getString("code_booking");
                        String trainNumber = jsonObject.getString("train_number");
                        String komisi = jsonObject.getString("komisi");
                        String normalSales = jsonObject.getString("normal_sales");
                        String extraFee = jsonObject.getString("extra_fee");
                        String nominalAdmin = jsonObject.getString("nominal_admin");
                        String bookBalance = jsonObject.getString("book_balance");
                        String discount = jsonObject.getString("discount");
                        String grandTotal = jsonObject.getString("grand_total");
                        String kelas = jsonObject.getString("class");

                        // The passengers as confirmed by the server, each with a seat.
                        JSONArray penumpang = jsonObject.getJSONArray("passengers");


                        DataDetailPemesanan dataDetailPemesanan = new DataDetailPemesanan();
                        dataDetailPemesanan.setBookingStatus(bookingStatus);
                        dataDetailPemesanan.setTanggalPesan(tanggal);
                        dataDetailPemesanan.setTransactionId(transactionId);
                        dataDetailPemesanan.setKereta(kereta);
                        dataDetailPemesanan.setNomorKereta(trainNumber);
                        dataDetailPemesanan.setOrigin(origin);
                        dataDetailPemesanan.setDestination(destination);
                        dataDetailPemesanan.setDate(date);
                        dataDetailPemesanan.setTime(time);
                        dataDetailPemesanan.setBookingCode(codeBooking);
                        dataDetailPemesanan.setKomisi(komisi);
                        dataDetailPemesanan.setNormalSales(normalSales);
                        dataDetailPemesanan.setGrandTotal(grandTotal);
                        dataDetailPemesanan.setTrainClass(kelas);
                        dataDetailPemesanan.setExtaFee(extraFee);
                        dataDetailPemesanan.setNominalAdmin(nominalAdmin);
                        dataDetailPemesanan.setBookBalance(bookBalance);
                        dataDetailPemesanan.setDiscount(discount);
                        dataDetailPemesanan.setTglExpired(tglExpired);

                        // Each confirmed passenger's "age" value becomes its category, in place of
                        // the "adults" or "infants" sent.
                        ArrayList<DetailDataPenumpang> passangers = new ArrayList<>();
                        for(int i = 0 ; i < penumpang.length(); i++){
                            DetailDataPenumpang penumpangDetail = new DetailDataPenumpang();
                            JSONObject penumpang_ = penumpang.getJSONObject(i);
                            String passager = penumpang_.getString("passenger");
                            String seat = penumpang_.getString("seat");
                            String age = penumpang_.getString("age");
                            String identity = penumpang_.getString("identity");
                            penumpangDetail.setNamaPenumpang(passager);
                            penumpangDetail.setKursi(seat);
                            penumpangDetail.setKategoriPenumpang(age);
                            penumpangDetail.setIdentitasPenumpang(identity);
                            passangers.add(penumpangDetail);
                        }

                        dataDetailPemesanan.setPassanger(passangers);

                        // The list is empty in a new activity, so index 0 is the booking just
                        // parsed. The screen then finishes, so back navigation skips this form.
                        bookingList.add(dataDetailPemesanan);

                        Intent intent = new Intent(dataPenumpang.this, detailPemesananPembayaran.class);
                        // putExtra with this cast requires DataDetailPemesanan to implement
                        // Serializable.
                        intent.putExtra("json", (Serializable)bookingList.get(0));
                        startActivity(intent);
                        finish();
                    }
                }catch (Exception e){
                    try{
                        JSONObject jsonObject = new JSONObject(s);
                        try{
                            String err = jsonObject.getString("rd");
                            String invoking = jsonObject.getString("invoking");
                            MessageDialog3 md = new MessageDialog3(dataPenumpang.this, err, invoking, true);
                            md.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            md.setCancelable(false);
                            md.show();

                        }catch (Exception ex){

                            try {
                                String err = jsonObject.getString("rd");

                                MessageDialog3 md = new MessageDialog3(dataPenumpang.this, err, "Laporan", false);
                                md.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                md.setCancelable(false);
                                md.show();
                            } catch (Exception exc) {
                                MessageDialog3 md = new MessageDialog3(dataPenumpang.this, "Terjadi kesalahan, silakan coba beberapa saat lagi dan ulangi dari awal.", "Laporan", true);
                                md.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                md.setCancelable(false);
                                md.show();
                            }
                        }
                    }catch (JSONException e1){
                        e1.printStackTrace();
                    }
                }



                // Reached after both the success and the error paths, so the spinner from
                // bookTickets closes once the next screen or a dialog is up. It uses the
                // progressDialog field that bookTickets sets.
                progressDialog.dismiss();


            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }
        }
        // Each call creates and starts a new task, so every tap that passes the checks posts its
        // own request.
        Booking booking = new Booking();
        booking.execute(data);
    }


    /**
     * Requests the saved passenger list for the current account in a background AsyncTask, sending
     * the agent code as "a" and the account key as "kd".
     */
    private void fetchPassengerList(){

        class LoadPassengerListTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... strings) {

                UserSessionHelper userSessionHelper = new UserSessionHelper(dataPenumpang.this);
                String acUpper = userSessionHelper.getAcUpper();

                HashMap<String, String> inputan = new HashMap<>();

                inputan.put("a", acUpper.trim());
                inputan.put("kd", userSessionHelper.getAccountKey());
                inputan.put("aksi", AppConstants.listPenumpang);

                ApiClient2 apiClient = new ApiClient2();
                return apiClient.request(inputan, getApplicationContext());
            }

            /**
             * An empty "data" array or a reply that is not JSON leaves both lists and the cache
             * file untouched. An error partway through keeps the entries added before it and skips
             * the cache write.
             */
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                try{
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jArray = jsonObject.getJSONArray("data");

                    if(jArray.length() > 0){
                        // Suggestions are added only when no adults were loaded from the cache, so
                        // a cache hit is not duplicated. The structure read is the same as in
                        // loadSavedPassengers.
                        if(adultPassengers.size() <= 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObject1 = jArray.getJSONObject(i);

                                JSONArray jsonArray1 = jsonObject1.getJSONArray("dewasa");
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject_ = jsonArray1.getJSONObject(j);
                                    String nomor = jsonObject_.getString("phone");
                                    String nama = jsonObject_.getString("nama");
                                    String identitas = jsonObject_.getString("identityNumber");

                                    DetailDataPenumpang detailDataPenumpang = new DetailDataPenumpang();
                                    detailDataPenumpang.setNomorHP(nomor);
                                    detailDataPenumpang.setNamaPenumpang(nama);
                                    detailDataPenumpang.setIdentitasPenumpang(identitas);

                                    adultPassengers.add(detailDataPenumpang);
                                }

                                JSONArray jsonArray2 = jsonObject1.getJSONArray("bayi");
                                for (int j = 0; j < jsonArray2.length(); j++) {
                                    JSONObject jsonObject_ = jsonArray2.getJSONObject(j);
                                    String nomor = jsonObject_.getString("phone");
                                    String nama = jsonObject_.getString("nama");
                                    String identitas = jsonObject_.getString("identityNumber");

                                    DetailDataPenumpang detailDataPenumpang = new DetailDataPenumpang();
                                    detailDataPenumpang.setNomorHP(nomor);
                                    detailDataPenumpang.setNamaPenumpang(nama);
                                    detailDataPenumpang.setIdentitasPenumpang(identitas);

                                    infantPassengers.add(detailDataPenumpang);
                                }

                            }
                            // Each group of lists is notified only when its backing list holds
                            // entries.
                            if (adultPassengers.size() > 0) {
                                adultList1.deferNotifyDataSetChanged();
                                adultList2.deferNotifyDataSetChanged();
                                adultList3.deferNotifyDataSetChanged();
                                adultList4.deferNotifyDataSetChanged();
                            }
                            if (infantPassengers.size() > 0) {
                                infantList1.deferNotifyDataSetChanged();
                                infantList2.deferNotifyDataSetChanged();
                                infantList3.deferNotifyDataSetChanged();
                            }

                        }

                        // The raw reply is cached whenever "data" is non-empty, even when the
                        // lists were already filled, so the next visit starts from the newest
                        // response.
                        CacheFiles.writeFile(dataPenumpang.this, s,"penumpang2");
                    }
                }catch (Exception e){

                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }
        // Started with no arguments; doInBackground reads everything it needs from the session.
        LoadPassengerListTask task = new LoadPassengerListTask();
        task.execute();

    }

    /**
     * Shows a long toast centred on screen; used for the "Lengkapi Data" check message.
     */
    private void showToast(String toastString)
    {
        Toast toasted = Toast.makeText(this, toastString, Toast.LENGTH_LONG);
        toasted.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
        toasted.show();
    }


    /**
     * Created by bookTickets and dismissed in postBooking's onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Shows a spinner, turns the passenger list into the "passengers" object and wraps it with the
     * train's route, times, class and prices into one JSON body for postBooking. If building the
     * outer body throws, the stack trace is printed and no request is sent.
     */
    public void bookTickets(ArrayList<DetailDataPenumpang> penumpang, DetailTrain detailTrain){
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("mohon tunggu");
        progressDialog.setMessage("sedang memesan tiket...");
        progressDialog.show();


        // Maps a category name to an array of passenger objects. Which keys it ends up holding
        // depends on the counter checks in the loop.
        JSONObject pessanger = new JSONObject();

        try {

            JSONArray adultPass = new JSONArray();
            JSONArray childPass = new JSONArray();
            JSONArray infantPass = new JSONArray();

            // Counters are 1-based positions within each category. Each is compared with the
            // train's total before it is incremented, so the check for the n-th adult tests
            // whether n equals the adult total.
            int adultCounter = 1;
            int childCounter = 1;
            int infantCounter = 1;

            for(int i = 0 ; i < penumpang.size(); i++){
                DetailDataPenumpang d = penumpang.get(i);
                JSONObject adult = new JSONObject();
                JSONObject child = new JSONObject();
                JSONObject infant = new JSONObject();

                // "adults" entries carry a fixed birthdate literal, identity, phone and name.
                // "children" and infant entries carry only a name and a birthdate from
                // DateUtils.getLastYearDate, so an infant's identity field is not included.
                if(d.getKategoriPenumpang().equalsIgnoreCase("adults")){

                    adult.put("birthdate", "1993-06-27");
                    adult.put("idNumber", d.getIdentitasPenumpang());
                    adult.put("phone", d.getNomorHP());
                    adult.put("name", d.getNamaPenumpang());

                    adultPass.put(adult);

                }else if(d.getKategoriPenumpang().equalsIgnoreCase("children")){
                    child.put("birthdate", DateUtils.getLastYearDate());
                    child.put("name", d.getNamaPenumpang());

                    childPass.put(child);

                }else{
                    infant.put("name", d.getNamaPenumpang());
                    infant.put("birthdate", DateUtils.getLastYearDate());

                    infantPass.put(infant);
                }

                // Stores an array under the current passenger's category when a count matches: the
                // adult array when this position equals the adult or child total, otherwise the
                // infant array when it equals the infant total. With one adult and no other
                // tickets, the first passenger gives adultCounter 1, equal to the total 1, so
                // "adults" maps to the array holding that adult. With two adults, the first pass
                // matches nothing and the second stores "adults".
                if(detailTrain.getTotalTiketDewasa()==adultCounter || detailTrain.getTotalTiketChilren()==childCounter){
                    pessanger.put(d.getKategoriPenumpang(), adultPass);

                }else if(detailTrain.getTotalTiketBayi()==infantCounter){
                    pessanger.put(d.getKategoriPenumpang(), infantPass);
                }

                // Incrementing after the check keeps each counter one more than the number of
                // passengers of that category already seen.
                if(d.getKategoriPenumpang().equalsIgnoreCase("adults")){
                    adultCounter = adultCounter + 1;
                }else if(d.getKategoriPenumpang().equalsIgnoreCase("children")){
                    childCounter = childCounter + 1;
                }else{
                    infantCounter = infantCounter + 1;
                }


            }



        } catch (Exception e) {
        }


        try {

            // The request body holds a fixed product code, station ids and names, date, train
            // number, grade, class, ticket counts and prices as stored in DetailTrain. The ticket
            // counts come from the train, not from the passenger list built above.
            JSONObject postDataParams = new JSONObject();

            postDataParams.put("productCode", "WKAI");
            postDataParams.put("origin", detailTrain.getIdStasuinAwal());
            postDataParams.put("destination", detailTrain.getIdStasuinTujuan());
            postDataParams.put("date", detailTrain.getDepartureDate());
            postDataParams.put("trainNumber", detailTrain.getTrainNumber());
            postDataParams.put("grade", detailTrain.getGrade());
            postDataParams.put("class", detailTrain.getTrainClass());
            postDataParams.put("adult", detailTrain.getTotalTiketDewasa());
            postDataParams.put("child", detailTrain.getTotalTiketChilren());
            postDataParams.put("infant", detailTrain.getTotalTiketBayi());
            postDataParams.put("trainName", detailTrain.getTrainName());
            postDataParams.put("departureStation", detailTrain.getNamaStasiunAwal());
            postDataParams.put("departureTime", detailTrain.getDepartureTime());
            postDataParams.put("arrivalStation", detailTrain.getNamaStasiunTujuan());
            postDataParams.put("arrivalTime", detailTrain.getArrivalTime());
            postDataParams.put("priceAdult", detailTrain.getPriceAdult());
            postDataParams.put("priceChild", detailTrain.getPriceChild());
            postDataParams.put("priceInfant", detailTrain.getPriceInfant());
            // The token is read from its own cache file, "toktik", at the moment of submitting.
            postDataParams.put("token", CacheFiles.readFile(this, "toktik"));
            postDataParams.put("passengers", pessanger);

            // The body is sent as a JSON string, and postBooking performs the request off the UI
            // thread.
            postBooking(postDataParams.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
