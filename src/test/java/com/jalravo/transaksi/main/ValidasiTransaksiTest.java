/*
 * Exercises the checkout screen that a product screen opens with the command text and the
 * purchase's map, against a stub backend. AG0001 pays from balance, and the screen submits on
 * creation with no click. AG0050, once the start-up check marks the session as choosing how to
 * pay, picks QRIS or a virtual account from a list. That choice opens the matching payment
 * instructions. A payment left waiting makes the next checkout show a sheet listing it. The sheet
 * cases depend on the app's one shared database, so they clear its items first.
 */
package com.jalravo.transaksi.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.payment.PaymentStatusSheet;

import com.google.gson.JsonParser;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.allServiceIntent.serviceLevel;
import com.jalravo.transaksi.db.Item;
import com.jalravo.transaksi.db.ItemDao;
import com.jalravo.transaksi.db.RoomDB;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.SessionManager;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/**
 * Confirm and pay: the checkout screen a product screen opens with the command text and the purchase's map pays from
 * the balance, or leaves a QRIS / virtual-account payment to finish.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidasiTransaksiTest {

    /**
     * Replaced by chooser() in the cases that need AG0050, and always stopped in stopBackend.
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

    /** What a product screen hands to the checkout for product CK10 to 081299998888 with the given PIN. */
    public static Intent purchase(String pin) {
        // The map keys are what the checkout reads; total_harga is the display text of the 10500
        // that the backend debits or asks the payer for.
        HashMap<String, String> map = new HashMap<>();
        map.put("pin", pin);
        map.put("tujuan", "081299998888");
        map.put("kode_produk", "CK10");
        map.put("nama_produk", "Pulsa Uji 10.000");
        map.put("total_harga", "Rp 10.500");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ValidasiTransaksi.class);
        // The command text is product, destination and PIN joined by dots, matching the map.
        i.putExtra("formats", "CK10.081299998888." + pin);
        i.putExtra("hasmap_kirim", map);
        return i;
    }

    /** The text of the dialog shown, which is then closed. */
    private static String dialogText() throws InterruptedException {
        // Waits for a dialog that is both the latest and still showing, so a dialog dismissed by
        // an earlier call is not read twice.
        Dialog d = TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        TextView body = d.findViewById(R.id.body_text);
        // Dismissing the dialog first lets the next call find only a newer one.
        d.dismiss();
        return body.getText().toString();
    }

    @Test
    public void payingFromTheBalanceDebitsItAndReturnsToTheMainScreen() throws Exception {
        // setup alone completes the purchase: for an agent who does not choose, the screen pays on
        // creation.
        ValidasiTransaksi screen = Robolectric.buildActivity(ValidasiTransaksi.class, purchase("1234")).setup().get();

        Intent main = TestApp.started(screen, MainActivity.class);
        assertNotNull(main);
        // The balance drops by the 10500 price.
        assertEquals(250000 - 10500, backend.agent("AG0001").saldo);
        assertEquals("081299998888", backend.transactions.get(0).tujuan);
        assertTrue(backend.checkout.reports("AG0001").get(0).startsWith("SUKSES CK10.081299998888"));
    }

    /** The radio of the payment option with the given name on the checkout screen. */
    private static RadioButton option(ValidasiTransaksi screen, String nama) throws InterruptedException {
        // Options are rows inside child LinearLayouts of virtual_account_layout; the lookup is
        // retried until a row's option_title equals the name, since the options load after the
        // screen opens.
        return TestApp.waitFor(() -> {
            LinearLayout list = screen.findViewById(R.id.virtual_account_layout);
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                if (!(v instanceof LinearLayout)) continue;
                for (int j = 0; j < ((LinearLayout) v).getChildCount(); j++) {
                    View o = ((LinearLayout) v).getChildAt(j);
                    TextView title = o.findViewById(R.id.option_title);
                    if (title != null && title.getText().toString().equals(nama)) return o.findViewById(R.id.option_radio);
                }
            }
            return null;
        });
    }

    /** AG0050, who chooses how to pay, logged in; the start-up check (serviceLevel) puts that choice in the session. */
    private void chooser() throws Exception {
        // Swaps the AG0001 backend from setUp for one logged in as AG0050, whose session must then
        // be set by the start-up check.
        TestApp.stop(backend);
        backend = TestApp.loggedIn("AG0050");
        // Runs the start-up intent service in place, then waits until the session reports the
        // choose-a-payment flag.
        Robolectric.buildIntentService(serviceLevel.class, new Intent()).create().handleIntent();
        assertNotNull(TestApp.waitFor(() -> new SessionManager(RuntimeEnvironment.getApplication()).isPilihMetodePembayaran() ? true : null));
    }

    @Test
    public void anAgentWhoChoosesPaysByQrisAndFindsTheWaitingPaymentOnTheNextPurchase() throws Exception {
        chooser();
        ValidasiTransaksi screen = Robolectric.buildActivity(ValidasiTransaksi.class, purchase("4321")).setup().get();
        RadioButton qris = option(screen, "QRIS");
        assertNotNull(qris);

        // Paying with no option ticked only shows the not-selected message and starts nothing.
        screen.findViewById(R.id.pay_button).performClick();
        assertEquals(screen.getString(R.string.payment_method_not_selected), dialogText());

        qris.performClick();
        screen.findViewById(R.id.pay_button).performClick();
        Intent instruksi = TestApp.started(screen, IntruksiPembayaranQRIS.class);
        assertNotNull(instruksi);
        // Choosing QRIS debits nothing: AG0050's 50000 stays, and it still stands after the payer
        // pays below.
        assertEquals(50000, backend.agent("AG0050").saldo);
        IntruksiPembayaranQRIS qr = Robolectric.buildActivity(IntruksiPembayaranQRIS.class, instruksi).setup().get();
        // Rebuilt from the started intent, the instructions show the waiting status and a QR
        // image.
        assertEquals("Menunggu Pembayaran", ((TextView) qr.findViewById(R.id.tv_status)).getText().toString());
        assertNotNull(((ImageView) qr.findViewById(R.id.img_qr)).getDrawable());

        ActivityController<ValidasiTransaksi> nextScreen = Robolectric.buildActivity(ValidasiTransaksi.class, purchase("4321")).setup();
        ValidasiTransaksi next = nextScreen.get();
        option(next, "BCA Virtual Account").performClick();
        next.findViewById(R.id.pay_button).performClick();
        // Because a QRIS payment is already waiting, paying the next purchase shows the
        // pending-payment sheet under that tag.
        PaymentStatusSheet pending = TestApp.waitFor(() ->
                (PaymentStatusSheet) next.getSupportFragmentManager().findFragmentByTag("BottomSheetPendingPayment"));
        assertNotNull(pending);
        // turned while it shows, the sheet still lists the waiting payment once
        assertEquals(1, pending.getTransactions().size());
        // Recreating the activity stands for a turn of the device; idling the main looper runs the
        // work posted by the new instance.
        nextScreen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pending.getTransactions().size());

        // the payer scans the code: the purchase is paid, recorded and reported, and its instructions show it paid
        String code = JsonParser.parseString(JsonParser.parseString(instruksi.getStringExtra("response")).getAsJsonObject()
                .get("response").getAsString()).getAsJsonObject().get("kodeByr").getAsString();
        // The code was read from the instructions' response extra, whose response field is itself
        // JSON text holding kodeByr; paying 10500 against it completes the waiting purchase.
        assertTrue(backend.checkout.paymentReceived(code, 10500));
        assertEquals("Sukses", backend.transactions.get(0).status);
        assertTrue(backend.checkout.reports("AG0050").get(0).startsWith("SUKSES CK10.081299998888"));
        // A fresh instructions screen from the same intent ends showing Sukses once its status is
        // fetched again.
        IntruksiPembayaranQRIS paid = Robolectric.buildActivity(IntruksiPembayaranQRIS.class, instruksi).setup().get();
        TextView status = paid.findViewById(R.id.tv_status);
        assertNotNull(TestApp.waitFor(() -> "Sukses".equals(status.getText().toString()) ? status : null));
        assertEquals(50000, backend.agent("AG0050").saldo);
    }

    /** A purchase paid by QRIS is left waiting, and the next purchase's checkout, BCA chosen, is paid. */
    private ActivityController<ValidasiTransaksi> payingWhileAPaymentWaits() throws Exception {
        // Needs chooser() first, since the options exist only for an agent who chooses.
        ValidasiTransaksi screen = Robolectric.buildActivity(ValidasiTransaksi.class, purchase("4321")).setup().get();
        option(screen, "QRIS").performClick();
        screen.findViewById(R.id.pay_button).performClick();
        assertNotNull(TestApp.started(screen, IntruksiPembayaranQRIS.class));
        // Built from the same purchase, so the second checkout meets the QRIS payment left waiting
        // by the first.
        ActivityController<ValidasiTransaksi> next = Robolectric.buildActivity(ValidasiTransaksi.class, purchase("4321")).setup();
        option(next.get(), "BCA Virtual Account").performClick();
        next.get().findViewById(R.id.pay_button).performClick();
        return next;
    }

    /** The cancel item of a waiting payment's row menu. */
    private static void cancel(View row) {
        row.findViewById(R.id.img_tridotmenu).performClick();
        // The row's three-dot click opens a PopupMenu; its listener is called directly with the
        // cancel item, as a tap on that item would.
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_cancel));
    }

    @Test
    public void aWaitingPaymentCancelledFromTheSheetAfterATurnIsHandledOnce() throws Exception {
        chooser();
        // the app keeps its one database open: no payment waits from an earlier case
        com.jalravo.transaksi.db.RoomDB.getInstance(RuntimeEnvironment.getApplication()).mainDAO().clearItem();
        // Returns the controller, not just the activity, so the case below can recreate it.
        ActivityController<ValidasiTransaksi> next = payingWhileAPaymentWaits();
        PaymentStatusSheet pending = TestApp.waitFor(() ->
                (PaymentStatusSheet) next.get().getSupportFragmentManager().findFragmentByTag("BottomSheetPendingPayment"));
        // The turn comes before the cancel, so the cancel runs on the sheet that is still attached
        // after recreation.
        next.recreate();
        cancel(TestApp.waitFor(() -> pending.getRecyclerView().getChildAt(0)));
        // Once its last payment is cancelled, the sheet empties and removes itself.
        assertNotNull(TestApp.waitFor(() -> pending.getTransactions().isEmpty() && !pending.isAdded() ? true : null));
        assertEquals("Pembayaran dibatalkan", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWaitingPaymentCancelledFurtherDownALongSheetLeavesTheOthersListed() throws Exception {
        chooser();
        ItemDao dao = RoomDB.getInstance(RuntimeEnvironment.getApplication()).mainDAO();
        dao.clearItem();
        // payments kept from before, which the server no longer knows, are listed above the one waiting now
        for (int i = 1; i <= 5; i++) {
            // Five stored QRIS items for AG0050 at 10500 each, still waiting, whose L1 to L5 codes
            // the server has never issued.
            dao.insertItem(new Item(0, "qris", "L" + i, "AG0050", "Tagihan lama " + i, 10500, 0, "081299998888",
                    "Tagihan lama " + i, "", "Menunggu Pembayaran", "{}", "{}", "{}", DateUtils.formatIsoDateTimePlusHours(6)));
        }
        ValidasiTransaksi next = payingWhileAPaymentWaits().get();
        PaymentStatusSheet pending = TestApp.waitFor(() ->
                (PaymentStatusSheet) next.getSupportFragmentManager().findFragmentByTag("BottomSheetPendingPayment"));
        // the sheet shows only the first few rows: the one waiting now is scrolled to
        RecyclerView list = TestApp.waitFor(() -> pending.getRecyclerView().getChildCount() > 0 ? pending.getRecyclerView() : null);
        // Rows 0 to 4 are the five stored items, so position 5 is the payment waiting now;
        // scrolling there makes its row bound.
        list.scrollToPosition(5);
        cancel(TestApp.waitFor(() -> list.findViewHolderForAdapterPosition(5)).itemView);
        assertNotNull(TestApp.waitFor(() -> "Pembayaran dibatalkan".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) ? true : null));
        // Only the cancelled row goes; the five stored ones stay.
        assertEquals(5, list.getAdapter().getItemCount());
        // Index 4 still holds the fifth stored item, so the neighbouring row was not removed in
        // place of the cancelled one.
        assertEquals("Tagihan lama 5", pending.getTransactions().get(4).getProduk());
        // Clears the items again so the stored rows do not reach a later case through the shared
        // database.
        dao.clearItem();
    }

    @Test
    public void aVirtualAccountPaymentCancelledOnItsInstructionsNoLongerHoldsTheNextPurchase() throws Exception {
        chooser();
        ValidasiTransaksi screen = Robolectric.buildActivity(ValidasiTransaksi.class, purchase("4321")).setup().get();
        option(screen, "BCA Virtual Account").performClick();
        screen.findViewById(R.id.pay_button).performClick();
        // A virtual-account choice opens the general instructions screen instead of the QRIS one.
        Intent instruksi = TestApp.started(screen, IntruksiPembayaranGlobal.class);
        IntruksiPembayaranGlobal va = Robolectric.buildActivity(IntruksiPembayaranGlobal.class, instruksi).setup().get();
        // The stub issues this virtual-account number; the next purchase below is given the same
        // one.
        assertEquals("8808081298765432", ((TextView) va.findViewById(R.id.textKodeBayar)).getText().toString());

        va.findViewById(R.id.layoutCancel).performClick();
        assertNotNull(TestApp.waitFor(() -> va.isFinishing() ? true : null));
        // After the cancel, a transfer of the price plus 2500 to that number is not taken as
        // payment.
        assertFalse(backend.checkout.paymentReceived("8808081298765432", 10500 + 2500));

        // the next purchase by virtual account waits, and ends paid once the payer transfers its total
        ValidasiTransaksi next = Robolectric.buildActivity(ValidasiTransaksi.class, purchase("4321")).setup().get();
        option(next, "BCA Virtual Account").performClick();
        next.findViewById(R.id.pay_button).performClick();
        assertNotNull(TestApp.started(next, IntruksiPembayaranGlobal.class));
        // The same total now pays the new purchase, leaving AG0050's balance untouched.
        assertTrue(backend.checkout.paymentReceived("8808081298765432", 10500 + 2500));
        assertEquals("Sukses", backend.transactions.get(0).status);
        assertEquals(50000, backend.agent("AG0050").saldo);
    }

    @Test
    public void aWrongPinOrTooLittleBalanceIsRefusedAndDebitsNothing() throws Exception {
        // AG0001's PIN is 1234, so 9999 is refused when setup submits the purchase.
        Robolectric.buildActivity(ValidasiTransaksi.class, purchase("9999")).setup();
        assertEquals("PIN yang anda masukkan salah", dialogText());

        // 5000 is below the 10500 price, so the right PIN still cannot pay.
        backend.agent("AG0001").saldo = 5000;
        Robolectric.buildActivity(ValidasiTransaksi.class, purchase("1234")).setup();
        assertTrue(dialogText().startsWith("Saldo tidak cukup"));
        assertEquals(5000, backend.agent("AG0001").saldo);
        // Neither refused attempt recorded a transaction.
        assertTrue(backend.transactions.isEmpty());
    }
}
