/*
 * Shows a paged, searchable list of saved favorite entries and lets the user rename them, delete
 * them (one, the marked ones, or all) and launch them as transactions. Every request goes through
 * the fragment's view model as a parameter map keyed by the session account code. The fragment
 * observes the view model's loading, list, selection-mode, error, success and message streams and
 * switches between the shimmer, the list, the empty view and the paging footer. The shared page
 * field decides whether a loading change replaces the whole list or only toggles the footer.
 * Resume, pull-to-refresh and success reload page 1, scrolling to the last row fetches the next
 * page, and typing in the search view triggers a debounced keyword reload.
 */
package db;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.jalravo.produk_menu_grid.data.PindahMenu;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.MenuFinder;
import com.jalravo.utils.ShortcutLauncher;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.TwoButtonDialog;

import app.menu.adapter.ImageMenuAdapter;

import app.paket.PaketInfo;

import app.product2.DownlineViewModel;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.resources2.DrawableRes;
import app.resources2.IdsA;
import app.resources2.IdsB;
import app.resources2.IdsC;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

/**
 * Long press enters selection mode, which shows the toolbar delete action, swaps the up icon and
 * turns taps into mark toggles.
 */
public class FavoriteFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayout emptyLayout, pagingLayout;
    ImageView emptyImage;
    TextView emptyTitle, emptySubtitle;
    SwipeRefreshLayout swipeRefresh;
    ShimmerFrameLayout shimmerLayout;
    /**
     * Stays 0 after loadFirstPage or a search until the scroll listener copies the view model's
     * current page into it. While it is below 1, updateLoading swaps the whole view instead of
     * only the footer.
     */
    int page = 0;
    /**
     * Mirrors the view model's visible stream. onCreateOptionsMenu reads it to show the delete
     * item, and the item tap handler reads it to choose between marking and opening options.
     */
    boolean selectMode = false;
    DownlineViewModel viewModel;
    ImageMenuAdapter adapter;
    private SearchView.OnQueryTextListener searchListener;
    /**
     * Kept so the next keystroke, or clearing the query, can remove the pending search from the
     * handler before it runs.
     */
    private Runnable searchRunnable;
    /**
     * Reused by the scroll listener so later pages stay filtered by the last search. It is null
     * after loadFirstPage, which makes the request unfiltered.
     */
    private String currentKeyword;
    /**
     * Created without an explicit looper, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private final Handler handler = new Handler();

    /* ============================================================
     * ===============      MODAL / DIALOG SECTION      ===========
     * ============================================================ */

    private void showDeleteSingleDialog(String id, String formatDownlineName) {
        // The confirmation message embeds the display name. Only the id is sent when the user
        // confirms.
        TwoButtonDialog dialog = new TwoButtonDialog(Objects.requireNonNull(getContext()),
                "Ya, hapus",
                "Tutup",
                "Konfirmasi",
                "Apakah anda yakin ingin menghapus favorit dengan nama " + formatDownlineName + "?",
                false);

        dialog.setCallback(new TwoButtonDialog.ButtonCallback() {
            @Override
            public void onPositive(Dialog dialog) {
                // The single id is wrapped in a list because buildDeleteParams takes a list. Type
                // "SINGLE" is also used when deleting marked items.
                List<String> ids = new ArrayList<>();
                ids.add(id);
                viewModel.deleteData(buildDeleteParams(ids, "SINGLE"));
                dialog.dismiss();
            }

            @Override
            public void onNegative(Dialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showDeleteAllDialog() {
        AlertDialog.Builder allDialog = new AlertDialog.Builder(getActivity());
        allDialog.setMessage("Apakah anda yakin menghapus semua transaksi favorit ?");
        allDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A bulk delete sends an empty list, so "ids" becomes "[]" with type "BULK".
                viewModel.deleteData(buildDeleteParams(new ArrayList<>(), "BULK"));
                dialog.dismiss();
            }
        });

        allDialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = allDialog.create();
        dialog.show();
    }

    /* ============================================================
     * ===============      PARAMS BUILDER SECTION      ===========
     * ============================================================ */

    private HashMap buildDeleteParams(List<String> ids, String type) {
        // A new session helper is created on each call, so the values are read fresh from the
        // current activity.
        HashMap map = new HashMap();

        UserSessionHelper userSession = new UserSessionHelper(getActivity());
        String accountCode = userSession.getAcUpper();
        String fb = userSession.getFb();

        map.put("pass", fb);
        map.put("a", accountCode);
        map.put("type", type);
        // The list is sent as its Arrays.toString text. For example, ids "7" and "9" become "[7,
        // 9]".
        map.put("ids", Arrays.toString(ids.toArray()));
        map.put("aksi", AppConstants.del_favorite_new);
        return map;
    }

    /**
     * The page number arrives as a string and the page size is fixed at 20. For example, ("3",
     * "abc") gives current_page "3" and keyword "abc", while a null keyword leaves the key out
     * entirely.
     */
    private HashMap buildListParams(String pageNum, String keyword) {
        HashMap map = new HashMap();

        UserSessionHelper userSession = new UserSessionHelper(getActivity());
        String accountCode = userSession.getAcUpper();

        map.put("a", accountCode);
        if (keyword != null)
            map.put("keyword", keyword);
        map.put("current_page", pageNum);
        map.put("page_size", "20");
        map.put("aksi", AppConstants.get_favorite_new);

        return map;
    }

    private HashMap buildRenameParams(String id, String strNamaBaru) {
        HashMap map = new HashMap();

        UserSessionHelper userSession = new UserSessionHelper(getActivity());
        String accountCode = userSession.getAcUpper();

        map.put("a", accountCode);
        map.put("id", id);
        map.put("nama", strNamaBaru);
        map.put("aksi", AppConstants.sync_update_favorit_v3);
        return map;
    }

    /* ============================================================
     * ===============   OBSERVER HANDLER SECTION      ============
     * ============================================================ */

    private void observeViewModel() {
        // All observers are bound to the view lifecycle, so they are dropped with the view and
        // registered again on the next onCreateView. The error and message streams are cast to
        // LiveData<String> so their String handlers can be attached.
        viewModel.getLoading().observe(this.getViewLifecycleOwner(), this::updateLoading);
        viewModel.getProducts().observe(this.getViewLifecycleOwner(), this::updateAdapterList);
        viewModel.getVisible().observe(this.getViewLifecycleOwner(), this::updateSelectMode);
        viewModel.getSelected().observe(this.getViewLifecycleOwner(), this::onListLoaded);
        ((LiveData<String>) viewModel.getError()).observe(this.getViewLifecycleOwner(), this::updateEmptyState);
        viewModel.getSuccess().observe(this.getViewLifecycleOwner(), this::onDataChanged);
        ((LiveData<String>) viewModel.getMessage()).observe(this.getViewLifecycleOwner(), this::showToast);
    }

    /**
     * Example: after loadFirstPage sets page to 0, loading true hides the list and empty view and
     * starts the shimmer and refresh spinner. Once scrolling has copied page 2 into the field,
     * loading only shows or hides the footer.
     */
    private void updateLoading(Boolean isLoading) {
        if (page < 1) {
            if (isLoading) {
                emptyLayout.setVisibility(View.GONE);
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
        } else {
            pagingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    private void updateAdapterList(List list) {
        adapter.submitList(list);
    }

    /**
     * selectMode is assigned before invalidateOptionsMenu because the rebuilt menu reads it to
     * decide whether the delete item is visible. The up icon switches between its default and
     * selection drawables.
     */
    private void updateSelectMode(Boolean isSelectMode) {
        selectMode = isSelectMode;

        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();

        Resources resources = getResources();
        Resources.Theme theme = getActivity().getTheme();
        if (!isSelectMode) {
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar()
                    .setHomeAsUpIndicator(ResourcesCompat.getDrawable(resources, DrawableRes.ic_home_default, theme));
        } else {
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar()
                    .setHomeAsUpIndicator(ResourcesCompat.getDrawable(resources, DrawableRes.ic_home_select, theme));
        }
    }

    /**
     * Marking off the last selected item leaves selection mode automatically.
     */
    private void onListLoaded(List list) {
        if (list.isEmpty())
            viewModel.setVisible(false);
    }

    /**
     * A non-null message shows the fixed empty texts, not the message itself, and hides the list.
     * A null message only hides the empty view and leaves the list's visibility to updateLoading.
     */
    private void updateEmptyState(String msg) {
        View hiddenView;
        if (msg != null) {
            emptyTitle.setText("Transaksi Favorit\nKosong :(\n. . . .");
            emptySubtitle.setText(getResources().getString(IdsC.favorite_empty_message));
            emptyLayout.setVisibility(View.VISIBLE);
            hiddenView = recyclerView;
        } else {
            hiddenView = emptyLayout;
        }

        hiddenView.setVisibility(View.GONE);
    }

    /**
     * A true value reloads page 1, which also clears the keyword and leaves selection mode.
     */
    private void onDataChanged(Boolean b) {
        if (b)
            loadFirstPage();
    }

    /**
     * Null values are skipped, so only actual messages produce a toast.
     */
    private void showToast(String msg) {
        if (msg != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /* ============================================================
     * ===============         PUBLIC ACTIONS            ===========
     * ============================================================ */

    public void showRenameDialog(String id, String currentName) {
        // The new name is sent exactly as typed, including empty text. Both the close icon and
        // save dismiss the dialog, and cancelling it sends nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), IdsD.rename_dialog_theme);
        View v = getLayoutInflater().inflate(IdsA.dialog_rename, null);
        builder.setView(v);

        ImageView ivClose = v.findViewById(ResourceIds.iv_close);
        TextView tvJudulFitur = v.findViewById(ResourceIds.tv_title);
        EditText etCustomPrice = v.findViewById(ResourceIds.et_name);
        Button btnSave = v.findViewById(ResourceIds.btn_save);

        tvJudulFitur.setText("Ubah Nama Favorit");

        etCustomPrice.setText(currentName);
        // The cursor is placed after the current name so the user can edit it from the end.
        etCustomPrice.setSelection(etCustomPrice.getText().toString().length());

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.updateData(buildRenameParams(id, etCustomPrice.getText().toString()));
                dialog.dismiss();
            }
        });
    }

    /**
     * With nothing marked, this goes straight to the single-delete confirmation for the given id.
     * The toolbar delete action calls it with id "0" and an empty name.
     */
    public void showFavoriteOptionsDialog(String formatDownlineId, String formatDownlineNama) {

        final List<String> options = new ArrayList<>();
        // The marked ids are captured when the dialog opens and reused when an option is picked.
        final List<String> selectedIds = viewModel.getSelectedIds();

        if (selectedIds.isEmpty())
            showDeleteSingleDialog(formatDownlineId, formatDownlineNama);
        else {
            options.add("Hapus Yang Ditandai");
            options.add("Hapus Semua");
            options.add("Tutup");
            final CharSequence[] dialogList = options.toArray(new String[0]);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The choice is dispatched by the label text, so the case strings must match
                    // the option labels exactly. Any other label, including "Tutup", just
                    // dismisses the dialog.
                    final String selectedText = dialogList[item].toString();
                    switch (selectedText) {
                        case "Hapus Yang Ditandai":
                            // All marked ids go out in one request with type "SINGLE".
                            viewModel.deleteData(buildDeleteParams(selectedIds, "SINGLE"));
                            break;
                        case "Hapus":
                            List<String> ids = new ArrayList<>();
                            ids.add(formatDownlineId);
                            viewModel.deleteData(buildDeleteParams(ids, "SINGLE"));
                            break;
                        case "Hapus Semua":
                            // Deleting everything asks for a second confirmation before the bulk
                            // request is sent.
                            showDeleteAllDialog();
                            break;
                        default:
                            dialog.dismiss();
                            break;
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Resetting page to 0 makes updateLoading treat this load as a first page. Clearing the
     * keyword and selection mode gives an unfiltered, unmarked list.
     */
    public void loadFirstPage() {
        page = 0;
        currentKeyword = null;
        viewModel.setVisible(false);
        viewModel.loadPage(buildListParams("1", null));
    }

    /**
     * The menu entry is looked up by code. If it is found, the shortcut is launched with the code
     * and transaction id, and any exception from the launch is reported with a toast. An unknown
     * code gets its own toast.
     */
    public void processTransaction(String kode, String idtransaksi) {
        MenuFinder menuFinder = new MenuFinder();
        PindahMenu menu = menuFinder.findMenu(kode, getActivity());

        String tag = idtransaksi + "**";
        tag += kode + "**";

        if (menu != null) {
            try {
                new ShortcutLauncher().launchShortcut(menu, kode, idtransaksi, getActivity());
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Tidak dapat memproses transaksi", Toast.LENGTH_SHORT).show();
                tag += e + "**";
            }
        } else
            Toast.makeText(getActivity(), "Tidak dapat diproses, format tidak ditemukan", Toast.LENGTH_SHORT).show();
    }

    /* ============================================================
     * ===============    UI LIFECYCLE & MENU SECTION    ===========
     * ============================================================ */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt on every invalidateOptionsMenu. The grid and list items are always
        // hidden.
        inflater.inflate(IdsB.menu_favorite, menu);

        MenuItem searchItem = menu.findItem(ResourceIds.action_search);
        MenuItem refreshItem = menu.findItem(ResourceIds.action_delete);
        MenuItem listItem = menu.findItem(ResourceIds.action_list);
        MenuItem gridItem = menu.findItem(ResourceIds.action_grid);

        gridItem.setVisible(false);
        listItem.setVisible(false);
        refreshItem.setVisible(true);
        searchItem.setVisible(true);

        // This overrides the line above it, so the delete item appears only in selection mode.
        refreshItem.setVisible(selectMode);

        if (getActivity() != null) {
            try {
                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                SearchView searchView = (SearchView) searchItem.getActionView();
                if (searchView != null && searchManager != null) {

                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

                    // A new listener is created each time the menu is rebuilt and attached at the
                    // end of this block.
                    searchListener = new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextChange(String query) {
                            // An empty query returns without loading, so clearing the text does
                            // not reload the list from here. A pending search is cancelled, and
                            // the shimmer shown for it is taken down again.
                            if (query.isEmpty()) {
                                if (searchRunnable != null)
                                    handler.removeCallbacks(searchRunnable);
                                if (recyclerView.getVisibility() == View.INVISIBLE) {
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                return true;
                            }

                            // INVISIBLE, not GONE, marks a search in progress, which the
                            // empty-query branch checks before taking the shimmer down.
                            recyclerView.setVisibility(View.INVISIBLE);
                            shimmerLayout.setVisibility(View.VISIBLE);
                            shimmerLayout.startShimmer();

                            if (searchRunnable != null) {
                                handler.removeCallbacks(searchRunnable);
                            }

                            // Each keystroke replaces the pending runnable, so only text left
                            // unchanged for 1000 ms is loaded. For example, typing "a" then "ab"
                            // quickly cancels the "a" search and loads only "ab".
                            searchRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // page is reset so the loading state for the search replaces
                                    // the whole list.
                                    page = 0;
                                    currentKeyword = query;
                                    viewModel.loadPage(buildListParams("1", query));
                                }
                            };

                            // Delay 1 detik setelah ngetik
                            handler.postDelayed(searchRunnable, 1000);

                            return true;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            // Submitting loads page 1 with the typed text at once, without the
                            // delay.
                            page = 0;
                            currentKeyword = s;
                            viewModel.loadPage(buildListParams("1", s));
                            return true;
                        }
                    };

                    // Cari tombol X (Close)
                    ImageView closeButton = null;
                    // Only direct children of the search view are checked, by comparing each
                    // drawable's constant state with the library clear icon. If no match is found,
                    // the default close behaviour stays.
                    for (int i = 0; i < searchView.getChildCount(); i++) {
                        View child = searchView.getChildAt(i);
                        if (child instanceof ImageView) {
                            ImageView potentialClose = (ImageView) child;
                            if (potentialClose.getDrawable() != null && potentialClose.getDrawable().getConstantState() != null) {
                                Drawable.ConstantState targetDrawable = potentialClose.getDrawable().getConstantState();
                                Drawable closeIconOriginal = ContextCompat.getDrawable(searchView.getContext(), androidx.appcompat.R.drawable.abc_ic_clear_material);
                                if (targetDrawable.equals(closeIconOriginal.getConstantState())) {
                                    closeButton = potentialClose;
                                    break;
                                }
                            }
                        }
                    }

                    if (closeButton != null) {
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty query just collapses the view. Otherwise the view also
                                // collapses and the query is cleared without submitting it.
                                if (searchView.getQuery().length() == 0)
                                    searchView.setIconified(true);
                                else {
                                    searchView.setIconified(true);
                                    searchView.setQuery("", false);
                                }
                            }
                        });
                    }

                    // Attaching the listener last means neither debounce nor submit fires until
                    // setup is done.
                    searchView.setOnQueryTextListener(searchListener);
                }
            } catch (Exception e) {
                e.getMessage();

            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(IdsA.fragment_favorite, container, false);
        emptyLayout = view.findViewById(ResourceIds.layout_empty);
        emptyImage = view.findViewById(ResourceIds.iv_empty);
        emptyTitle = view.findViewById(ResourceIds.tv_empty_title);
        emptySubtitle = view.findViewById(ResourceIds.tv_empty_subtitle);
        recyclerView = view.findViewById(ResourceIds.rv_favorite);
        shimmerLayout = view.findViewById(ResourceIds.shimmer_favorite);

        emptyImage.setImageResource(DrawableRes.img_empty_favorite);
        emptyLayout.setVisibility(View.GONE);

        // The view model is scoped to this fragment, so it outlives recreated views and keeps its
        // page and selection state.
        viewModel = new ViewModelProvider(this).get(DownlineViewModel.class);

        adapter = new ImageMenuAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        pagingLayout = view.findViewById(ResourceIds.layout_paging);
        swipeRefresh = view.findViewById(ResourceIds.swipe_refresh);

        setHasOptionsMenu(true);
        adapter.setListener(new ImageMenuAdapter.ImageMenuItemListener() {
            @Override
            public void onClick(PaketInfo menu, int position) {
                // In selection mode, the mark is toggled both in the adapter and in the view model
                // so they stay in step. Otherwise a dialog with options for that item opens.
                if (selectMode) {
                    adapter.toggleItem(menu, position);
                    viewModel.toggleSelected(menu);
                } else {
                    DialogFragment newFragment = new OptionsDialog(FavoriteFragment.this, menu);
                    newFragment.setCancelable(true);

                    newFragment.show(getActivity().getSupportFragmentManager(), "ActionBottomDialog");
                }
            }

            @Override
            public void onLongClick(PaketInfo menu, int position) {
                // A long press marks the item, turns selection mode on and vibrates for 50 ms.
                adapter.toggleItem(menu, position);

                viewModel.toggleSelected(menu);
                viewModel.setVisible(true);

                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
            }
        });

        // Paging example: current page 2, total 5, 40 rows, last visible index 39 and not loading,
        // so page "3" is requested with the current keyword.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;

                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int totalItems = layoutManager.getItemCount();
                Boolean isLoading = viewModel.isLoading();

                // Copying the view model's page here lets updateLoading later treat further loads
                // as footer-only.
                page = viewModel.getCurrentPage();
                int maxPage = viewModel.getTotalPage();

                if (page < maxPage && !isLoading && lastVisible == totalItems - 1) {
                    viewModel.loadPage(buildListParams(String.valueOf(page + 1), currentKeyword));
                }
            }
        });

        observeViewModel();
        // Pull-to-refresh uses the same reset as resume and success.
        swipeRefresh.setOnRefreshListener(this::loadFirstPage);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting the search item removes focus from the search view and its focused child. The
        // item is still consumed, so the method returns true.
        if (item.getItemId() == ResourceIds.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.clearFocus();

                View focused = searchView.getFocusedChild();
                if (focused != null) {
                    focused.clearFocus();
                }
            }
        } else if (item.getItemId() == ResourceIds.action_delete) {
            // The placeholder id "0" is used only if nothing is marked, in which case the
            // single-delete confirmation is shown.
            showFavoriteOptionsDialog("0", "");
        } else
            return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void onResume() {
        // Every resume rebuilds the menu and reloads page 1, so a previous search keyword and
        // selection are dropped.
        super.onResume();
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();

        loadFirstPage();
    }
}
