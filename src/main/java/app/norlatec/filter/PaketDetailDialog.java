/*
 * Shows a bottom sheet for one DetailNorlaTec_2021 package and starts aksiNorlaTec_2021 with its
 * data. The package, image URL and menu context arrive only through the constructor. A sheet
 * re-created through the no-argument constructor therefore has no package and closes itself.
 * onViewCreated looks up the views, wires the close and action buttons, and sets up the menu list
 * over detailItems. It then calls bindPaket last, which copies package fields into String fields,
 * parses the JSON detail into detailItems and fills the texts. The action button sends code and
 * textField, which only bindPaket assigns.
 */
package app.norlatec.filter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.paket2.MenuAdapter;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StyleIds;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.produk_norlaTec.aksi.aksiNorlaTec_2021;
import com.jalravo.produk_norlaTec.data.DetailNorlaTec_2021;
import com.jalravo.produk_norlaTec.data.Model_detail_aksi_paket_data;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom sheet with one package's details and a menu built from its JSON detail. Its action button
 * opens aksiNorlaTec_2021.
 */
public class PaketDetailDialog extends BottomSheetDialogFragment {
    Activity activity;
    private DetailNorlaTec_2021 norlaTec;
    /**
     * Stays null until bindPaket runs; the action button sends it as the "kode" extra.
     */
    String code = null;
    String nama = "";
    String harga = "";
    String poin = "";
    String title;
    String subTitle = "";
    String ketentuan = "";
    String status;
    String textField;

    RelativeLayout rootLayout;

    TextView codeView;
    TextView titleView;
    TextView nameView;
    TextView subtitleView;
    TextView priceView;
    TextView pointsView;

    TextView headerView;
    TextView infoView;

    RelativeLayout panel;
    Button actionButton;

    RecyclerView menuList;

    EditText input1;
    EditText input2;
    ImageView imageView;
    ImageView logoView;
    ImageView closeButton;

    View separator;

    /**
     * This same list object is handed to MenuAdapter in onViewCreated. bindPaket later appends the
     * parsed rows to it and then notifies the adapter.
     */
    ArrayList detailItems = new ArrayList();

    MenuAdapter menuAdapter;
    RecyclerView.LayoutManager layoutManager;

    String packageName;
    String imageUrl;
    private final String label;
    String groupMenu;
    String aksi;
    String tujuan;
    boolean isCombo;

