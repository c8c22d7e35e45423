/*
 * Bottom sheet listing the entries of one menu title in a grid and opening the next screen for the
 * entry the user taps. The entries come from a per-title cache file or are fetched from the
 * server. onViewCreated shows a loading dialog and calls loadMenus, which chooses between the
 * cache and a fetch. parseCachedMenus and the background task both add to the shared items list
 * that MenuGridAdapter reads, and every path closes the loading dialog. A tap routes on the
 * entry's aksi value to one of two activities or to a second bottom sheet, then closes this sheet.
 */
package app.menu.sheet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.multi.MultiOptionBottomSheet;
import app.network.ApiClient2;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds;
import app.resources2.StyleIds;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.produk_lainlain.aksiSpiner;
import com.jalravo.produk_menu_grid.BottomSheetListView;
import com.jalravo.produk_norlaTec.detailNorlaTecNew;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CooldownChecker;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.JsonHelper;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuBottomSheet extends BottomSheetDialogFragment {

    /**
     * Shown before loading begins; dismissLoading closes it on each path that loadMenus can take.
     */
    private ProgressDialog loadingDialog;
    private MenuGridAdapter adapter;
    /**
     * Both get the constructor's title. title fills the header, while menuTitle names the cache
     * file, the cooldown key and the request's aksi value.
     */
    private String title, menuTitle; // yg pake menuTitle berarti yg buat cache file.
    private String category, homeMenu;
    /**
     * The same list object is given to MenuGridAdapter, so entries added here appear once
     * notifyDataSetChanged is called.
     */
    List items = new ArrayList();
    /**
     * The JSON text that parseCachedMenus reads. It is set from the cache file, and from a fetched
     * result when one replaces an empty list.
     */
    String responseJson;
    LinearLayout emptyLayout;
    ImageView emptyIcon;
    TextView emptyTitle, emptyMessage;

    public MenuBottomSheet(String title, String category, String homeMenu) {
        this.title = title;
        this.menuTitle = title;
        this.category = category;
        this.homeMenu = homeMenu;
    }

    /**
     * Leaves menuTitle null, which makes onViewCreated dismiss the sheet at once.
     */
    public MenuBottomSheet() {
        this(null, null, null);
    }

    @Override
    public int getTheme() {
        return StyleIds.bottomSheetTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(LayoutIds.menuBottomSheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A sheet re-created by the system has no menu title, so it is closed.
        if (menuTitle == null) {
            dismiss();
            return;
        }

        BottomSheetListView grid = view.findViewById(ResourceIds.menuList);
        ImageView closeBtn = view.findViewById(ResourceIds.sheetClose);
        TextView titleText = view.findViewById(ResourceIds.sheetTitle);
        emptyLayout = view.findViewById(ResourceIds.emptyLayout);
        emptyIcon = view.findViewById(ResourceIds.emptyIcon);
        emptyTitle = view.findViewById(ResourceIds.emptyTitle);
        emptyMessage = view.findViewById(ResourceIds.emptyMessage);

        /*######--Set default ketika view Empty-####*/
        emptyMessage.setText(getResources().getString(StringIds.defaultEmptyMessage));
        emptyIcon.setImageResource(DrawableRes.emptyState);

        titleText.setText(title);

        adapter = new MenuGridAdapter(getActivity(), LayoutIds.menuGridItem, items);
        grid.setAdapter(adapter);

        // Not cancelable, so the back key cannot close it during loading; only dismissLoading
        // does.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        loadMenus();

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getAksi is compared ignoring case. "list" opens detailNorlaTecNew, "multi" shows
                // MultiOptionBottomSheet with format, product code, title twice, description and
                // price, and any other value opens aksiSpiner with that value passed as "tipe".
                if (((ProductItem) items.get(position)).getAksi().equalsIgnoreCase("list")) {
                    // paket data

                    Intent i = new Intent(getActivity(), detailNorlaTecNew.class);
                    String formatTrx = ((ProductItem) items.get(position)).getFormatTrx();

                    i.putExtra("operator", ((ProductItem) items.get(position)).getJudul());
                    // "tujuan" is always passed empty, while "operator" and "judul" both carry the
                    // item's title.
                    i.putExtra("tujuan", "");
                    i.putExtra("judul", ((ProductItem) items.get(position)).getJudul());
                    i.putExtra("imgOperator", ((ProductItem) items.get(position)).getLinkImage());
                    i.putExtra("detail", ((ProductItem) items.get(position)).getDetail());
                    i.putExtra("groupMenu", ((ProductItem) items.get(position)).getGroupMenu());
                    i.putExtra("homeMenu", homeMenu);
                    i.putExtra("formatTrx", formatTrx);

                    startActivity(i);
                } else if(((ProductItem) items.get(position)).getAksi().equalsIgnoreCase("multi")) {
                    MultiOptionBottomSheet multiOptionBottomSheet = new MultiOptionBottomSheet(((ProductItem) items.get(position)).getFormatTrx(), ((ProductItem) items.get(position)).getKodeProduk(),  ((ProductItem) items.get(position)).getJudul(),
                            ((ProductItem) items.get(position)).getJudul(), ((ProductItem) items.get(position)).getKeterangan(), ((ProductItem) items.get(position)).getHarga());
                    multiOptionBottomSheet.show(getParentFragmentManager(),
                            multiOptionBottomSheet.getTag());
                } else {

                    Intent i = new Intent(getActivity(), aksiSpiner.class);
                    String formatTrx = ((ProductItem) items.get(position)).getFormatTrx();

                    i.putExtra("operator", ((ProductItem) items.get(position)).getJudul());
                    i.putExtra("tujuan", "");
                    i.putExtra("judul", ((ProductItem) items.get(position)).getJudul());
                    i.putExtra("imgOperator", ((ProductItem) items.get(position)).getLinkImage());
                    i.putExtra("detail", ((ProductItem) items.get(position)).getDetail());
                    i.putExtra("textField", ((ProductItem) items.get(position)).getTextField());
                    i.putExtra("tipe", ((ProductItem) items.get(position)).getAksi());
                    i.putExtra("keteranganProduk", ((ProductItem) items.get(position)).getKeteranganProduk());
                    i.putExtra("groupMenu", ((ProductItem) items.get(position)).getGroupMenu());
                    i.putExtra("homeMenu", homeMenu);
                    i.putExtra("keteranganProduk_new", ((ProductItem) items.get(position)).getKeteranganNew());
                    i.putExtra("formatTrx", formatTrx);

                    startActivity(i);
                }

                // Runs after any of the three branches, so the sheet closes right after starting
                // the next screen or sheet.
                dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void loadMenus() {
        String cachedJson = CacheFiles.readFile(getActivity(), menuTitle);
        responseJson = cachedJson;

        NetworkChecker networkChecker = new NetworkChecker(getActivity());

        // Online with a cache dated today: parse the cache, and a fetch may follow. Online
        // otherwise: fetch only, with nothing shown first. Offline without a cache: empty state.
        // Offline with a cache: parse it.
        if (networkChecker.isConnected()) {
            String fileDate = CacheFiles.fileDate(getActivity(), menuTitle);

            // The cache is fresh only when its file date equals today's formatCompactDate string.
            // This branch is empty, so a fresh cache falls through to parseCachedMenus.
            if (cachedJson != null && fileDate != null && fileDate.equalsIgnoreCase(DateUtils.formatCompactDate())) {

            } else {
                fetchMenus();
                return;
            }
        } else {
            // Offline with a cache falls through to parseCachedMenus, whose cooldown check can
            // still start a fetch.
            if (cachedJson == null) {

                emptyTitle.setText("Oops");
                emptyMessage.setText(getResources().getString(StringIds.noInternetMessage));
                emptyIcon.setImageResource(DrawableRes.emptyState);
                emptyLayout.setVisibility(View.VISIBLE);
                dismissLoading();
                return;
            }
        }

        parseCachedMenus();
    }

    private void fetchMenus() {
        // doInBackground runs off the main thread and only builds and sends the request; every
        // view change happens in onPreExecute and onPostExecute, which run on the main thread.
        class Sync extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            protected String doInBackground(String... params) {
                UserSessionHelper userSession = new UserSessionHelper(getActivity());
                String account = userSession.getAcUpper();

                HashMap menu = new HashMap<>();

                menu.put("a", account);
                menu.put("like", "tlp");
                // For example, a menuTitle of "Pulsa & Data" is sent as "pulsa dan data".
                menu.put("aksi", menuTitle.toLowerCase().replace("&", "dan"));

                ApiClient2 client = new ApiClient2();
                return client.request(menu, getActivity());
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Two fixed result strings, compared ignoring case, mark no connection and a
                // timeout. Either one shows an error state only when items is empty, so entries
                // already shown stay on screen.
                if (result.equalsIgnoreCase("no internet connections")) {
                    if (items.size() <= 0) {
                        emptyTitle.setText(getResources().getString(StringIds.noInternetTitle));
                        emptyMessage.setText(getResources().getString(StringIds.noInternetMessage));
                        emptyIcon.setImageResource(DrawableRes.emptyState);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                } else if (result.equalsIgnoreCase("connection time out")) {

                    if (items.size() <= 0) {
                        emptyTitle.setText(getResources().getString(StringIds.timeoutTitle));
                        emptyMessage.setText(getResources().getString(StringIds.timeoutMessage));
                        emptyIcon.setImageResource(DrawableRes.emptyState);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {

                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray data = json.getJSONArray("data");
                        // Every item gets this top-level groupMenu rather than the entry's own
                        // groupMenu value.
                        String groupMenu = json.getString("groupMenu");

                        // Only a non-empty data array is cached and refreshes the grid; an empty
                        // array leaves the cache, items and grid as they were.
                        if (data.length() > 0) {
                            CacheFiles.writeFile(getActivity(), result, menuTitle);

                            // Entries are added only to an empty list. After parseCachedMenus has
                            // filled it, a fetch only rewrites the cache file, and its entries
                            // show the next time the sheet parses that file.
                            if (items.size() <= 0) {
                                items.clear();
                                responseJson = result;

                                emptyLayout.setVisibility(View.GONE);
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject entry = data.getJSONObject(i);

                                    // getString and getJSONArray throw on a missing key, which
                                    // ends the loop. Entries added before the failing one stay in
                                    // items, and the catch below shows them.
                                    String operator = entry.getString("operator");
                                    String ownGroupMenu = entry.getString("groupMenu");
                                    String gambar = entry.getString("gambar2");
                                    String kodeOperator = entry.getString("kode_operator");
                                    JSONArray hlr = entry.getJSONArray("hlr");
                                    String detail = entry.getString("detail");
                                    String aksi = entry.getString("aksiMenu");
                                    String textField = entry.getString("textField");
                                    String keterangan = entry.getString("keterangan");
                                    String keterangan_new = JsonHelper.getJsonString("keterangan_new", entry);
                                    String formatTrx = JsonHelper.getJsonString("formatTrx", entry);

                                    ProductItem item = new ProductItem();
                                    item.setJudul(operator);
                                    item.setStatus("");
                                    item.setLinkImage(gambar);
                                    item.setDetail(detail);
                                    item.setAksi(aksi);
                                    item.setTextField(textField);
                                    item.setKeteranganProduk(keterangan);
                                    item.setGroupMenu(groupMenu);
                                    item.setKeteranganNew(keterangan_new);
                                    item.setFormatTrx(formatTrx);

                                    items.add(item);

                                }

                            } else {
                                if (data.length() <= 0 && items.size() <= 0) {

                                    emptyTitle.setText(getResources().getString(StringIds.noDataTitle));
                                    emptyMessage.setText(getResources().getString(StringIds.noDataMessage));
                                    emptyIcon.setImageResource(DrawableRes.emptyState);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        // On a parse failure the grid shows whatever entries were added before the
                        // error, and the load-failed state appears only if there are none.
                        e.getMessage();
                        adapter.notifyDataSetChanged();
                        if (items.size() <= 0) {
                            emptyTitle.setText(getResources().getString(StringIds.noDataTitle));
                            emptyMessage.setText(getResources().getString(StringIds.loadFailedMessage));
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Reached on every kind of result, so the loading dialog closes after errors,
                // empty data and success alike.
                dismissLoading();
            }
        }

        Sync sync = new Sync();
        sync.execute();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Appends the entries parsed from responseJson to items without clearing it first. An
     * exception ends the loop and keeps the entries added so far, with no empty state shown; the
     * dialog is then closed and the grid refreshed either way.
     */
    private void parseCachedMenus() {
        try {
            JSONObject json = new JSONObject(responseJson);
            JSONArray data = json.getJSONArray("data");
            String groupMenu = json.getString("groupMenu");

            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);

                // Each entry needs operator, groupMenu, gambar2, kode_operator, hlr as an array,
                // detail, aksiMenu, textField and keterangan, or parsing stops at that entry.
                // keterangan_new and formatTrx are read through JsonHelper instead.
                String operator = entry.getString("operator");
                String ownGroupMenu = entry.getString("groupMenu");
                String gambar = entry.getString("gambar2");
                String kodeOperator = entry.getString("kode_operator");
                JSONArray hlr = entry.getJSONArray("hlr");
                String detail = entry.getString("detail");
                String aksi = entry.getString("aksiMenu");
                String textField = entry.getString("textField");
                String keterangan = entry.getString("keterangan");
                String keterangan_new = JsonHelper.getJsonString("keterangan_new", entry);
                String formatTrx = JsonHelper.getJsonString("formatTrx", entry);

                ProductItem item = new ProductItem();
                item.setJudul(operator);
                item.setStatus("");
                item.setLinkImage(gambar);
                item.setDetail(detail);
                item.setAksi(aksi);
                item.setTextField(textField);
                item.setKeteranganProduk(keterangan);
                item.setGroupMenu(groupMenu);
                item.setKeteranganNew(keterangan_new);
                item.setFormatTrx(formatTrx);

                items.add(item);

            }
        } catch (Exception e) {
            e.getMessage();
        }

        dismissLoading();
        adapter.notifyDataSetChanged();

        // The check uses the menu title and 10. When it passes, a fetch runs even after a same-day
        // cache, and because items is usually filled by then, that fetch mostly just rewrites the
        // cache file.
        if (CooldownChecker.isCooldownElapsed(getActivity(), menuTitle, 10)) {
            fetchMenus();
        }
    }
}
