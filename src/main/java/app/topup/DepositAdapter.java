/*
 * Binds a list of pending top-up deposits to RecyclerView rows and fetches each row's live status
 * in the background. bindDepositItem fills the category, amount, date and unique code, then calls
 * loadTicketStatus. That method's AsyncTask posts a status request; on return it sets the status
 * text, switches which layouts are visible and starts a TopUpCountdownTimer on the row's countdown
 * view. A recycled row cancels its old timer, which it holds in the countdown view's tag, and
 * ignores late replies through a per-request token in the status view's tag. Timers from all
 * adapter instances share the static countdownTimers list, and tapping a row opens a detail or
 * payment screen chosen from the category and the current status text.
 */
package app.topup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.jalravo.head_deposit.Indomart.Indomart;
import com.jalravo.head_deposit.model.DataDeposit;
import com.jalravo.head_deposit.qris.QrcodeDeposit;
import com.jalravo.head_deposit.transferBank.DetailTopUpTransferBank;
import com.jalravo.head_deposit.va_alfamart.AlfamartDoku;
import com.jalravo.head_deposit.va_alfamart.detailTopUpVA;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.utils.UserSessionHelper;

import androidx.core.content.res.ResourcesCompat;
import app.database.TicketDatabase;
import app.network.ApiClient2;
import app.resources2.DrawableRes;
import app.resources2.Layouts;
import app.resources2.ResourceIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.security.SecureRandom;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A raw RecyclerView.Adapter: onBindViewHolder casts every holder to DepositViewHolder, which
 * holds because onCreateViewHolder creates no other holder type.
 */
