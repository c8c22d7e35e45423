/*
 * Shows the trains found for a route and date passed in as Intent extras, and opens passenger
 * entry for a seat class that can be chosen. onCreate reads the extras, fills the header, binds a
 * TrainListAdapter to trains, and starts loadTrains with a cached token and a query string. The
 * background task sends the request through ApiClient2. onPostExecute then turns every seat entry
 * of every train into one DetailTrain added to trains, or it shows the status panel for no
 * connection, timeout, empty data or an error, and afterwards it dismisses the loading dialog. The
 * adapter holds the same list object as trains, so adding to it and notifying is enough to show
 * rows.
 */
package com.jalravo.produk_tiket_kereta;

import androidx.appcompat.app.AppCompatActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.network.ApiClient2;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import resources.StringIds;
import app.resources2.ResourceIds;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.UserSessionHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class hasil_cari_kereta extends AppCompatActivity {
    TrainListAdapter adapter;
    /**
     * Handed to the adapter as both its full list and its shown list; rows are added to it only in
     * onPostExecute.
     */
    ArrayList trains = new ArrayList<>();
    private ProgressDialog progressDialog;
    LinearLayout statusLayout;
    ImageView statusImage;
    TextView statusTitle;
    TextView statusMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            // The up arrow enabled here is handled in onOptionsItemSelected as a back press.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(LayoutIds.trainSearchResult);
        setTitle("Data Kereta");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // The dialog cannot be cancelled by the user; it closes only through dismissDialog after
        // the response or in onDestroy.
        progressDialog.setCancelable(false);
        progressDialog.show();

        String trainRoute = getIntent().getStringExtra("tujuanKeretaX");
        String originStationId = getIntent().getStringExtra("idAwal");
        String destinationStationId = getIntent().getStringExtra("idTujuan");
        String departureDate = getIntent().getStringExtra("tglBerangkat");
        String infantCount = getIntent().getStringExtra("totalTiketBayi");
        String adultCount = getIntent().getStringExtra("totalTiketDewasa");

        ListView trainListView = (ListView) findViewById(ResourceIds.trainList);
        TextView destinationCityText = (TextView) findViewById(ResourceIds.destinationText);
        TextView originCityText = (TextView) findViewById(ResourceIds.originText);
        TextView totalPassengerText = (TextView) findViewById(ResourceIds.passengerCountText);
        TextView selectedDateText = (TextView) findViewById(ResourceIds.dateText);
        statusLayout = (LinearLayout) findViewById(ResourceIds.statusLayout);
        statusImage = (ImageView) findViewById(ResourceIds.statusImage);
        statusTitle = (TextView) findViewById(ResourceIds.statusTitle);
        statusMessage = (TextView) findViewById(ResourceIds.statusMessage);
        // The panel starts with the initial message and image. Each failure case below replaces
        // them and sets the panel to VISIBLE.
        statusMessage.setText(getResources().getString(StringIds.initialStatusMessage));
        statusImage.setImageResource(DrawableRes.initialStatus);

        String displayDate;
        // This turns a yyyy-MM-dd date into a weekday, day, month and year display in the default
        // locale. Any failure, including a null extra, falls back to the raw string.
        try {
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = displayFormat.parse(departureDate);
            displayFormat.applyPattern("EEE, d MMM yyyy");
            displayDate = displayFormat.format(date);
        } catch (Exception e) {
            displayDate = departureDate;
        }

        // Both count extras must be integer strings. For example, adults "2" and infants "1" show
        // "3 Penumpang".
        int totalPassengers = Integer.parseInt(adultCount) + Integer.parseInt(infantCount);
        // The route extra must contain ">": the text before the first ">" is the origin and the
        // text after it is the destination, so "Jakarta>Bandung" fills both labels.
        String[] routeParts = trainRoute.split(">");
        originCityText.setText(routeParts[0]);
        destinationCityText.setText(routeParts[1]);
        totalPassengerText.setText(String.valueOf(totalPassengers) + " Penumpang");
        selectedDateText.setText(displayDate);

        adapter = new TrainListAdapter(this, trains, this.getResources());
        trainListView.setAdapter(adapter);
        // The token read from the cache file "toktik" becomes the first argument passed to the
        // task.
        String token = CacheFiles.readFile(this, "toktik");
        // The query string is appended straight after the token in the request path built in
        // doInBackground.
        loadTrains(token, "?origin=" + originStationId + "&destination=" + destinationStationId + "&date=" + departureDate);

        trainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // Only rows flagged "tersedia" react to a tap. The row is passed as a Serializable
                // along with the passenger label text, and finish removes this screen from the
                // back stack.
                if (((DetailTrain) trains.get(position)).getKetersediaanKursi().equalsIgnoreCase("tersedia")) {
                    Intent intent = new Intent(hasil_cari_kereta.this, dataPenumpang.class);
                    intent.putExtra("KEY", (Serializable) trains.get(position));
                    intent.putExtra("totalTiket", totalPassengerText.getText().toString());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismissDialog nulls the field, so calling it after onPostExecute has already dismissed
        // the dialog does nothing.
        dismissDialog();
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void loadTrains(String token, String searchParams) {

        // The task is declared inside the method, and its execute arguments are the token and the
        // query string, in that order.
        class GetTrainsAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                UserSessionHelper session = new UserSessionHelper(hasil_cari_kereta.this);
                // The session's upper-cased account code, trimmed, is sent under key "a".
                String ac = session.getAcUpper().trim();
                HashMap keyValuePairs = new HashMap<>();
                keyValuePairs.put("a", ac);
                keyValuePairs.put("aksi", AppConstants.addon);
                keyValuePairs.put(AppConstants.addonKategori, AppConstants.addonKereta);
                // The path is "kereta/search/" followed by the token and then the query string,
                // joined directly.
                keyValuePairs.put(AppConstants.atribut, "kereta/search/" + params[0] + params[1]);
                // The request runs on the background thread, and its string result becomes the
                // argument of onPostExecute.
                return new ApiClient2().request(keyValuePairs, hasil_cari_kereta.this);
            }

            @Override
            protected void onPostExecute(String responseJson) {
                super.onPostExecute(responseJson);
                // Two fixed texts from the client, compared case-insensitively, mark network
                // failures; any other response is parsed as JSON.
                if (responseJson.equalsIgnoreCase("no internet connections")) {
                    statusTitle.setText(getResources().getString(StringIds.noInternetTitle));
                    statusMessage.setText(getResources().getString(StringIds.noInternetMessage));
                    statusImage.setImageResource(DrawableRes.connectionError);
                    statusLayout.setVisibility(View.VISIBLE);
                } else if (responseJson.equalsIgnoreCase("connection time out")) {
                    statusTitle.setText(getResources().getString(StringIds.timeoutTitle));
                    statusImage.setImageResource(DrawableRes.connectionError);
                    statusMessage.setText(getResources().getString(StringIds.timeoutMessage));
                    statusLayout.setVisibility(View.VISIBLE);
                } else {
                    try {
                        JSONObject jsonResponse = new JSONObject(responseJson);
                        // If "data" is missing or is not an array, an exception is thrown and
                        // control goes to the catch below.
                        JSONArray trainsArray = jsonResponse.getJSONArray("data");
                        if (trainsArray.length() > 0) {
                            for (int i = 0; i < trainsArray.length(); i++) {
                                JSONObject trainObject = trainsArray.getJSONObject(i);
                                String trainNumber = trainObject.getString("trainNumber");
                                String trainName = trainObject.getString("trainName");
                                String departureDate = trainObject.getString("departureDate");
                                String arrivalDate = trainObject.getString("arrivalDate");
                                String departureTime = trainObject.getString("departureTime");
                                String arrivalTime = trainObject.getString("arrivalTime");
                                String duration = trainObject.getString("duration");

                                // Each seat entry becomes its own row: a train with two seat
                                // classes yields two DetailTrain objects that share the train
                                // fields.
                                JSONArray seatsArray = trainObject.getJSONArray("seats");
                                for (int j = 0; j < seatsArray.length(); j++) {
                                    JSONObject seatObject = seatsArray.getJSONObject(j);
                                    String seatClass = seatObject.getString("class");
                                    String availability = seatObject.getString("availability");
                                    String grade = seatObject.getString("grade");
                                    int priceAdult = seatObject.getInt("priceAdult");
                                    String priceChild = seatObject.getString("priceChild");
                                    String priceInfant = seatObject.getString("priceInfant");

                                    String originStationId = getIntent().getStringExtra("idAwal");
                                    String destinationStationId = getIntent().getStringExtra("idTujuan");
                                    // The adult count drives the selectability check below.
                                    // Availability "5" with 2 adults gives "tersedia" and "1"
                                    // gives "". A value that has no dash and is not an integer
                                    // throws, which leaves the rows added so far and goes to the
                                    // catch.
                                    int adultCount = Integer.parseInt(getIntent().getStringExtra("totalTiketDewasa"));
                                    int infantCount = Integer.parseInt(getIntent().getStringExtra("totalTiketBayi"));
                                    // A seat class is selectable when its availability has a dash or covers all adult passengers
                                    String availabilityStatus = availability.contains("-") || Integer.parseInt(availability) >= adultCount ? "tersedia" : "";

                                    // The five extras reach the setters in the order listed:
                                    // tujuanKeretaX to setTujuanKereta, kotaAwal to
                                    // setNamaKotaAwal, kotaTujuan to setNamaKotaTujuan,
                                    // namaStasiunAwal to setNamaStasiunAwal, and namaStasiunTujuan
                                    // to setNamaStasiunTujuan.
                                    String originCity = getIntent().getStringExtra("tujuanKeretaX");
                                    String destinationCity = getIntent().getStringExtra("kotaAwal");
                                    String originCityName = getIntent().getStringExtra("kotaTujuan");
                                    String destinationCityName = getIntent().getStringExtra("namaStasiunAwal");
                                    String originStationName = getIntent().getStringExtra("namaStasiunTujuan");

                                    DetailTrain train = new DetailTrain();
                                    train.setTrainNumber(trainNumber);
                                    train.setTrainName(trainName);
                                    train.setDepartureDate(departureDate);
                                    train.setArrivalDate(arrivalDate);
                                    train.setDepartureTime(departureTime);
                                    train.setArrivalTime(arrivalTime);
                                    train.setDuration(duration);
                                    train.setTrainClass(seatClass);
                                    train.setAvailability(availability);
                                    train.setGrade(grade);
                                    train.setPriceAdult(priceAdult);
                                    train.setPriceChild(priceChild);
                                    train.setPriceInfant(priceInfant);
                                    train.setIdStasuinAwal(originStationId);
                                    train.setIdStasuinTujuan(destinationStationId);
                                    train.setKetersediaanKursi(availabilityStatus);
                                    train.setTotalTiketDewasa(adultCount);
                                    train.setTotalTiketBayi(infantCount);
                                    train.setTujuanKereta(originCity);
                                    train.setNamaKotaAwal(destinationCity);
                                    train.setNamaKotaTujuan(originCityName);
                                    train.setNamaStasiunAwal(destinationCityName);
                                    train.setNamaStasiunTujuan(originStationName);

                                    // Adding to trains also adds the row to the adapter's lists,
                                    // since they are the same object.
                                    trains.add(train);
                                }
                            }
                        } else {
                            // A readable response with an empty data array shows the no-result
                            // panel instead of rows.
                            statusTitle.setText(getResources().getString(StringIds.emptyResultTitle));
                            statusImage.setImageResource(DrawableRes.noResult);
                            statusMessage.setText(getResources().getString(StringIds.emptyResultMessage));
                            statusLayout.setVisibility(View.VISIBLE);
                        }
                        // A single notify after the loops redraws all added rows at once.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // Notifying here still shows any rows parsed before the failure.
                        adapter.notifyDataSetChanged();
                        // Responses that cannot be read as train data may carry a message in "rd"
                        try {
                            JSONObject jsonResponse = new JSONObject(responseJson);
                            // When "rd" is present its text replaces the message, while the title
                            // is left as it was.
                            String errorMessage = jsonResponse.getString("rd");
                            statusImage.setImageResource(DrawableRes.noResult);
                            statusMessage.setText(errorMessage);
                            statusLayout.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            // A body that is not JSON or has no "rd" gets the generic error title
                            // and message.
                            statusTitle.setText(getResources().getString(StringIds.errorTitle));
                            statusMessage.setText(getResources().getString(StringIds.errorMessage));
                            statusLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Reached on every path, including both network-failure cases, so the loading
                // dialog never stays on screen after a response.
                dismissDialog();
            }
        }
        GetTrainsAsyncTask task = new GetTrainsAsyncTask();
        // execute runs doInBackground off the UI thread, and the callbacks then run on the UI
        // thread.
        task.execute(token, searchParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, acts as back and is reported as handled.
        onBackPressed();
        return true;
    }
}
