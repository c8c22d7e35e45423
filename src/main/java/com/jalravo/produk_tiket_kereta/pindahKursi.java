/*
 * Lets a train booking move each passenger to another seat, one wagon at a time. onCreate reads
 * the passengers and their current seats from the intent into lists that share the same passenger
 * order, then fetches the wagon layouts in the background. When the layouts arrive, selectWagon,
 * buildSeatGrid and addSeat draw the starting wagon as a grid of seat cells. Tapping a free cell
 * opens a sheet of passengers; picking one moves that passenger to the tapped seat in
 * selectedSeats, chosenSeats and passengers at the same index. The arrow buttons redraw a
 * neighbouring wagon, and submit sends every seat in one request, broadcasting the new seats
 * locally when it succeeds.
 */
package com.jalravo.produk_tiket_kereta;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalravo.splashScreen.ExpandableHeightGridView;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;

import app.dialog.MessageDialog3;
import app.bookinghistory.PassengerState;
import app.bookinghistory.TicketInfo;
import app.network.ApiClient2;
import app.resources2.DrawableRes;
import app.resources2.IdsA;
import app.resources2.IdsC;
import app.resources2.ResourceIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the async callbacks and click listeners; selectedSeats,
 * chosenSeats and passengers are indexed by passenger and must stay aligned, because the bottom
 * sheet edits all three at the same index.
 */
public class pindahKursi extends AppCompatActivity {
    /**
     * Column label of the first cell of the layout being built; reset to "A" whenever the wagon
     * changes.
     */
    String currentColumn = "A";
    String gerbongId;
    /**
     * Cells of the wagon on screen, in layout order; a cell's index here is its adapter position,
     * which TicketInfo.getCount stores, so the list is cleared before every redraw.
     */
    ArrayList<PassengerState> seatItems = new ArrayList<>();
    /**
     * One ticket per passenger, kept in the same order as selectedSeats, so index i refers to the
     * same passenger in both lists.
     */
    ArrayList<TicketInfo> chosenSeats = new ArrayList<>();
    StatusListAdapter seatAdapter;
    /**
     * Tickets for seats that addSeat found held by this booking while chosenSeats was still
     * filling; on later draws these seats are shown as not occupied.
     */
    ArrayList<TicketInfo> bookedSeats = new ArrayList<>();
    /**
     * Each passenger's seat as "<wagonCode> <wagonNumber> : <row><column>", for example "EKO 2 :
     * 12A", in passenger order; every seat match in this class compares against these strings,
     * ignoring case.
     */
    ArrayList<String> selectedSeats;
    /**
     * Row number of each cell in seatItems; buildSeatGrid treats an empty list as the start of a
     * layout.
     */
    ArrayList<Integer> rowNumbers = new ArrayList<>();
    String gerbongExtra = "";
    /**
     * Both counts are set to the passenger count in onCreate and are what selectWagon shows in the
     * counter.
     */
    int seatsRequired = 0;
    int seatsChosen = 0;
    /**
     * The "wagonDetail" array from the layout response; each entry holds wagonNumber, wagonCode,
     * wagonName, columnTotal and a wagonLayout JSON string.
     */
    JSONArray wagonDetails = new JSONArray();
    /**
     * Starts as the wagon number from the "gerbong" extra; once selectWagon finds that wagon it
     * becomes the wagon's 1-based position in wagonDetails.
     */
    int currentWagon = 0;
    int initialWagon = 0;
    /**
     * First word of the intent's "wagonCode" extra; wagons whose code differs from it show every
     * seat as occupied.
     */
    String wagonCode = null;
    String currentWagonCode = null;
    /**
     * Per-passenger maps (name, id, wagon and seat fields) in the same order as selectedSeats; the
     * "detail" value is what the success broadcast sends.
     */
    ArrayList<HashMap<String, String>> passengers = new ArrayList<>();
    /**
     * 1-based position in wagonDetails of the wagon on screen; it is saved as TicketInfo total and
     * compared with currentWagon.
     */
    int wagonIndex = 0;
    String wagonNumber, titleTemplate, trainName;

    // UI
    private ProgressDialog progressDialog;
    private ExpandableHeightGridView seatGrid;
    LinearLayout errorLayout;
    ImageView errorIcon;
    TextView errorTitle, errorMessage;
    TextView titleView, selectedText, seatCounter;

