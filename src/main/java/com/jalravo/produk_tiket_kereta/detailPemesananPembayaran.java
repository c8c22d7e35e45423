/*
 * Shows a train booking's payment details, and lets the user change seats or pay while the booking
 * is still waiting. onCreate reads the booking from the intent, fills the summary fields and the
 * passenger list, and registers seatReceiver. The passengers list is shared by the adapter, the
 * receiver and openSeatChange. Paying passes through openValidation to ValidasiTransaksi once a
 * PIN is entered.
 */
package com.jalravo.produk_tiket_kereta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalravo.R;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.NonScrollListView;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bookinghistory.PassengerDetailAdapter;

/**
 * Payment detail of one train booking before checkout. Started by dataPenumpang (right after
 * kereta/book) and by BookingHistoryFragment (a row of kereta/history), both with the booking as
 * the Serializable extra "json" (DataDetailPemesanan). A waiting booking can change its seats
 * (pindahKursi, whose result comes back as UPDATE_VIEW_LIST_KURSI_KERETA) or be paid through
 * ValidasiTransaksi with the command text "<productCode>.<bookingCode>.<pin>".
 */
public class detailPemesananPembayaran extends AppCompatActivity {

    /**
     * Fallback product code, used only when the booking carries none.
     */
    private static final String PRODUCT_CODE = "WKAI";

    private DataDetailPemesanan booking;
    /**
     * Starts as an empty list, so the adapter and openSeatChange see zero passengers rather than
     * null when the booking has none.
     */
    private ArrayList<DetailDataPenumpang> passengers = new ArrayList<>();
    private PassengerDetailAdapter passengerAdapter;
    private UserSessionHelper session;
    private EditText pinInput;

