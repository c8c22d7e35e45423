/*
 * Robolectric tests that drive MainActivity2 with agent AG0001 logged in, open its navigation
 * drawer items and follow each started intent into the next screen. Every screen after the first
 * is built with Robolectric from the intent the previous screen started, so extras pass on as the
 * app sends them. The backend field is created before and stopped after every test, and
 * stopBackend also resets the static MainActivity2.mode. The open, pick and started helpers carry
 * the drawer flow. Results are checked in view text, in the dialogs ShadowDialog reports, in
 * toasts and in rows of the local SQLite tables.
 */
package com.jalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.jalravo.Favorit.Aksi_Favorite;
import com.jalravo.database.DatabaseHelper;
import com.jalravo.f.Service_sync_favorit;
import com.jalravo.utils.CacheFiles;
import com.jalravo.allServiceIntent.serviceLevel;
import com.jalravo.downline.MainListDownline;
import com.jalravo.downline.ManualDownline;
import com.jalravo.downline.Transfer_Downline;
import com.jalravo.koneksi.Kirim;
import com.jalravo.menu_akun.AccountPagesTest;
import com.jalravo.menu_akun.PostedWebView;
import com.jalravo.menu_historitrx.detailHistoryTransaksi;
import com.jalravo.menu_historitrx.model.DataHistory;
import com.jalravo.v2_histori_transaksi.Histori_Transaksi;

