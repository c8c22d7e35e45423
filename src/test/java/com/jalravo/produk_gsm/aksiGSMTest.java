/*
 * Tests the phone-credit screen, aksiGSM, where the number typed, scanned or picked from contacts
 * decides which operator's products fill the nominal spinner. The spinner's adapter size marks the
 * prefix lookup: three products for the 0812 and 0813 numbers, two for the 0856 and 0857 numbers.
 * A valid purchase is expected to start ValidasiTransaksi with a dotted format and an order map
 * priced from the BackendServer. The product at position 2 for the 0813 number is expected to
 * raise an InfoDialog instead. Contacts is a ContentProvider that answers a single row id, and
 * pickContact() drives the slot's popup menu to get the picker intent.
 */
package com.jalravo.produk_gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.InfoDialog;
import com.jalravo.R;
import com.jalravo.barcode.CustomScannerActivity;
import com.jalravo.TestApp;
import com.jalravo.transaksi.main.ValidasiTransaksi;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Phone credit: the home's "pulsa" menu opens aksiGSM; the number's prefix finds the operator and its products. */
@RunWith(RobolectricTestRunner.class)
public class aksiGSMTest {

    /**
     * A new backend per test, logged in as AG0001 and stopped in stopBackend().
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

    /** The screen as HomeFragment opens it for the menu "pulsa", once the stand-in's menu is loaded. */
    private aksiGSM open() throws InterruptedException {
        // Only the "groupMenu" and "judul" extras are set, both "pulsa".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), aksiGSM.class);
        intent.putExtra("groupMenu", "pulsa");
        intent.putExtra("judul", "pulsa");
        aksiGSM activity = Robolectric.buildActivity(aksiGSM.class, intent).setup().get();
        TextView keterangan = activity.findViewById(R.id.description_text);
        // The description text containing "Isi pulsa" is the sign that the menu data has loaded;
        // tests start typing only after it.
        assertNotNull(TestApp.waitFor(() -> keterangan.getText().toString().contains("Isi pulsa") ? true : null));
        return activity;
    }

    @Test
    public void buysTheCreditChosenForTheNumberAtItsPrice() throws Exception {
        aksiGSM activity = open();
        ((EditText) activity.findViewById(R.id.phone_input_1)).setText("081234567890");
        Spinner nominal = activity.findViewById(R.id.nominal_spinner_1);
        // Three products are expected once the 0812 prefix has been resolved; selecting before the
        // adapter fills would pick nothing.
        assertNotNull(TestApp.waitFor(() -> nominal.getAdapter() != null && nominal.getAdapter().getCount() == 3 ? true : null));
        nominal.setSelection(1);
        ((EditText) activity.findViewById(R.id.pin_input)).setText("1234");
        // The supplier always yields null, so this only waits for the selection and text changes
        // to be handled before the click.
        TestApp.waitFor(() -> null);
        activity.findViewById(R.id.submit_button).performClick();

        Intent checkout = TestApp.started(activity, ValidasiTransaksi.class);
        assertNotNull(checkout);
        // Product code, number and PIN are joined by dots: "S10" + ".081234567890" + ".1234".
        assertEquals("S10.081234567890.1234", checkout.getStringExtra("formats"));
        HashMap<?, ?> kirim = (HashMap<?, ?>) checkout.getSerializableExtra("hasmap_kirim");
        assertEquals("S10", kirim.get("kode_produk"));
        assertEquals("081234567890", kirim.get("tujuan"));
        // total_harga is the decimal string of the backend's price for S10, so a price change in
        // the backend data is followed automatically.
        assertEquals(String.valueOf(backend.products.get("S10").harga), kirim.get("total_harga"));
        assertEquals("1234", kirim.get("pin"));
    }

