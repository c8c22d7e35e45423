/*
 * Tests the e-money card screen reached from the e-wallet catalogue grid. Before each test, NFC is
 * reported as a system feature and the card's static balance is set to 25000. productScreen opens
 * the grid, finds the tile by its title and builds aksiSpiner from the intent the tile starts. The
 * tests then tap the balance check, build Emoney_mandiri and feed it mock tags through the shadow
 * NfcAdapter. One test reads the balance, tries an update with nothing pending, then buys a top-up
 * and writes it; the other checks the refusal when NFC is off.
 */
package com.jalravo.nfc.mandiri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.produk_lainlain.aksiSpiner;
import com.jalravo.produk_menu_grid.menuGrid;
import com.jalravo.transaksi.main.ValidasiTransaksi;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stub.backend.BackendServer;

/** Mandiri e-money from the catalogue grid: the card's balance read over NFC, and its pending top-up written to it. */
@RunWith(RobolectricTestRunner.class)
public class Emoney_mandiriTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // MandiriCard.balance is static, so it is reset for every test, and the tests read it
        // directly after each write.
        MandiriCard.balance = 25000;
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /** The grid's "Mandiri e-Money" tile, then its product screen, where the user taps the balance check. */
    private aksiSpiner productScreen() throws InterruptedException {
        Intent intent = new Intent(context, menuGrid.class);
        intent.putExtra("groupMenu", "grid");
        intent.putExtra("judul", "e-wallet");
        intent.putExtra("homeMenu", "e-wallet");
        menuGrid grid = Robolectric.buildActivity(menuGrid.class, intent).setup().get();
        RecyclerView tiles = grid.findViewById(R.id.recycler_view);
        // Lays the grid out on every poll, so the tiles exist, and returns the tile's
        // gridItemLayout, the view that takes the click.
        View tile = TestApp.waitFor(() -> {
            tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            tiles.layout(0, 0, 1080, 1920);
            for (int i = 0; i < tiles.getChildCount(); i++) {
                if ("Mandiri e-Money".equals(((TextView) tiles.getChildAt(i).findViewById(R.id.judulText)).getText().toString())) {
                    return tiles.getChildAt(i).findViewById(R.id.gridItemLayout);
                }
            }
            return null;
        });
        tile.performClick();
        aksiSpiner screen = Robolectric.buildActivity(aksiSpiner.class, TestApp.started(grid, aksiSpiner.class)).setup().get();
        Spinner spinner = screen.findViewById(R.id.sCBrandProduk);
        // A tag on the spinner is the sign the product list has loaded, so the screen is returned
        // only after that.
        return TestApp.waitFor(() -> spinner.getTag() != null ? screen : null);
    }

    private static Tag card() {
        return tag(3); // ISO-DEP
    }

    /**
     * Tag.createMockTag is a hidden framework method, called by reflection with an id, one
     * technology constant and one empty extras bundle. The constant picks the tag type: 3 is
     * ISO-DEP and 1 is NFC-A.
     */
    private static Tag tag(int tech) {
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{4, 0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc}),
                ClassParameter.from(int[].class, new int[]{tech}),
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 0L));
    }

    @Test
    public void theCardShowsItsBalanceAndTheUpdateWritesTheTopUpBoughtForIt() throws Exception {
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(context);
        shadowOf(nfc).setEnabled(true);
        aksiSpiner screen = productScreen();
        screen.findViewById(R.id.rlCekHarga).performClick();
        Emoney_mandiri reader = Robolectric.buildActivity(Emoney_mandiri.class, TestApp.started(screen, Emoney_mandiri.class)).setup().get();

        shadowOf(nfc).dispatchTagDiscovered(tag(1)); // an NFC-A tag without ISO-DEP is passed over
        shadowOf(nfc).dispatchTagDiscovered(card());
        TextView balance = reader.findViewById(R.id.balance_text);
        // The balance is shown with a comma thousands separator, so 25000 appears as "Rp. 25,000".
        assertNotNull(TestApp.waitFor(() -> "Rp. 25,000".equals(balance.getText().toString()) ? balance : null));
        assertEquals(MandiriCard.NUMBER, ((TextView) reader.findViewById(R.id.card_number_text)).getText().toString());

        // nothing bought: the update has nothing to write
        reader.findViewById(R.id.update_button).performClick();
        shadowOf(nfc).dispatchTagDiscovered(card());
        assertNotNull(TestApp.waitFor(() -> {
            java.util.ArrayList<View> shown = new java.util.ArrayList<>();
            reader.getWindow().getDecorView().findViewsWithText(shown, "Tidak Ada Pending Saldo", View.FIND_VIEWS_WITH_TEXT);
            return shown.isEmpty() ? null : shown;
        }));
        // With nothing pending, nothing is written and the card keeps 25000.
        assertEquals(25000, MandiriCard.balance);

        // the top-up bought for the card waits for its update, which writes it
        ((EditText) screen.findViewById(R.id.edNoHape)).setText(MandiriCard.NUMBER);
        ((EditText) screen.findViewById(R.id.edEnip)).setText("1234");
        // Buying with the card number as the destination creates the pending top-up; the payment
        // screen must then return to MainActivity.
        screen.findViewById(R.id.btnBeli).performClick();
        ValidasiTransaksi paying = Robolectric.buildActivity(ValidasiTransaksi.class, TestApp.started(screen, ValidasiTransaksi.class)).setup().get();
        assertNotNull(TestApp.started(paying, MainActivity.class));
        reader.findViewById(R.id.update_button).performClick();
        shadowOf(nfc).dispatchTagDiscovered(card());
        // 25000 plus the pending top-up gives 75000, so the update wrote the 50000 bought.
        assertNotNull(TestApp.waitFor(() -> "Rp. 75,000".equals(balance.getText().toString()) ? balance : null));
        assertEquals(75000, MandiriCard.balance);
    }

    @Test
    public void withNfcOffTheBalanceCheckIsRefused() throws Exception {
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(false);
        aksiSpiner screen = productScreen();
        screen.findViewById(R.id.rlCekHarga).performClick();
        // With NFC off, the check shows this dialog and starts no activity.
        assertEquals("Mohon maaf, tidak dapat mengakses fitur NFC",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.P5)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
