/*
 * Sends ticket-cancellation requests off the main thread and hands the server's response string to
 * a ResultCallback on the main thread. Each public method creates a one-off single-thread executor
 * and a main-looper Handler. It then queues a static helper that fills a parameter map, calls the
 * shared ApiClient2 requester with it and posts the response back. The two paths differ only in
 * the map fields, and results arrive only through the callback.
 */
package app.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.network.ApiClient2;

import com.jalravo.utils.AppConstants;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class CancelTicketSender {

    private final ResultCallback callback;
    private ApiClient2 requester;
    public CancelTicketSender(ResultCallback apiTiketInterface) {
        Intrinsics.checkNotNullParameter(apiTiketInterface,"apiTiketInterface");
        callback = apiTiketInterface;
        // One requester per sender, shared by every request this instance queues.
        this.requester = new ApiClient2();
    }

    /** @noinspection ConstantConditions*/
    private static void postCancelRequest(String ticketId, String amount, String batalkan_tiket_kategori,
                                          String merchantCode, CancelTicketSender sender, Context mcontext, Handler handler) {
        java.util.Map<String, String> data = new java.util.HashMap<String,String>();
        data.put("a",ticketId);
        data.put("amount",amount);
        data.put("via",batalkan_tiket_kategori);
        // for bank transfers the merchant code is only sent when one is given
        if(!StringsKt.equals(batalkan_tiket_kategori,"transfer bank",true)||(merchantCode!=null)) {
            data.put("merchantcode",merchantCode);
        }
        data.put("aksi",AppConstants.batalkan_tiket);
        data.put("v","4.9.5");
        // This runs on the executor thread, so the request does not block the UI thread.
        final String response = sender.requester.request(data,mcontext);
        // Posting through the main-looper Handler makes onResult run on the main thread.
        handler.post(() -> deliverResult(sender, response));
    }

    private static void postCancelByTrx(String ticketId, String amount, String kodeproduk, String sn, CancelTicketSender sender, Context mcontext, Handler handler) {
        java.util.Map data = new java.util.HashMap();
        data.put("a", ticketId);
        data.put("amount", amount);
        // This path sends no via field: the product code travels under the merchantcode key and
        // the sn value under trxid.
        data.put("merchantcode", kodeproduk);
        data.put("trxid", sn);
        data.put("aksi", AppConstants.batalkan_tiket);
        data.put("v", "4.9.5");
        final String response = sender.requester.request(data, mcontext);
        handler.post(() -> deliverTrxResult(sender, response));
    }
    private static void deliverResult(CancelTicketSender sender, String response) {
        sender.callback.onResult(response);
    }

    private static void deliverTrxResult(CancelTicketSender sender, String response) {
        sender.callback.onResult(response);
    }
    public final String cancelTicket(String amount, String batalkan_tiket_kategori, String merchantCode, String ticketId, Context mcontext) {
        Intrinsics.checkNotNullParameter(batalkan_tiket_kategori,"batalkan_tiket_kategori");
        Intrinsics.checkNotNullParameter(mcontext,"mcontext");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        CancelTicketSender sender = this;
        // sender stands in for this so the static helper can reach the requester and callback.
        executor.execute(() -> postCancelRequest(ticketId, amount, batalkan_tiket_kategori, merchantCode, sender, mcontext, handler));
        // shutdown still lets the queued task run, after which the worker thread ends, so no
        // executor outlives the request.
        executor.shutdown();
        // The response is not known yet, so callers must wait for the callback instead of using
        // this value.
        return null;
    }

    public final String cancelTicketByTrx(String ticketId, Context mcontext, String kodeproduk, String sn, String amount) {
        Intrinsics.checkNotNullParameter(mcontext,"mcontext");
        Intrinsics.checkNotNullParameter(kodeproduk,"kodeproduk");
        Intrinsics.checkNotNullParameter(sn,"sn");
        Intrinsics.checkNotNullParameter(amount,"amount");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> postCancelByTrx(ticketId, amount, kodeproduk, sn, this, mcontext, handler));
        executor.shutdown();
        return null;
    }
}