import app.history.HistoryFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** The older main screen (what Mulai opens for a logged-in agent): its drawer, in online mode, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    /**
     * Reassigned in anAgentWithoutDownlinesIsToldSo, so stopBackend always stops whichever server
     * is current.
     */
    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // AG0001 is the agent whose name, balance, transactions and downlines the assertions below
        // expect.
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        // mode is static, so it would otherwise carry over between tests; it is reset before the
        // server is stopped.
        MainActivity2.mode = null;
        TestApp.stop(backend);
    }

    /** MainActivity2 as Mulai starts it, once its drawer shows the agent's balance. */
    static MainActivity2 open() throws InterruptedException {
        // An empty Intent, because the screen needs no extras to start.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, new Intent()).setup().get();
        // waitFor polls until the supplier returns non-null, so the ternary turns false into null
        // to keep polling. A filled name field is the sign that the drawer's data has arrived.
        TestApp.waitFor(() -> ((TextView) main.findViewById(R.id.nama)).length() > 0 ? true : null);
        return main;
    }

    /** Picks a drawer item and returns the screen it starts, set up. */
    static <T extends android.app.Activity> T pick(MainActivity2 main, int item, Class<T> screen) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Null when the drawer item started nothing of that class, which the assertion reports
        // with the class name.
        Intent i = TestApp.started(main, screen);
        assertNotNull(screen.getSimpleName() + " not started", i);
        // Built from the captured intent so the target screen sees the extras the drawer put on
        // it.
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Whether the screen started the service (the favourites' upload). */
    private static boolean started(android.app.Activity activity, Class<?> service) {
        // getNextStartedService removes one intent per call, so this loop uses up the queue and a
        // later call sees only services started after it.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            // Intents without a component are skipped, since there is no class name to compare.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    @Test
    public void theDrawerShowsTheAgentsBalanceAndItsOnlinePages() throws Exception {
        MainActivity2 main = open();
        // Name, balance and username come from the server's data for AG0001.
        assertEquals("TOKO MAJU JAYA", ((TextView) main.findViewById(R.id.nama)).getText().toString());
        assertEquals("Rp 250.000", ((TextView) main.findViewById(R.id.saldo)).getText().toString());
        assertEquals("AG0001", ((TextView) main.findViewById(R.id.username)).getText().toString());
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Downline and product items show by default, but reward stays hidden until the level
        // check in the rewards test allows it.
        assertTrue(menu.findItem(R.id.downline).isVisible());
        assertTrue(menu.findItem(R.id.produk).isVisible());
        assertFalse(menu.findItem(R.id.reward).isVisible());
        // its pages: the home page of the newer screens, and the top-up page
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof app.home.HomeFragment);
        // The item swaps the fragment through a transaction, so the main looper is idled before
        // the frame is read.
        menu.performIdentifierAction(R.id.deposit, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof app.topup.TopUpFragment);
        assertEquals("Top Up Deposit", main.getTitle().toString());
    }

    @Test
    public void theHistoryListsTheAgentsTransactionsAndOpensOne() throws Exception {
        // Three transactions are seeded, but T3 belongs to AG0050, so only two should reach
        // AG0001's list.
        HistoryFragmentTest.trx(backend, "T1", "AG0001", "S10", "081311112222", "SUKSES", "2026-12-16 09:15:00");
        HistoryFragmentTest.trx(backend, "T2", "AG0001", "I10", "085611112222", "GAGAL", "2026-12-16 10:00:00");
        HistoryFragmentTest.trx(backend, "T3", "AG0050", "S10", "081399998888", "SUKSES", "2026-12-16 11:00:00");

        Histori_Transaksi history = pick(open(), R.id.history_transaksi, Histori_Transaksi.class);
        ListView list = history.findViewById(R.id.list);
        // The list loads after a fetch, so the test waits for exactly two rows.
        assertNotNull(TestApp.waitFor(() -> list.getAdapter().getCount() == 2 ? true : null));
        // Position 0 is T2, the later transaction, so the list puts the newest first.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("085611112222", ((TextView) newest.findViewById(R.id.title)).getText().toString());
        assertEquals("Indosat 10.000", ((TextView) newest.findViewById(R.id.nama_produk)).getText().toString());

        // Position 1 is therefore T1, the older SUKSES transaction.
        View first = list.getAdapter().getView(1, null, list);
        list.performItemClick(first, 1, 1);
        Intent detail = TestApp.started(history, detailHistoryTransaksi.class);
        // The detail screen gets the whole row as a serializable extra under the key DataHistory.
        DataHistory row = (DataHistory) detail.getSerializableExtra("DataHistory");
        assertEquals("T1", row.getKodeTransaksi());
        assertEquals("081311112222", row.getTujuan());
        assertEquals("SUKSES", row.getStatus());
        // This only checks that the detail screen sets up from that intent without throwing.
        Robolectric.buildActivity(detailHistoryTransaksi.class, detail).setup();
    }

    @Test
    public void aHistoryWithoutTransactionsSaysNothingWasFound() throws Exception {
        // No transactions are seeded, so the fetched list is empty.
        Histori_Transaksi history = pick(open(), R.id.history_transaksi, Histori_Transaksi.class);
        TextView empty = history.findViewById(R.id.kosong);
        // The empty-state text is set after the fetch completes, so the test waits for it instead
        // of reading it at once.
        assertNotNull(TestApp.waitFor(() -> empty.length() > 0 ? true : null));
        assertEquals("Data Tidak Ditemukan", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void onlyASuccessfulTransactionOffersAReceiptPrint() throws Exception {
        HistoryFragmentTest.trx(backend, "T1", "AG0001", "S10", "081311112222", "SUKSES", "2026-12-16 09:15:00");
        HistoryFragmentTest.trx(backend, "T2", "AG0001", "I10", "085611112222", "GAGAL", "2026-12-16 10:00:00");
        Histori_Transaksi history = pick(open(), R.id.history_transaksi, Histori_Transaksi.class);
        ListView list = history.findViewById(R.id.list);
        assertNotNull(TestApp.waitFor(() -> list.getAdapter().getCount() == 2 ? true : null));

        // The latest dialog is kept so the test can show that a long press on the GAGAL row at
        // position 0 opens nothing new.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Position 1 is T1 with status SUKSES, which does get the print dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        android.app.AlertDialog print = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        print.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The receipt screen receives the transaction code as kd and the destination number as
        // tjn.
        Intent struk = TestApp.started(history, com.jalravo.printBluetooth.MainStruk.class);
        assertEquals("T1", struk.getStringExtra("kd"));
        assertEquals("081311112222", struk.getStringExtra("tjn"));
    }

    @Test
    public void anUnreadableHistoryFallsBackToTheTextReport() throws Exception {
        MainActivity2 main = open();
        // The server is stopped after the drawer has loaded, so only the history fetch fails.
        backend.stop();
        Histori_Transaksi history = pick(main, R.id.history_transaksi, Histori_Transaksi.class);
        // On that failure the history screen starts Cek_Transaksi and finishes itself.
        assertNotNull(TestApp.started(history, Cek_Transaksi.class));
        assertTrue(history.isFinishing());
    }

    @Test
    public void withReplicationTheDownlinesAreListedAndOneGetsATransfer() throws Exception {
        // AG0001 has replication on by default, so the downline item opens the list of downlines.
        MainListDownline downlines = pick(open(), R.id.downline, MainListDownline.class);
        ListView list = downlines.findViewById(R.id.list);
        assertNotNull(TestApp.waitFor(() -> list.getAdapter().getCount() == 2 ? true : null));
        // The row order is not assumed, so the loop picks the row by its code.
        View row = null;
        for (int i = 0; i < 2; i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.kode)).getText().toString().equals("AG0050")) row = v;
        }
        assertNotNull(row);
        assertEquals("Toko Sinar Abadi", ((TextView) row.findViewById(R.id.nama)).getText().toString());
        // A tap opens a dialog of actions, and its item 0 is the balance transfer.
        list.performItemClick(row, 0, 0);
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        actions.getListView().performItemClick(null, 0, 0); // Transfer Saldo
        Intent transfer = TestApp.started(downlines, Transfer_Downline.class);
        // The chosen downline's code reaches the transfer form as kd.
        assertEquals("AG0050", transfer.getStringExtra("kd"));

        // Nominal 50000, code AG0050 and PIN 1234 are joined with dots after TD, which gives
        // TD.50000.AG0050.1234 in the formats extra.
        Transfer_Downline form = Robolectric.buildActivity(Transfer_Downline.class, transfer).setup().get();
        ((TextView) form.findViewById(R.id.nominal)).setText("50000");
        ((TextView) form.findViewById(R.id.Nomer)).setText("1234");
        // button1 submits the form.
        form.findViewById(R.id.button1).performClick();
        assertEquals("TD.50000.AG0050.1234", TestApp.started(form, Kirim.class).getStringExtra("formats"));
    }

    @Test
    public void anAgentWithoutDownlinesIsToldSo() throws Exception {
        // The AG0001 server is stopped first, then replaced by one logged in as AG0050, which has
        // no downlines.
        TestApp.stop(backend);
        backend = TestApp.loggedIn("AG0050");
        MainListDownline downlines = pick(open(), R.id.downline, MainListDownline.class);
        TextView kosong = downlines.findViewById(R.id.kosong);
        assertNotNull(TestApp.waitFor(() -> kosong.length() > 0 ? true : null));
        assertEquals("Anda Tidak Memiliki\nDownline", kosong.getText().toString());
        assertEquals(View.VISIBLE, kosong.getVisibility());
    }

    @Test
    public void withoutReplicationTheDownlinePageIsTheCommandMenuAndTheBalanceIsAskedFor() throws Exception {
        // Set before the screen is built, because the drawer reads it while loading. open() is not
        // used because its wait expects the balance line, and here that line stays empty.
        backend.oldMain.replikasi = "0";
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, new Intent()).setup().get();
        TextView komisi = main.findViewById(R.id.komisi);
        // Without replication, the balance is not shown; the komisi line offers a link to it
        // instead.
        assertNotNull(TestApp.waitFor(() -> komisi.getText().toString().equals("Lihat Saldo dan Komisi") ? true : null));
        assertEquals("", ((TextView) main.findViewById(R.id.saldo)).getText().toString());
        komisi.performClick();
        // Tapping that line opens Cek_Saldo to ask for the balance.
        assertNotNull(TestApp.started(main, Cek_Saldo.class));

        ManualDownline menu = pick(main, R.id.downline, ManualDownline.class);
        ListView items = menu.findViewById(R.id.list);
        // The command menu works by position: item 3 sends ldl to Kirim, and item 0 opens the
        // new-agent form.
        items.performItemClick(null, 3, 3); // Lihat Saldo Downline
        assertEquals("ldl", TestApp.started(menu, Kirim.class).getStringExtra("formats"));
        items.performItemClick(null, 0, 0); // Tambah Downline Baru
        com.jalravo.downline.Agen_baru form = Robolectric.buildActivity(com.jalravo.downline.Agen_baru.class,
                TestApp.started(menu, com.jalravo.downline.Agen_baru.class)).setup().get();
        ((TextView) form.findViewById(R.id.nama)).setText("Budi Cell");
        ((TextView) form.findViewById(R.id.alamat)).setText("Jl Mawar 1");
        ((TextView) form.findViewById(R.id.nomor_hp)).setText("081355556666");
        ((android.widget.Spinner) form.findViewById(R.id.pilihNominal)).setSelection(2);
        // The looper is idled so the spinner's selection is applied before the form is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.button1).performClick();
        // With the PIN still empty, the form refuses with a toast and sends nothing.
        assertEquals("Mohon Data Dilengkapi.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.pin_anda)).setText("1234");
        form.findViewById(R.id.button1).performClick();
        // Fields are joined with asterisks in the order name, address, phone, the spinner choice
        // (2) and PIN.
        assertEquals("reg*Budi Cell*Jl Mawar 1*081355556666*2*1234", TestApp.started(form, Kirim.class).getStringExtra("formats"));
    }

    @Test
    @Config(shadows = PostedWebView.class)
    public void rewardsShowWhenTheLevelCheckAllowsThemAndNeedAnActivationWithAPhone() throws Exception {
        // The level service runs synchronously here, and the test then waits for the session flag
        // it sets.
        Robolectric.buildIntentService(serviceLevel.class, new Intent()).create().handleIntent();
        assertNotNull(TestApp.waitFor(() -> new com.jalravo.utils.UserSessionHelper(context).isTampilReward() ? true : null));
        MainActivity2 main = open();
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.reward).isVisible());
        com.jalravo.Reward.RewardActivity reward = pick(main, R.id.reward, com.jalravo.Reward.RewardActivity.class);
        // The page shows the refresh spinner while the web view loads.
        assertTrue(((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) reward.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        // The PostedWebView shadow records the URL and body the screen posted, so no page really
        // loads.
        PostedWebView web = Shadow.extract(reward.findViewById(R.id.webView));
        assertEquals(System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY) + "reward/", web.postedUrl);
        // AccountPagesTest.page renders what the server would answer to that post, and it includes
        // the agent's points.
        assertTrue(AccountPagesTest.page(web.postedUrl, web.postedData).contains("Sisa poin: 1500"));

        // an agent activated without a phone number is asked to activate again, which logs it out
        SessionStore session = new SessionStore(context);
        // The session is rebuilt with only the login, so none of the activation data from before
        // remains.
        session.clear();
        session.setLogin("AG0001", "123456");
        reward = pick(main, R.id.reward, com.jalravo.Reward.RewardActivity.class);
        android.app.AlertDialog again = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Silahkan aktifasi ulang untuk mengaktifkan menu Reward", shadowOf(again).getMessage().toString());
        // Confirming the dialog finishes the reward screen and removes ac from the session.
        again.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reward.isFinishing());
        assertEquals(null, session.getUserDetails().get("ac"));
    }

    @Test
    public void aTransactionFavouriteIsAddedFromTheFavouritesPage() throws Exception {
        com.jalravo.Favorit.MainActivity favorites = pick(open(), R.id.favorit, com.jalravo.Favorit.MainActivity.class);
        // The floating button opens TransaksiFavorit, whose save button hands the format to
        // Aksi_Favorite as simpan.
        favorites.findViewById(R.id.fab).performClick();
        TransaksiFavorit add = Robolectric.buildActivity(TransaksiFavorit.class,
                TestApp.started(favorites, TransaksiFavorit.class)).setup().get();
        ((TextView) add.findViewById(R.id.format)).setText("S10.081311112222");
        add.findViewById(R.id.simpan).performClick();
        Intent save = TestApp.started(add, Aksi_Favorite.class);
        assertEquals("S10.081311112222", save.getStringExtra("simpan"));

        Aksi_Favorite saving = Robolectric.buildActivity(Aksi_Favorite.class, save).setup().get();
        // Aksi_Favorite asks for a title in a dialog with its edit1 field.
        android.app.AlertDialog title = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) title.findViewById(R.id.edit1)).setText("Pulsa Ibu");
        title.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saving.isFinishing());
        // Saving finishes the screen and starts the favourites upload service. The row is stored
        // with category non.
        assertTrue(started(saving, Service_sync_favorit.class));
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery(
                "SELECT judul, kategori FROM tblfavorits WHERE format = ?", new String[]{"S10.081311112222"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Pulsa Ibu", c.getString(0));
            assertEquals("non", c.getString(1));
        }

        // the same format again is refused with the name it was saved under
        Robolectric.buildActivity(Aksi_Favorite.class, save).setup();
        // The second Aksi_Favorite gets the same simpan extra and is refused, and the message
        // names the title saved earlier.
        android.app.AlertDialog refused = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Nomor Dengan Nominal Tersebut Telah Tersimpan Sebagai Favorit Dengan Nama : Pulsa Ibu",
                shadowOf(refused).getMessage().toString());
    }

    @Test
    public void aDownlineTransferFavouriteKeepsTheAgentCodeOnly() throws Exception {
        com.jalravo.Favorit.MainActivity favorites = pick(open(), R.id.favorit, com.jalravo.Favorit.MainActivity.class);
        com.google.android.material.tabs.TabLayout tabs = favorites.findViewById(R.id.tabs);
        // Tab 1 holds the deposit favourites, so the button opens the transfer form with
        // x=favorit, and the nominal field is hidden.
        tabs.getTabAt(1).select();
        favorites.findViewById(R.id.fab).performClick();
        Intent open = TestApp.started(favorites, Transfer_Downline.class);
        assertEquals("favorit", open.getStringExtra("x"));
        Transfer_Downline form = Robolectric.buildActivity(Transfer_Downline.class, open).setup().get();
        assertEquals(View.GONE, form.findViewById(R.id.nominal).getVisibility());
        ((TextView) form.findViewById(R.id.k_agen)).setText("AG0050");
        form.findViewById(R.id.simpan).performClick();
        Intent save = TestApp.started(form, Aksi_Favorite.class);
        // The literal word jumlah takes the place of the amount, and the PIN part is left empty.
        assertEquals("TD.jumlah.AG0050.", save.getStringExtra("simpan"));

        Robolectric.buildActivity(Aksi_Favorite.class, save).setup();
        android.app.AlertDialog title = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The title is left empty, so the row is stored as Tanpa Judul under category deposit,
        // with the format rewritten to the lowercased agent code.
        title.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery(
                "SELECT format, judul, kategori FROM tblfavorits", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Kode Agen.ag0050.", c.getString(0));
            assertEquals("Tanpa Judul", c.getString(1));
            assertEquals("deposit", c.getString(2));
        }
    }

    @Test
    public void thePriceListShowsThePricesTheAppFetched() throws Exception {
        // the operators' prices as ServiceGSM fetched and cached them at start-up
        CacheFiles.writeFile(context, "{\"gsm\":[{\"nama\":\"Telkomsel\",\"hlr\":[\"0812\"],"
                + "\"harga\":[\"5.000(S5)\",\"10.000(S10)\"],\"harga_jual\":[\"5650\",\"10450\"]}]}", "pulsa_reg");
        // The price list reads the pulsa_reg cache file written above.
        com.jalravo.produk.TabHargaProduk prices = pick(open(), R.id.produk, com.jalravo.produk.TabHargaProduk.class);
        com.google.android.material.tabs.TabLayout tabs = prices.findViewById(R.id.tabs);
        // Five tabs, and the first tab's label is Pulsa.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Pulsa", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        // The first fragment's root view is the ListView of operators.
        ListView pulsa = (ListView) ((androidx.fragment.app.FragmentActivity) prices).getSupportFragmentManager()
                .getFragments().get(0).getView();
        // Each item is the operator name, then " : ", then its harga entries joined by ", ".
        assertEquals("Telkomsel : 5.000(S5), 10.000(S10)", pulsa.getAdapter().getItem(0));
    }

    @Test
    public void theInformationCentreListsTheServersNewsAndOpensOne() throws Exception {
        MainActivity2 main = open();
        com.jalravo.PusatInformasiNew.MainPusatInvormasi info = pick(main, R.id.pusat_informasi,
                com.jalravo.PusatInformasiNew.MainPusatInvormasi.class);
        RecyclerView list = info.findViewById(R.id.recycler_view);
        // The adapter is set only after the fetch, so the wait checks that it exists before
        // counting three items.
        assertNotNull(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 ? true : null));
        // A RecyclerView creates child views only during layout, so without this measure and
        // layout getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View first = list.getChildAt(0);
        assertEquals("Promo cashback pulsa akhir tahun", ((TextView) first.findViewById(R.id.guide_title)).getText().toString());
        first.performClick();
        // The detail intent is read from the application's queue rather than from the screen's.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Promo cashback pulsa akhir tahun", detail.getStringExtra("jdl"));

        // the other pages: the customer service of the newer screens, and tools
        pick(main, R.id.layanan_pelanggan, com.jalravo.layananPelangganChat.MainLayananPelanggan.class);
        // The tools screen is checked only by its title.
        assertEquals("Tools", pick(main, R.id.tools, Tools.class).getTitle().toString());
    }

    @Test
    public void backTwiceLeavesForTheHomeScreenOrAsksWhenTheAppIsLocked() throws Exception {
        MainActivity2 main = open();
        // onKeyDown is called directly with a back key-down event.
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        main.onKeyDown(back.getKeyCode(), back);
        assertEquals("Tekan Sekali Lagi Untuk Keluar", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The first press only shows the toast and starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // A second press leaves for the launcher's home.
        main.onKeyDown(back.getKeyCode(), back);
        // no lock code set yet ("1234"): only the launcher's home
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        android.content.ContentValues lock = new android.content.ContentValues();
        lock.put("password", "482916");
        // Every dbuser row gets a lock password, since the update has no where clause.
        new app.database.DatabaseHelper2(context).getWritableDatabase().update("dbuser", lock, null, null);
        // The next press now asks a question right away instead of going home.
        main.onKeyDown(back.getKeyCode(), back);
        android.app.AlertDialog leave = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Apakah anda ingin menutup aplikasi?", shadowOf(leave).getMessage().toString());
        leave.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts KonfirmasiValidasi with asal=menu and finishes the main screen.
        assertEquals("menu", TestApp.started(main, com.jalravo.c.KonfirmasiValidasi.class).getStringExtra("asal"));
        assertTrue(main.isFinishing());
    }
}
