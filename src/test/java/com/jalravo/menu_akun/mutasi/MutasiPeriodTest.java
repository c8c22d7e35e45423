/*
 * Tests the balance statement's period filter and search, and the export dialog up to the page
 * that historykeexcel loads. start() seeds two balance moves on the BackendServer, 12 days and 2
 * days before now. Each move takes a fixed 10,450 from AG0001 and names a different phone number,
 * so the period and the search can be told apart by which number stays listed.
 */
package com.jalravo.menu_akun.mutasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SearchView;

import app.history.HistoryFragmentTest;
import app.network.ApiClient2;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_akun.AccountPage;
import com.jalravo.menu_akun.mutasi.data.ModelhistoriMutasiv2;
import com.jalravo.menu_historitrx.exportexcel.ExportDialog;
import com.jalravo.menu_historitrx.exportexcel.historykeexcel;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import mutasi.ui.MutasiDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The balance statement narrowed to a ready-made period (an empty one, then another) and searched, and the chosen days exported as a file. */
@RunWith(RobolectricTestRunner.class)
public class MutasiPeriodTest {

    private BackendServer backend;
    /**
     * Move dates and picked dates are both taken from this one Jakarta-zone moment, so "12 days
     * ago" and the 7-day period are measured from the same clock.
     */
    private final LocalDateTime now = LocalDateTime.now(ZoneId.of("Asia/Jakarta"));

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        trx("087755556666", now.minusDays(12));
        trx("081298765432", now.minusDays(2));
    }

    @After
    public void stop() throws Exception {
        HistoryFragmentTest.settle();
        TestApp.stop(backend);
    }

    /** What a purchase the checkout made at that time took from the balance. */
    private void trx(String tujuan, LocalDateTime when) {
        BackendServer.Move m = new BackendServer.Move();
        m.kodeAgen = "AG0001";
        m.keterangan = "S10 " + tujuan + " Sukses";
        m.jumlah = -10450;
        // Written as yyyy-MM-dd HH:mm:ss into the backend's move record.
        m.tanggal = when.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        backend.moves.add(m);
    }

    private static ListView listed(akunMutasiv2 screen, int rows) throws InterruptedException {
        ListView list = screen.findViewById(R.id.list_mutasi);
        // Waits for exactly the given count, so a count of 0 can be awaited too, as after a search
        // that matches nothing.
        assertNotNull(TestApp.waitFor(() -> list.getAdapter().getCount() == rows ? list : null));
        return list;
    }

    @Test
    public void theStatementIsNarrowedToAReadyMadePeriodAndSearched() throws Exception {
        akunMutasiv2 screen = AccountPage.open().tap(R.id.layoutMenuMutasi, akunMutasiv2.class);
        // With no period chosen, both moves are listed.
        listed(screen, 2);
        screen.findViewById(R.id.fab_mutasi).performClick();
        MutasiDialog filter = (MutasiDialog) ShadowDialog.getLatestDialog();

        filter.findViewById(R.id.btn_ok).performClick();
        // OK with nothing chosen is refused with this toast.
        assertEquals("Format tanggal tidak di temukan, ulangi pilih tanggal", ShadowToast.getTextOfLatestToast());
        filter.findViewById(R.id.top_field).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        filter.findViewById(R.id.btn_ok).performClick();
        assertEquals("Pastikan pilihan tanggal kamu tidak kosong ya", ShadowToast.getTextOfLatestToast());

        ((RadioGroup) filter.findViewById(R.id.rb_group)).check(0);   // "Hari ini": nothing moved today
        filter.findViewById(R.id.btn_ok).performClick();
        View empty = screen.findViewById(R.id.empty_state_layout);
        // Today's period is empty, so the empty-state layout becomes visible.
        assertNotNull(TestApp.waitFor(() -> empty.getVisibility() == View.VISIBLE ? empty : null));
        screen.findViewById(R.id.fab_mutasi).performClick();   // the statement loads again after the empty period
        filter = (MutasiDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) filter.findViewById(R.id.rb_group)).check(1);   // "7 hari terakhir"
        filter.findViewById(R.id.btn_ok).performClick();
        // Within the last 7 days only the move from 2 days ago remains.
        ListView list = listed(screen, 1);
        assertEquals("S10 081298765432 Sukses", ((ModelhistoriMutasiv2) list.getAdapter().getItem(0)).getKeterangan());

        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("0877", false);
        // 0877 belongs to the 12-day-old move outside the period, so the search finds nothing;
        // searching works on the narrowed list.
        listed(screen, 0);
        search.setQuery("0812", false);
        listed(screen, 1);
    }

    private static void pick(ExportDialog dialog, int row, LocalDateTime date) {
        dialog.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the month is lowered by one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper idles so the picker's date callback reaches the export dialog before the next
        // row is picked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theChosenDaysOfTheStatementAreExported() throws Exception {
        akunMutasiv2 screen = AccountPage.open().tap(R.id.layoutMenuMutasi, akunMutasiv2.class);
        shadowOf(screen).clickMenuItem(R.id.action_export);
        ExportDialog dialog = (ExportDialog) ShadowDialog.getLatestDialog();
        // The range runs from 7 days ago to today, which again holds only the recent move.
        pick(dialog, R.id.startDateRow, now.minusDays(7));
        pick(dialog, R.id.endDateRow, now);
        dialog.findViewById(R.id.exportButton).performClick();

        Intent open = TestApp.started(screen, historykeexcel.class);
        assertEquals("mutasi_excel", open.getStringExtra("aksi"));
        // the page historykeexcel loads: its form posted to the stand-in
        StringBuilder form = new StringBuilder();
        // Form-encodes the extras the screen passed, leaving a trailing '&' after the last pair.
        for (Map.Entry<String, String> e : ((Map<String, String>) open.getSerializableExtra("data")).entrySet()) {
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        // Posts that form to the URL held in ApiClient2's base-URL system property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(ApiClient2.BASE_URL_PROPERTY)).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exported table row shows the description, the amount −10450 and a balance of 250000.
        assertTrue(html, html.contains("S10 081298765432 Sukses</td><td>-10450</td><td>250000"));
        // The move from 12 days ago lies outside the range and is left out.
        assertFalse(html, html.contains("087755556666"));
        assertTrue(html, html.contains("data-file=\""));
    }
}
