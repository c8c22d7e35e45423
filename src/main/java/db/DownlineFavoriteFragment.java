/*
 * Shows a paged, searchable list of "Transfer Downline" favorites and lets the user add, rename,
 * delete or act on them through dialogs. Each call that sends data to DownlineViewModel passes a
 * HashMap of form fields built by one of the build*Params helpers, and the fragment reacts to the
 * view model's LiveData in observeViewModel. When the success LiveData emits true, refresh reloads
 * page "1". Selection mode starts on a long press and is mirrored in isSelecting, the toolbar
 * background and the menu. It ends when the selected list becomes empty. onResume also calls
 * refresh, so the list reloads each time the screen comes back.
 */
package db;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.jalravo.component.CustomFloatingActionButton;
import com.jalravo.menu_akun.downline.tarikSaldo;
import com.jalravo.menu_akun.downline.transferSaldo;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import app.menu.adapter.MenuAdapter;
import com.jalravo.R;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LiveData;
import app.paket.PaketInfo;
import app.product2.DownlineViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DownlineFavoriteFragment extends Fragment {


    /**
     * Empty-state block that showEmptyMessage shows when the view model reports a non-null error
     * message and hides when it reports null.
     */
    LinearLayout layoutEmpty;
    ImageView imageIcon;
    TextView textTitle, textSubtitle;

    CustomFloatingActionButton fabAdd;
    RecyclerView recyclerView;
    MenuAdapter adapter;
    private SearchView.OnQueryTextListener queryListener;

    ShimmerFrameLayout shimmerLayout;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout contentLayout;

    /**
     * Local copy of the view model's visible flag, written only by applyActionBarTheme. It decides
     * whether a tap toggles selection or opens the action list, and whether menuDelete is shown.
     */
    boolean isSelecting = false;
    DownlineViewModel viewModel;

    /**
     * Set to zero by refresh and by a search submit, and overwritten by the scroll listener with
     * the view model's page number. setLoading reads it to choose between the first-page shimmer
     * and the contentLayout indicator.
     */
    private int currentPage = 0;
    /**
     * Keyword of the last submitted search. The scroll listener reuses it when it requests further
     * pages, so they continue the same filter. It is null after refresh.
     */
    private String currentKeyword;



    /**
     * Prefills the shared favorite dialog layout with the item's name and note. On submit both
     * fields, edited or not, are sent together with the item's code as the record id.
     */
    private void showEditDialog(PaketInfo item) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        getActivity(),
                        R.style.dialogTheme
                );

        View v = getLayoutInflater().inflate(R.layout.layout_favorite_dialog, null);
        builder.setView(v);

        ImageView btnClose = v.findViewById(R.id.btnClose);
        TextView title = v.findViewById(R.id.dialogTitle);

        EditText name = v.findViewById(R.id.nameInput);
        EditText note = v.findViewById(R.id.noteInput);
        Button btn = v.findViewById(R.id.btnSubmit);

        title.setText("Edit Downline Favorit");

        name.setText(item.getName());
        note.setText(item.getNote());


        final AlertDialog d = builder.create();
        d.setCancelable(true);
        d.show();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                // ambil input user
                String nameText = name.getText().toString();
                String noteText = note.getText().toString();

                // buat params pakai helper
                HashMap<String, String> params = buildUpdateParams(
                        item.getCode(),  // id favorite
                        nameText,       // judul
                        noteText        // tujuan
                );

                // panggil ViewModel untuk update
                viewModel.updateData(params);
            }
        });

    }

    /**
     * Uses the same layout as the edit dialog but starts empty, and builds add params, which carry
     * no id, before passing them to loadList.
     */
    private void showAddDialog() {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        getActivity(),
                        R.style.dialogTheme
                );

        View v = getLayoutInflater().inflate(R.layout.layout_favorite_dialog, null);
        builder.setView(v);

        ImageView btnClose = v.findViewById(R.id.btnClose);
        TextView title = v.findViewById(R.id.dialogTitle);

        EditText name = v.findViewById(R.id.nameInput);
        EditText note = v.findViewById(R.id.noteInput);
        Button btn = v.findViewById(R.id.btnSubmit);

        title.setText("Tambah Downline Favorit");



        final AlertDialog d = builder.create();
        d.setCancelable(true);
        d.show();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                // ambil input user
                String nameText = name.getText().toString();
                String noteText = note.getText().toString();

                // buat params pakai helper
                HashMap<String, String> params = buildAddParams(
                        nameText,       // nama downline / judul favorit
                        noteText        // keterangan / tujuan
                );

                // panggil ViewModel untuk tambah favorite
                viewModel.loadList(params);
            }
        });

    }

    /**
     * Asks for confirmation before a bulk delete; only the positive button sends anything.
     */
    private void showDeleteAllConfirm(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        // A bulk delete sends an empty id list, which Arrays.toString turns into
                        // "[]", with type "BULK" instead of "SINGLE".
                        HashMap<String, String> params =
                                buildDeleteParams(new ArrayList<>(), "BULK");

                        viewModel.deleteData(params);



                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:

                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        builder.setMessage(
                "Apakah anda yakin menghapus semua transaksi favorit ?")
                .setPositiveButton("Ya",dialogClickListener)
                .setNegativeButton("Batal",dialogClickListener)
                .show();
    }
    /**
     * Builds the toolbar delete menu. The list returned by getSelectedIds decides which choices
     * appear. With marked items the choices are marked delete, delete-all and close. Without marks
     * they are delete of the given id and close.
     */
    private void showItemActions(String id) {

        final java.util.List<String> displayItems = new java.util.ArrayList<>();
        final java.util.List<?> selected = viewModel.getSelectedIds();

        // ===== Pilihan hapus tergantung item yang ditandai
        if (!selected.isEmpty()) {
            displayItems.add("Hapus Yang Ditandai");
            displayItems.add("Hapus Semua");
        } else {
            displayItems.add("Hapus");
        }

        // ===== Pilihan tutup selalu terakhir
        displayItems.add("Tutup");

        final CharSequence[] items = displayItems.toArray(new String[0]);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Choices are dispatched by their label text, not by position, so each string
                // added above must match its case label exactly. An unmatched label falls to
                // default and only closes the dialog.
                String selectedText = items[which].toString();

                switch (selectedText) {

                    case "Hapus Yang Ditandai": {

                        HashMap<String,String> params =
                                buildDeleteParams(selected,"SINGLE");

                        viewModel.deleteData(params);


                        break;
                    }

                    case "Hapus Semua": {

                        showDeleteAllConfirm();


                        break;
                    }

                    // Deletes only the id passed in as a one-element SINGLE request; the toolbar
                    // path passes "0".
                    case "Hapus": {


                        List<String> selection = new ArrayList<>();
                        selection.add(id);
                        HashMap<String,String> params=buildDeleteParams(selection,"SINGLE");

                        viewModel.deleteData(params);



                        break;
                    }

                    case "Tutup":
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * Per-item menu for a tap outside selection mode. Rename reopens the edit dialog, and the two
     * balance actions open their screens with the item's note. Delete sends the item's code as a
     * one-element SINGLE delete.
     */
    private void showFavoriteActions(PaketInfo item) {

        // bikin list action
        List<String> actionsList = new ArrayList<>();
        actionsList.add("Ubah Nama");
        actionsList.add("Transfer Saldo");
        actionsList.add("Tarik Saldo");
        actionsList.add("Hapus Favorit");

        final CharSequence[] actionItems = actionsList.toArray(new String[0]);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        builder.setItems(actionItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selected = actionItems[which].toString();
                switch (selected) {

                    case "Ubah Nama":

                        showEditDialog(item);

                        break;

                    case "Transfer Saldo":

                        Intent intentTransfer = new Intent(getActivity(), transferSaldo.class);
                        // The note is the value that add and update send as "tujuan". The transfer
                        // screen receives it under the "kd" extra, the withdrawal under "no".
                        intentTransfer.putExtra("kd", item.getNote());
                        startActivity(intentTransfer);
                        break;

                    case "Tarik Saldo":

                        Intent intentTarik = new Intent(getActivity(), tarikSaldo.class);
                        intentTarik.putExtra("no", item.getNote());
                        startActivity(intentTarik);
                        break;

                    case "Hapus Favorit":


                        List<String> selection = new ArrayList<>();
                        selection.add(item.getCode());
                        HashMap<String,String> params=buildDeleteParams(selection,"SINGLE");

                        viewModel.deleteData(params);



                        break;

                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * Shared delete request built from session fields from UserSessionHelper (getAcUpper as "a",
     * getFb as "pass"), the given type and the whole id list as one string. For example, a single
     * code "7" makes the ids field "[7]".
     */
    private HashMap<String, String> buildDeleteParams(List<?> ids, String tipe) {

        HashMap<String, String> params = new HashMap<>();

        UserSessionHelper user = new UserSessionHelper(getActivity());

        String userId = user.getAcUpper();
        String fb = user.getFb();

        params.put("pass", fb);
        params.put("a", userId);
        params.put("type", tipe);

        // ids dikirim sebagai teks hasil Arrays.toString, contoh: [1, 2]
        params.put("ids", Arrays.toString(ids.toArray()));
        params.put("menu", "Transfer Downline");
        params.put("aksi", AppConstants.del_favorite_new);

        return params;
    }
    /**
     * Every observer is bound to the view's lifecycle owner, so the callbacks stop when the view
     * is destroyed and are registered again on the next onCreateView.
     */
    private void observeViewModel() {

        viewModel.getVisible().observe(getViewLifecycleOwner(), aBoolean -> applyActionBarTheme(aBoolean));


        viewModel.getLoading().observe(getViewLifecycleOwner(), loading ->
                setLoading(loading));


        viewModel.getProducts().observe(getViewLifecycleOwner(), items ->
                updateAdapter(items));


        viewModel.getSelected().observe(getViewLifecycleOwner(), selected ->
                hideSelectionIfEmpty(selected));


        ((LiveData<String>) viewModel.getError()).observe(getViewLifecycleOwner(), msg ->
                showEmptyMessage(msg));


        viewModel.getSuccess().observe(getViewLifecycleOwner(), shouldReload ->
                onReloadRequested(shouldReload));


        ((LiveData<String>) viewModel.getMessage()).observe(getViewLifecycleOwner(), message ->
                showToast(message));
    }
    /**
     * The flag is stored before invalidateOptionsMenu because the rebuilt menu reads isSelecting
     * to show or hide menuDelete. The toolbar gets layout_toolbar_bg normally and
     * layout_connectivity while selecting.
     */
    private void applyActionBarTheme(Boolean isSelecting) {

        this.isSelecting = isSelecting;

        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();

        if (!isSelecting)
            ((AppCompatActivity)getActivity())
                    .getSupportActionBar()
                    .setBackgroundDrawable(ResourcesCompat.getDrawable(
                            getResources(),
                            R.drawable.layout_toolbar_bg,
                            getActivity().getTheme()));
        else
            ((AppCompatActivity)getActivity())
                    .getSupportActionBar()
                    .setBackgroundDrawable(ResourcesCompat.getDrawable(
                            getResources(),
                            R.drawable.layout_connectivity,
                            getActivity().getTheme()));
    }
    /**
     * There are two loading styles. Once currentPage is 1 or more, only contentLayout is toggled,
     * and the visible rows stay in place while a further page loads. At page 0, after a refresh or
     * a search, the list and the empty state are hidden behind the shimmer and the swipe spinner.
     * When loading ends the list is shown again, and the empty state is left to showEmptyMessage.
     */
    private void setLoading(Boolean isLoading) {

        if (currentPage >= 1) {

            contentLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);

        } else {

            if (isLoading) {

                layoutEmpty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);

                shimmerLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(true);
                shimmerLayout.startShimmer();

            } else {

                swipeRefresh.setRefreshing(false);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);

                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
    private void updateAdapter(List<PaketInfo> items) {

        adapter.submitList(items);
    }
    /**
     * When the last marked item is toggled off, setting visible to false leaves selection mode
     * through applyActionBarTheme.
     */
    private void hideSelectionIfEmpty(List<PaketInfo> selected) {

        if (selected.isEmpty())
            viewModel.setVisible(false);
    }
    /**
     * Any non-null message switches to the fixed empty text, and the message content itself is not
     * displayed. Null hides the empty state without touching the list's visibility.
     */
    private void showEmptyMessage(String message) {

        if (message != null) {

            textTitle.setText("Downline Favorit\nKosong :(\n. . . .");
            textSubtitle.setText(getResources().getString(R.string.strEmptySubtitle));

            layoutEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } else {

            layoutEmpty.setVisibility(View.GONE);
        }
    }
    /**
     * A true value reloads the first page from scratch through refresh; false is ignored.
     */
    private void onReloadRequested(Boolean shouldReload) {

        if (shouldReload) {

            refresh();
        }
    }
    private void showToast(String message) {

        if (message != null) {

            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Replaces the search button's default click. With an empty query the view collapses.
     * Otherwise the text is cleared without submitting (false), and refresh loads the unfiltered
     * first page and clears currentKeyword.
     */
    private void onSearchIconClicked(SearchView searchView, View v) {

        if (searchView.getQuery().length() == 0) {

            searchView.setIconified(true);

        } else {

            searchView.setQuery("", false);

            refresh();
        }
    }

    /**
     * Add request. The name goes as "judul" and the note as "tujuan", the same two fields the
     * update request uses, with a fixed "kodeProduk" of "TD" and "namaMenu" of "kosong".
     */
    public HashMap buildAddParams(
            String nama,
            String kdProduk
    ) {
        HashMap<String, String> params = new HashMap();
        UserSessionHelper UserSessionHelper = new UserSessionHelper(getActivity());
        String email = UserSessionHelper.getAcUpper();

        params.put("a",email);
        params.put("namaMenu","kosong");
        params.put("menu","Transfer Downline");
        params.put("tujuan",kdProduk);
        params.put("judul",nama);
        params.put("kodeProduk","TD");
        params.put("aksi",AppConstants.sync_u_favorit_v3);

        return params;
    }

    /**
     * Paged list request with 20 rows per page. Refresh and a new search both ask for page "1".
     * The keyword is "" from refresh, the submitted text from a search, or whatever currentKeyword
     * holds when the scroll listener pages.
     */
    public HashMap buildSearchParams(
            String page,
            String keyword
    ) {

        HashMap<String, String> params = new HashMap<>();

        UserSessionHelper UserSessionHelper = new UserSessionHelper(getActivity());
        String email = UserSessionHelper.getAcUpper();

        params.put("a", email);
        params.put("menu", "Transfer Downline");
        params.put("keyword", keyword);
        params.put("current_page", page);
        params.put("page_size", "20");

        params.put("aksi",AppConstants.get_favorite_new);

        return params;
    }

    /**
     * Update request keyed by the favorite's code, sent as "id".
     */
    public HashMap buildUpdateParams(
            String id,
            String nama,
            String tujuan
    ) {
        HashMap<String, String> params = new HashMap();
        UserSessionHelper UserSessionHelper = new UserSessionHelper(getActivity());
        String email = UserSessionHelper.getAcUpper();

        params.put("a", email);
        params.put("id", id);
        params.put("judul", nama);
        params.put("tujuan", tujuan);
        params.put("aksi", AppConstants.sync_update_favorit_v3);

        return params;
    }

    /**
     * Resets paging to page 0 and drops the keyword before asking for page "1" with an empty
     * keyword, so setLoading shows the full shimmer. It is called by swipe-to-refresh, the search
     * clear button, a success emission and onResume.
     */
    public void refresh() {

        currentPage = 0;
        currentKeyword = null;

        viewModel.loadPage(
                buildSearchParams("1", "")
        );
    }


    /**
     * Runs again after each invalidateOptionsMenu from applyActionBarTheme, so the search view's
     * listeners are set up anew each time.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_downline_favorite, menu);

        MenuItem searchItem = menu.findItem(R.id.menuSearch);
        MenuItem menuDelete = menu.findItem(R.id.menuDelete);
        MenuItem menuExtra = menu.findItem(R.id.menuExtra);
        MenuItem menuHidden = menu.findItem(R.id.menuHidden);

        menuHidden.setVisible(false);
        menuExtra.setVisible(false);
        menuDelete.setVisible(true);
        searchItem.setVisible(true);

        // This overrides the unconditional true set above; menuDelete shows only in selection
        // mode.
        menuDelete.setVisible(isSelecting);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // A submitted search restarts paging like refresh but keeps the keyword for
                    // later pages.
                    currentPage = 0;
                    currentKeyword = newText;
                    viewModel.loadPage(
                            buildSearchParams("1", newText)
                    );
                    return true;
                }
            };

            // The button is looked up by the appcompat resource id so that the clear behaviour in
            // onSearchIconClicked replaces its default expand click.
            ImageView searchIcon = (ImageView)
                    searchView.findViewById(androidx.appcompat.R.id.search_button);

            searchIcon.setOnClickListener(v -> {
                onSearchIconClicked(searchView, v);
            });

            searchView.setOnQueryTextListener(queryListener);
        }


        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds the views, gets the fragment-scoped view model, wires the list, paging, click and
     * refresh listeners, and then starts observing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_downline_favorite, container, false);

        layoutEmpty = root.findViewById(R.id.layoutEmpty);
        imageIcon = root.findViewById(R.id.imageIcon);
        textTitle = root.findViewById(R.id.textTitle);
        textSubtitle = root.findViewById(R.id.textSubtitle);
        fabAdd = root.findViewById(R.id.fabAdd);

        recyclerView = root.findViewById(R.id.recyclerView);
        contentLayout = root.findViewById(R.id.contentLayout);
        shimmerLayout = root.findViewById(R.id.shimmerLayout);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);

        imageIcon.setImageResource(R.drawable.iconEmpty);
        layoutEmpty.setVisibility(View.GONE);


        // ViewModelProvider(this) scopes the view model to this fragment rather than to the host
        // activity.
        viewModel = new ViewModelProvider(this).get(DownlineViewModel.class);

        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Infinite scroll: when the last item is visible, nothing is loading and more pages
        // remain, the next page is requested. For example, view model page 2 of 5 with 40 items
        // and lastVisible 39 gives a request for "3" with currentKeyword.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager == null) {
                    return;
                }

                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int totalItems = layoutManager.getItemCount();

                Boolean isLoadingMore = viewModel.isLoading();
                // Copying the page number here is what moves setLoading into the load-more style
                // for later loads.
                currentPage = viewModel.getCurrentPage();
                int totalPages = viewModel.getTotalPage();


                // cek sudah scroll sampai akhir atau belum
                if (currentPage < totalPages
                        && !isLoadingMore
                        && lastVisible == totalItems - 1) {

                    int nextPage = currentPage + 1;

                    viewModel.loadPage(
                            buildSearchParams(
                                    String.valueOf(nextPage),
                                    currentKeyword
                            )
                    );
                }
            }
        });



        // A tap toggles the row in selection mode and otherwise opens the item actions. A long
        // press always toggles the row, switches selection mode on and vibrates for 50 ms. Both
        // the adapter and the view model are toggled, one for the row and the other for the
        // selected list that showItemActions reads.
        adapter.setListener(new MenuAdapter.MenuItemListener() {
            @Override
            public void onClick(PaketInfo menu, int pos) {
                if (isSelecting == true) {
                    adapter.toggleItem(menu, pos);
                    viewModel.toggleSelected(menu);
                }else{


                  showFavoriteActions(menu);

                }
            }

            @Override
            public void onLongClick(PaketInfo menu, int pos) {
                adapter.toggleItem(menu, pos);
                viewModel.toggleSelected(menu);
                viewModel.setVisible(true);
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);

            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showAddDialog();
            }
        });


        // setHasOptionsMenu is needed for onCreateOptionsMenu and onOptionsItemSelected to be
        // called for this fragment.
        setHasOptionsMenu(true);
        observeViewModel();

        swipeRefresh.setOnRefreshListener(this::refresh);


        return root;
    }

    /**
     * Restores the plain toolbar colour so the selection background does not stay on the host
     * activity's bar after this view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((AppCompatActivity)getActivity())
                .getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorToolbar)));
    }

    /**
     * The delete item opens showItemActions with id "0". Tapping the search item only clears focus
     * from its view and focused child, then returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuDelete) {

            showItemActions("0");
            return true;
        } else if (item.getItemId() == R.id.menuSearch) {
            SearchView searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.clearFocus();
                View focusedChild = searchView.getFocusedChild();
                if (focusedChild != null) {
                    focusedChild.clearFocus();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads page "1" every time the fragment resumes, which is also its first load, since
     * onCreateView only wires things up. Returning from the transfer or withdrawal screens
     * therefore reloads the list too.
     */
    @Override
    public void onResume() {

        refresh();

        super.onResume();
    }
}
