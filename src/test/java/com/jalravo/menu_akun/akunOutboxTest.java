/*
 * Tests the outbox screen under Robolectric. The screen reads rows written straight into the local
 * DatabaseHelper transaction table, and the tests check listing, search, sending a command again
 * through the PLN product screen, and marking and deleting by day. Each test logs in as AG0001,
 * seeds rows with sent(), and opens the activity with no extras. It then acts on rows found by
 * their shown code through row(), tap() and longTap(). choose() always works on the latest alert
 * dialog, so it must follow the call that opens that dialog.
 */
package com.jalravo.menu_akun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.database.DatabaseHelper;
import com.jalravo.R;
import com.jalravo.SessionStore;
import com.jalravo.TestApp;
import com.jalravo.produk_pln.AksiPLNNew;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The outbox: the commands the agent sent, as the older main screen's menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class akunOutboxTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String today = DateUtils.formatDateSpaced();
    /**
     * Twenty-four hours (86,400,000 ms) before now, written as day, month and year with spaces, so
     * rows stamped with it fall on an earlier day than today's rows.
     */
    private final String yesterday = new SimpleDateFormat("dd MM yyyy").format(new Date(System.currentTimeMillis() - 86_400_000L));

    @Before
    public void setUp() throws Exception {
        // Both the test app's login and the SessionStore must hold AG0001 before any screen opens,
        // so the session is set before each test.
        TestApp.loggedIn("AG0001");
        new SessionStore(app).setLogin("AG0001", "123456");
    }

    /** The row the PLN token page keeps when the agent buys a token (PlnTokenFragment.saveTransaction). */
    private void sent(String day, String format, String meter, String aksi) {
        // Every seeded row shares the same product, description, price and group; only the date,
        // format, meter and aksi values differ between calls.
        new DatabaseHelper(app).insertTransaction("Listrik PLN", format, meter, "Pembelian Token PLN 20.000", day,
                "Rp. 20.500", "Token PLN", "pln", aksi);
    }

    /** As the older main screen's item "outbox" opens it (MainActivity2.navigateToItem: no extras). */
    private akunOutbox open() {
        // setup() takes the activity through create, start and resume, so the list is already
        // filled when this returns, as the count check right after it relies on.
        return Robolectric.buildActivity(akunOutbox.class, new Intent(app, akunOutbox.class)).setup().get();
    }

    /**
     * Builds each row's view through the adapter, with no view to reuse, and compares its code
     * text exactly. If no row matches it throws, so a bare call also works as an assertion that
     * the row exists.
     */
    private int row(akunOutbox outbox, String code) {
        ListView list = outbox.findViewById(R.id.list_outbox);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.text_code)).getText().toString().equals(code)) return i;
        }
        throw new AssertionError("no row " + code);
    }

    private void tap(akunOutbox outbox, String code, String choice) {
        ListView list = outbox.findViewById(R.id.list_outbox);
        int i = row(outbox, code);
        // The row's built view is clicked with the same index as position and id, which opens that
        // row's choice dialog for choose() to answer.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        choose(choice);
    }

    private void longTap(akunOutbox outbox, String code) {
        ListView list = outbox.findViewById(R.id.list_outbox);
        int i = row(outbox, code);
        // Calls the registered long-click listener directly, with the row index as both position
        // and id, and ignores its return value.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * Matches the item label exactly by its text and clicks the first match; a label that is
     * absent throws instead of silently doing nothing.
     */
    private static void choose(String choice) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(choice)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    @Test
    public void aSentCommandIsListedAndSentAgainFromItsProductScreen() throws Exception {
        // The cached menu list maps the group "pln", and the cached "pln" file lists Token PLN
        // with code PLN20. TKN5 appears in neither, and that is what the final toast depends on.
        CacheFiles.writeFile(app, "{\"data\":[{\"nama2\":\"pln\",\"keterangan\":\"Token listrik\",\"groupMenu\":\"pln\"}]}", "menuAppv6");
        CacheFiles.writeFile(app, "{\"data\":[{\"namaProduk\":\"Token PLN\",\"detail\":[{\"kodeTransaksi\":\"PLN20\"}]}]}", "pln");
        // The format is stored in lower case, yet tap() later finds it as PLN20.530000000001, so
        // the list shows codes upper-cased.
        sent(today, "pln20.530000000001", "530000000001", "favorit, proses");
        sent(today, "TKN5.530000000002", "530000000002", "favorit, proses");

        akunOutbox outbox = open();
        ListView list = outbox.findViewById(R.id.list_outbox);
        // Both rows are dated today, so both are listed before any search.
        assertEquals(2, list.getCount());
        // the search keeps the commands whose text holds what is typed
        shadowOf(Looper.getMainLooper()).idle();
        // Typing "tkn5" keeps the row stored as TKN5, so the match ignores case.
        outbox.searchView.setQuery("tkn5", false);
        assertEquals(1, list.getCount());
        // Clearing the query brings both rows back; row() scans the live list, so the tap below
        // needs them.
        outbox.searchView.setQuery("", false);

        tap(outbox, "PLN20.530000000001", "Proses Transaksi");
        Intent pln = shadowOf(outbox).getNextStartedActivity();
        // Sending again opens AksiPLNNew; kode is the product code from the cached "pln" file, and
        // tujuan is the meter number.
        assertEquals(AksiPLNNew.class.getName(), pln.getComponent().getClassName());
        assertEquals("PLN20", pln.getStringExtra("kode"));
        assertEquals("530000000001", pln.getStringExtra("tujuan"));

        // a product the menus no longer hold can't be sent again
        tap(outbox, "TKN5.530000000002", "Proses Transaksi");
        assertEquals("Tidak dapat diproses, format tidak ditemukan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyCommandsOfEarlierDaysCanBeMarkedAndDeleted() throws Exception {
        // Two rows are dated yesterday and one today, to split rows that can be marked from the
        // one that cannot.
        sent(yesterday, "PLN20.1", "1", "favorit, proses");
        sent(yesterday, "PLN20.2", "2", "favorit, proses");
        sent(today, "PLN20.3", "3", "favorit, proses");
        akunOutbox outbox = open();
        ListView list = outbox.findViewById(R.id.list_outbox);

        longTap(outbox, "PLN20.3");
        // Long-pressing today's row refuses to mark it and shows this toast.
        assertEquals("Gagal menandai pilih hari lain", ShadowToast.getTextOfLatestToast());

        // Yesterday's PLN20.1 is marked, so deleting the marked rows leaves PLN20.2 and PLN20.3.
        longTap(outbox, "PLN20.1");
        shadowOf(outbox).clickMenuItem(R.id.action_delete);
        choose("Hapus Outbox Yang Ditandai");
        assertEquals(2, list.getCount());

        shadowOf(outbox).clickMenuItem(R.id.action_delete);
        choose("Hapus Semua Outbox");
        // Deleting everything needs the positive button of a second confirmation dialog, and the
        // looper must idle before the list reflects it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only one row remains and it is today's, so deleting all outbox rows removes earlier days
        // only.
        assertEquals(1, list.getCount());
        row(outbox, "PLN20.3");
    }
}