    /**
     * Appends one grid cell. On the cell, enabled means not hidden, selected means occupied and
     * not tappable, expanded means one of the booking's passengers holds it; count, text and
     * position hold row, column and adapter position.
     */
    private void addSeat(int isFilled, String seatColumn, int rowNumber, boolean isHidden) {
        PassengerState passenger = new PassengerState();
        passenger.setLabel((rowNumber) + seatColumn);

        if (isHidden) {
            passenger.setEnabled(false);
        } else {
            passenger.setEnabled(true);
        }

        if (isFilled == 0) {
            passenger.setSelected(false);
        } else {
            passenger.setSelected(true);
        }

        // A wagon of another class is shown fully occupied, so passengers can only move within
        // their booked class.
        if (!currentWagonCode.equalsIgnoreCase(wagonCode)) {
            passenger.setSelected(true);
        }

        passenger.setCount(rowNumber);
        passenger.setText(seatColumn);
        passenger.setPosition(seatItems.size());

        // Builds the same seat string format as selectedSeats, e.g. wagon "EKO", number "2", row
        // 12, column "A" gives "EKO 2 : 12A".
        boolean isSelected = containsSeat(currentWagonCode + " " + wagonNumber + " : " + (rowNumber + seatColumn));
        passenger.setExpanded(isSelected);
        seatItems.add(passenger);
        
        rowNumbers.add(rowNumber);

        // While fewer tickets than passengers exist, each held seat met in the layout gets a
        // ticket; once every passenger has one, later draws take the else branch instead.
        if (chosenSeats.size() < selectedSeats.size()) {
            if (isSelected) {
                TicketInfo ticket = new TicketInfo();
                ticket.setIndex(rowNumber);
                ticket.setName(seatColumn);
                ticket.setCount(seatItems.size() - 1);
                ticket.setTotal(wagonIndex);
                ticket.setCode(currentWagonCode + " " + wagonNumber + " : " + (rowNumber + seatColumn));
                // Inserts at the count of tickets whose passenger comes earlier, keeping passenger
                // order. With selectedSeats ["EKO 1 : 3A", "EKO 1 : 1B"], 1B (passenger 1) is met
                // first and goes to 0; then 3A (passenger 0) finds no earlier passenger, goes to
                // 0, giving [3A, 1B].
                int insertAt = 0;
                int passengerIndex = passengerIndexOf(ticket.getCode());
                for (TicketInfo existing : chosenSeats) {
                    if (passengerIndexOf(existing.getCode()) < passengerIndex) {
                        insertAt++;
                    }
                }
                chosenSeats.add(insertAt, ticket);
                bookedSeats.add(ticket);
            }
        } else {
            // On a redraw the cell is marked held only when a ticket recorded in this wagon
            // position has the same row and column and that seat string is in selectedSeats.
            boolean seatOwnedBySelf = false;

            for (TicketInfo ticket : chosenSeats) {
                if (ticket.getTotal() == currentWagon) {
                    for (String seat : selectedSeats) {
                        boolean matchesCurrentSeat = seat.equalsIgnoreCase(currentWagonCode + " " + wagonNumber + " : " + (rowNumber + seatColumn));
                        boolean matchesChosenSeat = seat.equalsIgnoreCase(currentWagonCode + " " + wagonNumber + " : " + (ticket.getIndex() + ticket.getName()));

                        if (matchesCurrentSeat && matchesChosenSeat) {
                            seatOwnedBySelf = true;
                        }
                    }
                }
            }

            // A seat the booking held on the first draw is shown free again, so a passenger can
            // move back to it.
            for (TicketInfo bookedTicket : bookedSeats) {
                if (bookedTicket.getCode().equalsIgnoreCase(currentWagonCode + " " + wagonNumber + " : " + (rowNumber + seatColumn))) {
                    PassengerState lastSeat = (PassengerState) seatItems.get(seatItems.size() - 1);
                    lastSeat.setSelected(false);
                }
            }

            // This overrides the expanded flag set from containsSeat above.
            PassengerState lastSeatItem = (PassengerState) seatItems.get(seatItems.size() - 1);
            lastSeatItem.setExpanded(seatOwnedBySelf);
        }
    }

    /**
     * Shows "chosen/passengers", e.g. "2/2", and the current seat list, then asks the grid to
     * refresh.
     */
    private void updateCounter(int chosenCount, int passengerCount, RelativeLayout rootLayout, boolean animation) {
        seatCounter.setText(String.valueOf(chosenCount + "/" + passengerCount));
        selectedText.setText(selectedSeats.toString());
        seatGrid.deferNotifyDataSetChanged();
    }

