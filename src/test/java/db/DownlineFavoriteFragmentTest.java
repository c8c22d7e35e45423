/*
 * Exercises the downline favourites in MainActivity's favourites section through the second tab.
 * The test waits for the empty page, then adds an entry through the add dialog. It checks the new
 * row and that the transaction favourites list stays empty. It then uses options 1, 2 and 3 of the
 * row's dialog to transfer, withdraw and delete. Teardown settles history work before stopping the
 * backend.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_akun.downline.tarikSaldo;
import com.jalravo.menu_akun.downline.transferSaldo;

import app.history.HistoryFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.BackendServer;

/** Downline favourites (tab T. DOWNLINE): added, used to transfer or withdraw balance, deleted; kept apart from the transaction favourites. */
@RunWith(RobolectricTestRunner.class)
public class DownlineFavoriteFragmentTest {

    /**
     * Stub backend logged in as AG0001 for each test.
     */
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() throws Exception {
        // Settles pending history work while the backend is still running, before it is stopped.
        HistoryFragmentTest.settle();
        TestApp.stop(backend);
    }

    @Test
    public void aDownlineFavouriteIsAddedUsedForATransferAndDeleted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_favorite);
        // The tab layout exists only after the favourites item is selected, so it is polled for.
        TabLayout tabs = TestApp.waitFor(() -> activity.findViewById(R.id.tabLayout));
        // Index 1 is the second tab, the downline one.
        tabs.getTabAt(1).select();
        View page = TestApp.waitFor(() -> {
            View fab = activity.findViewById(R.id.fabAdd);
            // The page is located as the add button's parent and accepted only once its empty
            // layout shows, so the list starts empty.
            return fab != null && ((View) fab.getParent()).findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE
                    ? (View) fab.getParent() : null;
        });
        assertNotNull(page);

        page.findViewById(R.id.fabAdd).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.nameInput)).setText("Budi");
        ((EditText) add.findViewById(R.id.noteInput)).setText("AG0002");
        add.findViewById(R.id.btnSubmit).performClick();
        RecyclerView rv = TestApp.waitFor(() -> {
            RecyclerView r = page.findViewById(R.id.recyclerView);
            if (r.getVisibility() != View.VISIBLE || r.getAdapter().getItemCount() != 1) return null;
            // Robolectric runs no real layout pass, so a fixed 480 by 1600 measure and layout
            // makes the RecyclerView create its row views.
            r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 480, 1600);
            // One child means the single row has been bound and can be read and clicked.
            return r.getChildCount() == 1 ? r : null;
        });
        assertNotNull(rv);
        assertEquals("Budi", ((TextView) rv.getChildAt(0).findViewById(R.id.itemName)).getText().toString());
        assertEquals("AG0002", ((TextView) rv.getChildAt(0).findViewById(R.id.itemNote)).getText().toString());
        // the transaction favourites do not list it
        View transaksi = activity.findViewById(R.id.rv_favorite);
        // The transaction favourites list has no rows, because downline entries are stored apart.
        assertEquals(0, ((RecyclerView) transaksi).getAdapter().getItemCount());

        rv.getChildAt(0).performClick();
        // Item 1 of the row's option dialog is transfer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent transfer = TestApp.started(activity, transferSaldo.class);
        assertNotNull(transfer);
        // The transfer screen gets the note field, the downline code, not the name.
        assertEquals("AG0002", transfer.getStringExtra("kd"));
        rv.getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Item 2 opens withdrawal, which receives the code under the key no.
        assertEquals("AG0002", TestApp.started(activity, tarikSaldo.class).getStringExtra("no"));

        rv.getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // After item 3 deletes the entry, the empty layout shows and the list is hidden.
        assertNotNull(TestApp.waitFor(() -> page.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.recyclerView).getVisibility() == View.GONE ? true : null));
    }
}
