/*
 * Shows the signed-in user's train bookings as a paged list, loading pages of ten on a background
 * task and appending them to a list the adapter shares. onCreateView starts the first load and
 * attaches the adapter. Reaching the last row while scrolling is idle loads the next page, and
 * onResume clears the list and reloads from page zero. The string flags loading and loadmore gate
 * new requests, and generation lets a finished task drop its result when a reload was started
 * after it. Tapping a row opens the detail screen with that booking.
 */
package app.bookinghistory;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.network.ApiClient2;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.ResourceIds;
import app.resources2.StringRes;

import com.jalravo.produk_tiket_kereta.DataDetailPemesanan;
import com.jalravo.produk_tiket_kereta.DetailDataPenumpang;
import com.jalravo.produk_tiket_kereta.detailPemesananPembayaran;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.UserSessionHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingHistoryFragment extends Fragment {
    private ListView listView;
    private BookingHistoryAdapter adapter;
    TextView txt_info;
    LinearLayout empty_layout;
    ImageView iv_nullTransaksi;
    TextView txt_2;
    TextView txt_1;
    ProgressBar progressBar;
    LinearLayout loading_layout;
    /**
     * Next page index sent in the request path; it only advances when a non-empty page arrives.
     */
    int page = 0;
    /**
     * Page size sent in the request path; the end-of-data check compares the page length with 9,
     * so the two belong together.
     */
    int length =10;
    /**
     * Becomes "habis" once a short or empty page arrives; every request path requires "tidak"
     * here.
     */
    String loadmore="tidak";
    /**
     * The adapter holds this same list object. It is appended to in onPostExecute and cleared in
     * onResume.
     */
    ArrayList data_detail_pesanan = new ArrayList();
    /**
     * Holds "ya" from onPreExecute until onPostExecute, so scroll events and onResume cannot start
     * an overlapping request.
     */
    String loading ="tidak";
    /**
     * Each task captures this value when it starts. onResume bumps it, so results from a task
     * started earlier are discarded.
     */
    int generation = 0;

    public BookingHistoryFragment() {
    }

    /**
     * The arguments are not stored or used.
     */
    public BookingHistoryFragment(String type, String namauser, String datestring, final String value) {
    }

    /**
     * Has an empty body, so each call to it has no effect.
     */
    private void reset() {

    }

    private void loadBookings() {
        // Captured on the main thread when the request is started, then compared when the result
        // arrives.
        final int gen = generation;
        class LoadBookingTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {

                UserSessionHelper session = new UserSessionHelper(getActivity());
                String userId = session.getAcUpper();
                HashMap<String, String> requestParams = new HashMap<>();
                // Builds a request path of the form kereta/<history>/<user>/<length>/<page>; for
                // example, user "AB12" on page 2 ends with "/AB12/10/2".
                requestParams.put(AppConstants.atribut, "kereta/" + AppConstants.history + "/" + userId.trim()+"/"+length+"/"+page);
                requestParams.put("a", userId.trim());
                requestParams.put("aksi", AppConstants.addon);
                requestParams.put(AppConstants.addonKategori, AppConstants.addonKereta);
                // The kd value is a token that the session helper derives from the same trimmed
                // user id.
                requestParams.put("kd", session.buildSecureTokenB(userId.trim()));

                ApiClient2 apiClient = new ApiClient2();
                // onPostExecute treats two exact strings from this call as connection errors and
                // parses anything else as a JSON array.
                return apiClient.request(requestParams, getActivity());
            }

            protected void onPreExecute() {
                super.onPreExecute();
                // execute() runs this synchronously on the main thread, so the flag is already set
                // when onCreateView continues into onResume.
                loading="ya";
                iv_nullTransaksi.setBackground(null);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A discarded result does not touch loading or the progress views, because
                // onResume has already reset the flag and shown its own loader.
                if (gen != generation) return;


                // Hidden first; each branch below shows it again only when there is nothing in the
                // list.
                empty_layout.setVisibility(View.GONE);

                if (s.equalsIgnoreCase("no internet connections")) {
                    // If rows are already shown, a connection error leaves them in place and shows
                    // no message.
                    if (data_detail_pesanan.size() > 0) {

                    } else {
                        // getResources throws once the fragment is no longer attached to a
                        // context, and the catch ignores that.
                        try {
                            txt_2.setText("Oops");
                            txt_1.setText(getResources().getString(StringRes.no_connection_message));
                            iv_nullTransaksi.setImageResource(DrawableRes.ic_connection_error);
                            empty_layout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    }

                } else if (s.equalsIgnoreCase("connection time out")) {
                    if (data_detail_pesanan.size() > 0) {

                    } else {
                        try {
                            txt_2.setText(getResources().getString(StringRes.timeout_title));
                            txt_1.setText(getResources().getString(StringRes.timeout_message));
                            iv_nullTransaksi.setImageResource(DrawableRes.ic_connection_error);
                            empty_layout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    }

                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(s);

                        // page advances for any non-empty array, even if every entry is "failed"
                        // and none are added.
                        if (jsonArray.length()>0) {
                            page++;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                String status = object.getString("booking_status");

                                // Failed bookings are skipped but still count toward the page
                                // length in the end-of-data check.
                                if (status.equalsIgnoreCase("failed")){
                                }
                                else {

                                    // getString throws on a missing key, which jumps to the outer
                                    // catch. Bookings already added from this page stay, page has
                                    // already advanced, and loadmore is not set.
                                    String tanggal_pesan = object.getString("tanggal_pesan");
                                    // "expired" carries the remaining seconds the adapter counts
                                    // down, while "tanggal_expired" is the date text it displays.
                                    String date = object.getString("expired");
                                    String tanggal_expired = object.getString("tanggal_expired");
                                    String trx_id = object.getString("transaction_id");
                                    String kereta = object.getString("kereta");
                                    String train_number = object.getString("train_number");
                                    String origin = object.getString("origin");
                                    String destination = object.getString("destination");
                                    String date_routhe = object.getString("date");
                                    String time = object.getString("time");
                                    String code_booking = object.getString("code_booking");
                                    String komisi = object.getString("komisi");
                                    String sales = object.getString("normal_sales");
                                    String fee = object.getString("extra_fee");
                                    String admin_nominal = object.getString("nominal_admin");
                                    String grand_total = object.getString("grand_total");
                                    String amount = object.getString("book_balance");
                                    String discount = object.getString("discount");
                                    String train_class = object.getString("class");
                                    JSONArray passanger = object.getJSONArray("passengers");
                                    DataDetailPemesanan bookingSetiket = new DataDetailPemesanan();
                                    bookingSetiket.setBookingStatus(status);
                                    bookingSetiket.setTanggalPesan(tanggal_pesan);
                                    bookingSetiket.setTransactionId(trx_id);
                                    bookingSetiket.setKereta(kereta);
                                    bookingSetiket.setNomorKereta(train_number);
                                    bookingSetiket.setOrigin(origin);
                                    bookingSetiket.setDestination(destination);
                                    bookingSetiket.setDate(date_routhe);
                                    bookingSetiket.setTime(time);
                                    bookingSetiket.setBookingCode(code_booking);
                                    bookingSetiket.setKomisi(komisi);
                                    bookingSetiket.setNormalSales(sales);
                                    bookingSetiket.setTrainClass(train_class);
                                    bookingSetiket.setExtaFee(fee);
                                    bookingSetiket.setNominalAdmin(admin_nominal);
                                    bookingSetiket.setBookBalance(amount);
                                    bookingSetiket.setDiscount(discount);
                                    bookingSetiket.setTglExpired(date);
                                    bookingSetiket.setTglExpired2(tanggal_expired);
                                    bookingSetiket.setGrandTotal(grand_total);
                                    //// TANGGAL KEBERANGKATAN ///
                                    try {
                                        // Joins the first space-separated word of the date with
                                        // the part of time before '-'; for example, time
                                        // "08:00-10:30" contributes "08:00". A failure stores
                                        // null, which the adapter shows as "-".
                                        String tanggalBerangkat = DateUtils.formatDisplayDate(date_routhe.split(" ")[0]+" "+time.split("-")[0]);
                                        bookingSetiket.setTglKeberangkatan(tanggalBerangkat);
                                    }catch (Exception e){
                                        bookingSetiket.setTglKeberangkatan(null);
                                    }



                                    // Each booking gets its own passenger list, built from the
                                    // "passengers" array in response order.
                                    ArrayList data_detail_penumpang = new ArrayList();

                                    for (int j = 0; j < passanger.length(); j++) {
                                        DetailDataPenumpang penumpang = new DetailDataPenumpang();
                                        JSONObject objectpas = passanger.getJSONObject(j);

                                        String passangers = objectpas.getString("passenger");
                                        String seat = objectpas.getString("seat");
                                        String age = objectpas.getString("age");
                                        String identitaspenumpang = objectpas.getString("identity");

                                        penumpang.setNamaPenumpang(passangers);
                                        penumpang.setKursi(seat);
                                        penumpang.setKategoriPenumpang(age);
                                        penumpang.setIdentitasPenumpang(identitaspenumpang);
                                        data_detail_penumpang.add(penumpang);
                                    }

                                    bookingSetiket.setPassanger(data_detail_penumpang);
                                    data_detail_pesanan.add(bookingSetiket);
                                }


                            }

                            // a page shorter than a full page means there is nothing more to load
                            if (jsonArray.length()<=9) {
                                // A full page of 10 leaves paging open. The next scroll then asks
                                // for the following page, which may come back empty and close
                                // paging in the else branch.
                                loadmore = "habis";
                            }

                        }

                        else {
                            // Only an empty first page shows the empty state; an empty later page
                            // just stops further loading.
                            if (page==0) {
                                txt_2.setText(getResources().getString(StringRes.empty_title));
                                iv_nullTransaksi.setImageResource(DrawableRes.ic_empty_data);
                                txt_1.setText("Data pemesanan tidak ditemukan atau sudah kedaluarsa, histori pemesanan tiket kereta ada dimenu [Histori Transaksi]");

                                empty_layout.setVisibility(View.VISIBLE);
                            }
                            loadmore="habis";
                        }

                    } catch (Exception e) {

                        // A response that cannot be parsed is ignored when rows are already shown;
                        // otherwise it shows the same empty state as an empty first page.
                        if (data_detail_pesanan.size() > 0) {


                        } else {
                            try {
                                txt_2.setText(getResources().getString(StringRes.empty_title));
                                iv_nullTransaksi.setImageResource(DrawableRes.ic_empty_data);
                                txt_1.setText("Data pemesanan tidak ditemukan atau sudah kedaluarsa, histori pemesanan tiket kereta ada dimenu [Histori Transaksi]");
                                empty_layout.setVisibility(View.VISIBLE);

                            } catch (Exception e2) {

                            }
                        }
                    }

                }


                // Runs for every result that is not discarded, including connection errors, so the
                // flag is always cleared and both loaders are hidden.
                adapter.notifyDataSetChanged();
                loading ="tidak";
                loading_layout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                reset();
            }
        }
        LoadBookingTask xmloadBooking = new LoadBookingTask();
        xmloadBooking.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_booking_history, container, false);
        loading_layout = (LinearLayout) view.findViewById(ResourceIds.loading_layout);
        empty_layout= (LinearLayout) view.findViewById(ResourceIds.empty_layout);
        iv_nullTransaksi = (ImageView) view.findViewById(ResourceIds.empty_image);
        txt_2 = (TextView) view.findViewById(ResourceIds.empty_title);
        txt_1 = (TextView) view.findViewById(ResourceIds.empty_message);
        iv_nullTransaksi.setImageResource(DrawableRes.ic_empty_data);
        empty_layout.setVisibility(View.GONE);

        listView = (ListView) view.findViewById(ResourceIds.booking_list);
        txt_info=(TextView) view.findViewById(ResourceIds.info_text);
        progressBar = (ProgressBar) view.findViewById(ResourceIds.progress_bar);
        reset();
        // Both flags start as "tidak", so the first request starts before the adapter exists.
        // onPostExecute is posted to the main thread and only runs after this method returns, by
        // which time adapter is set.
        if (loadmore.equalsIgnoreCase("tidak")&&loading.equalsIgnoreCase("tidak")) {
            loadBookings();
        }
        adapter = new BookingHistoryAdapter(getActivity(), data_detail_pesanan);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This is the index of the last row; with 10 rows, the load starts when the list
                // settles with position 9 or later visible.
                int load=listView.getCount();
                load=load-1;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (listView.getLastVisiblePosition() >= (load))) {
                    if (loadmore.equalsIgnoreCase("tidak")&&loading.equalsIgnoreCase("tidak")) {
                        // The small progress bar marks a next-page load, while loading_layout
                        // marks a full reload from onResume.
                        progressBar.setVisibility(View.VISIBLE);
                        loadBookings();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                intent = new Intent(getActivity(), detailPemesananPembayaran.class);
                // The cast throws unless DataDetailPemesanan implements Serializable; the whole
                // booking, including its passenger list, travels in the extra.
                intent.putExtra("json", (Serializable) data_detail_pesanan.get(position));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers are not stopped here; the adapter's lifecycle observer cancels them when the
        // activity is destroyed.
        reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When pages were already loaded, any task still running is left behind by bumping
        // generation, and the flag is cleared so a fresh load can start now. On the first resume
        // page is 0 and the initial task is still flagged "ya", so no second request starts.
        if (page>0) {
            generation++;
            loading="tidak";
        }
        page=0;
        loadmore="tidak";
        // The adapter shares this list, so it is told right away, before the ListView can read a
        // stale count.
        data_detail_pesanan.clear();
        adapter.notifyDataSetChanged();
        // Stays visible until the next onPostExecute that is not discarded hides it.
        loading_layout.setVisibility(View.VISIBLE);
        if (loadmore.equalsIgnoreCase("tidak")&&loading.equalsIgnoreCase("tidak")) {
            loadBookings();
        }

    }

}
