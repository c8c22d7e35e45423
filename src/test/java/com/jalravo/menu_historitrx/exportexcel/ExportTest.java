/*
 * Drives the history export end to end under Robolectric. A logged-in agent has two successful
 * transactions, one from yesterday and one from forty days ago. The agent opens the export dialog
 * from the history screen and picks a seven-day range, and the test checks the intent that starts
 * historykeexcel. It then posts that intent's form itself to get the HTML the WebView would load.
 * Finally it passes the page's data-file value through the WebView's JavaScript bridge and checks
 * the file saved in Downloads.
 */
package com.jalravo.menu_historitrx.exportexcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;

import app.dialog.FolderOpenDialog;
import app.history.HistoryFragment;
import app.history.HistoryFragmentTest;
import app.network.ApiClient2;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Export of the history: dates picked on ExportDialog, the stand-in's page on historykeexcel, the file saved in Downloads. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * Assigned in startBackend before each test and stopped in stopBackend after it.
     */
    private BackendServer backend;
    /**
     * Read once per test instance, so the seeded dates and the picked range agree: the range
     * today-7 to today holds T1 (today-1) and leaves out T2 (today-40).
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        HistoryFragmentTest.trx(backend, "T1", "AG0001", "S10", "081311112222", "SUKSES", today.minusDays(1) + " 09:15:00");
        // Forty days back lies outside the seven-day range picked below, so T2 must be missing
        // from both the page and the saved file.
        HistoryFragmentTest.trx(backend, "T2", "AG0001", "S10", "087755556666", "SUKSES", today.minusDays(40) + " 10:30:00");
    }

    @After
    public void stopBackend() throws Exception {
        HistoryFragmentTest.settle();
        TestApp.stop(backend);
    }

    /**
     * Taps a date row, takes the DatePickerDialog it opens, sets the date and confirms. DatePicker
     * months are zero-based, hence getMonthValue() - 1, so March passes 2.
     */
    private static void pick(ExportDialog dialog, int row, LocalDate date) {
        dialog.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm posted to the main looper, so the chosen date is applied before
        // the next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the export page's WebView loads: the app's form posted to the stand-in. */
    private static String page(Map<String, String> form) throws Exception {
        // Builds an application/x-www-form-urlencoded body: pairs are joined with '&', and keys
        // and values are URL-encoded as UTF-8, so a space becomes '+'.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // The base URL comes from the system property named by ApiClient2.BASE_URL_PROPERTY;
        // setDoOutput makes HttpURLConnection send the body as a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(ApiClient2.BASE_URL_PROPERTY)).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the content type sends the request; the reply must be HTML before its body is
        // decoded as UTF-8.
        assertTrue(c.getContentType().startsWith("text/html"));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theHistoryOfTheChosenDaysIsExportedAndSaved() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_history).performClick();
        // The export menu item belongs to the history screen, so the test waits until
        // HistoryFragment in frame_container is resumed.
        assertNotNull(TestApp.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return f instanceof HistoryFragment && f.isResumed() ? f : null;
        }));
        shadowOf(activity).clickMenuItem(R.id.menuExport);
        ExportDialog dialog = (ExportDialog) ShadowDialog.getLatestDialog();

        // The first two export clicks check the validation order: the start date is asked for
        // before the end date.
        dialog.findViewById(R.id.exportButton).performClick();
        assertEquals("Pilih tanggal awal", ShadowToast.getTextOfLatestToast());
        pick(dialog, R.id.startDateRow, today.minusDays(7));
        dialog.findViewById(R.id.exportButton).performClick();
        assertEquals("Pilih tanggal akhir", ShadowToast.getTextOfLatestToast());
        pick(dialog, R.id.endDateRow, today);
        dialog.findViewById(R.id.exportButton).performClick();

        // The third click, with both dates set, must start historykeexcel; the returned intent
        // carries the action, both dates and the form.
        Intent open = TestApp.started(activity, historykeexcel.class);
        assertEquals("histori_transaksi_pdf", open.getStringExtra("aksi"));
        assertEquals(today.minusDays(7).toString(), open.getStringExtra("tgl_a"));
        assertEquals(today.toString(), open.getStringExtra("tgl_b"));
        // The form travels as a serializable HashMap, hence the unchecked cast and the
        // @SuppressWarnings on this method.
        HashMap<String, String> form = (HashMap<String, String>) open.getSerializableExtra("data");
        assertEquals("AG0001", form.get("a"));
        assertNotEquals("null", form.get("key"));
        assertNotNull(form.get("01010110"));

        // the page lists the chosen days' transactions and offers them as a file
        String html = page(form);
        // The html is the assertion message, so a failure prints the whole page.
        assertTrue(html, html.contains("081311112222"));
        assertFalse(html, html.contains("087755556666"));
        // The captured value is used as base64 content after a data: prefix when it is handed to
        // the bridge below.
        Matcher file = Pattern.compile("data-file=\"([^\"]+)\"").matcher(html);
        assertTrue(file.find());

        // "Unduh" on the page: the WebView reports the blob, the app's script hands its bytes to the bridge
        historykeexcel screen = Robolectric.buildActivity(historykeexcel.class, open).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        // Simulates the WebView's download callback for a blob URL; the app must answer by loading
        // a script that contains that blob URL, which is checked through the last loaded URL.
        shadowOf(web).getDownloadListener().onDownloadStart("blob:https://stand-in/1", "", "", "application/xlsx", 0);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("blob:https://stand-in/1"));
        // the device's Downloads folder, inside its external storage (Robolectric keeps the two apart)
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs creates the folder, and the external storage root is pointed at its parent, so
        // the app's public Downloads path resolves to this same folder.
        downloads.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        ((historykeexcel.ExportBridge) shadowOf(web).getJavascriptInterface("Android"))
                .getBase64FromBlobData("data:application/xlsx;base64," + file.group(1));

        // Saving through the bridge must end by showing a FolderOpenDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FolderOpenDialog);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // Exactly one file in Downloads means the single bridge call saved one file.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().startsWith("Transaksi Tokoku ") && saved[0].getName().endsWith(".xlsx"));
        String content = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8);
        // The file is read as UTF-8 text and must hold T1's semicolon-separated row and nothing of
        // T2.
        assertTrue(content, content.contains("T1;Telkomsel 10.000;081311112222") && !content.contains("T2"));
    }
}