    /**
     * pindahKursi sends {"kursi", "idPenumpang"} per passenger; the seat of the passenger with
     * that identity is replaced and the list redrawn.
     */
    private final BroadcastReceiver seatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // If seatNew is not JSON array text, the exception is caught before any seat
                // changes. A failure on a later entry leaves the earlier seats updated but the
                // list not redrawn.
                JSONArray seats = new JSONArray(intent.getStringExtra("seatNew"));
                for (int i = 0; i < seats.length(); i++) {
                    JSONObject seat = seats.getJSONObject(i);
                    for (DetailDataPenumpang passenger : passengers) {
                        // Matching ignores letter case. Every passenger with that identity gets
                        // the seat, an entry that matches nobody changes nothing, and a null
                        // passenger identity simply fails to match.
                        if (seat.getString("idPenumpang").equalsIgnoreCase(passenger.getIdentitasPenumpang())) {
                            passenger.setKursi(seat.getString("kursi"));
                        }
                    }
                }
                // Redraws once, after all entries have been applied.
                passengerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pemesanan_pembayaran);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Detail Pemesanan");

        session = new UserSessionHelper(this);
        // The extra is required: without it booking is null, and the next line throws a
        // NullPointerException.
        booking = (DataDetailPemesanan) getIntent().getSerializableExtra("json");
        // A null passenger list leaves the empty list in place.
        if (booking.getPassanger() != null) {
            passengers = booking.getPassanger();
        }

        ((TextView) findViewById(R.id.detail_booking_code)).setText(booking.getBookingCode());
        ((TextView) findViewById(R.id.detail_transaction_id)).setText(booking.getTransactionId());
        ((TextView) findViewById(R.id.detail_booking_status)).setText(booking.getBookingStatus());
        ((TextView) findViewById(R.id.detail_expired)).setText(booking.getTglExpired());
        ((TextView) findViewById(R.id.detail_train_name)).setText(booking.getKereta() + " (" + booking.getTrainNumber() + ")");
        ((TextView) findViewById(R.id.detail_train_class)).setText(booking.getTrainClass());
        ((TextView) findViewById(R.id.detail_route)).setText(booking.getOrigin() + " - " + booking.getDestination());
        ((TextView) findViewById(R.id.detail_departure)).setText(booking.getDate() + " " + booking.getTime());
        ((TextView) findViewById(R.id.detail_extra_fee)).setText("Rp. " + CurrencyFormatter.formatAmountString(booking.getExtraFee()));
        ((TextView) findViewById(R.id.detail_admin)).setText("Rp. " + CurrencyFormatter.formatAmountString(booking.getNominalAdmin()));
        ((TextView) findViewById(R.id.detail_discount)).setText("Rp. " + CurrencyFormatter.formatAmountString(booking.getDiskon()));
        ((TextView) findViewById(R.id.detail_grand_total)).setText("Rp. " + CurrencyFormatter.formatAmountString(booking.getGrandTotal()));
        ((TextView) findViewById(R.id.detail_book_balance)).setText("Rp. " + CurrencyFormatter.formatAmountString(booking.getBookBalance()));

        NonScrollListView passengerList = (NonScrollListView) findViewById(R.id.detail_passenger_list);
        passengerAdapter = new PassengerDetailAdapter(this, passengers);
        passengerList.setAdapter(passengerAdapter);

        pinInput = (EditText) findViewById(R.id.detail_pin);
        // As on the product screens: a stored PIN with app PIN entry off is filled in and locked.
        if (session.getEnip() != null && !session.isEnipAplikasi()) {
            pinInput.setText(session.getEnip());
            pinInput.setEnabled(false);
        }

        Button changeSeatButton = (Button) findViewById(R.id.detail_change_seat);
        Button payButton = (Button) findViewById(R.id.detail_pay);
        LinearLayout paymentLayout = (LinearLayout) findViewById(R.id.detail_payment_layout);

        // Only a booking still waiting for payment can change seats or be paid.
        if (booking.getBookingStatus() == null || !booking.getBookingStatus().equalsIgnoreCase("waiting")) {
            // A status of "WAITING" keeps the layout shown; "paid" or a null status hides it.
            paymentLayout.setVisibility(View.GONE);
        }

        changeSeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSeatChange();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinInput.getText().toString().trim();
                // The PIN is trimmed first, so a PIN made only of spaces is refused with a toast.
                if (pin.length() <= 0) {
                    showToast("Isi pin transaksi");
                    return;
                }
                openValidation(pin);
            }
        });

        // Removed again in onDestroy; the broadcast comes from pindahKursi with the new seats.
        LocalBroadcastManager.getInstance(this).registerReceiver(seatReceiver,
                new IntentFilter(AppConstants.UPDATE_VIEW_LIST_KURSI_KERETA));
    }

    /**
     * Opens pindahKursi on the wagon of the first passenger's seat, a code such as "X 3 : 12A".
     */
    private void openSeatChange() {
        // With no passengers there is no seat code to split, so nothing opens.
        if (passengers.size() <= 0) {
            return;
        }
        // Only the first passenger's seat picks the wagon, even when other passengers sit
        // elsewhere.
        String seatCode = passengers.get(0).getKursi();
        Intent intent = new Intent(this, pindahKursi.class);
        intent.putExtra("origin", booking.getOrigin());
        intent.putExtra("destination", booking.getDestination());
        intent.putExtra("date", booking.getDate());
        intent.putExtra("trainNumber", booking.getTrainNumber());
        intent.putExtra("trainName", booking.getKereta());
        intent.putExtra("wagonCode", seatCode);
        // For "X 3 : 12A", splitting on " :" gives "X 3" and " 12A", and splitting "X 3" on a
        // space gives "3". A null code, or one missing " :" or the space, throws here.
        intent.putExtra("gerbong", seatCode.split(" :")[0].split(" ")[1]);
        // The trimmed part after " :" is the current seat: "12A" in the same example.
        intent.putExtra("kursiDefault", seatCode.split(" :")[1].trim());
        intent.putExtra("bookingCode", booking.getBookingCode());
        intent.putExtra("transactionId", booking.getTransactionId());
        intent.putExtra("pemesanan", booking);
        startActivity(intent);
    }

    /**
     * Hands the booking to the checkout the way the other product screens do (hasmap_kirim,
     * formats, data_metode_pembayaran, hutang_status).
     */
    private void openValidation(String pin) {
        // The booking's own product code wins, and the chosen code also starts the formats text.
        String productCode = booking.getProductCode() != null ? booking.getProductCode() : PRODUCT_CODE;
        HashMap<String, String> params = new HashMap<>();
        params.put("pin", pin);
        params.put("tujuan", booking.getBookingCode());
        params.put("kode_produk", productCode);
        params.put("nama_produk", booking.getKereta() + " " + booking.getTrainClass());
        // total_harga is the same book balance value shown in detail_book_balance.
        params.put("total_harga", booking.getBookBalance());

        Intent intent = new Intent(this, ValidasiTransaksi.class);
        intent.putExtra("hasmap_kirim", params);
        // The cast is needed because a bare null matches several putExtra overloads and does not
        // compile; it stores the extra as a null String.
        intent.putExtra("data_metode_pembayaran", (String) null);
        // With code WKAI, booking ABC123 and PIN 1234, this gives "WKAI.ABC123.1234".
        intent.putExtra("formats", productCode + "." + booking.getBookingCode() + "." + pin);
        intent.putExtra("hutang_status", "0");
        startActivity(intent);
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the manager would keep this
        // destroyed activity reachable.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(seatReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only Up, acts as Back and is reported as handled.
        onBackPressed();
        return true;
    }
}
