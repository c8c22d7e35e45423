/*
 * Bottom sheet that turns a product's JSON detail into a list of distinct operator categories and
 * opens a follow-up screen for the tapped one. The constructor stores the session item and menu
 * strings. onViewCreated binds the views, attaches the adapter to operatorItems and shows a
 * non-cancelable progress dialog, then calls loadData. loadData parses sessionData's detail on the
 * calling thread, fills operatorItems, dismisses the dialog and refreshes the adapter. A tap picks
 * the target activity from the item's aksi value and forwards the shared strings as extras.
 */
package app.menu.sheet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.produk_lainlain.aksiSpiner;
import com.jalravo.produk_menu_grid.BottomSheetListView;
import com.jalravo.produk_norlaTec.detailNorlaTecNew;
import com.jalravo.utils.ProductItem;

import app.resources2.DrawableRes;
import resources.LayoutRes;
import app.resources2.ResourceIds;
import resources.StringRes;
import resources.StyleRes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorCategorySheet extends BottomSheetDialogFragment {
    LinearLayout container;
    ImageView logoImage;
    TextView subtitleView, messageView;
    MenuGridAdapter adapter;
    /**
     * The adapter holds this same list, so loadOperators fills it in place and
     * notifyDataSetChanged makes the rows appear.
     */
    List<ProductItem> operatorItems = new ArrayList<>();
    private String label, title, groupMenu;
    private ProgressDialog progressDialog;
    private ProductItem sessionData;
    /**
     * Passed through unchanged as extras to whichever activity a tap opens.
     */
    String homeMenu, formatTrx;

    public OperatorCategorySheet(String title, String groupMenu, ProductItem sessionData, String homeMenu, String formatTrx) {
        this.title = title;
        this.groupMenu = groupMenu;
        // label gets the same title and is the value onViewCreated writes into the header.
        this.label = title;
        this.sessionData = sessionData;
        this.homeMenu = homeMenu;
        this.formatTrx = formatTrx;
    }

    public OperatorCategorySheet() {
        // Every field stays null, so sessionData is null and onViewCreated closes the sheet before
        // touching any view.
        this(null, null, null, null, null);
    }

    private void loadData() {
        loadOperators();
    }

    private void hideProgress() {
        // Guards the case where the dialog was never created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void loadOperators() {
        try {
            // The detail is read as an array of objects, each needing kategoriOperator and gambar2
            // strings.
            JSONArray jsonArray = new JSONArray(sessionData.getDetail());
            // Holds category names already turned into items, so a repeated category keeps the
            // image of its first entry: entries A/img1, B/img2, A/img3 give two rows, A with img1
            // and B with img2.
            List diSelected = new ArrayList();
            // one entry per operator category
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject e = jsonArray.getJSONObject(i);
                if (!diSelected.contains(e.getString("kategoriOperator"))) {
                    String operator = e.getString("kategoriOperator");
                    String img = e.getString("gambar2");
                    diSelected.add(operator);
                    // Only operator, judul and image differ between items; detail, aksi, textField
                    // and both keterangan values are copied from the session item into every row.
                    ProductItem item = new ProductItem();
                    item.setOperator(operator);
                    item.setJudul(operator);
                    item.setLinkImage(img);
                    item.setDetail(sessionData.getDetail());
                    item.setAksi(sessionData.getAksi());
                    item.setTextField(sessionData.getTextField());
                    item.setKeteranganProduk(sessionData.getKeterangan());
                    item.setKeteranganNew(sessionData.getKeteranganNew());
                    operatorItems.add(item);
                }
            }
        } catch (Exception e) {
            // A parse failure ends the loop early; items added before the failing entry stay in
            // the list, and the steps below still run.
            String s = e.getMessage() + "*";
        }
        // Hiding the dialog and refreshing run whether parsing succeeded or not, so the
        // non-cancelable dialog is closed here.
        hideProgress();
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getTheme() {
        return StyleRes.bottomSheetTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(LayoutRes.operatorSheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet re-created by the system has no session item, so it is closed.
        if (sessionData == null) {
            dismiss();
            return;
        }
        BottomSheetListView lvMenuOperator = view.findViewById(ResourceIds.operatorList);
        ImageView ivClose = view.findViewById(ResourceIds.closeButton);
        TextView tvTitle = view.findViewById(ResourceIds.titleText);
        container = view.findViewById(ResourceIds.infoLayout);
        logoImage = view.findViewById(ResourceIds.infoImage);
        subtitleView = view.findViewById(ResourceIds.infoTitle);
        messageView = view.findViewById(ResourceIds.infoMessage);
        messageView.setText(getResources().getString(StringRes.operatorInfo));
        logoImage.setImageResource(DrawableRes.operatorInfoImage);
        tvTitle.setText(label);
        // The adapter must exist before loadData runs, since loadOperators calls
        // notifyDataSetChanged on it.
        adapter = new MenuGridAdapter(getActivity(), LayoutRes.operatorItem, operatorItems);
        lvMenuOperator.setAdapter(adapter);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        // Back presses cannot close it; only hideProgress dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        loadData();
        lvMenuOperator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every row carries the session item's aksi, so all rows take the same branch;
                // with a null aksi nothing opens and the sheet just closes.
                if (operatorItems.get(i).getAksi()!=null) {
                    // A substring test: any aksi containing "list" opens the detail screen, and
                    // every other value opens the spinner screen with that aksi sent as tipe.
                    if (operatorItems.get(i).getAksi().contains("list")) {
                        Intent intent = new Intent(getActivity(), detailNorlaTecNew.class);
                        intent.putExtra("operator", operatorItems.get(i).getOperator());
                        intent.putExtra("kategoriOperator", operatorItems.get(i).getJudul());
                        intent.putExtra("tujuan", "");
                        // operator and judul hold the same category name, so operator,
                        // kategoriOperator and judul extras all carry one value.
                        intent.putExtra("judul", operatorItems.get(i).getOperator());
                        intent.putExtra("imgOperator", operatorItems.get(i).getLinkImage());
                        intent.putExtra("detail", operatorItems.get(i).getDetail());
                        intent.putExtra("groupMenu", groupMenu);
                        intent.putExtra("homeMenu", homeMenu);
                        intent.putExtra("formatTrx", formatTrx);
                        startActivity(intent);
                    } else {
                        // Unlike the list branch, this screen also receives textField, tipe and
                        // both keterangan extras.
                        Intent intent = new Intent(getActivity(), aksiSpiner.class);
                        intent.putExtra("operator", operatorItems.get(i).getOperator());
                        intent.putExtra("kategoriOperator", operatorItems.get(i).getJudul());
                        intent.putExtra("tujuan", "");
                        intent.putExtra("judul", operatorItems.get(i).getOperator());
                        intent.putExtra("imgOperator", operatorItems.get(i).getLinkImage());
                        intent.putExtra("detail", operatorItems.get(i).getDetail());
                        intent.putExtra("textField", operatorItems.get(i).getTextField());
                        intent.putExtra("tipe", operatorItems.get(i).getAksi());
                        intent.putExtra("keteranganProduk", operatorItems.get(i).getKeteranganProduk());
                        intent.putExtra("groupMenu", groupMenu);
                        intent.putExtra("homeMenu", homeMenu);
                        intent.putExtra("keteranganProduk_new", operatorItems.get(i).getKeteranganNew());
                        intent.putExtra("formatTrx", formatTrx);
                        startActivity(intent);
                    }
                }
                // Runs after either branch, or none, so a tap always closes the sheet.
                dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