public class DepositAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this empty list with the caller's list reference, so getItemCount
     * and every bind read the caller's current contents.
     */
    ArrayList<DataDeposit> deposits = new ArrayList<>();
    /**
     * Entries are added when a timer starts and removed when its row is bound again.
     * cancelAllTimers stops them and empties the list.
     */
    static ArrayList<CountDownTimer> countdownTimers = new ArrayList<>();
    private Context context;
    /**
     * Receives the row's DataDeposit when the row's payButtonLayout is tapped.
     */
    ActionDialog listener;

    /**
     * Static, so it stops timers started by every adapter instance, not just this one; rows keep
     * showing their last tick until they are bound again.
     */
    public static void cancelAllTimers() {
        if (countdownTimers != null) {
            for (int i = 0; i < countdownTimers.size(); i++) {
                countdownTimers.get(i).cancel();
            }
            countdownTimers.clear();
        }
    }

    public DepositAdapter(Context context, ArrayList<DataDeposit> deposits,
                          ActionDialog listener) {
        this.context = context;
        this.deposits = deposits;
        this.listener = listener;
    }


    /**
     * Builds the request map for the Alfamart payment screen and starts it with the map as an
     * extra plus fromList set to true. AMOUNT and PURCHASEAMOUNT carry the same stripped amount.
     * BASKET joins the item label, the amount with ".00", a quantity of 1 and the amount again,
     * separated by commas. SESSIONID is generated fresh on each call, so repeated taps send
     * different session ids with the same merchant id.
     */
    private void startAlfamartPayment(String nominal, String idMerchant) {
        String vtotal = ThousandSeparatorWatcher.stripSeparators(nominal);
        String newTRANSIDMERCHANT = idMerchant;
        UserSessionHelper sessionHelper = new UserSessionHelper(context);
        HashMap<String, String> caridtransaksi = new HashMap<>();
        caridtransaksi.put("AMOUNT", vtotal);
        caridtransaksi.put("PURCHASEAMOUNT", vtotal);
        caridtransaksi.put("TRANSIDMERCHANT", newTRANSIDMERCHANT);
        caridtransaksi.put("SESSIONID", generateSessionId());
        // The upper-case account, a dash, then the session's name.
        caridtransaksi.put("NAME", sessionHelper.getAcUpper() + "-" + sessionHelper.getNama());
        caridtransaksi.put("MOBILEPHONE", sessionHelper.getHp());
        caridtransaksi.put("AGENT", sessionHelper.getAc());
        caridtransaksi.put("FRAGMENT", sessionHelper.getFb());
        caridtransaksi.put("BASKET", "Top Up Saldo Examplepay " + sessionHelper.getAcUpper() + "," + vtotal + ".00,1," + vtotal + ".00");
        Intent intent = new Intent(context, AlfamartDoku.class);
        intent.putExtra("fromList", true);
        intent.putExtra("data", caridtransaksi);
        context.startActivity(intent);
    }


    /**
     * Starts one background status request for a row and wires its reply back to that row's views.
     * The layout parameters receive holder views by position, so their names do not match the
     * holder fields passed in; see the call site in bindDepositItem.
     */
    private void loadTicketStatus(final String nominal, String idMerch, final String kategori, final TextView statusText, final TextView dateText, final TextView timeText, final TextView countDownText, final String isi, final ImageView iconImage,
                                  final LinearLayout payButtonLayout,
                                  final ShimmerFrameLayout shimmerFrameLayout,
                                  final RelativeLayout container,
                                  final LinearLayout loadingLayout) {

        // A recycled row still carries the previous item's timer in the countdown view's tag.
        // Cancelling and unlisting that timer stops its ticks from overwriting this item's
        // countdown.
        Object oldTimer = countDownText.getTag();
        if (oldTimer instanceof CountDownTimer) {
            ((CountDownTimer) oldTimer).cancel();
            countdownTimers.remove(oldTimer);
            countDownText.setTag(null);
        }
        // The new token marks which request owns the row. A later bind replaces it, so a slower
        // earlier reply is dropped in onPostExecute.
        final Object requestToken = new Object();
        statusText.setTag(requestToken);

        class loadTicketStatusTask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Hides the pay layout and shows the shimmer. The shimmer stays on until
                // parseStatus finishes.
                try {
                    payButtonLayout.setVisibility(View.GONE);
                    shimmerFrameLayout.setVisibility(View.VISIBLE);
                    shimmerFrameLayout.startShimmer();
                    // This parameter is the holder's payButtonLayout, made invisible, so it keeps
                    // its space until the reply arrives.
                    container.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    new StringBuilder().append(e).append("!");
                }
            }

            @Override
            protected String doInBackground(String... params) {
                UserSessionHelper sessionHelper = new UserSessionHelper(context);
                String account = sessionHelper.getAcUpper();

                // params arrive in execute order: nominal, merchant id, category. The merchant id
                // is sent under both REFF and idMerchant.
                HashMap<String, String> p = new HashMap<>();
                p.put("a", account.trim());
                p.put("nominal", params[0]);
                p.put("REFF", params[1]);
                p.put("idMerchant", params[1]);
                p.put("aksi2", "cek_status");
                p.put("kategori", params[2]);
                p.put("aksi", AppConstants.status_tiket);
                return new ApiClient2().request(p, context);
            }

            @Override
            protected void onPostExecute(String response) {
                // Compares identity against this request's token. If the row was bound again in
                // the meantime, the tag holds a newer token, so this reply is ignored and the
                // newer request's views stay as they are.
                if (statusText.getTag() != requestToken) {
                    return;
                }
                parseStatus(response);
            }

            /**
             * Every element of "data" writes to the same views, so the last element's texts win.
             * Each element with a remaining time starts another timer on the same countdown view.
             * If the response fails to parse, the outer catch stops the shimmer and shows
             * "Tidak diketahui".
             */
            protected void parseStatus(String response) {
                super.onPostExecute(response);
                try {
                    // If the data array is empty, the loop is skipped. The shimmer stops, but the
                    // status stays "loading..." and the layouts stay as onPreExecute left them.
                    JSONArray rows = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // getString throws if any of the three keys is missing, which sends the
                        // whole reply to the catch below.
                        String status = row.getString("status");
                        String sisawaktu = row.getString("sisaWaktu");
                        String waktuserver = row.getString("tanggalAkhir");
                        statusText.setText(status);
                        // Matched as a lower-case substring, so any status containing "sukses"
                        // shows the success icon.
                        if (status.toLowerCase().contains("sukses")) {
                            iconImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), DrawableRes.ic_success, null));
                            iconImage.setVisibility(View.VISIBLE);
                        }
                        // An empty remaining time replaces the status text with "Tidak diketahui"
                        // and starts no timer.
                        if (sisawaktu.length() > 0) {

                            // The remaining time is measured against the same fixed date at midnight
                            String string1 = "20-10-2017 " + sisawaktu;
                            DateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            // Both strings share the same date prefix and the same format, so
                            // their difference is only the clock part of sisaWaktu. For example,
                            // "01:30:15" gives 5,415,000 ms and mlls 5415 seconds. A sisaWaktu
                            // that is not in H:m:s form makes parse throw into the outer catch.
                            Date time1 = format.parse(string1);
                            String string2 = "20-10-2017 00:00:00";
                            Date time2 = format.parse(string2);
                            long millis1 = Math.abs(time1.getTime() - time2.getTime());
                            long mlls = TimeUnit.MILLISECONDS.toSeconds(millis1);
                            long hours = mlls / 3600;
                            long minutes = mlls % 3600 / 60;
                            long seconds = mlls / 1000 % 60;
                            String.format("%02d:%02d:%02d", hours, minutes, seconds);
                            // Shows sisaWaktu as received until the timer's ticks replace it with
                            // their own HH:mm:ss text.
                            countDownText.setText(sisawaktu);

                            new StringBuilder().append(mlls).append("!");
                            // The duration is mlls seconds converted back to milliseconds, ticking
                            // every second. The status view is passed so that expiry overwrites
                            // the status text. Tagging the countdown view lets the next bind of
                            // this row find and cancel the timer.
                            CountDownTimer c = new TopUpCountdownTimer(mlls * 1000, 1000, countDownText, statusText);
                            countdownTimers.add(c);
                            c.start();
                            countDownText.setTag(c);
                            // The date comes from tanggalAkhir and replaces the date that
                            // bindDepositItem set from waktuServer.
                            String date = DateUtils.formatDisplayDate(waktuserver);
                            // Splits at the first space into date and time. If the formatted text
                            // has no space, substring throws, and the empty catch leaves the
                            // previously bound texts in place.
                            try {
                                dateText.setText(date.substring(0, date.indexOf(" ")));
                                timeText.setText(date.substring(date.indexOf(" ") + 1) + " WIB");
                            } catch (Exception e) {
                            }
                        } else
                            statusText.setText("Tidak diketahui");

                        // On success the loadingLayout parameter (the holder's contentLayout) is
                        // shown and the other two are hidden. Otherwise it is hidden and the
                        // holder's loadingLayout and payButtonLayout are shown.
                        if (status.toLowerCase().contains("sukses")) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            container.setVisibility(View.GONE);
                            payButtonLayout.setVisibility(View.GONE);
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            payButtonLayout.setVisibility(View.VISIBLE);
                            container.setVisibility(View.VISIBLE);
                        }
                    }
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Any parse or key failure lands here. The status reads "Tidak diketahui" and
                    // the layouts take the not-successful arrangement, so the row can still be
                    // tapped.
                    statusText.setText("Tidak diketahui");
                    loadingLayout.setVisibility(View.GONE);
                    payButtonLayout.setVisibility(View.VISIBLE);
                    container.setVisibility(View.VISIBLE);
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
                }
            }
        }
        // execute uses AsyncTask's shared serial executor, so the status requests of all rows run
        // one after another in the order the rows are bound.
        new loadTicketStatusTask().execute(nominal, idMerch, kategori);
    }


    /**
     * Builds an id from the digits of the upper-case account, then "UTD", then SecureRandom
     * characters from the alphabet below. The random part has 20 minus the account length
     * characters: account "AB12" gives "12UTD" plus 16 characters, 21 in all. An account of
     * exactly 20 characters yields only its digits plus "UTD". A longer account runs the loop zero
     * times, fails the length test and returns the fixed literal.
     */
    public String generateSessionId() {
        UserSessionHelper sessionHelper = new UserSessionHelper(context);
        String acUpper = sessionHelper.getAcUpper();
        char[] chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXTZabcdefghiklmnopqrstuvwxyz".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < (20 - acUpper.length()); i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }

        String sbString = String.valueOf(sb);
        if ((sbString.length() == 20 - acUpper.length())) {
            return sbString = acUpper.replaceAll("[^0-9]", "") + "UTD" + sbString;
        } else {
            return "123456789123456789E";
        }
    }

    /**
     * Fills one row from the deposit at position, starts its status request and sets click
     * handlers that capture this position. The amount keeps only digits: "Rp 50.000" becomes
     * "50000" before formatting and before the status request.
     */
    public void bindDepositItem(final DepositViewHolder holder, final int position) {
        String nominal = deposits.get(position).getNominal().replaceAll("[^0-9]", "");
        String kategori = deposits.get(position).getKategori();
        String waktuserver = deposits.get(position).getWaktuServer();
        String kodeunik = deposits.get(position).getKodeUnik();
        final String isi = deposits.get(position).getIsi();

        if (kategori.toLowerCase().contains("alfamart")) {
            holder.categoryText.setText("Gerai Alfamart Group");
        }
        holder.uniqueCodeText.setText(kodeunik);
        // Branch order matters: the Alfamart bar forms are tested before "va|", and "tiket" after
        // both, while a category matching none is shown as is. The bar forms need text after the
        // first bar, since the second nextToken throws otherwise; "va|BCA" is shown as "Virtual
        // Account (BCA)".
        if (kategori.toLowerCase().contains("alfamart2|") || kategori.toLowerCase().contains("alfa|")) {
            StringTokenizer st = new StringTokenizer(kategori, "|");
            String kat = st.nextToken();
            String kategori_top = st.nextToken();
            holder.categoryText.setText("Gerai Alfamart Group");
        } else if (kategori.toLowerCase().contains("indomaret")) {
            holder.categoryText.setText("Indomaret");
        } else if (kategori.toLowerCase().contains("va|")) {
            StringTokenizer st = new StringTokenizer(kategori, "|");
            String kat = st.nextToken();
            String kategori_top = st.nextToken();
            holder.categoryText.setText("Virtual Account (" + kategori_top + ")");
        } else if (kategori.toLowerCase().contains("tiket")) {
            holder.categoryText.setText("Transfer Bank");
        } else {
            holder.categoryText.setText(kategori);
        }

        if (kategori.equalsIgnoreCase("alfamart")) {

        }

        holder.amountText.setText(CurrencyFormatter.formatRupiah(nominal));
        // Placeholder until the reply arrives; the click handler checks for "loading" and answers
        // taps with a wait message until then.
        holder.statusText.setText("loading...");
        if (waktuserver != null) {
            // Split at the first space into date and time, as in parseStatus, but with no catch
            // around it here.
            String date = DateUtils.formatDisplayDate(waktuserver);
            holder.dateText.setText(date.substring(0, date.indexOf(" ")));
            holder.timeText.setText(date.substring(date.indexOf(" ") + 1) + " WIB");
        }

        // Arguments go by position: the holder's loadingLayout, payButtonLayout and contentLayout
        // fill the payButtonLayout, container and loadingLayout parameters of loadTicketStatus.
        loadTicketStatus(nominal, deposits.get(position).getIdMerchant(), kategori, holder.statusText,
                holder.dateText, holder.timeText, holder.countdownText, isi, holder.iconImage, holder.loadingLayout,
                holder.shimmerLayout,
                holder.payButtonLayout,
                holder.contentLayout);

        holder.payButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, not the holder's current adapter
                // position.
                listener.showCancelDialog(deposits.get(position));
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses an exact match, unlike the substring test in parseStatus, so a status such
                // as "Top Up Sukses" falls through to the detail screens. After expiry the status
                // reads "Tidak dapat digunakan" and also falls through.
                if (holder.statusText.getText().toString().equalsIgnoreCase("sukses")) {
                    Toast to = Toast.makeText(context, "Top Up Sukses", Toast.LENGTH_LONG);
                    to.setGravity(Gravity.CENTER, 0, 0);
                    to.show();
                } else if (holder.statusText.getText().toString().toLowerCase().contains("loading")) {
                    Toast to = Toast.makeText(context, "Tunggu loading...", Toast.LENGTH_LONG);
                    to.setGravity(Gravity.CENTER, 0, 0);
                    to.show();
                } else {
                    String kategori;
                    // A null category becomes "tiket", which matches no named branch below and
                    // opens the transfer bank detail screen.
                    if (deposits.get(position).getKategori() != null) {
                        kategori = deposits.get(position).getKategori();
                    } else
                        kategori = "tiket";

                    // A ticket number text of "-" blocks every detail screen and shows "Tiket
                    // tidak aktif" instead.
                    if (!holder.ticketNumber.getText().toString().equalsIgnoreCase("-")) {
                        if (kategori.toLowerCase().contains("va|") || kategori.toLowerCase().contains("alfa|") || kategori.toLowerCase().contains("alfamart2|")) {
                            // Extra keys, including the spelling "cuntdown", must match what each
                            // receiving screen reads. The countdown passed is whatever text the
                            // row shows at tap time.
                            Intent intent = new Intent(context, detailTopUpVA.class);
                            intent.putExtra("namaBank", kategori);
                            intent.putExtra("respon", deposits.get(position).getIsi());
                            intent.putExtra("data", "");
                            intent.putExtra("cuntdown", holder.countdownText.getText().toString());
                            intent.putExtra("fromList", true);
                            context.startActivity(intent);
                        } else if (kategori.equalsIgnoreCase("indomaret")) {
                            Intent intent = new Intent(context, Indomart.class);
                            intent.putExtra("json", deposits.get(position).getIsi());
                            intent.putExtra("cuntdown", holder.countdownText.getText().toString());
                            context.startActivity(intent);
                        } else if (kategori.equalsIgnoreCase("alfamart")) {
                            // Opens the ticket database for writing and closes it at once, then
                            // starts the Alfamart payment with the list's nominal, which still has
                            // its separators.
                            TicketDatabase td = new TicketDatabase(context);
                            td.getWritableDatabase();
                            td.close();
                            startAlfamartPayment(deposits.get(position).getNominal(), deposits.get(position).getIdMerchant());
                        } else if (kategori.equalsIgnoreCase("qris")) {
                            Intent intent = new Intent(context, QrcodeDeposit.class);
                            intent.putExtra("pesan", deposits.get(position).getIsi());
                            intent.putExtra("nominal", deposits.get(position).getNominal());
                            intent.putExtra("tgl", holder.dateText.getText().toString());
                            intent.putExtra("jam", holder.timeText.getText().toString());
                            intent.putExtra("cuntdown", holder.countdownText.getText().toString());
                            intent.putExtra("kodeUnik", holder.uniqueCodeText.getText().toString());
                            intent.putExtra("fromList", true);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, DetailTopUpTransferBank.class);
                            intent.putExtra("isi", deposits.get(position).getIsi());
                            intent.putExtra("tgl", holder.dateText.getText().toString());
                            intent.putExtra("jam", holder.timeText.getText().toString());
                            intent.putExtra("cuntdown", holder.countdownText.getText().toString());
                            intent.putExtra("kodeUnik", holder.uniqueCodeText.getText().toString());
                            intent.putExtra("fromList", true);
                            context.startActivity(intent);
                        }
                    } else {
                        Toast to = Toast.makeText(context, "Tiket tidak aktif", Toast.LENGTH_LONG);
                        to.setGravity(Gravity.CENTER, 0, 0);
                        to.show();
                    }
                }
            }
        });
    }

    @Override
    public DepositViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent for layout params without attaching; the holder constructor
        // looks up the row's views once.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.item_deposit, parent, false);
        return new DepositViewHolder(itemView);
    }

    /**
     * On each tick, writes HH:mm:ss into the first view. At the end, it writes "00:00:00" there
     * and "Tidak dapat digunakan" into the second view, which loadTicketStatus passes as the row's
     * status text.
     */
    class TopUpCountdownTimer extends CountDownTimer {
        TextView timeText;
        TextView messageText;

        public TopUpCountdownTimer(long millisInFuture, long countInterval,
                                   TextView timeText, TextView messageText) {
            super(millisInFuture, countInterval);
            this.timeText = timeText;
            this.messageText = messageText;
        }

        @Override
        public void onFinish() {
            timeText.setText("00:00:00");
            messageText.setText("Tidak dapat digunakan");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 5,415,000 ms gives 5415 s, which is 1 h, 30 min and 15 s, shown as
            // "01:30:15". Hours are not capped at 24.
            long totalSeconds = millisUntilFinished / 1000;
            long hours = totalSeconds / 3600;
            long minutes = (totalSeconds % 3600) / 60;
            long seconds = totalSeconds % 60;

            String f = (String.format("%02d", hours) + ":"
                    + String.format("%02d", minutes) + ":"
                    + String.format("%02d", seconds));
            timeText.setText(f);
        }
    }

    @Override
    public int getItemCount() {
        return deposits.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindDepositItem((DepositViewHolder) viewHolder, i);
    }

    public class DepositViewHolder extends RecyclerView.ViewHolder {
        public TextView ticketNumber;
        public TextView amountText;
        public TextView dateText;
        public TextView timeText;
        public TextView statusText;
        public TextView categoryText;
        public TextView countdownText;
        public TextView uniqueCodeText;
        ImageView iconImage;
        RelativeLayout container;
        RelativeLayout payButtonLayout;
        LinearLayout loadingLayout;
        LinearLayout contentLayout;
        ShimmerFrameLayout shimmerLayout;

        /**
         * Each cast must match the view type in the item layout, or the constructor throws
         * ClassCastException. The shimmer starts here, so a new row shows it before any status
         * request runs.
         */
        public DepositViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(ResourceIds.deposit_container);
            ticketNumber = (TextView) itemView.findViewById(ResourceIds.ticket_number);
            amountText = (TextView) itemView.findViewById(ResourceIds.amount_text);
            dateText = (TextView) itemView.findViewById(ResourceIds.date_text);
            timeText = (TextView) itemView.findViewById(ResourceIds.time_text);
            statusText = (TextView) itemView.findViewById(ResourceIds.status_text);
            categoryText = (TextView) itemView.findViewById(ResourceIds.category_text);
            countdownText = (TextView) itemView.findViewById(ResourceIds.countdown_text);
            iconImage = (ImageView) itemView.findViewById(ResourceIds.icon_image);
            uniqueCodeText = (TextView) itemView.findViewById(ResourceIds.unique_code_text);
            payButtonLayout = (RelativeLayout) itemView.findViewById(ResourceIds.pay_button_layout);
            loadingLayout = (LinearLayout) itemView.findViewById(ResourceIds.loading_layout);
            contentLayout = (LinearLayout) itemView.findViewById(ResourceIds.content_layout);
            loadingLayout.setVisibility(View.GONE);
            shimmerLayout = (ShimmerFrameLayout) itemView.findViewById(ResourceIds.shimmer_layout);
            shimmerLayout.startShimmer();
            shimmerLayout.setVisibility(View.VISIBLE);
        }
    }
}
