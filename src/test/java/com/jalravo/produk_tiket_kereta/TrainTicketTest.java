/*
 * Drives the train-ticket screens end to end against a backend that is started before each test
 * with agent AG0001 logged in and stopped after it. The helpers chain together. search picks
 * origin, destination and tomorrow's date, then returns the intent for the results screen. book
 * builds the results screen from that intent, taps a class row, fills the single adult form and
 * returns the booking-detail intent. Each test then builds the next activity from the intent the
 * previous screen started, so the extras checked are the ones the app really passed. Wherever a
 * screen fills in from a background request, the test polls through await rather than reading it
 * at once.
 */
package com.jalravo.produk_tiket_kereta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import app.bookinghistory.PassengerState;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.transaksi.main.ValidasiTransaksi;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Train tickets: search, pick a class, passengers, booking, payment detail up to the checkout. */
@RunWith(RobolectricTestRunner.class)
public class TrainTicketTest {

    /**
     * Created in startBackend and stopped in stopBackend, so no booking or balance change carries
     * over between tests; tests also read agent balances from it and register request handlers on
     * it.
     */
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /** Waits up to 40 s (a cold start on a busy machine is slow) for the state. */
    static <T> T await(java.util.function.Supplier<T> state) throws InterruptedException {
        T t = null;
        // Each waitFor call is retried while it yields null, at most eight times. If every attempt
        // yields null the result stays null, which is why callers wrap it in assertNotNull instead
        // of expecting it to throw.
        for (int i = 0; i < 8 && t == null; i++) t = TestApp.waitFor(state);
        return t;
    }

    /** Types a station name on the search tab and picks the suggestion. */
    private static void pickStation(View tab, int field, int list, String name) throws InterruptedException {
        ((EditText) tab.findViewById(field)).setText(name);
        ListView suggestions = await(() -> {
            ListView l = tab.findViewById(list);
            // Typing alone is not enough: the list counts as ready only once it is visible and
            // holds at least one row, so a click cannot land on an empty list.
            return l.getVisibility() == View.VISIBLE && l.getCount() > 0 ? l : null;
        });
        assertNotNull(suggestions);
        // Position 0 is the first suggestion for the typed text, so the name must be specific
        // enough to put the wanted station at the top.
        shadowOf(suggestions).performItemClick(0);
    }

