/*
 * Shows the saved outbox records from DatabaseHelper as a paged list, and lets the user filter
 * them by code, re-run or favourite a record, and mark older records for deletion. loadOutbox
 * builds a fresh adapter from the current pageNumber, and its scroll listener appends further
 * pages. Taps and long presses add or remove record ids in the static selectedIds list.
 * updateSelectionState turns that list into selectionMode, the toolbar colour, checkbox flags and
 * a rebuilt menu, which shows either search or delete. Both delete paths clear the selection,
 * reset pageNumber to 1 and call loadOutbox again.
 */
package com.jalravo.menu_akun;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import app.database.DatabaseHelper;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import resources.MenuIds;
import app.resources2.ResourceIds;

import com.jalravo.produk_menu_grid.data.PindahMenu;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.MenuFinder;
import com.jalravo.utils.ProductItem2;
import com.jalravo.utils.ShortcutLauncher;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings({"unused", "deprecation", "MismatchedQueryAndUpdateOfCollection"})
public class akunOutbox extends AppCompatActivity {
    private ListView listView;
    // Every record loaded so far, across all fetched pages; searchOutbox filters from it and the
    // scroll listener appends to it.
    private List outboxItems;
    OutboxAdapter adapter;
    DatabaseHelper outboxStore;
    // Next page number to ask DatabaseHelper.loadItems for; it is reset to 1 before each full
    // reload after a delete.
    int pageNumber = 1;
    private List nextItems;
    LinearLayout emptyLayout;
    ImageView emptyImage;
    TextView emptyTitle, emptyMessage;
    private SearchView.OnQueryTextListener queryListener;
    SearchView searchView = null;
    // True while selectedIds is non-empty; set only by updateSelectionState and passed to
    // loadItems with each page request.
    boolean selectionMode = false;
    // Ids of the marked records, stored as strings so that remove(Object) finds them by equality.
    // Being static, the list is shared by all instances of this activity, and it is emptied only
    // by the delete paths.
    static List selectedIds = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Set custom title
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }

        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(LayoutIds.activity_outbox);

        emptyLayout = (LinearLayout) findViewById(ResourceIds.layout_empty);
        emptyImage = (ImageView) findViewById(ResourceIds.image_empty);
        emptyTitle = (TextView) findViewById(ResourceIds.text_empty_title);
        emptyMessage = (TextView) findViewById(ResourceIds.text_empty_message);
        emptyImage.setImageResource(DrawableRes.image_empty_outbox);
        // The empty view stays hidden until loadOutbox knows whether the first page has any rows.
        emptyLayout.setVisibility(View.GONE);

        listView = (ListView) findViewById(ResourceIds.list_outbox);
        // Runs last because it needs listView and the empty-state views already assigned.
        loadOutbox();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.menu_outbox, menu);

        int itemCount = selectedIds.size();
        MenuItem searchItem = menu.findItem(ResourceIds.action_search);
        MenuItem deleteItem = menu.findItem(ResourceIds.action_delete);
        MenuItem acExit = menu.findItem(ResourceIds.action_exit);

        MenuItem acPickPhoto = menu.findItem(ResourceIds.action_pick_photo);
        acPickPhoto.setVisible(false);
        acExit.setVisible(false);
        deleteItem.setVisible(true);

        // The delete action appears only while at least one record is marked.
        if (selectionMode) {
            deleteItem.setVisible(true);
        } else {
            deleteItem.setVisible(false);
        }

        // With nothing marked, search is offered and its listener is attached again, because
        // invalidateOptionsMenu rebuilds this menu after each selection change.
        if (itemCount == 0) {

            searchItem.setVisible(true);
            //Associate searchable configuration with the SearchView
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Kept in a field so that loadOutbox can collapse the search box before reloading.
            searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));


                queryListener = new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String text) {
                        // Filters on every keystroke, so there is no separate submit step.
                        searchOutbox(text);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String text) {
                        int l = text.length();
                        return true;
                    }
                };
                searchView.setOnQueryTextListener(queryListener);
            }

        } else {
            searchItem.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Puts the default toolbar background back; any failure, such as a missing action bar,
            // is ignored.
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableRes.bg_toolbar_default));
        } catch (Exception ex) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only drops focus from the search field, which hides the keyboard focus without closing
        // the search.
        if (id == ResourceIds.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            searchView.clearFocus();

            View focusView = searchView.getFocusedChild();
            if (focusView != null) {
                focusView.clearFocus();

            }
        } else if (id == ResourceIds.action_delete) {
            showOptionsDialog();
        } else {
            // Every other item, including the home button enabled in onCreate, behaves as Back.
            onBackPressed();
        }

        return true;
    }

    private void showOptionsDialog() {

        List items = new ArrayList();
        // The option to delete marked records is offered only when something is marked.
        if (selectedIds.size() > 0) {
            String hapusOutbox = "Hapus Outbox Yang Ditandai" ;
            items.add(hapusOutbox);
        }

        String hapusOutbox = "Hapus Semua Outbox" ;
        String tutupOption = "Tutup" ;
        items.add(hapusOutbox);
        items.add(tutupOption);

        final CharSequence[] cs = (CharSequence[]) items.toArray(new String[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The choice is matched by its label text, so these labels must stay identical to
                // the strings compared below.
                String menuSelected = cs[item].toString();
                if (menuSelected.equals("Hapus Outbox Yang Ditandai")) {
                    //PPOB/Hapus Pilihan Selected outbox
                    boolean toast = false;
                    if (selectedIds.size() > 0) {
                        // Deletes each marked id separately. One success toast is shown at most,
                        // while every failing id shows its own failure toast.
                        for (Object someObject : selectedIds) {
                            String mMessage = someObject.toString();

                            try {
                                outboxStore.deleteMessage(mMessage);
                                if (!toast) {
                                    toast = true;
                                    Toast.makeText(akunOutbox.this, "Berhasil menghapus", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception ex) {
                                Toast.makeText(akunOutbox.this, "Gagal menghapus pesan", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // Clears the selection first so that updateSelectionState sets selectionMode
                    // to false before loadOutbox requests page 1 with it.
                    selectedIds.removeAll(selectedIds);
                    updateSelectionState();
                    pageNumber = 1;
                    loadOutbox();
                } else if (menuSelected.equals("Hapus Semua Outbox")) {
                    try {
                        confirmDeleteAll();
                    } catch (Exception ex) {
                        Toast.makeText(akunOutbox.this, "Gagal menghapus pesan", Toast.LENGTH_SHORT).show();
                    }
                }

                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    // Rebuilds the list from scratch: it fetches page pageNumber, shows or hides the empty view,
    // wraps the list in a new adapter, and attaches the scroll, click and long-click listeners.
    private void loadOutbox() {

        // Collapses an open search so the list is not left under a stale query once the adapter is
        // replaced.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
        }

        outboxItems = new ArrayList();
        outboxItems.clear();

        outboxStore = new DatabaseHelper(this);

        // Always true, since the list was created just above.
        if (outboxItems.size() == 0) {
            outboxItems = outboxStore.loadItems(pageNumber, selectionMode);
            // Increments even when the page came back empty. For example, pageNumber 1 loads page
            // 1 and becomes 2, and the first idle scroll then asks for page 2.
            pageNumber++;
            if (outboxItems.size() == 0) {
                emptyTitle.setText("Outbox Kosong");
                emptyMessage.setText("Semua perintah transaksi yang pernah kamu lakukan akan disimpan di menu Outbox");
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }

        // The adapter holds this same list object, so rows appended by the scroll listener appear
        // after notifyDataSetChanged.
        adapter = new OutboxAdapter(akunOutbox.this, outboxItems);

        listView.setAdapter(adapter);
        // Actually populate the list...
        adapter.notifyDataSetChanged();

        // Load the next page whenever scrolling stops
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = listView.getCount();

                // Fires every time scrolling comes to rest, not only at the bottom. An empty
                // result leaves pageNumber unchanged, so the next stop asks for the same page
                // again.
                if (scrollState == SCROLL_STATE_IDLE) {
                    nextItems = outboxStore.loadItems(pageNumber, selectionMode);

                    if (nextItems.size() > 0) {
                        outboxItems.addAll(nextItems);
                        adapter.notifyDataSetChanged();
                        pageNumber++;
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long index) {
                // Rows come from the adapter's list, which is the filtered one while searching.
                List outboxItems = adapter.items;
                // With nothing marked, a tap opens the action dialog. Otherwise it toggles the
                // record's mark, just as a long press does.
                if (selectedIds.size() <= 0) { // belum memilih untuk dihapus

                    final ProductItem2 pluItem = (ProductItem2) outboxItems.get(position);
                    int evenId = pluItem.getId();
                    // Normalises the stored code, for example "ppob;abc;123" becomes
                    // "PPOB;ABC;123", then "ABC;123", and finally "ABC.123".
                    final String code = pluItem.getKode().toUpperCase().replace("PPOB;", "").replace(";", ".");
                    final String operator = pluItem.getOperator();

                    String tgl1  = pluItem.getTglAwal();
                    String tgl2  = pluItem.getTgl();

                    String evenName = pluItem.getName();
                    String evenPrice = pluItem.getHarga();
                    String aksi = pluItem.getAksi();

                    String evenData = pluItem.getKeterangan();

                    String evenPin = pluItem.getPoin();
                    int l = evenData.length();

                    // Pilihan aksi
                    final String favoritOption = "Simpan Sebagai Favorit" ;
                    final String prosesOption = "Proses Transaksi" ;

                    String tutupOption = "Tutup" ;
                    List items = new ArrayList();


                    // The record's action string can suppress options: "!favorit" removes the
                    // favourite choice and "!proses" removes the process choice. A null action
                    // string offers only process and close.
                    if (aksi != null) {
                        // tambahkan Simpan sebagai favorit
                        items.add(favoritOption);
                        if (aksi.contains("!favorit")) {
                            items.remove(favoritOption);
                        }
                        items.add(prosesOption);
                        if (aksi.contains("!proses")) {
                            items.remove(prosesOption);
                        }
                    } else {
                        items.add(prosesOption);
                    }
                    items.add(tutupOption);

                    final CharSequence[] cs = (CharSequence[]) items.toArray(new String[items.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(akunOutbox.this);
                    builder.setItems(cs, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            String menuSelected = cs[item].toString();
                            if (menuSelected.equals(favoritOption)) {
                                //PPOB/favorit
                                String fid = code.split(Pattern.quote("."))[0];
                                saveFavorite(code, fid, operator);
                            } else if (menuSelected.equals(prosesOption)) {
                                //PPOB/Proses transaksi
                                processTransaction(code, operator);
                            }

                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {  // Memilih secara langsung
                    // Records whose start date equals today's date from DateUtils.formatDateSpaced
                    // cannot be marked, but the selection state is still refreshed below.
                    if (!((ProductItem2) outboxItems.get(position)).getTglAwal().equalsIgnoreCase(DateUtils.formatDateSpaced())) {
                        CheckBox checkbox = (CheckBox) arg1.findViewById(ResourceIds.checkbox_select);
                        checkbox.setVisibility(View.VISIBLE);

                        // A second tap on a marked record unmarks it and removes its id string,
                        // and a tap on an unmarked one marks it and adds the id.
                        if (((ProductItem2) outboxItems.get(position)).isSelected()) {
                            checkbox.setVisibility(View.INVISIBLE);
                            ((ProductItem2) outboxItems.get(position)).setSelected(false);
                            ///remove from selectedId
                            selectedIds.remove(String.valueOf(((ProductItem2) outboxItems.get(position)).getId()));

                        } else {
                            ((ProductItem2) outboxItems.get(position)).setSelected(true);
                            selectedIds.add(String.valueOf(((ProductItem2) outboxItems.get(position)).getId()));

                        }
                    }

                    // Recomputes the selection mode and checkbox flags before the adapter redraws.
                    updateSelectionState();
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // Long press works even with nothing marked, so it is the gesture that first enters
        // selection mode.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> pa, View view, int posisi, long id) {
                // Positions refer to the adapter's list, which is the filtered list while a search
                // is active.
                List outboxItems = adapter.items;
                String tglAwal = ((ProductItem2) outboxItems.get(posisi)).getTglAwal();
                String tglSekarang = DateUtils.formatDateSpaced();
                String tanggalSebelumnya = tglAwal + "<-1";
                String tanggalSekarang = tglSekarang + "<-2";

                if (!((ProductItem2) outboxItems.get(posisi)).getTglAwal().equalsIgnoreCase(DateUtils.formatDateSpaced())) {
                    CheckBox checkbox = (CheckBox) view.findViewById(ResourceIds.checkbox_select);
                    checkbox.setVisibility(View.VISIBLE);

                    if (((ProductItem2) outboxItems.get(posisi)).isSelected()) {
                        checkbox.setVisibility(View.INVISIBLE);
                        ((ProductItem2) outboxItems.get(posisi)).setSelected(false);
                        ///remove from selectedId
                        selectedIds.remove(String.valueOf(((ProductItem2) outboxItems.get(posisi)).getId()));

                    } else {
                        ((ProductItem2) outboxItems.get(posisi)).setSelected(true);
                        selectedIds.add(String.valueOf(((ProductItem2) outboxItems.get(posisi)).getId()));

                    }

                    updateSelectionState();
                    adapter.notifyDataSetChanged();
                } else {
                    // Records dated today cannot be marked, so the user gets a centred notice
                    // instead.
                    Toast errorToast = Toast.makeText(akunOutbox.this, "Gagal menandai pilih hari lain", Toast.LENGTH_SHORT);
                    errorToast.setGravity(Gravity.CENTER, 0, 0);
                    errorToast.show();

                }

                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });

    }

    private void confirmDeleteAll() {

        AlertDialog.Builder builder = new AlertDialog.Builder(akunOutbox.this);

        builder.setMessage("Apakah anda yakin menghapus semua pesan outbox ? \n\nNB: Pesan Outbox hari ini tidak akan terhapus.");
        builder.setPositiveButton("Ya",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Whether the delete succeeds or fails, the steps below still clear
                            // the selection and reload from page 1.
                            outboxStore.deleteAll();
                            Toast.makeText(akunOutbox.this, "Berhasil", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            Toast.makeText(akunOutbox.this, "Gagal menghapus pesan", Toast.LENGTH_SHORT).show();
                        }

                        selectedIds.removeAll(selectedIds);
                        updateSelectionState();
                        pageNumber = 1;
                        loadOutbox();
                    }
                });

        builder.setNegativeButton("Batal",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User canceled
                        // Close

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // Derives selectionMode from the size of selectedIds, then updates the toolbar, the menu and
    // each item's checkbox flag. Any exception is swallowed.
    private void updateSelectionState() {
        try {
            if (selectedIds.size() <= 0) {
                selectionMode = false;
                try {
                    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableRes.bg_toolbar_default));
                } catch (Exception ex) {
                }

            } else {

                selectionMode = true;
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Gives a 50 ms vibration on every update that leaves at least one record marked.
                v.vibrate(50);

                try {
                    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableRes.bg_toolbar_selected));
                } catch (Exception ex) {
                }

            }

            // Makes the system call onCreateOptionsMenu again, which swaps the search and delete
            // actions.
            invalidateOptionsMenu();


            // Sets the flag only on the loaded items. The filtered search list holds the same
            // objects, so its rows pick the flag up too.
            for (int i = 0; i < outboxItems.size(); i++) {
                ((ProductItem2) outboxItems.get(i)).setShowCheckbox(selectionMode);
            }
        } catch (Exception ex) {
        }

    }

    private void processTransaction(String menu, String operator) {
        Context context = getApplicationContext();
        // The menu key is the first dot-separated part, and the operator falls back to the second
        // part. For example, "ABC.123" with a null operator gives "ABC" and "123".
        String prodName = menu.split(Pattern.quote("."))[0];
        if (operator == null) {
            operator = menu.split(Pattern.quote("."))[1];
        }
        MenuFinder dbHelper = new MenuFinder();
        // A null result means no matching menu format exists, and the user gets the "format not
        // found" message.
        PindahMenu tableMenu = dbHelper.findMenu(prodName, context);
        String message = "Tidak dapat memproses transaksi";
        if (tableMenu != null) {
            try {
                new ShortcutLauncher().launchShortcut(tableMenu, prodName, operator, akunOutbox.this);
                // Returns on success so that only failures reach the toast at the end.
                return;
            } catch (Exception ex) {
                message = "Tidak dapat memproses transaksi";
            }
        } else {
            message = "Tidak dapat diproses, format tidak ditemukan";
        }
        Toast.makeText(akunOutbox.this, message, Toast.LENGTH_SHORT).show();
    }

    private void searchOutbox(String keyword) {
        try {
            List shows = new ArrayList();
            // Matches case-insensitively against the code of every loaded item. An empty keyword
            // matches everything, because contains("") is true.
            for (ProductItem2 item : (List<ProductItem2>) outboxItems) {
                if (item.getKode().toUpperCase().contains(keyword.toUpperCase())) {
                    shows.add(item);
                }
            }

            // Shows the matches through a new adapter and leaves outboxItems untouched, so
            // clearing the query brings back the full list.
            adapter = new OutboxAdapter(akunOutbox.this, shows);
            listView.setAdapter(adapter);
        } catch (Exception ex) {
        }
    }

    private void saveFavorite(String mcode, String pids, String operat) {

    }

    // Binds ProductItem2 records to outbox rows, using each item's selected, show-checkbox and
    // date fields to set the row's look.
    public static class OutboxAdapter extends ArrayAdapter {
        private Context context;
        /**
         * Public so that the activity's click listeners can map a position to the list that is
         * actually on screen.
         */
        public List items;
        private LayoutInflater inflater;

        /**
         * Caches the row's child views so that recycled rows skip the findViewById calls.
         */
        static class ViewHolder {
            TextView codeText;
            TextView nameText;
            TextView idText;
            TextView dateText;
            TextView amountText;
            TextView statusText;
            TextView hiddenText;
            CheckBox checkBox;
            RelativeLayout extraLayout;
            LinearLayout rowLayout;
        }

        public OutboxAdapter(akunOutbox activity, List items) {
            super(activity, LayoutIds.item_outbox, items);
            this.context = activity;
            this.items = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and looks up views only when there is no recycled row to reuse.
            if (view == null) {
                // Inflate a new view
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(LayoutIds.item_outbox, null);

                holder = new ViewHolder();
                holder.codeText = (TextView) view.findViewById(ResourceIds.text_code);
                holder.extraLayout = (RelativeLayout) view.findViewById(ResourceIds.layout_extra);
                holder.amountText = (TextView) view.findViewById(ResourceIds.text_amount);
                holder.idText = (TextView) view.findViewById(ResourceIds.text_id);
                holder.statusText = (TextView) view.findViewById(ResourceIds.text_status);
                holder.hiddenText = (TextView) view.findViewById(ResourceIds.text_hidden);
                holder.nameText = (TextView) view.findViewById(ResourceIds.text_name);
                holder.dateText = (TextView) view.findViewById(ResourceIds.text_date);
                holder.checkBox = (CheckBox) view.findViewById(ResourceIds.checkbox_select);
                holder.rowLayout = (LinearLayout) view.findViewById(ResourceIds.layout_row);

                // Cache the view holder
                view.setTag(holder);
                // Associate each wrapper with its TextView
                view.setTag(ResourceIds.text_code, holder.codeText);
                view.setTag(ResourceIds.layout_extra, holder.extraLayout);
                view.setTag(ResourceIds.text_amount, holder.amountText);
                view.setTag(ResourceIds.text_id, holder.idText);
                view.setTag(ResourceIds.text_status, holder.statusText);
                view.setTag(ResourceIds.text_hidden, holder.hiddenText);
                view.setTag(ResourceIds.text_name, holder.nameText);
                view.setTag(ResourceIds.text_date, holder.dateText);
                view.setTag(ResourceIds.checkbox_select, holder.checkBox);
                view.setTag(ResourceIds.layout_row, holder.rowLayout);
            } else {
                // /เรียกใช้เก็บไว้ แทนการใช้ findViewById()
                // Recycling an existing view...
                holder = (ViewHolder) view.getTag();
            }

            ProductItem2 item = (ProductItem2) items.get(position);
            String itemId = String.valueOf(item.getId());
            holder.idText.setText(itemId);
            holder.hiddenText.setVisibility(View.GONE);
            holder.statusText.setText(item.getJudul());

            if (item.getKode() != null && item.getKode().length() > 0) {
                holder.codeText.setText(item.getKode().toUpperCase());
            }
            try {
                String oriDate = item.getTgl();
                // Keeps the text after the first space, for example "date 14:05:00" becomes
                // "14:05:00". With no space, indexOf returns -1 and the whole string is kept. Any
                // failure leaves the previous date text in place.
                oriDate = oriDate.substring(oriDate.indexOf(' ')+1);
                String displayDate = DateUtils.formatClock(oriDate);
                holder.dateText.setText(displayDate);
            } catch (Exception ex) {
            }

            if (item.getTglAwal().equalsIgnoreCase(DateUtils.formatDateSpaced())) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            holder.checkBox.setTag(position);
            // The checkbox state and the row background both follow the item's selected flag.
            holder.checkBox.setChecked(item.isSelected());
            if (item.isSelected()) {
                holder.rowLayout.setBackgroundColor(context.getResources().getColor(ColorIds.color_selected));
            } else {
                holder.rowLayout.setBackgroundColor(context.getResources().getColor(ColorIds.color_default));
            }

            // The flag set by updateSelectionState decides visibility here, which would override
            // the earlier hiding of today's checkbox.
            if (item.isShowCheckbox()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }

            // Today's records hide their checkbox again, after the show-checkbox flag was applied
            // above.
            if (((ProductItem2) items.get(position)).getTglAwal().equalsIgnoreCase(DateUtils.formatDateSpaced())) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }

            // A date title of "0" hides the extra block. Any other value is shown in the amount
            // text.
            if (item.getDateTitle().equalsIgnoreCase("0")) {
                holder.extraLayout.setVisibility(View.GONE);
            } else {
                holder.extraLayout.setVisibility(View.VISIBLE);
                try {
                    holder.amountText.setText(item.getDateTitle());
                } catch (Exception ex) {
                }
            }
            return view;
        }
    }


}
