/*
 * Shows the user's scheduled transactions in a list and lets them view, report, select, delete and
 * add them by scanning a code. Every request goes through ScheduleRepository with this fragment as
 * the ScheduleCallback, and the results come back to onListLoaded, onDeleted or onScanLoaded. The
 * items list is shared with ScheduleAdapter, and selectedKeys holds the keys of marked rows. While
 * it is non-empty, a tap toggles a row instead of opening its detail dialog. loadingDialog is
 * created before a request only when the field is null, and dismissLoading clears it when a
 * response arrives.
 */
package com.jalravo.menu_schedule;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalravo.barcode.CustomScannerActivity;
import com.jalravo.component.CustomFloatingActionButton;
import com.jalravo.layananPelangganChat.liveChat.AksiChatKomplain;
import com.jalravo.utils.ScheduledItem;
import com.jalravo.utils.ShareHelper;

import app.dialog.InfoDialog;
import dialog.SuccessDialog;

import app.resources2.ColorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.MenuIds;
import app.resources2.ResourceIds;
import resources.StringIds;
import resources.StyleIds;

import chat.complaint.ComplaintDataParser;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ScheduleCallback {

    /**
     * Raw list of ScheduledItem objects, passed by reference to ScheduleAdapter, so changing it
     * and calling adapter.notifyDataSetChanged updates the list. Row handlers index into it with
     * the number stored in each row's positionText view.
     */
    public List items = new ArrayList();
    LinearLayout emptyLayout;
    ImageView emptyIcon;
    TextView emptyTitle;
    TextView emptyMessage;
    private ListView listView;
    /**
     * Set from the optional "Keterangan" field of a list response and used as the scanner prompt.
     * It is null until a list response carries that field.
     */
    String description;

    /**
     * String forms of the keys of marked items. An empty list means normal mode and a non-empty
     * list means selection mode. Its toString form, for example "[k1, k2]" for keys k1 and k2, is
     * what gets sent as the delete argument.
     */
    public ArrayList selectedKeys = new ArrayList();

    ScheduleRepository repository;
    private ScheduleAdapter adapter;
    private SearchView.OnQueryTextListener queryListener;

    ProgressBar progressBar;
    CustomFloatingActionButton addButton;

    /**
     * Derived from selectedKeys in updateSelection; do not set it directly elsewhere, or the
     * checkboxes and action bar will disagree with it.
     */
    boolean selectionMode = false;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressDialog loadingDialog;
    /**
     * Assigned to this in onCreateView before any repository call. Every request passes it so that
     * responses return to this fragment.
     */
    ScheduleCallback callback;

    /**
     * Builds the detail dialog for one item from its fields. The guide text in the layout must
     * contain '[' before ']'. Otherwise indexOf returns -1 and setSpan throws, leaving the dialog
     * unshown.
     */
    private void showDetailDialog(final String judul, final String ket, final String perintah, 
                                   final String tglProses, final String berakhir, final boolean aktif, final String periode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),StyleIds.detailDialog);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(LayoutIds.scheduleDetailDialog, null);
        builder.setView(dialogView);
        TextView judulView = (TextView) dialogView.findViewById(ResourceIds.dialogTitle);
        TextView ketText = (TextView) dialogView.findViewById(ResourceIds.detailText);
        ImageView closeBtn = (ImageView) dialogView.findViewById(ResourceIds.closeButton);
        TextView ketTerms = (TextView) dialogView.findViewById(ResourceIds.guideText);
        
        judulView.setText("Transaksi Terjadwal");
        
        Button buttonOk = (Button) dialogView.findViewById(ResourceIds.okButton);
        Button reportBtn = (Button) dialogView.findViewById(ResourceIds.reportButton);

        // Never added to a layout; it only turns the guide text into a Spannable, because
        // BufferType.SPANNABLE makes getText return one that spans can be set on.
        TextView panduan = new TextView(getActivity());

        panduan.setMovementMethod(LinkMovementMethod.getInstance());
        panduan.setText(ketTerms.getText().toString(), TextView.BufferType.SPANNABLE);
        Spannable mySpannable = (Spannable) panduan.getText();
        // Span start is the first '[' and end is the first ']'. For "Read [guide] now", is is 5
        // and ie is 11.
        int is = ketTerms.getText().toString().indexOf("[");
        int ie = ketTerms.getText().toString().indexOf("]");

        ClickableSpan myClickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Opens infoHelp with extra kode=schedule, then passes three labels to
                // ShareHelper.shareTextWithContext.
                Intent intent = new Intent(getActivity(), infoHelp.class);
                intent.putExtra("kode", "schedule");
                ScheduleFragment.this.startActivity(intent);
                ShareHelper.shareTextWithContext("Klik Panduan","Panduan Transaksi Terjadwal","Terjadwal App", getActivity());
            }

        };
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);

        // setSpan treats the end as exclusive, so adding one takes in the closing bracket. The
        // example end becomes 12 and the span covers "[guide]".
        ie += 1;
        mySpannable.setSpan(myClickableSpan, is, ie, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mySpannable.setSpan(fcs, is, ie, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ketTerms.setText(mySpannable);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        ketTerms.setMovementMethod(LinkMovementMethod.getInstance());
        
        // Set the keterangan text
        ketText.setText(ScheduleRepository.toSpanned(ket));

        final android.app.AlertDialog dialog = builder.create();

        closeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Passes the item's fields through to the report dialog, then closes this detail dialog so
        // the two are not stacked.
        reportBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showReportDialog(judul, perintah, tglProses, berakhir, aktif, periode);
                dialog.dismiss();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Builds a complaint form for one item. Its spinner choices come from
     * ComplaintDataParser.loadQuestions for category "transaksi", with a placeholder inserted at
     * index 0. If that call returns null, the spinner gets no adapter and no choice can be made.
     */
    private void showReportDialog(final String judul, final String perintah, final String tglProses, 
                                   final String berakhir, final boolean aktif, final String periode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),StyleIds.reportDialog);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(LayoutIds.reportDialog, null);
        builder.setView(dialogView);

        // Turns the boolean into the status label that goes into the outgoing message.
        final String statusText = aktif ? "Aktif" : "Tidak Aktif";
        final EditText keteranganI = (EditText) dialogView.findViewById(ResourceIds.noteInput);
        final Spinner inputButtonSpinner = (Spinner) dialogView.findViewById(ResourceIds.reportTypeSpinner);
        ArrayList<String> list = ComplaintDataParser.loadQuestions(getActivity(), "transaksi");

        if (list != null) {
            // The placeholder is at index 0 so the send check can reject it by its text. The real
            // choices shift to indexes 1 and up.
            list.add(0, "-- Pilih Jenis Laporan --");
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, list);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            inputButtonSpinner.setAdapter(spinnerArrayAdapter);
        }

        ImageView closeBtn = (ImageView) dialogView.findViewById(ResourceIds.closeButton);

        Button sendButton = (Button) dialogView.findViewById(ResourceIds.sendButton);

        inputButtonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // Kept in a field because the send handler reads it later, when the spinner's
                // state is no longer in scope.
                selectedReportType = parent.getSelectedItem().toString();
                spinnerChoice = parent.getSelectedItem().toString();
                // the last entry lets the user type a free-text note
                if (position == parent.getCount() - 1) {
                    keteranganI.setVisibility(View.VISIBLE);
                    keteranganI.setTag("0");
                } else {
                    keteranganI.setVisibility(View.GONE);
                    keteranganI.setTag("1");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // The dialog is created here, before the send listener, because that listener has to
        // reference it in order to dismiss it.
        final android.app.AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();

        sendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Null means nothing has been picked yet, and the placeholder text means the user
                // left the first entry selected. Both cases only show a toast and keep the dialog
                // open.
                if (selectedReportType == null || selectedReportType.equalsIgnoreCase("-- Pilih Jenis Laporan --")) {
                    Toast.makeText(getActivity(), "Pilih Jenis Laporan", Toast.LENGTH_LONG).show();
                } else {
                    String keterangan = selectedReportType;
                    // The tag was set by the spinner listener, so this branch depends on a
                    // selection event having fired first.
                    if (keteranganI.getTag().equals("0")) {
                        keterangan = keteranganI.getText().toString();
                    }
                    // Builds one multi-line message. Hyphens become underscores in the code,
                    // status and note, and become slashes in the two dates. For example, a code of
                    // "AB-12" is sent as "AB_12".
                    String pesan = "Kode : " + perintah.replace("-", "_") + "\n" +
                            "Tgl Proses : " + tglProses.replace("-", "/") + "\n" +
                            "tgl Berakhir : " + berakhir.replace("-", "/") + "\n" +
                            "Status : " + statusText.replace("-", "_") + "\n" +
                            "Keterangan : " + keterangan.replace("-", "_");

                    // The chat activity receives the message as a one-element list under "pesan",
                    // with category "transaksi" and live_chat=true.
                    ArrayList<String> passMessage = new ArrayList<>();
                    passMessage.add(pesan);

                    Intent livechat = new Intent(getActivity(), AksiChatKomplain.class);
                    livechat.putExtra("pesan", passMessage);
                    livechat.putExtra("kategori", "transaksi");
                    livechat.putExtra("live_chat", true);
                    ScheduleFragment.this.startActivity(livechat);
                    // The report dialog is dismissed only after a valid send. A rejected send
                    // leaves it open for another try.
                    dialog.dismiss();
                    ShareHelper.shareTextWithContext("Klik Lapor Trx","Laporkan Transaksi Terjadwal","Terjadwal App", getActivity());
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Lists the delete actions. "Hapus yang ditandai" is offered only while something is marked.
     * With no marks, the items are just "Hapus semua" and "Tutup", so index 0 means a different
     * action.
     */
    private void showOptionsDialog() {
        List<String> products = new ArrayList<String>();
        if (selectedKeys.size() > 0) {
            products.add("Hapus yang ditandai");
        }
        products.add("Hapus semua");
        products.add("Tutup");

        final CharSequence[] options = products.toArray(new String[products.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Matching by label text rather than by index keeps the handler correct whichever
                // set of options was built.
                String selectedOption = options[which].toString();

                if (selectedOption.equals("Hapus yang ditandai")) {
                    // The null check stops a second progress dialog from opening over one that is
                    // still waiting for a response.
                    if (loadingDialog == null) {
                        loadingDialog = new ProgressDialog(getActivity());
                        loadingDialog.setMessage("loading");
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    }
                    // Mode "persatu" sends the marked keys string. onDeleted later handles the
                    // response and dismisses the dialog.
                    repository.deleteSchedule(callback, selectedKeys.toString(), "persatu");
                } else if (selectedOption.equals("Hapus semua")) {
                    if (loadingDialog == null) {
                        loadingDialog = new ProgressDialog(getActivity());
                        loadingDialog.setMessage("loading");
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    }
                    // Mode "all" also passes the current keys string, which may be "[]" when
                    // nothing is marked.
                    repository.deleteSchedule(callback, selectedKeys.toString(), "all");
                }
                // The third option, "Tutup", falls through to here and only closes the menu.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Nulling the field is what allows the next request to create and show a fresh progress
     * dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches the created state. The result goes to handleScanResult.
     */
    private final ActivityResultLauncher<ScanOptions> scannerLauncher = registerForActivityResult(
            new ScanContract(),
            result -> handleScanResult(result)
    );

    private void handleScanResult(ScanIntentResult result) {
        // The scan contract returns null contents when the user backs out of the scanner. In that
        // case nothing is sent. A scan request shows no progress dialog.
        if (result.getContents() != null) {
            String qrResult = result.getContents();
            repository.scanLoginSchedule(callback, qrResult);
        }
    }

    /**
     * Does nothing while the list is empty. Otherwise the adapter's filter narrows the rows to the
     * keyword typed in the search view.
     */
    private void filterList(String keyword) {
        if (items.size() > 0) {
            adapter.getFilter().filter(keyword);
        }
    }

    /**
     * Sets a custom action-bar view showing the title. Any failure, such as a host activity that
     * is not an AppCompatActivity, is swallowed and the bar stays as it was.
     */
    private void showModeBanner(String title) {
        try {
            com.jalravo.utils.UserSessionHelper session = new com.jalravo.utils.UserSessionHelper(getActivity());
            String onlineMode = session.getOnlineMode();

            String onlineModeText = "";
            // The suffix is added only when the title does not already mention a mode and the
            // session mode is null or does not contain "online". For example, a null mode with
            // title "Terjadwal" gives " (Mode SMS)".
            if (!title.toLowerCase().contains("mode ")) {
                // Determine mode text based on session
                if (onlineMode == null || !onlineMode.toLowerCase().contains("online")) {
                    onlineModeText = " (Mode SMS)";
                } else {
                    onlineModeText = "";
                }
            } else {
                onlineModeText = "";
            }

            // Set custom view
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(LayoutIds.actionBarTitle);

            // Get references to views
            View customView = ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView();
            TextView appName = (TextView) customView.findViewById(ResourceIds.actionBarTitle);
            TextView modeLabel = (TextView) customView.findViewById(ResourceIds.modeLabel);

            String appNameText = "<b><font color='#FFFFFF'>  " + title + "</font></b>";
            appName.setText(Html.fromHtml(appNameText));
            appName.setTextColor(getResources().getColor(ColorIds.actionBarText));

            modeLabel.setText(onlineModeText);
            modeLabel.setTextColor(getResources().getColor(ColorIds.actionBarText));
            modeLabel.setVisibility(View.GONE);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Recomputes selection mode from selectedKeys and applies it to the action bar, the options
     * menu and each item's checkbox flag. The outer catch swallows failures such as a detached
     * fragment, where getActivity returns null.
     */
    private void updateSelection() {
        try {
            if (selectedKeys.size() <= 0) {
                selectionMode = false;
                try {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableIds.actionBarBackground));
                } catch (Exception ignored) {
                }
            } else {
                selectionMode = true;
                // Vibrates for 50 ms on every call that leaves at least one item marked, so each
                // toggle that keeps selection mode on vibrates again.
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(50);
                try {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableIds.actionBarBackgroundSelected));
                } catch (Exception ex) {
                }
            }
            // Rebuilds the options menu so it matches the new mode.
            getActivity().invalidateOptionsMenu();
            // Every item gets the same flag. The adapter uses it to decide whether rows show a
            // checkbox, so it takes effect at the next notifyDataSetChanged.
            for (int i = 0; i < items.size(); i++) {
                ((ScheduledItem) items.get(i)).setShowCheckbox(selectionMode);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A response code of "00" picks SuccessDialog, and any other code picks InfoDialog. Both
     * receive the response text and the same title. The no-title window feature is requested
     * before show.
     */
    private void showResultDialog(String keterangan, String responseCode) {
        Dialog dialog;
        if (responseCode.equals("00")) {
            dialog = new SuccessDialog(getActivity(), keterangan, "Upss");
        } else {
            dialog = new InfoDialog(getActivity(), keterangan, "Upss");
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Only search and delete stay visible. Filter, refresh and add are hidden. The search view is
     * tied to the host activity's searchable configuration when the item provides one.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.scheduleMenu, menu);
        MenuItem filter = menu.findItem(ResourceIds.menuFilter);
        MenuItem refresh = menu.findItem(ResourceIds.menuRefresh);
        MenuItem add = menu.findItem(ResourceIds.menuAdd);
        MenuItem deleted = menu.findItem(ResourceIds.menuDelete);
        MenuItem search = menu.findItem(ResourceIds.menuSearch);
        filter.setVisible(false);
        refresh.setVisible(false);
        search.setVisible(true);
        deleted.setVisible(true);
        add.setVisible(false);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) search.getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // Filtering runs on every onQueryTextChange callback. The onQueryTextSubmit callback
            // does nothing but returns true so the event counts as handled.
            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    filterList(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    query.length();
                    return true;
                }
            };
            // Returning true from both callbacks lets the search item expand and collapse
            // normally.
            search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });
            searchView.setOnQueryTextListener(queryListener);
        }
        // Calls through to the base Fragment implementation once the menu has been set up.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setHasOptionsMenu must be on for onCreateOptionsMenu and onOptionsItemSelected to be
        // called for this fragment.
        final View rootView = inflater.inflate(LayoutIds.scheduleFragment, container, false);
        setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableIds.actionBarBackground));
        } catch (Exception e) {
        }
        // callback and repository must exist before initViews and the first fetch, because both
        // rely on them.
        this.callback = this;
        repository = new ScheduleRepository();

        initViews(rootView);

        // initViews has already created and shown loadingDialog, so on this first pass the field
        // is non-null and this block is skipped.
        if (loadingDialog == null) {
            stopRefresh();
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("loading");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
        // The response arrives in onListLoaded, which fills items and notifies the adapter
        // assigned below.
        repository.fetchSchedules(callback);

        adapter = new ScheduleAdapter(this, getActivity(), items);
        listView.setAdapter(adapter);

        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row's positionText holds the index into items that the handlers use, rather
                // than the position parameter.
                TextView positionView = (TextView) v.findViewById(ResourceIds.positionText);

                int intPosition = Integer.parseInt(positionView.getText().toString());
                // With nothing marked, a tap opens the detail dialog. Once any item is marked, a
                // tap toggles that item instead.
                if (selectedKeys.size() <= 0) {
                    final String judul = ((ScheduledItem) items.get(intPosition)).getJudul();
                    final String ket = ((ScheduledItem) items.get(intPosition)).getKet();
                    final String perintah = ((ScheduledItem) items.get(intPosition)).getPerintah();
                    final String tglProses = ((ScheduledItem) items.get(intPosition)).getTglProses();
                    final String berakhir = ((ScheduledItem) items.get(intPosition)).getBerakhir();
                    final String periode = ((ScheduledItem) items.get(intPosition)).getPeriode();
                    final boolean aktif = ((ScheduledItem) items.get(intPosition)).isAktif();

                    showDetailDialog(judul, ket, perintah, tglProses, berakhir, aktif, periode);
                } else {
                    // Toggles the item: a marked item is unmarked, its checkbox hidden and its key
                    // removed, while an unmarked item is marked and its key added. Keys are stored
                    // as strings, so add and remove must use the same String.valueOf form.
                    CheckBox imgSelected = (CheckBox) v.findViewById(ResourceIds.selectCheckBox);
                    imgSelected.setVisibility(View.VISIBLE);
                    if (((ScheduledItem) items.get(intPosition)).isSelected()) {
                        imgSelected.setVisibility(View.INVISIBLE);
                        ((ScheduledItem) items.get(intPosition)).setSelected(false);
                        selectedKeys.remove(String.valueOf(((ScheduledItem) items.get(intPosition)).getKey()));
                    } else {
                        ((ScheduledItem) items.get(intPosition)).setSelected(true);
                        selectedKeys.add(String.valueOf(((ScheduledItem) items.get(intPosition)).getKey()));
                    }
                    // Runs after the key change so that selection mode reflects the new count. For
                    // example, removing the last key switches normal mode back on.
                    updateSelection();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // A long press toggles selection in either mode, which is how selection mode is first
        // entered.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                TextView positionView = (TextView) v.findViewById(ResourceIds.positionText);
                int intPosition = Integer.parseInt(positionView.getText().toString());

                CheckBox imgSelected = (CheckBox) v.findViewById(ResourceIds.selectCheckBox);
                imgSelected.setVisibility(View.VISIBLE);
                if (((ScheduledItem) items.get(intPosition)).isSelected()) {
                    imgSelected.setVisibility(View.INVISIBLE);
                    ((ScheduledItem) items.get(intPosition)).setSelected(false);
                    selectedKeys.remove(String.valueOf(((ScheduledItem) items.get(intPosition)).getKey()));
                } else {
                    ((ScheduledItem) items.get(intPosition)).setSelected(true);
                    selectedKeys.add(String.valueOf(((ScheduledItem) items.get(intPosition)).getKey()));
                }
                updateSelection();
                adapter.notifyDataSetChanged();
                // Returning true consumes the long press, so the click listener above does not
                // also run for it.
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // pull-to-refresh only while the list is at its very top
                if (listView.getChildAt(0) != null) {
                    swipeRefresh.setEnabled(listView.getFirstVisiblePosition() == 0
                            && listView.getChildAt(0).getTop() == 0);
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses description from the last list response as the prompt, turns off the beep
                // and uses CustomScannerActivity as the capture screen.
                ScanOptions options = new ScanOptions().setPrompt(description)
                        .setBeepEnabled(false)
                        .setCaptureActivity(CustomScannerActivity.class);
                scannerLauncher.launch(options);
            }
        });

        return rootView;
    }

    /**
     * Binds the views, sets up the empty-state text with a tappable guide link, and sets the
     * action-bar title. It also shows a progress dialog unconditionally, so every caller relies on
     * a later response to dismiss it.
     */
    void initViews(View rootView) {
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("loading");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        addButton = (CustomFloatingActionButton) rootView.findViewById(ResourceIds.scanButton);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(ResourceIds.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);

        emptyLayout = (LinearLayout) rootView.findViewById(ResourceIds.emptyLayout);
        emptyIcon = (ImageView) rootView.findViewById(ResourceIds.emptyIcon);
        emptyTitle = (TextView) rootView.findViewById(ResourceIds.emptyTitle);
        emptyMessage = (TextView) rootView.findViewById(ResourceIds.emptyMessage);

        // The empty state starts hidden. onListLoaded shows it for empty, failed or offline
        // results.
        emptyTitle.setText("Transaksi Terjadwal"+"\nKosong :("+"\n. . . .");
        emptyMessage.setText(getResources().getString(StringIds.scheduleEmptyGuide));
        emptyIcon.setImageResource(DrawableIds.emptySchedule);
        emptyLayout.setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(ResourceIds.scheduleList);
        progressBar = (ProgressBar) rootView.findViewById(ResourceIds.progressBar);

        TextView panduan = new TextView(getActivity());
        panduan.setMovementMethod(LinkMovementMethod.getInstance());
        panduan.setText(emptyMessage.getText().toString(), TextView.BufferType.SPANNABLE);
        Spannable mySpannable = (Spannable) panduan.getText();
        // Same bracket-span approach as the detail dialog, without the colour span. The guide
        // string must contain '[' before ']', or setSpan throws.
        int is = emptyMessage.getText().toString().indexOf("[");
        int ie = emptyMessage.getText().toString().indexOf("]");

        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), infoHelp.class);
                intent.putExtra("kode", "schedule");
                ScheduleFragment.this.startActivity(intent);
                ShareHelper.shareTextWithContext("Klik Panduan","Panduan Transaksi Terjadwal","Terjadwal App", getActivity());
            }
        };
        ie += 1;
        mySpannable.setSpan(myClickableSpan, is, ie, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyMessage.setText(mySpannable);
        emptyMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // Show mode banner with session info
        showModeBanner("Terjadwal");
    }

    /**
     * Stops the swipe spinner if the layout has been bound. It is safe to call before initViews,
     * because swipeRefresh is checked for null first.
     */
    void stopRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    /**
     * Handles a list response. Two literal strings mark a missing connection and a timeout.
     * Anything else is parsed as JSON with a "data" array of schedule objects that are appended to
     * items. The outer catch means the closing calls to dismissLoading and stopRefresh are reached
     * even when handling fails.
     */
    @Override
    public void onListLoaded(String response) {
        try {
            if (response.equalsIgnoreCase("no internet connections")) {
                com.jalravo.utils.UserSessionHelper session = new com.jalravo.utils.UserSessionHelper(getActivity());
                String onlineMode = session.getOnlineMode();

                // For no connection, a null, "online" or "online2" session mode shows the
                // no-connection empty state. Any other mode only hides the list, and the empty
                // state keeps its previous content.
                if (onlineMode == null || onlineMode.equalsIgnoreCase("online")) {
                    emptyTitle.setText(getResources().getString(StringIds.noInternetTitle));
                    emptyMessage.setText(getResources().getString(StringIds.noInternetMessage));
                    emptyIcon.setImageResource(DrawableIds.noConnection);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else if (onlineMode.equalsIgnoreCase("online2")) {
                    emptyTitle.setText(getResources().getString(StringIds.noInternetTitle));
                    emptyMessage.setText(getResources().getString(StringIds.noInternetMessage));
                    emptyIcon.setImageResource(DrawableIds.noConnection);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                }
            } else if (response.equalsIgnoreCase("connection time out")) {
                com.jalravo.utils.UserSessionHelper session = new com.jalravo.utils.UserSessionHelper(getActivity());
                String onlineMode = session.getOnlineMode();

                if (onlineMode == null || onlineMode.equalsIgnoreCase("online")) {
                    emptyTitle.setText(getResources().getString(StringIds.timeoutTitle));
                    emptyIcon.setImageResource(DrawableIds.noConnection);
                    emptyMessage.setText(getResources().getString(StringIds.timeoutMessage));
                    emptyLayout.setVisibility(View.VISIBLE);
                } else if (onlineMode.equalsIgnoreCase("online2")) {
                    emptyTitle.setText(getResources().getString(StringIds.timeoutTitle));
                    emptyIcon.setImageResource(DrawableIds.noConnection);
                    emptyMessage.setText(getResources().getString(StringIds.timeoutMessage));
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        description = jsonObject.getString("Keterangan");
                    } catch (Exception e) {
                        new StringBuilder().append(e).append("!");
                    }

                    // getJSONArray throws when "data" is missing, and the error empty state is
                    // then shown. Every listed field of each entry is also required. Entries
                    // parsed before a failing one are already in items and stay there.
                    JSONArray data = jsonObject.getJSONArray("data");
                    if (data.length() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject schedule = data.getJSONObject(i);
                            String judul = schedule.getString("judul");
                            String perintah = schedule.getString("perintah");
                            String tglProses = schedule.getString("tglProses");
                            String berakhir = schedule.getString("tglBrakhir");
                            String periode = schedule.getString("periode");
                            String ket = schedule.getString("ket");
                            Boolean update = schedule.getBoolean("update");
                            Boolean aktif = schedule.getBoolean("aktif");
                            String key = schedule.getString("key");

                            ScheduledItem item = new ScheduledItem();
                            // The id is the entry's index within this response.
                            item.setId(i);
                            item.setJudul(judul);
                            item.setPerintah(perintah);
                            item.setTglProses(tglProses);
                            item.setBerakhir(berakhir);
                            item.setPeriode(periode);
                            item.setKet(ket);
                            item.setUpdate(update);
                            item.setAktif(aktif);
                            item.setKey(key);
                            item.setShowCheckbox(false);
                            // Items are appended, not replaced, so callers that reload clear the
                            // list first, as onRefresh does.
                            items.add(item);
                        }
                    }
                    // An empty array shows the empty state but does not change the list's
                    // visibility.
                    if (data.length() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException j) {
                    // Both catch branches show the same generic message and clear the title, so a
                    // parse error and any other failure look the same to the user.
                    emptyTitle.setText("");
                    emptyMessage.setText("Terjadi kesalahan saat mengambil data. Silakan coba beberapa saat lagi");
                    emptyLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    emptyTitle.setText("");
                    emptyMessage.setText("Terjadi kesalahan saat mengambil data. Silakan coba beberapa saat lagi");
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        dismissLoading();
        stopRefresh();
    }

    /**
     * Stops the refresh spinner so it does not keep animating while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    /**
     * Clears the items and marks first, and updateSelection then turns selection mode off, before
     * the new list is fetched. This keeps old rows and stale keys from mixing with the new
     * response.
     */
    @Override
    public void onRefresh() {
        items.clear();
        selectedKeys.clear();
        updateSelection();
        adapter.notifyDataSetChanged();

        // Stops the swipe spinner before opening the progress dialog, so only one loading
        // indicator is shown.
        if (loadingDialog == null) {
            stopRefresh();
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("loading");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
        repository.fetchSchedules(callback);
    }

    /**
     * Any response that parses as a JSON object counts as a finished delete and triggers a reload.
     * Content is not checked, and a non-JSON response just stops the loading indicators.
     */
    @Override
    public void onDeleted(String response) {
        try {
            // only reload when the response is valid JSON
            new JSONObject(response);

            ShareHelper.shareTextWithContext("Hapus Terjadwal","Hapus Terjadwal","Terjadwal", getActivity());

            // loadingDialog from the delete is still set here, so onRefresh does not create
            // another one. dismissLoading below then closes it, and the reload runs without a
            // progress dialog.
            onRefresh();
        } catch (JSONException e) {
            // Ignore
        } catch (Exception e) {
            // Ignore
        }
        stopRefresh();
        dismissLoading();
    }

    /**
     * Reads the required "rc" and "rd" fields and shows the matching result dialog. A non-JSON
     * response or a missing field is swallowed and nothing is shown.
     */
    @Override
    public void onScanLoaded(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String rc = jsonObject.getString("rc");
            String rd = jsonObject.getString("rd");
            showResultDialog(rd, rc);
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }
    }

    /**
     * Dismisses the progress dialog so it is not left behind after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefresh();
        dismissLoading();
    }

    /**
     * Puts back the normal action-bar background, which selection mode may have changed, so the
     * host activity's bar does not keep the selected look.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableIds.actionBarBackground));
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting the search item only clears focus from the search view and its focused child,
        // and returns true to mark the event handled.
        if (item.getItemId() == ResourceIds.menuSearch) {
            SearchView searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.clearFocus();
                View searchPlateView = searchView.getFocusedChild();
                if (searchPlateView != null) {
                    searchPlateView.clearFocus();
                }
            }
            return true;
        }
        // Opens the delete options, whose content depends on whether anything is currently marked.
        if (item.getItemId() == ResourceIds.menuDelete) {
            showOptionsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Written by the report spinner and read by the send handler. As a field, it keeps the last
     * choice after the report dialog closes.
     */
    String selectedReportType = null;
    String spinnerChoice = "";

}
