/*
 * Follows a QRIS deposit along the XMPP path. The setup signs in AG0001, caches config_regex
 * through get_regex and prepares XMPP on the backend. The test connects NotifyService, sends the
 * QRIS top-up through kirim, opens the popup the report raised and from it the QR screen. It
 * checks the QR image, the amounts and the stored ticket, then opens the confirmation form,
 * submits it without proof and finally attaches a gallery picture and waits for the upload to fill
 * the remark.
 */
package com.jalravo.head_deposit.qris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.allServiceIntent.get_regex;
import com.jalravo.kirim;
import com.jalravo.koneksi.NotifyService;
import com.jalravo.koneksi.myDialog;
import com.jalravo.produk_transfer_uang.MainTransferUangTest;
import com.jalravo.utils.CacheFiles;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** A QRIS deposit: the centre's QR shown and stored as a ticket, then its confirmation with a proof picture. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QrcodeDepositTest {

    private BackendServer backend;
    /**
     * Holds the NotifyService controller the test connects; the After method disconnects it before
     * stopping the backend.
     */
    private ServiceController<NotifyService> service;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        Robolectric.buildService(get_regex.class).create().startCommand(0, 1);
        // get_regex is run by hand, and the wait ends once its result, config_regex, is in the
        // cache files.
        assertNotNull(TestApp.waitFor(() -> CacheFiles.readFile(context, "config_regex")));
        TestApp.xmpp(backend);
    }

    @After
    public void stopBackend() {
        TestApp.disconnect(service);
        TestApp.stop(backend);
    }

    @Test
    public void theQrIsShownStoredAndConfirmedWithAProofPicture() throws Exception {
        // the QRIS top-up the hub sends through kirim; center's report comes over XMPP and its popup opens the QR
        service = TestApp.connect();
        Robolectric.buildActivity(kirim.class, new Intent(context, kirim.class).putExtra("formats", "1.QRIS.081234567890.50000.1234")).setup();
        // TestApp.reported gives the intent the XMPP report raised for myDialog; the popup built
        // from it is the screen that starts QrcodeDeposit.
        myDialog popup = Robolectric.buildActivity(myDialog.class, TestApp.reported(myDialog.class)).setup().get();
        QrcodeDeposit qr = Robolectric.buildActivity(QrcodeDeposit.class, TestApp.started(popup, QrcodeDeposit.class)).setup().get();
        assertTrue(((ImageView) qr.findViewById(R.id.ivqrcode)).getDrawable() instanceof BitmapDrawable);
        // The total 50350 is the 50000 deposit plus the QRIS admin 350 plus an app admin of 0, as
        // the next lines check.
        assertEquals(50350, Long.parseLong(((TextView) qr.findViewById(R.id.tvtotalbayar)).getText().toString().replaceAll("[^0-9]", "")));
        // QRIS's admin and the app's own (none), both in the total
        assertEquals("350", ((TextView) qr.findViewById(R.id.tvadmin)).getText().toString().replaceAll("[^0-9]", ""));
        assertEquals("0", ((TextView) qr.findViewById(R.id.tvadminapp)).getText().toString().replaceAll("[^0-9]", ""));
        // The supplier returns null while no deposit is stored, so the wait ends once the QR
        // screen has kept the ticket.
        assertNotNull(TestApp.waitFor(() -> new app.database.TicketDatabase(context).getDeposits().isEmpty() ? null : true));

        qr.findViewById(R.id.llkonfirmasi).performClick();
        Intent confirm = TestApp.started(qr, KonfirmasiDepositQRIS.class);
        assertEquals("QRIS", confirm.getStringExtra("topik"));
        KonfirmasiDepositQRIS form = Robolectric.buildActivity(KonfirmasiDepositQRIS.class, confirm).setup().get();
        // The form comes filled in with the deposit amount, 50000.
        assertEquals("50000", ((EditText) form.findViewById(R.id.kusername)).getText().toString().replaceAll("[^0-9]", ""));

        // no proof yet
        form.findViewById(R.id.kloginButton).performClick();
        // Without an attachment the submit shows a dialog asking for the transfer proof.
        assertTrue(MainTransferUangTest.text(ShadowDialog.getLatestDialog()).contains("Tambahkan bukti transfer"));

        // the proof picked from the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        form.findViewById(R.id.lampiranButton).performClick();
        // Item 1 of the attachment chooser is the one that starts ACTION_PICK for a result, as the
        // next lines check.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(context.getFilesDir(), "bukti.jpg");
        // A 40x30 solid blue bitmap, written as a JPEG at quality 90 into the app's files
        // directory, becomes the picked picture and is returned to the form as a file Uri.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The supplier returns null until the latest dialog has a Confirm view, that is until the
        // preview of the picked picture is shown.
        Dialog preview = TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.Confirm) != null ? ShadowDialog.getLatestDialog() : null);
        preview.findViewById(R.id.Confirm).performClick();

        EditText remark = form.findViewById(R.id.remarkEdit);
        // The remark field is filled only after the upload, and the backend then holds exactly one
        // image.
        assertNotNull(TestApp.waitFor(() -> remark.getText().length() > 0 ? remark : null));
        assertEquals(1, backend.money.images.size());
    }
}