    /**
     * Only stores references; nothing is read from the package until onViewCreated.
     */
    public PaketDetailDialog(Activity activity, String imageUrl, String label, DetailNorlaTec_2021 norlaTec, String groupMenu, String aksi, String tujuan, boolean isCombo) {
        this.activity = activity;
        this.norlaTec = norlaTec;
        this.imageUrl = imageUrl;
        this.label = label;
        this.groupMenu = groupMenu;
        this.aksi = aksi;
        this.tujuan = tujuan;
        this.isCombo = isCombo;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor. This one leaves
     * norlaTec null, which onViewCreated treats as a signal to dismiss.
     */
    public PaketDetailDialog() {
        this(null, null, null, null, null, null, null, false);
    }

    /**
     * The whole body shares one try block. Any exception is logged and stops the remaining steps,
     * so views after the failing step keep their layout defaults. Examples are a JSONException
     * from a malformed detail or a missing key, or a NullPointerException from a null harga.
     */
    private void bindPaket(DetailNorlaTec_2021 paket) {
        try {
            code = paket.getKode();
            nama = paket.getNama();
            harga = paket.getHarga();
            poin = paket.getPoin();
            title = paket.getTitle();
            subTitle = paket.getSubTitle();
            ketentuan = paket.getKetentuan();
            textField = paket.gettextField();

            String detail = paket.getDetail();

            // Each array element must have all four keys, because getString throws when a key is
            // missing. For example, [{"key":"a","val":"b","url":"","detail":""}] adds one model.
            // If the second element lacks "url", the first stays added and binding stops.
            JSONArray menu = new JSONArray(detail);
            for (int i = 0; i < menu.length(); i++) {
                JSONObject json = menu.getJSONObject(i);
                Model_detail_aksi_paket_data model = new Model_detail_aksi_paket_data();
                model.setKey(json.getString("key"));
                model.setVal(json.getString("val"));
                model.setUrl(json.getString("url"));
                model.setDetail(json.getString("detail"));

                detailItems.add(model);
            }

            nameView.setText(nama);
            subtitleView.setText(subTitle);

            // INVISIBLE keeps the price's space in the layout. The non-zero branch sets the text
            // but never sets visibility, so a price hidden in onViewCreated for check-price
            // packages stays hidden.
            if (harga.equalsIgnoreCase("0")) {
                priceView.setVisibility(View.INVISIBLE);
            } else {
                String price = CurrencyFormatter.formatRupiah(harga);
                priceView.setText(price);
            }

            if (poin.equalsIgnoreCase("0")) {
                pointsView.setVisibility(View.INVISIBLE);
            } else {
                pointsView.setText(poin + " Poin");
            }

            // A code of "ABC" is shown as " [ ABC ]".
            codeView.setText(" [ " + code + " ]");

            // Redraws the menu with the models appended above.
            menuAdapter.notifyDataSetChanged();

            UserSessionHelper session = new UserSessionHelper(getActivity());

            String onlineMode = session.getOnlineMode();

            // This final visibility overrides the one set by the poin check above. The null or
            // "online" mode and the "online2" mode both show points only when reward display is
            // on; any other mode hides them.
            if (onlineMode == null || onlineMode.equalsIgnoreCase("online")) {
                if (session.isTampilReward()) {
                    pointsView.setVisibility(View.VISIBLE);
                } else {
                    pointsView.setVisibility(View.GONE);
                }
            } else if (onlineMode.equalsIgnoreCase("online2")) {
                if (session.isTampilReward()) {
                    pointsView.setVisibility(View.VISIBLE);
                } else {
                    pointsView.setVisibility(View.GONE);
                }
            } else {
                pointsView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Log.e("PaketDetailDialog", "Could not bind package details", e);
        }
    }

    @Override
    public int getTheme() {
        return StyleIds.dialogTheme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {


            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.dialogLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A sheet re-created by the system has no package data, so it is closed.
        if (norlaTec == null) {
            dismiss();
            return;
        }

        rootLayout = view.findViewById(ResourceIds.itemLayout);

        titleView = view.findViewById(ResourceIds.titleLabel);
        nameView = view.findViewById(ResourceIds.titleView);
        subtitleView = view.findViewById(ResourceIds.subtitleLabel);
        priceView = view.findViewById(ResourceIds.priceLabel);
        pointsView = view.findViewById(ResourceIds.pointsLabel);
        codeView = view.findViewById(ResourceIds.codeView);

        headerView = view.findViewById(ResourceIds.headerLabel);

        closeButton = view.findViewById(ResourceIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // This button, found by aksiButton, is a different view from actionButton below.
        Button btnAksi = (Button) view.findViewById(ResourceIds.aksiButton);
        btnAksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intent extras with the same key replace each other. "tujuan" is first sent empty
                // and is replaced by the tujuan field only for combo packages, which also get
                // id_paket and isCombo. Both "harga" and "hj" carry the package's price.
                Intent intent = new Intent(getActivity(), aksiNorlaTec_2021.class);
                intent.putExtra("kode", code);
                intent.putExtra("nama_paket", norlaTec.getNama());
                intent.putExtra("quota", norlaTec.getKuota());
                intent.putExtra("aturanpakai", "");
                intent.putExtra("masaaktif", norlaTec.getMasaAktif());
                intent.putExtra("gambar", imageUrl);
                intent.putExtra("harga", norlaTec.getHarga());
                intent.putExtra("hj", norlaTec.getHarga());
                intent.putExtra("poin", norlaTec.getPoin());
                intent.putExtra("kodecek", "");
                intent.putExtra("aksiCek", "");
                intent.putExtra("cek_link", "");
                intent.putExtra("detailLink", "");
                intent.putExtra("tujuan", "");
                intent.putExtra("nama", packageName);
                intent.putExtra("judul", norlaTec.getOpr());
                intent.putExtra("tipe", "");
                intent.putExtra("placeholder", "");
                intent.putExtra("keyboard", "");
                intent.putExtra("kode_operator", norlaTec.getKode_opr());
                intent.putExtra("fee", "");
                intent.putExtra("textField", textField);
                intent.putExtra("keterangan", norlaTec.getSubTitle());
                intent.putExtra("status", status);
                intent.putExtra("groupMenu", groupMenu);
                intent.putExtra("aksi", aksi);
                if (isCombo) {
                    intent.putExtra("id_paket", norlaTec.getId_paket());
                    intent.putExtra("tujuan", tujuan);
                    intent.putExtra("isCombo", isCombo);
                }
                startActivity(intent);
                // The sheet closes once the action screen has been started.
                dismiss();
            }
        });

        actionButton = view.findViewById(ResourceIds.actionButton);
        infoView = view.findViewById(ResourceIds.infoText);

        separator = view.findViewById(ResourceIds.separator);

        panel = view.findViewById(ResourceIds.panel);

        logoView = view.findViewById(ResourceIds.logoView);

        input1 = view.findViewById(ResourceIds.input1);
        input2 = view.findViewById(ResourceIds.input2);

        imageView = view.findViewById(ResourceIds.imageView);

        menuList = view.findViewById(ResourceIds.menuList);
        // Uses a single-column grid. On first creation detailItems is still empty, because
        // bindPaket fills it later, so the view cache size is set to 0.
        layoutManager = new GridLayoutManager(activity, 1);
        menuList.setLayoutManager(layoutManager);
        menuList.setItemViewCacheSize(detailItems.size());

        menuAdapter = new MenuAdapter(activity, detailItems, "main_menu");
        menuList.setAdapter(menuAdapter);
        menuList.setHasFixedSize(true);

        // Done before bindPaket so that a check-price package keeps the price hidden; bindPaket's
        // non-zero branch does not make it visible again.
        if (norlaTec.getIsCheckHarga()) {
            priceView.setVisibility(View.INVISIBLE);
        }

        // Runs last because it writes into the views and the menuAdapter created above. Called
        // earlier, it would fail on null views, and the failure would only be logged.
        bindPaket(norlaTec);
    }
}
