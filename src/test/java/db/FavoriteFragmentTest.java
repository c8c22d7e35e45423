package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_historitrx.detailHistoryTransaksi;
import com.jalravo.produk_gsm.aksiGSM;
import com.jalravo.utils.CacheFiles;

import app.history.HistoryFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Favourites: saved from a transaction's detail, listed on the favourites page, renamed, replayed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        HistoryFragmentTest.trx(backend, "T1", "AG0001", "S10", "081311112222", "SUKSES", "2026-12-16 09:15:00");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /** The favourites page of the main screen, once its list shows the given number of rows. */
    private static RecyclerView favorites(MainActivity activity, int rows) throws InterruptedException {
        return TestApp.waitFor(() -> shown(activity, rows));
    }

    private static RecyclerView shown(MainActivity activity, int rows) {
        RecyclerView rv = activity.findViewById(R.id.rv_favorite);
        if (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() != rows) return null;
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.getChildCount() == rows ? rv : null;
    }

    private static View options(MainActivity activity, RecyclerView rv) throws InterruptedException {
        rv.getChildAt(0).performClick();
        return TestApp.waitFor(() -> {
            Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog");
            return sheet != null && sheet.getView() != null && sheet.isResumed() ? sheet.getView() : null;
        });
    }

    private static String name(RecyclerView rv) {
        return ((TextView) rv.getChildAt(0).findViewById(R.id.itemName)).getText().toString();
    }

    @Test
    public void aFavouriteIsSavedListedRenamedReplayedAndDeleted() throws Exception {
        // saved from the transaction's detail
        detailHistoryTransaksi detail = HistoryFragmentTest.openDetail();
        detail.findViewById(R.id.layout_favorit).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.E2)).setText("Pulsa Ibu");
        save.findViewById(R.id.u0).performClick();
        assertNotNull(TestApp.waitFor(() -> "Transaksi disimpan".equals(ShadowToast.getTextOfLatestToast()) ? true : null));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_favorite);
        RecyclerView rv = favorites(activity, 1);
        assertNotNull(rv);
        assertEquals("Pulsa Ibu", name(rv));
        assertEquals("081311112222", ((TextView) rv.getChildAt(0).findViewById(R.id.itemNote)).getText().toString());

        // renamed
        options(activity, rv).findViewById(R.id.submitOption).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText nama = rename.findViewById(R.id.et_name);
        assertEquals("Pulsa Ibu", nama.getText().toString());
        nama.setText("Pulsa Bapak");
        rename.findViewById(R.id.btn_save).performClick();
        assertNotNull(TestApp.waitFor(() -> {
            RecyclerView r = shown(activity, 1);
            return r != null && "Pulsa Bapak".equals(name(r)) ? r : null;
        }));

        // replayed through the Pulsa menu the agent opened before
        CacheFiles.writeFile(context, "{\"groupMenu\":\"pulsa\",\"data\":[{\"nama\":\"Telkomsel\",\"detail\":"
                + "\"[{\\\"kodeTransaksi\\\":\\\"S10\\\",\\\"kodeTransaksi2\\\":\\\"S10\\\"}]\"}]}", "pulsa");
        rv = favorites(activity, 1);
        options(activity, rv).findViewById(R.id.sendOption).performClick();
        Intent replay = TestApp.started(activity, aksiGSM.class);
        assertNotNull(replay);
        assertEquals("S10", replay.getStringExtra("kode"));
        assertEquals("081311112222", replay.getStringExtra("tujuan"));
        assertEquals("Telkomsel", replay.getStringExtra("operator"));

        // deleted
        rv = favorites(activity, 1);
        options(activity, rv).findViewById(R.id.confirmOption).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertNotNull(TestApp.waitFor(() -> activity.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE ? true : null));
        assertTrue(((TextView) activity.findViewById(R.id.tv_empty_title)).getText().toString().contains("Kosong"));
    }

    @Test
    public void aFavouriteWithNoMenuForItsProductIsNotReplayed() throws Exception {
        detailHistoryTransaksi detail = HistoryFragmentTest.openDetail();
        detail.findViewById(R.id.layout_favorit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.u0).performClick();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_favorite);
        RecyclerView rv = favorites(activity, 1);
        assertEquals("Tanpa Judul", name(rv));
        options(activity, rv).findViewById(R.id.sendOption).performClick();
        assertEquals("Tidak dapat diproses, format tidak ditemukan", ShadowToast.getTextOfLatestToast());
    }
}
