/*
 * Tests scheduled transactions built from a seeded successful transaction, T1. scheduleScreen
 * opens T1's detail, taps the schedule action and builds aksiShedule from the intent it starts.
 * The main test saves a weekly schedule and runs the backend's due schedules at a chosen time to
 * check the payment, balance and report. It then opens the schedule tab in a new MainActivity to
 * check the row, its detail and its deletion. The other tests check that a missing quantity or
 * period stops the save, and that the guide opens with its code.
 */
package com.jalravo.menu_schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_historitrx.detailHistoryTransaksi;

import app.dialog.BackToMainDialog;
import app.dialog.InfoDialog;
import app.history.HistoryFragmentTest;

import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Scheduled transactions: one scheduled from a transaction's detail is listed on the schedule page and deleted there. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        HistoryFragmentTest.trx(backend, "T1", "AG0001", "S10", "081311112222", "SUKSES", "2026-12-16 09:15:00");
    }

    @After
    public void stopBackend() throws Exception {
        HistoryFragmentTest.settle();
        TestApp.stop(backend);
    }

    /** The schedule screen the detail's "Terjadwal" action opens. */
    private static aksiShedule scheduleScreen() throws InterruptedException {
        detailHistoryTransaksi detail = HistoryFragmentTest.openDetail();
        detail.findViewById(R.id.layout_terjadwal).performClick();
        Intent open = TestApp.started(detail, aksiShedule.class);
        // The format handed over is the product code, the destination number and a [pin] slot,
        // joined with dots.
        assertEquals("S10.081311112222.[pin]", open.getStringExtra("format"));
        return Robolectric.buildActivity(aksiShedule.class, open).setup().get();
    }

    /**
     * Polls until the schedule list exists with exactly rows adapter items, then lays it out at
     * 480 by 1600 so its child views exist; it returns only when that many children are laid out.
     */
    private static ListView list(MainActivity activity, int rows) throws InterruptedException {
        return TestApp.waitFor(() -> {
            ListView lv = activity.findViewById(R.id.scheduleList);
            if (lv == null || lv.getAdapter() == null || lv.getAdapter().getCount() != rows) return null;
            lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            lv.layout(0, 0, 480, 1600);
            return lv.getChildCount() == rows ? lv : null;
        });
    }

    @Test
    public void aWeeklyScheduleIsSavedListedAndDeleted() throws Exception {
        aksiShedule screen = scheduleScreen();
        // Selecting rb_p2 is what makes et_qty2 the quantity field filled next; clicking rb_harian
        // opens an alert dialog for picking the day.
        screen.findViewById(R.id.rb_p2).performClick();
        ((EditText) screen.findViewById(R.id.et_qty2)).setText("3");
        screen.findViewById(R.id.rb_harian).performClick();
        // The day picked in that dialog must show in tv_hari as SENIN.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_senin).performClick();
        assertEquals("SENIN", ((TextView) screen.findViewById(R.id.tv_hari)).getText().toString());
        screen.findViewById(R.id.btn_simpan).performClick();
        // The save waits on the backend, so the test polls until a BackToMainDialog is the latest
        // dialog.
        Dialog saved = TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BackToMainDialog ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(saved);
        assertTrue(((TextView) saved.findViewById(R.id.messageText)).getText().toString().contains("disimpan"));
        // next Monday comes: the schedule runs through the checkout, which pays and reports it
        LocalDateTime nextMonday = LocalDateTime.now().plusDays(8);
        assertEquals(1, backend.history.runDueSchedules(nextMonday));
        // its next date follows from that run: the same time runs nothing again
        assertEquals(0, backend.history.runDueSchedules(nextMonday));
        // The balance must be 250000 less one price of S10, so the run charged once.
        assertEquals(250000 - backend.products.get("S10").harga, backend.agent("AG0001").saldo);
        String report = backend.checkout.reports("AG0001").get(0);
        assertTrue(report.startsWith("SUKSES S10.081311112222"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_schedule);
        ListView lv = list(activity, 1);
        assertNotNull(lv);
        View row = lv.getChildAt(0);
        assertEquals("S10.081311112222.[pin]", ((TextView) row.findViewById(R.id.schedule_subtitle)).getText().toString());
        assertEquals("Setiap hari SENIN", ((TextView) row.findViewById(R.id.schedule_description)).getText().toString());
        // its detail: the runs left and the last one's result
        lv.performItemClick(row, 0, 0);
        // The detail shows the runs left, 2 after one of the 3 ordered, then the last run's
        // report.
        assertEquals("2 transaksi\n" + report, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.detailText)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();

        // Long click, then the delete menu item, then the first option of the dialog that follows
        // deletes the row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
        shadowOf(activity).clickMenuItem(R.id.menuDelete);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        // The empty layout showing and the adapter dropping to zero both confirm that the row is
        // gone.
        assertNotNull(TestApp.waitFor(() -> activity.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE ? true : null));
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void aScheduleWithoutQuantityOrPeriodIsNotSent() throws Exception {
        aksiShedule screen = scheduleScreen();
        screen.findViewById(R.id.rb_p2).performClick();
        // With no quantity, the save shows an InfoDialog.
        screen.findViewById(R.id.btn_simpan).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);

        ((EditText) screen.findViewById(R.id.et_qty2)).setText("3");
        // With a quantity but no day or period picked, the save is still refused with an
        // InfoDialog.
        screen.findViewById(R.id.btn_simpan).performClick();
        Dialog upss = ShadowDialog.getLatestDialog();
        assertTrue(upss instanceof InfoDialog);
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_schedule);
        // Neither attempt reached the backend, so the schedule tab shows only its empty layout.
        assertNotNull(TestApp.waitFor(() -> activity.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE ? true : null));
    }

    @Test
    public void theGuideOpensFromTheScheduleScreen() throws Exception {
        aksiShedule screen = scheduleScreen();
        // The guide menu item must start infoHelp with the code "schedule", and that screen must
        // be titled "Info".
        shadowOf(screen).clickMenuItem(R.id.menu_panduan);
        Intent guide = TestApp.started(screen, infoHelp.class);
        assertEquals("schedule", guide.getStringExtra("kode"));
        infoHelp help = Robolectric.buildActivity(infoHelp.class, guide).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Info", help.getTitle().toString());
    }
}
