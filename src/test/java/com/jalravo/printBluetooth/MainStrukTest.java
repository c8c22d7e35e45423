/*
 * Tests the receipt flow for one seeded transaction, T1 of agent AG0001, from the history detail's
 * print action into MainStruk, and the pushed-result printing path through StartPrintImage.
 * startBackend logs the agent in, seeds the transaction and gives Robolectric's Bluetooth adapter
 * one bonded printer at PRINTER, so the device list and the print code can find it. receipt()
 * opens the screen and waits for the backend reply to fill ll_struk, and shown() flattens its text
 * for checks. Printed output is read back from the shadow RFCOMM socket as ISO-8859-1 text, which
 * keeps each ESC/POS command byte as one character.
 */
package com.jalravo.printBluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_historitrx.detailHistoryTransaksi;
import com.jalravo.utils.SessionManager;

import app.dialog.FinishDialog;
import app.history.HistoryFragmentTest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** A transaction's receipt: fetched from the backend, drawn, and printed on a paired Bluetooth printer (Robolectric's shadows). */
@RunWith(RobolectricTestRunner.class)
public class MainStrukTest {

    /**
     * Address of the shadow printer; startBackend bonds it and pushed writes it to the session, so
     * both printing paths reach the same device.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Returns the backend with AG0001's session in place; TestApp.stop ends it in stopBackend.
        backend = TestApp.loggedIn("AG0001");
        // Seeds transaction T1 for AG0001 with status SUKSES; receipt() expects the print action
        // to ask for kd T1.
        HistoryFragmentTest.trx(backend, "T1", "AG0001", "S10", "081311112222", "SUKSES", "2026-12-16 09:15:00");
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so Bluetooth calls are not held back by permission checks; the device
        // list still gets its permission result delivered by hand below.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An enabled adapter with exactly one bonded device, so the device list has one row and
        // getChildAt(0) is that printer.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(printer).setName("Printer 58mm");
        shadowOf(adapter).setBondedDevices(Set.of(printer));
    }

    @After
    public void stopBackend() throws Exception {
        HistoryFragmentTest.settle();
        TestApp.stop(backend);
    }

    /** The receipt screen the detail's print action opens, once it shows the receipt. */
    private static MainStruk receipt() throws InterruptedException {
        // The detail screen comes from HistoryFragmentTest's helper; its print action starts
        // MainStruk with the transaction code as "kd".
        detailHistoryTransaksi detail = HistoryFragmentTest.openDetail();
        detail.findViewById(R.id.layout_cetak).performClick();
        Intent open = TestApp.started(detail, MainStruk.class);
        assertEquals("T1", open.getStringExtra("kd"));
        // Robolectric records the start but does not launch it, so the screen is built from the
        // captured intent.
        MainStruk screen = Robolectric.buildActivity(MainStruk.class, open).setup().get();
        // Rows appear only after the backend replies; waitFor reads null as "not yet", hence true
        // or null.
        assertNotNull(TestApp.waitFor(() -> ((ViewGroup) screen.findViewById(R.id.ll_struk)).getChildCount() > 0 ? true : null));
        return screen;
    }

    private static String shown(MainStruk screen) {
        StringBuilder s = new StringBuilder();
        LinearLayout rows = screen.findViewById(R.id.ll_struk);
        // Collects the text of every TextView under the receipt, depth first and one per line, so
        // checks can match text inside nested row layouts.
        for (int i = 0; i < rows.getChildCount(); i++) text(rows.getChildAt(i), s);
        return s.toString();
    }