    @Test
    public void aScannedNumberFindsItsOperatorAndAProductInTroubleStaysOutOfCheckout() throws Exception {
        aksiGSM activity = open();
        // The scan button is expected to start CustomScannerActivity; its intent is needed to
        // deliver the result back.
        activity.findViewById(R.id.scan_button_1).performClick();
        Intent scan = TestApp.started(activity, CustomScannerActivity.class);
        assertNotNull(scan);
        Intent scanned = new Intent();
        scanned.putExtra("SCAN_RESULT", "085612345678");
        // receiveResult hands the "SCAN_RESULT" extra back to the screen as if the scanner had
        // returned RESULT_OK.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, scanned);

        Spinner nominal = activity.findViewById(R.id.nominal_spinner_1);
        // The scanned 0856 number yields two products, which differs from the three of 0812 and
        // 0813 and shows that the lookup used the scanned prefix.
        assertNotNull(TestApp.waitFor(() -> nominal.getAdapter() != null && nominal.getAdapter().getCount() == 2 ? true : null));
        assertEquals("085612345678", ((EditText) activity.findViewById(R.id.phone_input_1)).getText().toString());

        ((EditText) activity.findViewById(R.id.phone_input_1)).setText("081312345678");
        // Retyping the number must rebuild the list, here back to three products for the 0813
        // prefix.
        assertNotNull(TestApp.waitFor(() -> nominal.getAdapter().getCount() == 3 ? true : null));
        nominal.setSelection(2);
        ((EditText) activity.findViewById(R.id.pin_input)).setText("1234");
        TestApp.waitFor(() -> null);
        activity.findViewById(R.id.submit_button).performClick();
        // A product that cannot be sold must surface as an InfoDialog, and the next assertion
        // checks that checkout was not started.
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog()) instanceof InfoDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The phone's address book (the device is Robolectric's): one contact's number, by its row id. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers with the columns "_id" and "data1"; the cursor has a row only when the first
         * selection argument is "7", otherwise it is empty.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "data1"});
            // The number is stored with a country code, spaces and dashes, so the test also covers
            // how the screen normalises it.
            if ("7".equals(args[0])) c.addRow(new Object[]{7, "+62 857-1234-5678"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Taps "pick a contact" in the slot's popup menu; returns the picker the screen starts. */
    private static Intent pickContact(aksiGSM activity) throws InterruptedException {
        // The menu button shows a PopupWindow; its content is either the ListView itself or a view
        // holding android.R.id.list, and both cases are accepted.
        PopupWindow popup = TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        ListView list = TestApp.waitFor(() -> popup.getContentView() instanceof ListView ? (ListView) popup.getContentView()
                : popup.getContentView().findViewById(android.R.id.list));
        // Items are matched by menu id, not by position, so a change in the menu's order does not
        // break the tap.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == R.id.menu_pick_contact) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        // The picker is started for a result, so it is read from the started-for-result queue and
        // not from plain started activities.
        return TestApp.waitFor(() -> {
            ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
            return r == null ? null : r.intent;
        });
    }

    @Test
    public void aContactPickedGivesTheNumberInLocalForm() throws Exception {
        // The provider is registered under the contacts authority so that the screen's contact
        // query reaches the Contacts class.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // READ_CONTACTS is granted before the screen opens, so the pick path is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        aksiGSM activity = open();
        activity.findViewById(R.id.menu_button_1).performClick();
        Intent picker = pickContact(activity);
        assertNotNull(picker);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Intent picked = new Intent();
        // The picked URI ends in "7", the only row id the Contacts provider answers for.
        picked.setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);

        // "+62 857-1234-5678" becomes "085712345678": the spaces and dashes are dropped, and "+62"
        // is replaced by "0".
        assertEquals("085712345678", ((EditText) activity.findViewById(R.id.phone_input_1)).getText().toString());
        Spinner nominal = activity.findViewById(R.id.nominal_spinner_1);
        // Two products for the 0857 prefix show that the picked number also drove the operator
        // lookup.
        assertNotNull(TestApp.waitFor(() -> nominal.getAdapter() != null && nominal.getAdapter().getCount() == 2 ? true : null));
    }
}