    /**
     * Opens the passenger sheet for a tapped free cell. chosenSeats must already hold one ticket
     * per passenger, since the picked index is used in chosenSeats, selectedSeats and passengers
     * alike.
     */
    private void showSeatOptions(final PassengerState seat, int passengerCount, final int maxPassengers,
                                 final AdapterView<?> parent, final View view,
                                 final int position) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(IdsA.bottom_sheet_seat_passengers, null);
        View closeButton = (ImageView) sheetView.findViewById(ResourceIds.close_sheet);
        ListView passengerList = (ListView) sheetView.findViewById(ResourceIds.passenger_list);
        bottomSheetDialog.setContentView(sheetView);
        // One row per passenger, showing that passenger's current seat string.
        passengerList.setAdapter(new SeatStringAdapter(this, selectedSeats));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        // For the picked passenger index, the tapped cell becomes that passenger's seat. For
        // example, with ["EKO 1 : 3A", "EKO 1 : 4B"], tapping 5C and picking row 1 frees 4B and
        // gives ["EKO 1 : 3A", "EKO 1 : 5C"]. The old cell is only cleared when it lies in the
        // wagon on screen, because its stored position is only valid there.
        passengerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listParent, View itemView, int index, long id) {
                // old seat lies in the shown wagon: mark the new seat taken and free the old one
                if (selectedSeats.get(index).split(" : ")[0]
                        .equalsIgnoreCase(currentWagonCode + " " + wagonNumber)) {
                    ((PassengerState) seatAdapter.items.get(position)).setSelected(true);
                    ((PassengerState) seatAdapter.items.get(chosenSeats.get(index).getCount())).setSelected(false);
                    ((PassengerState) seatAdapter.items.get(chosenSeats.get(index).getCount())).setExpanded(false);
                }
                ((PassengerState) seatAdapter.items.get(position)).setExpanded(true);
                // Removing and re-adding at the same index keeps the ticket list aligned with
                // passenger order.
                chosenSeats.remove(index);

                TicketInfo ticket = new TicketInfo();
                ticket.setIndex(seat.getCount());
                ticket.setName(seat.getText());
                ticket.setCount(seat.getPosition());
                ticket.setTotal(wagonIndex);
                ticket.setCode(currentWagonCode + " " + wagonNumber + " : " + seat.getCount() + seat.getText());
                chosenSeats.add(index, ticket);
                // selectedSeats is updated after the old seat has been found through chosenSeats,
                // so the wagon comparison above still sees the passenger's previous seat.
                selectedSeats.remove(index);

                // Name and id are carried over from the passenger's old map; the wagon and seat
                // fields describe the new seat.
                HashMap<String, String> passengerData = new HashMap<String, String>();
                passengerData.put("namaPenumpang", passengers.get(index).get("namaPenumpang"));
                passengerData.put("idPenumpang", passengers.get(index).get("idPenumpang"));
                passengerData.put("idGerbong", wagonNumber);
                passengerData.put("wagonCode", currentWagonCode);
                passengerData.put("gerbong", currentWagonCode + wagonNumber);
                passengerData.put("kursiID", seat.getCount() + seat.getText());
                passengerData.put("detail", currentWagonCode + " " + wagonNumber + " : " + seat.getCount() + seat.getText());
                passengers.set(index, passengerData);
                String passengerName = passengers.get(index).get("namaPenumpang");

                selectedSeats.add(index, currentWagonCode + " " + wagonNumber + " : " + seat.getCount() + seat.getText());
                seatAdapter.notifyDataSetChanged();
                // The sheet is dismissed only after all three lists and the counter are updated.
                updateCounter(chosenSeats.size(), maxPassengers, null, true);
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Posts the seat-change request off the main thread and reports the result in a dialog, with a
     * progress dialog shown in between.
     */
    private void submitBooking(String data) {
        class SubmitBookingTask extends AsyncTask<String, String, String> {


            protected String postBooking(String... params) {
                HashMap hashMap = new HashMap();
                hashMap.put("data", params[0]);
                // The seat JSON goes under "data"; the other entries select the train seat-change
                // endpoint through ApiClient2.
                hashMap.put(AppConstants.atribut, "kereta/" + AppConstants.change);
                hashMap.put("aksi", AppConstants.addon);
                hashMap.put(AppConstants.addonKategori, AppConstants.addonKereta);

                ApiClient2 apiClient2 = new ApiClient2();
                return apiClient2.request(hashMap, getApplicationContext());
            }


            /**
             * A JSON reply carries booking_status and description; a status of "failed" is shown
             * with the title "Gagal", and any other status triggers the local broadcast of the new
             * seats.
             */
            protected void handleBookingResult(String result) {
                super.onPostExecute(result);
                try {
                    JSONObject responseJson = new JSONObject(result);
                    String bookingStatus = responseJson.getString("booking_status");
                    String description = responseJson.getString("description");

                    if(bookingStatus.equalsIgnoreCase("failed")){
                        bookingStatus = "Gagal";
                    }else {
                        // Each element pairs a passenger's "detail" seat string with
                        // "idPenumpang", in passenger order.
                        JSONArray seatArray = new JSONArray();
                        for (HashMap passengerData : passengers) {
                            JSONObject seatKursi = new JSONObject();
                            seatKursi.put("kursi",passengerData.get("detail"));
                            seatKursi.put("idPenumpang",passengerData.get("idPenumpang"));
                            seatArray.put(seatKursi);
                        }
                        String custom = seatArray.toString();

                        Intent intent = new Intent(AppConstants.UPDATE_VIEW_LIST_KURSI_KERETA);
                        intent.putExtra("seatNew", seatArray.toString());
                        LocalBroadcastManager.getInstance(pindahKursi.this).sendBroadcast(intent);


                    }

                    // The dialog shows on both JSON outcomes, with the description as its message
                    // and the status as its title.
                    Dialog dialog = new MessageDialog3(pindahKursi.this, description, bookingStatus, false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();

                } catch (Exception ex) {

                    // Reached for any reply that does not parse, including the plain-text network
                    // results checked below; other unparsed text gets the general error message.
                    String message = getResources().getString(IdsC.error_general);
                    // The full-screen error is shown only if no grid has been drawn yet; the
                    // dialog appears either way.
                    if (result.equalsIgnoreCase("no internet connections")) {
                        if (seatItems.size() <= 0) {
                            errorTitle.setText("Oops");
                            errorMessage.setText(getResources().getString(IdsC.no_internet));
                            errorIcon.setImageResource(DrawableRes.ic_error);
                            errorLayout.setVisibility(View.VISIBLE);
                        }

                        message = getResources().getString(IdsC.no_internet);
                    } else if (result.equalsIgnoreCase("connection time out")) {
                        message = getResources().getString(IdsC.connection_timeout);
                    }
                    Dialog dialog = new MessageDialog3(pindahKursi.this, message, "Gagal", false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }

                // Runs on every path, after the result dialog has been shown.
                dismissProgress();
            }

            /**
             * The progress dialog cannot be cancelled and is stored in the shared field so
             * dismissProgress can close it.
             */
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(pindahKursi.this);
                progressDialog.setMessage("loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                return postBooking(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                handleBookingResult(s);
            }
        }


        new SubmitBookingTask().execute(data);
    }

    /**
     * Fetches every wagon layout for the trip and, on success, draws the starting wagon through
     * selectWagon.
     */
    private void loadSeatLayout(String origin, String destination, String date, String trainNumber, String seatId) {
        class LoadSeatLayoutTask extends AsyncTask<String, String, String> {
            /**
             * Runs in the background; each value is URL-encoded before it goes into the query
             * string, and an encoding exception is swallowed, leaving that value null.
             */
            protected String fetchLayout(String... params) {
                String encodedTok = null;
                String encodedOrigin = null;
                String encodedDestination = null;
                String encodedDate = null;
                String encodedTrainNumber = null;
                String encodedSeat = null;
                // The token is read from the cached file "toktik" and also appears in the path.
                String token = CacheFiles.readFile(getApplicationContext(), "toktik");
                try {
                    encodedTok = URLEncoder.encode(token, "UTF-8");
                } catch (Exception ignored) {
                }
                try {
                    encodedOrigin = URLEncoder.encode(params[0], "UTF-8");
                } catch (Exception ignored) {
                }
                try {
                    encodedDestination = URLEncoder.encode(params[1], "UTF-8");
                } catch (Exception ignored) {
                }
                try {
                    encodedDate = URLEncoder.encode(params[2], "UTF-8");
                } catch (Exception ignored) {
                }
                try {
                    encodedTrainNumber = URLEncoder.encode(params[3], "UTF-8");
                } catch (Exception ignored) {
                }

                String seatExtra = getIntent().getStringExtra("kursiDefault");
                try {
                    encodedSeat = URLEncoder.encode(seatExtra, "UTF-8");
                } catch (Exception ignored) {
                }

                HashMap hashMap = new HashMap();
                hashMap.put("origin", params[0]);
                hashMap.put("destination", params[1]);
                hashMap.put("date", params[2]);
                hashMap.put("trainNumber", params[3]);

                hashMap.put("aksi", AppConstants.addon);
                hashMap.put(AppConstants.addonKategori, AppConstants.addonKereta);
                // The endpoint path carries the token, and the query carries origin, destination,
                // date, trainNumber and the intent's "kursiDefault" seat.
                hashMap.put(AppConstants.atribut, "kereta/seat/" + encodedTok +
                        "?origin=" + encodedOrigin + "&destination=" + encodedDestination +
                        "&date=" + encodedDate + "&trainNumber=" + encodedTrainNumber +
                        "&seat=" + encodedSeat);
                ApiClient2 apiClient2 = new ApiClient2();
                return apiClient2.request(hashMap, getApplicationContext());
            }


            /**
             * The two plain-text network results are checked first; anything else must be JSON
             * holding a "wagonDetail" array.
             */
            protected void handleLayoutResult(String result) {
                super.onPostExecute(result);
                if (result.equalsIgnoreCase("no internet connections")) {
                    errorTitle.setText("Oops");
                    errorMessage.setText(getResources().getString(IdsC.no_internet));
                } else if (result.equalsIgnoreCase("connection time out")) {
                    errorTitle.setText("Time Out");
                    errorIcon.setImageResource(DrawableRes.ic_error);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorIcon.setImageResource(DrawableRes.ic_error);
                    errorMessage.setText(getResources().getString(IdsC.connection_timeout));
                } else {
                    try {
                        JSONObject responseJson = new JSONObject(result);
                        JSONArray wagonArray = responseJson.getJSONArray("wagonDetail");
                        wagonDetails = wagonArray;
                        // Runs after onCreate has returned, because onPostExecute is called on the
                        // main thread, so currentWagon already holds the wagon number from the
                        // intent.
                        selectWagon("default", true);
                    } catch (Exception ex) {
                        errorTitle.setText("Terjadi Kesalahan");
                        errorMessage.setText(ex.getMessage());
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Closes the progress dialog on every branch.
                dismissProgress();
            }

            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(pindahKursi.this);
                progressDialog.setMessage("loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                return fetchLayout(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                handleLayoutResult(s);
            }
        }


        new LoadSeatLayoutTask().execute(origin, destination, date, trainNumber);
    }

    /**
     * Safe to call repeatedly: the field is cleared after dismissing, so later calls do nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns the first passenger index whose seat string matches, ignoring case, or -1 when no
     * passenger holds the seat.
     */
    private int passengerIndexOf(String seatCode) {
        for (int i = 0; i < selectedSeats.size(); i++) {
            if (selectedSeats.get(i).equalsIgnoreCase(seatCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when any passenger's seat string matches, ignoring case.
     */
    private boolean containsSeat(String seatCode) {
        for (String seat : selectedSeats) {
            if (seat.equalsIgnoreCase(seatCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With isDefault, looks up the booked wagon by number and code; otherwise steps wagonIndex by
     * one ("tambah" adds, anything else subtracts) and takes that array position. It then sets the
     * title, currentWagonCode and wagonNumber, and builds the grid. Exceptions are swallowed, so a
     * bad entry leaves the screen unchanged.
     */
    private void selectWagon(String action, boolean isDefault) {
        if (isDefault) {
            wagonIndex = currentWagon;
        } else {
            if (action.equalsIgnoreCase("tambah")) {
                wagonIndex = (wagonIndex + 1);
            } else {
                wagonIndex = (wagonIndex - 1);
            }
        }

        try {
            String layoutString = null;
            int columnTotal = 0;

            if (isDefault) {
                for (int j = 0; j < wagonDetails.length(); ++j) {
                    JSONObject wagon = wagonDetails.getJSONObject(j);
                    String wNumber = wagon.getString("wagonNumber");
                    String indexText = String.valueOf(wagonIndex);
                    String indexStr = String.valueOf(wagonIndex);

                    // A wagon matches only when both its number and its code agree, because wagons
                    // of different classes can share a number.
                    if (wNumber.equalsIgnoreCase(String.valueOf(wagonIndex))) {
                        String wCode = wagon.getString("wagonCode");
                        String wName = wagon.getString("wagonName");

                        if (wCode.equalsIgnoreCase(wagonCode)) {
                            // Switches from wagon number to array position. With entries [EKO 1,
                            // EKO 2, BIS 1], gerbong "1" and code "BIS" match j = 2, so wagonIndex
                            // and currentWagon become 3.
                            wagonIndex = (j + 1);
                            currentWagon = (j + 1);
                            wagonNumber = wNumber;

                            String title = titleTemplate.replace("[GERBONG]", wName + " " + wNumber)
                                    .replace("[KERETA]", "");
                            titleView.setText(title.toUpperCase());
                            setTitle(trainName);
                            wagon.getString("rowTotal");
                            columnTotal = wagon.getInt("columnTotal");
                            layoutString = wagon.getString("wagonLayout");
                            currentWagonCode = wCode;
                            break;
                        }
                    }
                }
            } else {

                String tempStr = wagonIndex + "*";
                currentWagon = (wagonIndex);
                // The arrow buttons keep currentWagon between 1 and the array length, so
                // wagonIndex - 1 is a valid array index.
                JSONObject wagon = wagonDetails.getJSONObject(wagonIndex - 1);

                String wNumber = wagon.getString("wagonNumber");
                String wName = wagon.getString("wagonName");
                String wCode = wagon.getString("wagonCode");

                wagonNumber = wNumber;

                String title = titleTemplate.replace("[GERBONG]", wName + " " + wNumber)
                        .replace("[KERETA]", "");
                titleView.setText(title.toUpperCase());
                setTitle(trainName);
                wagon.getString("rowTotal");
                columnTotal = wagon.getInt("columnTotal");
                layoutString = wagon.getString("wagonLayout");
                currentWagonCode = wCode;
            }

            // no matching wagon found: the grid is left as it is
            if (layoutString != null) {
                // A layout is only built when a wagon was found or stepped to.
                buildSeatGrid(layoutString, columnTotal);
            }

            // Always shows the counts set in onCreate, not chosenSeats.size().
            updateCounter(seatsChosen, seatsRequired, null, false);
        } catch (Exception ex) {
            String message = ex.getMessage();
            String ms = message + "*";
        }
    }

    /**
     * Parses the wagon layout into cells, then installs a new adapter and click listener. A parse
     * failure shows the error layout but still installs the adapter over the cells added so far.
     */
    private void buildSeatGrid(String layoutString, int columnTotal) {
        try {
            seatGrid.setNumColumns(columnTotal + 1);
            JSONArray seatArray = new JSONArray(layoutString);

            for (int i = 0; i < seatArray.length(); ++i) {
                JSONObject seat = seatArray.getJSONObject(i);
                int rowNumber = Integer.parseInt(seat.getInt("row") + "");
                int isFilled = seat.getInt("isFilled");
                String columnLabel = seat.getString("column");
                String seatClass = seat.getString("class");
                boolean isHidden = seat.getBoolean("isHidden");

                // Only the first seat of a layout updates currentColumn, since rowNumbers is
                // cleared before each rebuild.
                if (rowNumbers.size() <= 0) {
                    currentColumn = columnLabel;
                }
                addSeat(isFilled, columnLabel, rowNumber, isHidden);
            }
        } catch (Exception ex) {
            errorTitle.setText("");
            errorMessage.setText(ex.getMessage());
            errorLayout.setVisibility(View.VISIBLE);
        }

        // A new adapter is made for each build and replaces the field that showSeatOptions and the
        // arrow buttons use.
        seatAdapter = new StatusListAdapter(this, IdsA.item_seat, seatItems, "");
        seatGrid.setAdapter(seatAdapter);
        seatGrid.setExpanded(true);
        seatGrid.setFocusable(false);
        seatGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RelativeLayout seatLayout = (RelativeLayout) seatAdapter.getView(position, view, parent);
                PassengerState seat = (PassengerState) seatItems.get(position);
                boolean isSelectable = seat.isEnabled();
                boolean isDisabled = seat.isSelected();

                // Hidden cells ignore taps; occupied cells show a toast; a free cell opens the
                // passenger sheet unless one of the booking's passengers already holds it.
                if (isSelectable) {
                    if (!isDisabled) {
                        boolean alreadySelected = isTaken(position,
                                currentWagonCode + " " + wagonNumber + " : "
                                        + (seat.getCount() + seat.getText()));

                        if (alreadySelected) {
                            return;
                        }
                        showSeatOptions(seat, chosenSeats.size(), seatsRequired, parent, view, position);
                    } else {
                        showToast("Pilih kursi lain");
                    }
                }
            }

            // Matches the seat string against every passenger's seat, ignoring case; index is not
            // used in the comparison.
            private boolean isTaken(int index, String seatCode) {
                for (String code : selectedSeats) {
                    if (code.equalsIgnoreCase(seatCode)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Short toast placed at the centre of the screen.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Reads the booking from the intent, fills the passenger lists, starts the layout fetch, and
     * wires the error, arrow and submit buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");
        setContentView(IdsA.activity_pindah_kursi);

        seatGrid = (ExpandableHeightGridView) findViewById(ResourceIds.seat_grid);
        errorLayout = (LinearLayout) findViewById(ResourceIds.error_layout);
        errorIcon = (ImageView) findViewById(ResourceIds.error_icon);
        errorTitle = (TextView) findViewById(ResourceIds.error_title);
        errorMessage = (TextView) findViewById(ResourceIds.error_message);
        errorMessage.setText(getResources().getString(IdsC.default_message));

        // Tapping the error icon copies the error text to the clipboard.
        errorIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String errorText = errorMessage.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", errorText);
                clipboard.setPrimaryClip(clip);

                Toast toast = Toast.makeText(pindahKursi.this, "dicopy", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        ImageButton decreaseWagonButton = (ImageButton) findViewById(ResourceIds.prev_wagon);
        ImageButton increaseWagonButton = (ImageButton) findViewById(ResourceIds.next_wagon);
        Button submitSeatButton = (Button) findViewById(ResourceIds.submit_seat);
        titleView = (TextView) findViewById(ResourceIds.wagon_title);
        selectedText = (TextView) findViewById(ResourceIds.selected_seats);
        seatCounter = (TextView) findViewById(ResourceIds.seat_counter);

        String transactionId = null;
        String bookingCode = null;
        String origin = getIntent().getStringExtra("origin");
        // The extra looks like "EKO 2 : 12A"; splitting at " :" and then at spaces keeps only
        // "EKO".
        wagonCode = getIntent().getStringExtra("wagonCode").split(" :")[0].split(" ")[0];
        String destination = getIntent().getStringExtra("destination");
        String date = getIntent().getStringExtra("date");
        String trainNumber = getIntent().getStringExtra("trainNumber");
        trainName = getIntent().getStringExtra("trainName");
        gerbongExtra = getIntent().getStringExtra("gerbong");
        gerbongId = gerbongExtra;
        bookingCode = getIntent().getStringExtra("bookingCode");
        transactionId = getIntent().getStringExtra("transactionId");
        selectedSeats = new ArrayList<>();
        DataDetailPemesanan data = (DataDetailPemesanan) getIntent().getSerializableExtra("pemesanan");
        ArrayList<DetailDataPenumpang> dataPassengers = data.getPassanger();

        // Fills passengers and selectedSeats in the same order, one entry per passenger of the
        // serialized booking.
        for (DetailDataPenumpang dataPenumpang : dataPassengers) {
            String seatCode = dataPenumpang.getKursi();
            String name = dataPenumpang.getNamaPenumpang();
            HashMap<String, String> passengerData = new HashMap<String, String>();
            String idNumber = dataPenumpang.getIdentitasPenumpang();

            // For "EKO 2 : 12A", the second word before " :" is "2", and everything after " :" is
            // the seat part.
            passengerData.put("idGerbong", seatCode.split(" :")[0].split(" ")[1]);
            passengerData.put("wagonCode", seatCode.split(" :")[0].split(" ")[0]);
            passengerData.put("gerbong", (wagonCode + gerbongId));
            passengerData.put("kursiID", seatCode.split(" :")[1]);
            passengerData.put("namaPenumpang", name);
            passengerData.put("idPenumpang", idNumber);
            passengerData.put("detail", wagonCode + " " + gerbongId + " : " + seatCode.split(" :")[1]);

            passengers.add(passengerData);
            // The seat string is kept exactly as received, so later matches depend on this format.
            selectedSeats.add(seatCode);
        }

        final String localBookingCode = bookingCode;
        final String localTransactionId = transactionId;

        selectedText.setText(selectedSeats.toString());
        // The fetch completes only after onCreate returns, so the currentWagon value set next is
        // in place when selectWagon runs.
        loadSeatLayout(origin, destination, date, trainNumber, gerbongExtra.trim());
        currentWagon = Integer.parseInt(gerbongExtra);
        initialWagon = Integer.parseInt(gerbongExtra);
        // Both counts equal the passenger count and do not change afterwards.
        seatsRequired = selectedSeats.size();
        seatsChosen = selectedSeats.size();

        // The template's [GERBONG] placeholder is later replaced by wagon name and number, and
        // [KERETA] is removed.
        titleTemplate = getResources().getString(IdsC.wagon_title_template);
        titleView.setText(titleTemplate);

        // Moves to the previous wagon position, which is never below 1; nothing happens before the
        // layout and adapter exist.
        decreaseWagonButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String message;
                if (wagonDetails != null && seatAdapter != null) {
                    if (chosenSeats.size() >= 0) {
                        if (currentWagon > 1) {
                            currentWagon--;
                            // Clears the cells before the redraw, because addSeat appends to the
                            // lists and uses their size as the adapter position.
                            seatItems.clear();
                            rowNumbers.clear();
                            seatAdapter.notifyDataSetChanged();
                            currentColumn = "A";
                            selectedText.setText(selectedSeats.toString());
                            // currentWagon and wagonIndex were equal, so after both step down by
                            // one they still agree.
                            selectWagon("kurang", false);
                        }
                        return;
                    }
                    message = "Hapus kursi dahulu";
                } else {
                    message = "Kursi tidak ditemukan";
                }
                showToast(message);
            }
        });

        // Moves to the next wagon position, which is never past the last entry of wagonDetails.
        increaseWagonButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String message;
                if (wagonDetails != null) {
                    if (chosenSeats.size() >= 0) {
                        // currentWagon is a 1-based position here, so it is compared with the
                        // array length.
                        if (currentWagon < wagonDetails.length()) {
                            currentWagon++;
                            seatItems.clear();
                            rowNumbers.clear();
                            seatAdapter.notifyDataSetChanged();
                            currentColumn = "A";
                            selectedText.setText(selectedSeats.toString());
                            selectWagon("tambah", false);
                        }
                        return;
                    }
                    message = "Hapus kursi dahulu";
                } else {
                    message = "Kursi tidak ditemukan";
                }
                showToast(message);
            }
        });

        // Sends every passenger's current seat; the product code is fixed as "WKAI".
        submitSeatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String productCode = "WKAI";
                String bookingCodeValue = localBookingCode;
                String transactionIdValue = localTransactionId;
                submitSeats(productCode, bookingCodeValue, transactionIdValue);
            }

            // Splits each seat string into wagon and row/column parts, and sends the request only
            // if all seats are in one wagon.
            private void submitSeats(String productCode, String bookingCode, String transactionId) {
                JSONArray seatArray = new JSONArray();
                ArrayList groupedSeats = new ArrayList();

                for (String seatCode : selectedSeats) {
                    String rowInfo = seatCode.split(" : ")[1];
                    // Puts a space wherever letters and digits meet, so "12A" becomes "12 A",
                    // giving row 12 and column "A".
                    String modifiedRowInfo = rowInfo.replaceAll(
                            "(?<=[A-Za-z])(?=[0-9])|(?<=[0-9])(?=[A-Za-z])", " ");
                    String[] rowParts = modifiedRowInfo.split(" ");
                    String wagonInfo = seatCode.split(" : ")[0];

                    // Keeps a list of distinct wagon prefixes, each with a "*" appended; its size
                    // tells how many wagons the seats span.
                    if (groupedSeats.size() > 0) {
                        if (!groupedSeats.contains(wagonInfo + "*")) {
                            groupedSeats.add(wagonInfo + "*");
                        }
                    } else {
                        groupedSeats.add(wagonInfo + "*");
                    }

                    // A seat whose row part is not a number is left out of the array, with no
                    // message.
                    try {
                        JSONObject seat = new JSONObject();
                        seat.put("row", Integer.parseInt(rowParts[0]));
                        seat.put("column", String.valueOf(rowParts[1]));
                        seatArray.put(seat);
                    } catch (Exception ignored) {
                    }
                }
                String contStrim = seatArray.toString();

                // With no passengers the list is empty, and that case also gets the toast.
                if (groupedSeats.size() == 1) {
                    String requestData = "";

                    try {
                        // wagonCode and wagonNumber are taken from the wagon that holds the seats.
                        String[] seatWagon = String.valueOf(groupedSeats.get(0)).replace("*", "").split(" ");
                        // For a prefix "EKO 2*" the star is dropped, giving wagonCode "EKO" and
                        // wagonNumber "2".
                        requestData = new JSONObject()
                                .put("productCode", productCode)
                                .put("bookingCode", bookingCode)
                                .put("transactionId", transactionId)
                                .put("wagonCode", seatWagon[0])
                                .put("wagonNumber", seatWagon[1])
                                .put("seats", seatArray)
                                .put("token", CacheFiles.readFile(pindahKursi.this, "toktik"))
                                .toString();
                    } catch (Exception ex) {
                        requestData = ex.toString();
                    }

                    submitBooking(requestData);
                } else {
                    showToast("Uppss harus satu rangkaian gerbong");
                }
            }
        });
    }

    /**
     * Closes any progress dialog still showing when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, acts as the back action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

}