    /** From the train-ticket screen: GAMBIR to BANDUNG tomorrow for one adult; returns the result screen's intent. */
    private Intent search() throws Exception {
        aksi_tiket_kereta tickets = Robolectric.buildActivity(aksi_tiket_kereta.class).setup().get();
        View root = tickets.findViewById(android.R.id.content);
        ListView stations = root.findViewById(R.id.kereta_origin_suggestion);
        assertNotNull(await(() -> stations.getAdapter().getCount() > 0 ? true : null)); // the stations are loaded
        pickStation(root, R.id.origin_kereta_field, R.id.kereta_origin_suggestion, "GAMBIR");
        pickStation(root, R.id.destination_kereta_field, R.id.kereta_destination_suggestion, "BANDUNG");
        // Tapping the date field opens a DatePickerDialog, which is then fetched back as the most
        // recent dialog shown.
        root.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        // Adding one day rolls over month and year as needed; on the last day of December the date
        // becomes January 1 of the next year, so the test works whenever it runs.
        tomorrow.add(Calendar.DATE, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's button reaches its listener through the looper
        root.findViewById(R.id.search).performClick();
        // Returns the intent the search screen started for the results activity; book passes it on
        // unchanged.
        return TestApp.started(tickets, hasil_cari_kereta.class);
    }

    /** From the found trains: picks the class in the given row, fills the adult form and books; returns the booking detail's intent. */
    private Intent book(String name, int row) throws Exception {
        // search() is called again here, so every booking goes through the whole flow from the
        // ticket screen.
        hasil_cari_kereta result = Robolectric.buildActivity(hasil_cari_kereta.class, search()).setup().get();
        ListView trains = await(() -> {
            ListView l = result.findViewById(R.id.trainList);
            return l.getCount() > 0 ? l : null;
        });
        assertNotNull(trains);
        // Position and id are both the row index; the checkout test expects row 0's price, and the
        // full-class test books row 2.
        trains.performItemClick(null, row, row);
        // The passenger form is built from the intent the results screen started after the tap,
        // which carries the chosen class.
        dataPenumpang form = Robolectric.buildActivity(dataPenumpang.class, TestApp.started(result, dataPenumpang.class)).setup().get();
        ((EditText) form.findViewById(R.id.adultName1)).setText(name);
        ((EditText) form.findViewById(R.id.adultId1)).setText("3201234567890001");
        ((EditText) form.findViewById(R.id.adultPhone1)).setText("081298765432");
        form.findViewById(R.id.bookButton).performClick();
        Intent detail = null;
        // The booking-detail screen starts only after the booking request answers, so the lookup
        // is retried up to four times; null is returned if it never starts.
        for (int i = 0; i < 4 && detail == null; i++) detail = TestApp.started(form, detailPemesananPembayaran.class);
        return detail;
    }

    /**
     * Checks that the ticket screen can be torn down while its token request is still held, and
     * that the late reply then causes no failure.
     */
    @Test
    public void leavingTheSearchWhileItsTokenLoadsEndsQuietly() throws Exception {
        // the token request is held at the backend until the agent has left the screen
        CountDownLatch asked = new CountDownLatch(1), left = new CountDownLatch(1), answered = new CountDownLatch(1);
        // The handler signals that the request arrived and then blocks until the screen is gone,
        // so the reply is certain to come after destroy.
        backend.on("addon", p -> {
            asked.countDown();
            // An interrupt only ends the wait early; the empty JSON object is still returned.
            try { left.await(); } catch (InterruptedException e) { }
            return "{}";
        });
        ActivityController<aksi_tiket_kereta> tickets = Robolectric.buildActivity(aksi_tiket_kereta.class).setup();
        // Waiting for the handler to run means destroy happens while the request is in flight, not
        // before it was sent.
        assertNotNull(TestApp.waitFor(() -> asked.getCount() == 0 ? true : null));
        tickets.pause().stop().destroy();
        left.countDown();
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown); // runs once the request has posted its reply
        assertTrue(answered.await(40, TimeUnit.SECONDS));
        // Idling the main looper delivers whatever the reply posted to the destroyed screen; the
        // test passes as long as that throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBookedTicketGoesToTheCheckoutWithItsPrice() throws Exception {
        // Books row 0 and opens the payment detail from the intent the form started.
        detailPemesananPembayaran pay = Robolectric.buildActivity(detailPemesananPembayaran.class, book("Budi Santoso", 0)).setup().get();
        assertEquals("waiting", ((TextView) pay.findViewById(R.id.detail_booking_status)).getText().toString());
        ((EditText) pay.findViewById(R.id.detail_pin)).setText("1234");
        pay.findViewById(R.id.detail_pay).performClick();
        // Paying with a PIN hands the order to ValidasiTransaksi, with the order map in the
        // "hasmap_kirim" extra.
        Intent checkout = TestApp.started(pay, ValidasiTransaksi.class);
        assertNotNull(checkout);
        HashMap<?, ?> sent = (HashMap<?, ?>) checkout.getSerializableExtra("hasmap_kirim");
        String code = ((TextView) pay.findViewById(R.id.detail_booking_code)).getText().toString();
        assertEquals("WKAI", sent.get("kode_produk"));
        // The order's destination is the booking code shown on screen, not a train or passenger
        // value.
        assertEquals(code, sent.get("tujuan"));
        assertEquals("157500", sent.get("total_harga")); // EKSEKUTIF 150000 + admin 7500
        // The command joins product code, booking code and PIN with dots, giving
        // "WKAI.<code>.1234".
        assertEquals("WKAI." + code + ".1234", checkout.getStringExtra("formats"));

        // paid from the balance at the booking's price
        ValidasiTransaksi paying = Robolectric.buildActivity(ValidasiTransaksi.class, checkout).setup().get();
        // A successful payment returns the agent to MainActivity.
        assertNotNull(TestApp.started(paying, com.jalravo.MainActivity.class));
        // The agent starts with 250000, so paying 157500 must leave exactly 92500.
        assertEquals(250000 - 157500, backend.agent("AG0001").saldo);
    }

