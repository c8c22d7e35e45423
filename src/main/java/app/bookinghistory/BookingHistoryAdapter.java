/*
 * Binds booking records to ListView rows that show the code, route, departure, amount and status,
 * and runs a per-row countdown for rows whose status is "waiting". Each countdown is tagged on its
 * TextView and kept in the timers list. When a recycled row is bound again, getView finds the old
 * timer through the tag and cancels it before starting a new one, and the activity's ON_DESTROY
 * event cancels every timer still listed. Each tick writes the remaining seconds back into the
 * item, so a row bound later restarts from the current value.
 */
package app.bookinghistory;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.ResourceIds;

import com.jalravo.produk_tiket_kereta.DataDetailPemesanan;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;

import java.util.ArrayList;

public class BookingHistoryAdapter extends BaseAdapter {
    /**
     * Holds the caller's list object itself, since the constructor assigns it directly. Additions
     * and clears made by the owner show up after notifyDataSetChanged.
     */
    ArrayList<DataDetailPemesanan> bookings;

    public BookingHistoryAdapter(FragmentActivity activity, ArrayList items) {
        context = activity;
        bookings = items;
        // The observer is registered on the activity's lifecycle, not a fragment's, so timers keep
        // running until the activity itself is destroyed.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Without this, started timers keep ticking on the main thread and keep
                    // writing into rows and items after the screen is gone.
                    for (ExpiryCountdown timer : timers) timer.cancel();
                    timers.clear();
                }
            }
        });
    }

    /**
     * Holds every countdown started by getView until it is replaced on a recycled row or the
     * activity is destroyed.
     */
    private final ArrayList<ExpiryCountdown> timers = new ArrayList<>();

    private String formatDate(String s) {
        return DateUtils.formatDisplayDate(s);
    }

    private Context context;
    /**
     * Created lazily on the first getView call from the context passed in.
     */
    private LayoutInflater inflater;

    public int getCount() {
        return bookings.size();
    }

    public Object getItem(int location) {
        return bookings.get(location);
    }

    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is cleared or
        // reordered.
        return position;
    }

    class ExpiryCountdown extends CountDownTimer {
        TextView timerText;
        /**
         * This index is fixed when the row is bound, so the timer always refers to the item at
         * that index.
         */
        int position;

        public ExpiryCountdown(long millisInFuture, long countDownInterval, TextView textView, int position) {
            super(millisInFuture, countDownInterval);
            this.timerText = textView;
            this.position = position;
        }

        @Override
        public void onFinish() {
            // Only the text is changed when the countdown ends; the status colours stay as getView
            // set them.
            timerText.setText("00:00:00");
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Worked example: 3725400 ms gives 3725 s, then 3725/3600 = 1 h, (3725%3600)/60 = 2
            // min and 3725%60 = 5 s, so the row shows "01:02:05". Hours are not wrapped at 24, so
            // 90000 s shows "25:00:00".
            long seconds = millisUntilFinished / 1000;
            String formatHour = String.format("%02d", seconds / 3600);
            String formatMinute = String.format("%02d", (seconds % 3600) / 60);
            String formatSecond = String.format("%02d", (seconds % 60));
            timerText.setText(formatHour + ":" + formatMinute + ":" + formatSecond);

            // keep the remaining time on the item so a rebound row shows the current value
            try {
                // tglExpired keeps holding whole seconds, as the server sends it, so a rebound
                // row can restart the countdown. The catch covers the fragment clearing the list
                // while the timer still runs, which makes position out of range.
                bookings.get(position).setTglExpired(String.valueOf(seconds));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.item_booking_history, null);

        }

        TextView txt_kodeBooking = (TextView) convertView.findViewById(ResourceIds.booking_code);
        TextView txt_rute = (TextView) convertView.findViewById(ResourceIds.route);
        TextView valid = (TextView) convertView.findViewById(ResourceIds.expiry_countdown);
        // A recycled convertView may still carry the timer of the row it showed before. Cancelling
        // it stops that timer from overwriting this row's text and from updating its old position.
        Object oldTimer = valid.getTag();
        if (oldTimer instanceof ExpiryCountdown) {
            ((ExpiryCountdown) oldTimer).cancel();
            timers.remove(oldTimer);
            valid.setTag(null);
        }
        TextView tanggal = (TextView) convertView.findViewById(ResourceIds.expiry_date);
        TextView txt_tglBerangkat = (TextView) convertView.findViewById(ResourceIds.departure_date);
        TextView txt_nominal = (TextView) convertView.findViewById(ResourceIds.amount);
        TextView txt_status = (TextView) convertView.findViewById(ResourceIds.booking_status);
        LinearLayout status = (LinearLayout) convertView.findViewById(ResourceIds.status_layout);
        // Rows with status "success" set this layout INVISIBLE, and a recycled view would keep
        // that, so it is reset on every bind.
        status.setVisibility(View.VISIBLE);
        txt_kodeBooking.setText(bookings.get(position).getBookingCode());
        // This is the raw seconds value; for waiting rows the first tick replaces it with the
        // hh:mm:ss form.
        valid.setText(bookings.get(position).getTglExpired());
        if (bookings.get(position).getTglKeberangkatan() != null) {
            txt_tglBerangkat.setText(bookings.get(position).getTglKeberangkatan());
        } else {
            txt_tglBerangkat.setText("-");
        }
        txt_nominal.setText("Rp. " + CurrencyFormatter.formatAmountString(bookings.get(position).getBookBalance()));

        txt_rute.setText(bookings.get(position).getOrigin() + " - " + bookings.get(position).getDestination());
        txt_status.setText(bookings.get(position).getBookingStatus());
        // tglExpired2 holds the expiry date string shown here, while tglExpired holds the
        // countdown seconds.
        tanggal.setText(formatDate(bookings.get(position).getTglExpired2()));
        if (bookings.get(position).getBookingStatus().equalsIgnoreCase("waiting")) {
            txt_status.setTextColor(context.getResources().getColor(ColorIds.status_waiting));
            txt_status.setBackgroundResource(DrawableRes.bg_status_waiting);

            try {
                // The item holds whole seconds, so "3600" becomes 3600000 ms and ticks once a
                // second for one hour. A value that is not a number lands in the catch and the row
                // is styled as expired with "-".
                long l = Long.parseLong(bookings.get(position).getTglExpired());
                long diff = l * 1000;
                ExpiryCountdown timer = new ExpiryCountdown(diff, 1000, valid, position);
                valid.setTag(timer);
                timers.add(timer);
                timer.start();
            } catch (Exception e) {

                txt_status.setTextColor(context.getResources().getColor(ColorIds.status_inactive));
                txt_status.setBackgroundResource(DrawableRes.bg_status_expired);
                valid.setText("-");
            }
        } else if (bookings.get(position).getBookingStatus().equalsIgnoreCase("success")) {
            // INVISIBLE hides the status but keeps its space in the row.
            status.setVisibility(View.INVISIBLE);
        } else {
            // Expired rows keep the text set from tglExpired; any other status shows "-".
            if (bookings.get(position).getBookingStatus().equalsIgnoreCase("expired")) {
                txt_status.setTextColor(context.getResources().getColor(ColorIds.status_inactive));
                txt_status.setBackgroundResource(DrawableRes.bg_status_expired);
            } else {
                txt_status.setTextColor(context.getResources().getColor(ColorIds.status_inactive));
                txt_status.setBackgroundResource(DrawableRes.bg_status_default);

                valid.setText("-");
            }
        }

        return convertView;
    }

}