    private static void text(View v, StringBuilder s) {
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), s);
    }

    @Test
    public void theReceiptIsShownAndItsEscPosBytesReachThePairedPrinter() throws Exception {
        MainStruk screen = receipt();
        String shown = shown(screen);
        assertTrue(shown, shown.contains("Toko Maju Jaya") && shown.contains("081311112222") && shown.contains("SNT1"));

        // no printer chosen yet: the device list opens and the paired printer is picked
        screen.findViewById(R.id.rl_cetak).performClick();
        // With no printer stored, the first print tap shows this toast and opens DeviceActivity
        // instead of printing.
        assertEquals("Printer belum diatur", ShadowToast.getTextOfLatestToast());
        Intent pick = TestApp.started(screen, DeviceActivity.class);
        DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class, pick).setup().get();
        // The permission result is delivered by hand with request code 1 and all four permissions
        // granted, as if the user had agreed.
        devices.onRequestPermissionsResult(1, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        RecyclerView rv = devices.findViewById(R.id.rv);
        // RecyclerView creates its item views during layout, which Robolectric does not run here
        // on its own, so it is measured and laid out at 480 by 800 before row 0 is read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        assertEquals("Printer 58mm", ((TextView) rv.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
        rv.getChildAt(0).findViewById(R.id.select_layout).performClick();
        // Picking a row finishes the list; its result intent is handed back to the receipt screen
        // as the reply to pick.
        assertTrue(devices.isFinishing());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(devices).getResultIntent());

        // connected: printing sends the receipt to the printer's socket
        TextView status = screen.findViewById(R.id.tv_status);
        // Printing is tried only once the status shows a connection.
        assertNotNull(TestApp.waitFor(() -> status.getText().toString().startsWith("Terhubung") ? true : null));
        screen.findViewById(R.id.rl_cetak).performClick();
        // Reads what the second print tap wrote to the printer's socket.
        String out = printed(secureSocket());
        // ISO-8859-1 maps each byte to one char, so command bytes compare exactly: the output must
        // start with centre alignment and bold before the shop name, and end with a paper feed.
        assertTrue(out, out.startsWith(new String(PrinterCommands.ALIGN_CENTER, StandardCharsets.ISO_8859_1)
                + new String(PrinterCommands.BOLD_ON, StandardCharsets.ISO_8859_1) + "Toko Maju Jaya\n"));
        assertTrue(out, out.contains("Tujuan") && out.contains("081311112222") && out.contains("Terima kasih"));
        assertTrue(out, out.endsWith(new String(PrinterCommands.FEED_PAPER, StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void theReceiptIsSharedAsTheTextTheBackendMakesOfIt() throws Exception {
        MainStruk screen = receipt();
        screen.findViewById(R.id.rl_bagikan).performClick();
        // The sheet's view is used only once the fragment is resumed.
        View sheet = TestApp.waitFor(() -> {
            androidx.fragment.app.Fragment f = screen.getSupportFragmentManager().findFragmentByTag("bottomsheet");
            return f != null && f.isResumed() ? f.getView() : null;
        });
        sheet.findViewById(R.id.share_receipt_text).performClick();
        // (the screen may ask for its permissions first)
        Intent chooser = TestApp.waitFor(() -> {
            // Drains started intents until the chooser, consuming any permission requests queued
            // before it.
            for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; )
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i;
            return null;
        });
        assertNotNull(chooser);
        // The chooser wraps the share intent under EXTRA_INTENT, so the text is read from that
        // inner intent.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Toko Maju Jaya\n") && text.contains("Tujuan: 081311112222"));
    }

    @Test
    public void theReceiptIsSavedAsPdfThroughTheSystemPrintPage() throws Exception {
        MainStruk screen = receipt();
        screen.findViewById(R.id.rl_simpan_pdf).performClick();
        Intent pdf = TestApp.started(screen, PrintGoogle.class);
        // The PDF screen gets its source as "activity" and the receipt as JSON in "jsonFile".
        assertEquals("detailhistory", pdf.getStringExtra("activity"));
        assertTrue(pdf.getStringExtra("jsonFile"), pdf.getStringExtra("jsonFile").contains("\"Tujuan\"")
                && pdf.getStringExtra("jsonFile").contains("081311112222"));
        PrintGoogle print = Robolectric.buildActivity(PrintGoogle.class, pdf).setup().get();
        assertEquals("PDF FILE", print.getTitle().toString());
    }

    /** CETAK on the transaction-success popup, for the printer the agent picked on the device list before (kept in the session). */
    private static StartPrintImage pushed(String isi) {
        // Stores the printer address and name as a choice made earlier, so StartPrintImage has a
        // printer without going through DeviceActivity.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createAddressPrinter(PRINTER);
        session.createNameAddressPrinter("Printer 58mm");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StartPrintImage.class).putExtra("isi", isi);
        StartPrintImage screen = Robolectric.buildActivity(StartPrintImage.class, open).setup().get();
        // Advances the main looper's clock by 600 ms so that work the screen posts with a delay
        // within that time runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        return screen;
    }

    private static String printed(BluetoothSocket socket) throws IOException {
        // The shadow socket exposes what was written to its output stream as an InputStream.
        InputStream printed = shadowOf(socket).getOutputStreamSink();
        // Only the bytes available now are read, so this must run after printing has finished.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (printed.available() > 0) bytes.write(printed.read());
        return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static BluetoothSocket secureSocket() throws IOException {
        // The test reads the printed bytes from this socket, so its checks rely on getting the
        // socket the app wrote to for this address and UUID.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void aPushedReceiptPrintsOnThePrinterChosenBefore() throws Exception {
        // the print lines the backend made for the pushed result
        StartPrintImage screen = pushed("[\"TOKO MAJU JAYA\",\"S10 081311112222\",\"SN: SNT1\",\"STROOM/TOKEN: 1111 2222\",\"----------------\"]");
        // the printer is reached on a thread of its own: the screen is not held while it prints
        assertFalse(screen.isFinishing());
        // The screen finishes once printing ends, within waitFor's limit.
        assertNotNull(TestApp.waitFor(() -> screen.isFinishing() ? true : null));

        String out = printed(secureSocket());
        assertTrue(out, out.contains("TOKO MAJU JAYA") && out.contains("S10 081311112222") && out.contains("SNT1"));
        // a token line is printed again, large, under its label; the lines after it print plain
        assertTrue(out, out.contains("TOKEN\n\u001b! 11112222\u001b!\0----------------"));
    }

    @Test
    public void aPushedReceiptWhoseSecureConnectFailsPrintsOverTheNextSocket() throws Exception {
        // The screen tries this socket first; once its connect fails, the screen has to print over
        // another one.
        BluetoothSocket secure = secureSocket();
        // the shadow throws the connect exception from a closed socket
        shadowOf(secure).setConnectException(new IOException("read failed, socket might closed or timeout"));
        secure.close();
        StartPrintImage screen = pushed("[\"TOKO MAJU JAYA\"]");
        assertNotNull(TestApp.waitFor(() -> screen.isFinishing() ? true : null));
        // The print thread's final socket is not the failed one, and the output is read from that
        // final socket.
        assertNotSame(secure, screen.printThread.socket);
        assertTrue(printed(screen.printThread.socket).contains("TOKO MAJU JAYA"));
    }

    @Test
    public void theReceiptTitleTheAgentSetsIsOnTheNextReceipts() throws Exception {
        // The first row's action button opens the ActionBottomDialog, where the receipt title and
        // subtitle are set.
        MainStruk screen = receipt();
        ((ViewGroup) screen.findViewById(R.id.ll_struk)).getChildAt(0).findViewById(R.id.rl_action).performClick();
        View sheet = TestApp.waitFor(() -> {
            androidx.fragment.app.Fragment f = screen.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog");
            return f != null && f.isResumed() ? f.getView() : null;
        });
        ((android.widget.EditText) sheet.findViewById(R.id.titleInput)).setText("Warung Bu Sri");
        ((android.widget.EditText) sheet.findViewById(R.id.subtitleInput)).setText("Jl. Melati 5");
        // Saving redraws the shown receipt with the new title.
        sheet.findViewById(R.id.saveButton).performClick();
        assertNotNull(TestApp.waitFor(() -> shown(screen).contains("Warung Bu Sri\n") ? true : null));

        // A receipt opened afterwards still carries the new title and subtitle and no longer the
        // shop name, so the setting outlives the screen.
        String next = shown(receipt());
        assertTrue(next, next.contains("Warung Bu Sri\n") && next.contains("Jl. Melati 5") && !next.contains("Toko Maju Jaya"));
    }

    @Test
    public void aReceiptTheBackendNoLongerHasShowsAnError() throws Exception {
        detailHistoryTransaksi detail = HistoryFragmentTest.openDetail();
        // The transaction is removed after the detail has opened but before the receipt is
        // fetched, so the receipt request finds nothing.
        backend.transactions.clear();
        detail.findViewById(R.id.layout_cetak).performClick();
        MainStruk screen = Robolectric.buildActivity(MainStruk.class, TestApp.started(detail, MainStruk.class)).setup().get();
        // On that failure the screen shows a FinishDialog, hides the shimmer and draws no rows.
        assertNotNull(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FinishDialog ? true : null));
        assertEquals(View.GONE, screen.findViewById(R.id.shimmer_layout).getVisibility());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ll_struk)).getChildCount());
    }
}