    @Test
    public void aSeatChangedFromTheBookingListIsTakenAndTheOldOneFreed() throws Exception {
        // A booking is made first so that the ticket screen's booking list has an entry to open.
        assertNotNull(book("Siti Aminah", 0));
        aksi_tiket_kereta tickets = Robolectric.buildActivity(aksi_tiket_kereta.class).setup().get();
        ListView bookings = await(() -> {
            ListView l = tickets.findViewById(R.id.booking_list);
            // findViewById can return null before the list is part of the layout, so null also
            // counts as not ready.
            return l != null && l.getCount() > 0 ? l : null;
        });
        assertNotNull(bookings);
        bookings.performItemClick(null, 0, 0);
        detailPemesananPembayaran detail = Robolectric.buildActivity(detailPemesananPembayaran.class,
                TestApp.started(tickets, detailPemesananPembayaran.class)).setup().get();
        detail.findViewById(R.id.detail_change_seat).performClick();
        Intent change = TestApp.started(detail, pindahKursi.class);
        // The booked seat, carriage 1 seat 1A, reaches the seat screen in the "wagonCode" extra.
        assertEquals("EKS 1 : 1A", change.getStringExtra("wagonCode"));

        pindahKursi seats = Robolectric.buildActivity(pindahKursi.class, change).setup().get();
        GridView grid = await(() -> {
            GridView g = seats.findViewById(R.id.seat_grid);
            // The grid counts as loaded only once its adapter holds the carriage's four seats.
            return g.getAdapter() != null && g.getAdapter().getCount() == 4 ? g : null;
        });
        assertNotNull(grid);
        // Cell 3's seat layout is visible, so the seat can be picked.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(3, null, grid).findViewById(R.id.layout_kursi).getVisibility());
        // The indices follow the assertions at the end of this test: 0 is 1A and 3 is 2B.
        grid.performItemClick(null, 3, 0); // 2B
        // Choosing a seat opens a dialog asking which passenger moves; position 0 is the single
        // booked passenger.
        ListView who = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.passenger_list);
        who.performItemClick(null, 0, 0);
        seats.findViewById(R.id.submit_seat).performClick();
        // This is the detail screen's own passenger object, so polling it shows when the change
        // reaches that screen.
        DetailDataPenumpang moved = (DetailDataPenumpang) ((ListView) detail.findViewById(R.id.detail_passenger_list)).getAdapter().getItem(0);
        // The wait matches only the end of the seat string; the full value, carriage included, is
        // then compared.
        assertEquals("EKS 1 : 2B", await(() -> moved.getKursi().endsWith("2B") ? moved.getKursi() : null));

        // A fresh seat screen from the same intent reloads occupancy, which shows that the move
        // was stored and not only redrawn.
        pindahKursi again = Robolectric.buildActivity(pindahKursi.class, change).setup().get();
        GridView now = await(() -> {
            GridView g = again.findViewById(R.id.seat_grid);
            return g.getAdapter() != null && g.getAdapter().getCount() == 4 ? g : null;
        });
        // items is read straight from the adapter: one PassengerState per seat, in grid order.
        java.util.List<?> cells = ((StatusListAdapter) now.getAdapter()).items;
        assertFalse(((PassengerState) cells.get(0)).isSelected()); // 1A free again
        assertTrue(((PassengerState) cells.get(3)).isSelected()); // 2B taken
    }

    @Test
    public void aClassWhoseSeatsAreAllBookedCanNoLongerBePicked() throws Exception {
        // Row 2 has a single seat, so this booking fills it.
        assertNotNull(book("Budi Santoso", 2)); // PREMIUM: one seat
        hasil_cari_kereta result = Robolectric.buildActivity(hasil_cari_kereta.class, search()).setup().get();
        ListView trains = await(() -> {
            ListView l = result.findViewById(R.id.trainList);
            // Waits for all three rows so that position 2 exists before it is tapped.
            return l.getCount() == 3 ? l : null;
        });
        assertNotNull(trains);
        trains.performItemClick(null, 2, 2);
        assertNull(shadowOf(result).getNextStartedActivity());
        trains.performItemClick(null, 0, 0);
        // Row 0 still starts the passenger form, so the earlier null comes from the class being
        // full and not from an unresponsive list.
        assertNotNull(shadowOf(result).getNextStartedActivity());
    }

    @Test
    public void anIncompletePassengerOrAMissingPinStopsTheBooking() throws Exception {
        hasil_cari_kereta result = Robolectric.buildActivity(hasil_cari_kereta.class, search()).setup().get();
        ListView trains = await(() -> {
            ListView l = result.findViewById(R.id.trainList);
            return l.getCount() > 0 ? l : null;
        });
        trains.performItemClick(null, 0, 0);
        dataPenumpang form = Robolectric.buildActivity(dataPenumpang.class, TestApp.started(result, dataPenumpang.class)).setup().get();
        ((EditText) form.findViewById(R.id.adultName1)).setText("Budi Santoso");
        ((EditText) form.findViewById(R.id.adultPhone1)).setText("0812");
        // The ID field is left empty and the phone is short, so booking is refused with a toast
        // and no detail screen starts.
        form.findViewById(R.id.bookButton).performClick();
        assertEquals("Lengkapi Data", ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.started(form, detailPemesananPembayaran.class));

        ((EditText) form.findViewById(R.id.adultId1)).setText("3201234567890001");
        ((EditText) form.findViewById(R.id.adultPhone1)).setText("081298765432");
        // With ID and full phone number filled in, the same form now books.
        form.findViewById(R.id.bookButton).performClick();
        detailPemesananPembayaran pay = Robolectric.buildActivity(detailPemesananPembayaran.class,
                TestApp.started(form, detailPemesananPembayaran.class)).setup().get();
        // Paying with an empty PIN field is refused before any checkout starts.
        pay.findViewById(R.id.detail_pay).performClick();
        assertEquals("Isi pin transaksi", ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.started(pay, ValidasiTransaksi.class));
    }
}
