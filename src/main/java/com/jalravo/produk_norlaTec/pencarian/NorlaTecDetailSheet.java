/*
 * Shows a package's details in a bottom sheet that fills the screen height, and on "continue"
 * opens aksiNorlaTec_2021 with those details as intent extras. The constructor stores the package
 * and the routing values (image URL, group menu, action, destination). onViewCreated finds the
 * views and attaches an adapter to the shared details list, then bindPackage copies the package
 * into fields, parses its detail JSON into that list and fills the text views. Separately,
 * onCreateDialog registers a show listener that sizes and expands the sheet once the dialog is on
 * screen.
 */
package com.jalravo.produk_norlaTec.pencarian;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.produk_norlaTec.aksi.aksiNorlaTec_2021;
import com.jalravo.produk_norlaTec.data.Model_detail_aksi_paket_data;
import com.jalravo.utils.CurrencyFormatter;

import java.util.ArrayList;

import resources.LayoutIds;
import app.resources2.ResourceIds;
import resources.StyleIds;

import org.json.JSONArray;
import org.json.JSONObject;

public class NorlaTecDetailSheet extends BottomSheetDialogFragment {
    // ui
    RelativeLayout headerLayout, bodyLayout;
    TextView headingText;
    Button actionButton;
    TextView footerText;
    ImageView closeButton, logoImage;
    EditText secondInput, firstInput;
    TextView labelText;
    RecyclerView recyclerView;
    View divider;
    TextView nameText, subtitleText, priceText, pointsText, codeText;
    ImageView iconImage;
    app.paket2.MenuAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    // params
    Activity activity;
    private final String extraKey;
    /**
     * Null when the no-argument constructor was used, which makes onViewCreated dismiss the sheet
     * before any view is bound.
     */
    private DetailNorlaTec_2021_pencarian packageData;
    /**
     * Stays null until bindPackage runs, and is sent as the "kode" extra.
     */
    String code = null;
    String name = "";
    String price = "";
    String points = "";
    String title;
    String subTitle = "";
    String terms = "";
    String status;
    /**
     * Filled by bindPackage from getTextField().toString() and sent as the "textField" extra.
     */
    String textField;
    String imageUrl;
    String groupMenu, action, destination, menuName;
    /**
     * The adapter built in onViewCreated is given this same list, so the entries bindPackage
     * appends become the rows once notifyDataSetChanged is called.
     */
    ArrayList details = new ArrayList();

    @Override
    public int getTheme() {
        return StyleIds.bottom_sheet_theme;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sizing waits for the show callback because the Material container view the sheet lives
        // in is looked up through the dialog that is being shown.
        dialog.setOnShowListener(this::onSheetShown);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.paket_data_detail_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A sheet re-created by the system has no package data, so it is closed.
        if (packageData == null) {
            dismiss();
            return;
        }

        bodyLayout = view.findViewById(ResourceIds.body_layout);

        headingText = view.findViewById(ResourceIds.heading_text);

        nameText = view.findViewById(ResourceIds.name_text);
        subtitleText = view.findViewById(ResourceIds.subtitle_text);
        priceText = view.findViewById(ResourceIds.price_text);
        pointsText = view.findViewById(ResourceIds.points_text);


        codeText = view.findViewById(ResourceIds.code_text);
        footerText = view.findViewById(ResourceIds.footer_text);
        closeButton = view.findViewById(ResourceIds.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button continueButton = view.findViewById(ResourceIds.continue_button);

        actionButton = view.findViewById(ResourceIds.action_button);
        labelText = view.findViewById(ResourceIds.label_text);
        divider = view.findViewById(ResourceIds.divider);
        headerLayout = view.findViewById(ResourceIds.header_layout);
        iconImage = view.findViewById(ResourceIds.icon_image);
        Button closeSheet = view.findViewById(ResourceIds.close_sheet_button);

        firstInput = view.findViewById(ResourceIds.first_input);
        secondInput = view.findViewById(ResourceIds.second_input);
        logoImage = view.findViewById(ResourceIds.logo_image);
        recyclerView = view.findViewById(ResourceIds.recycler_view);

        // A grid with a span count of 1 lays the detail rows out in a single column.
        layoutManager = new GridLayoutManager(activity,1);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(details.size());
        // The adapter must exist before bindPackage runs, because bindPackage ends with
        // adapter.notifyDataSetChanged().
        adapter = new app.paket2.MenuAdapter(activity, details, "main_menu");
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Runs after every findViewById above, since bindPackage writes straight into those text
        // views.
        bindPackage(packageData);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Price is sent under both "harga" and "hj", and the package name is read from
                // packageData rather than the name field; several keys are filled with empty
                // strings.
                Intent intent = new Intent(getActivity(), aksiNorlaTec_2021.class);
                intent.putExtra("kode", code);
                intent.putExtra("nama_paket", packageData.getNama());
                intent.putExtra("quota", packageData.getKuota());
                intent.putExtra("aturanpakai", "");
                intent.putExtra("masaaktif", packageData.getMasa_aktif());
                intent.putExtra("gambar", imageUrl);
                intent.putExtra("harga", packageData.getHarga());
                intent.putExtra("hj", packageData.getHarga());
                intent.putExtra("poin", packageData.getPoin());
                intent.putExtra("kodecek", "");
                intent.putExtra("aksiCek", "");
                intent.putExtra("cek_link", "");
                intent.putExtra("detailLink", "");
                intent.putExtra("tujuan", destination);
                intent.putExtra("nama", menuName);
                intent.putExtra("judul", packageData.getOpr());
                intent.putExtra("tipe", "");
                intent.putExtra("placeholder", "");
                intent.putExtra("keyboard", "");
                intent.putExtra("kode_operator", packageData.getKode_opr() );
                intent.putExtra("fee", "");
                intent.putExtra("textField", textField);
                intent.putExtra("keterangan", "");
                intent.putExtra("status", status);
                intent.putExtra("groupMenu", groupMenu);
                intent.putExtra("aksi", action);

                startActivity(intent);
                // The sheet is closed once the next screen has been started.
                dismiss();
            }
        });


    }

    /**
     * Every argument is only stored here; the views are bound later, in onViewCreated.
     */
    public NorlaTecDetailSheet(Activity activity, String imageUrl, String extraKey, DetailNorlaTec_2021_pencarian packageData, String groupMenu, String aksi, String tujuan) {
        this.activity = activity;
        this.packageData = packageData;
        this.imageUrl = imageUrl;
        this.extraKey = extraKey;
        this.groupMenu = groupMenu;
        this.action = aksi;
        this.destination = tujuan;
    }

    public NorlaTecDetailSheet() {
        // A fragment rebuilt by the system goes through this constructor, so every field it sets
        // is null.
        this(null, null, null, null, null, null, null);
    }

    /**
     * Any exception, including a JSONException from a detail entry with a missing key or a
     * NullPointerException from getTextField or getDetail returning null, jumps to the empty
     * catch, and every step after the failing one is skipped.
     */
    private void bindPackage(DetailNorlaTec_2021_pencarian packageData) {
        try {
            code = packageData.getKode();
            name = packageData.getNama();
            price = packageData.getHarga();
            points = packageData.getPoin();
            title = packageData.getTitle();
            subTitle = packageData.getSub_title();
            terms = packageData.getKetentuan();
            // The fields name, price, points and code are set before this call, so they keep their
            // values even if this line or the JSON parsing throws.
            textField = packageData.getTextField().toString();
            String detail = packageData.getDetail().toString();
            // The detail string must be a JSON array of objects, e.g.
            // [{"key":"Kuota","val":"10GB","url":"","detail":""}] gives one row.
            JSONArray array = new JSONArray(detail);

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // menangkap data
                Model_detail_aksi_paket_data listDetail = new Model_detail_aksi_paket_data();
                // getString throws if a key is absent, so each entry needs all four of key, val,
                // url and detail.
                listDetail.setKey(jsonObject.getString("key"));
                listDetail.setVal(jsonObject.getString("val"));
                listDetail.setUrl(jsonObject.getString("url"));
                listDetail.setDetail(jsonObject.getString("detail"));
                details.add(listDetail);
            }

            nameText.setText(name);
            subtitleText.setText(subTitle);

            // A price of "0" hides the price with INVISIBLE, which keeps its space in the layout,
            // while zero points below use GONE, which removes the view from the layout.
            if (price.equalsIgnoreCase("0")) {
                priceText.setVisibility(View.INVISIBLE);
            } else {
                priceText.setText(CurrencyFormatter.formatRupiah(price));
            }

            if (points.equalsIgnoreCase("0")) {
                pointsText.setVisibility(View.GONE);
            } else {
                // For example, points "25" is shown as "25 Poin".
                pointsText.setText(points + " Poin");
            }

            // For example, code "XL10" is shown as " [ XL10 ]".
            codeText.setText(" [ " + code + " ]");
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
        }
    }

    private void onSheetShown(DialogInterface dialog) {
        // The dialog built by a BottomSheetDialogFragment is a BottomSheetDialog, which this cast
        // depends on.
        com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog = (com.google.android.material.bottomsheet.BottomSheetDialog) dialog;
        setupSheet(bottomSheetDialog);
    }

    private void setupSheet(com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog) {
        // design_bottom_sheet is the Material frame that wraps the inflated layout, and its
        // behavior controls dragging.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);

            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int height = getScreenHeight();

            if (layoutParams != null) {
                // The frame's height is set to the full display height in pixels, so the sheet
                // covers the whole screen.
                layoutParams.height = height;
            }

            bottomSheet.setLayoutParams(layoutParams);
            // With collapsing skipped, a downward drag hides the sheet instead of stopping at the
            // peek height.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);

        }
    }

    private int getScreenHeight() {
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The result is in pixels, the same unit as the layout params height it is written to.
        return metrics.heightPixels;
    }

}
