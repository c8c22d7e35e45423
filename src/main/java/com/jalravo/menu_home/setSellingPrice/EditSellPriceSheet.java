/*
 * Shows a bottom sheet that displays a product's buy price and profit amount as currency text. The
 * buy price is always locked, and a default-profit checkbox either locks the profit field or
 * unlocks it for editing. SheetFactory puts the product into the fragment arguments as a
 * Parcelable, and onViewCreated reads it back to fill both fields, whose text watchers reformat
 * every edit. Save strips currency markup from the profit text, passes the product code, that
 * amount and a checkbox state to the registered OnSavePriceListener, then dismisses. Cancel only
 * dismisses.
 */
package com.jalravo.menu_home.setSellingPrice;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.menu_home.setSellingPrice.data.SettingProductDetail;
import com.jalravo.utils.CurrencyFormatter;

import androidx.core.content.ContextCompat;

import com.jalravo.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class EditSellPriceSheet extends BottomSheetDialogFragment {

  /**
   * Receives the result of Save; kodeProduk is an empty string when no product was found in the
   * arguments.
   */
  public interface OnSavePriceListener {
    void onSavePrice(@NonNull String kodeProduk, @NonNull String hargaJual, boolean priceDefault);
  }

  public static final class SheetFactory {
    private SheetFactory() {}

    /**
     * Stores the product under the same key that onViewCreated reads, so the product survives with
     * the fragment's arguments when the sheet is recreated.
     */
    public EditSellPriceSheet newInstance(@NonNull SettingProductDetail productItem) {
      Intrinsics.checkNotNullParameter(productItem, "productItem");

      EditSellPriceSheet sheet = new EditSellPriceSheet();
      Bundle args = new Bundle();
      args.putParcelable("product_bundle_key", productItem);
      sheet.setArguments(args);

      return sheet;
    }
  }

  public static final SheetFactory FACTORY = new SheetFactory();

  /**
   * Must be set through setOnSavePriceListener before Save is tapped, because onSaveClick calls it
   * without a null check.
   */
  private OnSavePriceListener onSavePriceSetting;
  private TextView tvProductName;
  private Button btnSave;
  private Button btnCancel;
  private EditText edProfit;
  private EditText edPriceBuy;
  private CheckBox cbPriceDefault;
  private CheckBox cbRoundedPrice;

  public final void setOnSavePriceListener(@NonNull OnSavePriceListener onSavePriceSetting) {
    Intrinsics.checkNotNullParameter(onSavePriceSetting, "onSavePriceSetting");
    this.onSavePriceSetting = onSavePriceSetting;
  }

  @Override
  public int getTheme() {
    // Applies the app's bottom sheet style to this dialog.
    return R.style.BottomSheetTheme;
  }

  // Nampung UI mentah(ke layar)
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    return inflater.inflate(R.layout.bottom_sheet_edit_sell_price, container, false);
  }

  // Panggil sekali UI nempel, Ambil data menu yang di edit dan tombol di klik
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);

    View v = view.findViewById(R.id.tv_product_name);
    Intrinsics.checkNotNullExpressionValue(v, "view.findViewById(R.id.tv_product_name)");
    tvProductName = (TextView) v;

    v = view.findViewById(R.id.ed_price_buy);
    Intrinsics.checkNotNullExpressionValue(v, "view.findViewById(R.id.ed_price_buy)");
    edPriceBuy = (EditText) v;

    v = view.findViewById(R.id.ed_profit);
    Intrinsics.checkNotNullExpressionValue(v, "view.findViewById(R.id.ed_profit)");
    edProfit = (EditText) v;

    v = view.findViewById(R.id.cb_profit_default);
    Intrinsics.checkNotNullExpressionValue(v, "view.findViewById(R.id.cb_profit_default)");
    cbPriceDefault = (CheckBox) v;

    v = view.findViewById(R.id.cb_rounded_sell_price);
    Intrinsics.checkNotNullExpressionValue(v, "view.findViewById(R.id.cb_rounded_sell_price)");
    cbRoundedPrice = (CheckBox) v;

    v = view.findViewById(R.id.btn_cancel);
    Intrinsics.checkNotNullExpressionValue(v, "view.findViewById(R.id.btn_cancel)");
    btnCancel = (Button) v;

    v = view.findViewById(R.id.btn_save);
    Intrinsics.checkNotNullExpressionValue(v, "view.findViewById(R.id.btn_save)");
    btnSave = (Button) v;

    // Watchers are attached before the fields are filled, so the setText calls below already pass
    // through formatPrice.
    addPriceWatchers();
    // The buy price stays read-only; no path in this class enables it again.
    lockField(edPriceBuy);

    Bundle args = getArguments();
    SettingProductDetail productItem;
    // Android 13 added the typed getParcelable overload; older versions use the untyped call with
    // a cast.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
      productItem = args != null ? args.getParcelable("product_bundle_key", SettingProductDetail.class) : null;
    } else {
      productItem = args != null ? (SettingProductDetail) args.getParcelable("product_bundle_key") : null;
    }

    if (productItem != null) {

      // A missing admin or buy price shows as 0; non-null values go through Integer.parseInt, so
      // they must be plain decimal integers such as "2500".
      int admin = productItem.getAdmin() != null ? Integer.parseInt(productItem.getAdmin()) : 0;
      int priceBuy = productItem.getPriceBuy() != null ? Integer.parseInt(productItem.getPriceBuy()) : 0;

      tvProductName.setText(productItem.getName());
      edPriceBuy.setText(String.valueOf(priceBuy));
      edProfit.setText(String.valueOf(admin));

      // The checkbox listener is registered only when a product exists; with a default of 0,
      // checking the box sets the profit to "0" before the watcher formats it.
      applyDefaultProfit(0);
    }

    btnCancel.setOnClickListener(v1 -> onCancelClick(EditSellPriceSheet.this, v1));
    // productItem may be null here; onSaveClick then sends an empty code.
    btnSave.setOnClickListener(v1 -> onSaveClick(EditSellPriceSheet.this, productItem, v1));
  }

  private static final void onCancelClick(EditSellPriceSheet this$0, View v) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    this$0.dismiss();
  }

  private static final void onSaveClick(EditSellPriceSheet this$0, SettingProductDetail productItem, View v) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");

    // Removes the literal "Rp" and every comma but keeps periods, so "Rp 2,500" becomes " 2500"
    // and then "2500" after the trim below.
    String hargaJual =
        StringsKt.replace(
            StringsKt.replace(this$0.edProfit.getText().toString(), "Rp", "", false), ",", "", false);

    String priceFix = StringsKt.trim((CharSequence) hargaJual).toString();

    String kode = productItem != null ? productItem.getKode() : null;
    // The third argument is the state of cbRoundedPrice.
    this$0.onSavePriceSetting.onSavePrice(kode != null ? kode : "", priceFix, this$0.cbRoundedPrice.isChecked());
    this$0.dismiss();
  }

  private final void lockField(EditText mEditText) {
    mEditText.setBackground(
        ContextCompat.getDrawable(requireContext(), R.drawable.bg_edit_text_disabled));
    mEditText.setEnabled(false);
    // Padding is reapplied after the background swap because setting a background can replace the
    // view's padding with the drawable's own; the values are in pixels.
    mEditText.setPadding(26, 26, 26, 26);
  }

  private final void unlockField(EditText mEditText) {
    mEditText.setBackground(
        ContextCompat.getDrawable(requireContext(), R.drawable.bg_edit_text_enabled));
    mEditText.setEnabled(true);
    mEditText.setPadding(26, 26, 26, 26);
  }

  private final void applyDefaultProfit(int defaultProfit) {
    // The lambda captures defaultProfit, so every later check of the box reuses the value passed
    // here.
    cbPriceDefault.setOnCheckedChangeListener(
        (buttonView, isChecked) -> onDefaultProfitChanged(EditSellPriceSheet.this, defaultProfit, buttonView, isChecked));
  }

  private static final void onDefaultProfitChanged(EditSellPriceSheet this$0, int defaultProfit, CompoundButton buttonView, boolean isChecked) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    // Both branches keep edPriceBuy locked; only edProfit toggles between the fixed default value
    // and free editing.
    if (isChecked) {
      this$0.edProfit.setText(String.valueOf(defaultProfit));
      this$0.lockField(this$0.edProfit);
      this$0.lockField(this$0.edPriceBuy);
    } else {
      this$0.unlockField(this$0.edProfit);
      this$0.lockField(this$0.edPriceBuy);
    }
  }

  private final void addPriceWatchers() {
    edPriceBuy.addTextChangedListener(new TextWatcher() {

      private String previousString = "";

      public void beforeTextChanged(
          CharSequence charSequence, int i, int i2, int i3) {
      }

      public void onTextChanged(
          CharSequence charSequence, int i, int i2, int i3) {
      }

      // Format ulang teks input dan taruh kursor di akhir teks
      public void afterTextChanged(Editable editable) {
        // Skips text identical to the last formatted result, so an unchanged value is not
        // formatted again.
        if (!Intrinsics.areEqual(String.valueOf(editable), previousString)) {
          // The watcher is detached while the text is rewritten so that setText does not re-enter
          // afterTextChanged; it is reattached at the end.
          edPriceBuy.removeTextChangedListener(this);

          // The character class removes each 'R', 'p', comma and period on its own; for example,
          // "Rp1.500" becomes "1500" before formatting.
          String nominalHp = new Regex("[Rp,.]").replace(String.valueOf(editable), "");

          String hasil = formatPrice(nominalHp);

          previousString = hasil;

          edPriceBuy.setText(hasil);
          // The cursor is moved to the end because the formatted text can differ in length from
          // what was typed.
          edPriceBuy.setSelection(hasil.length());
          edPriceBuy.addTextChangedListener(this);
        }
      }
    });
    edProfit.addTextChangedListener(
        new TextWatcher() {

          private String previousString = "";

          public void beforeTextChanged(
              CharSequence charSequence, int i, int i2, int i3) {
          }

          public void onTextChanged(
              CharSequence charSequence, int i, int i2, int i3) {
          }

          public void afterTextChanged(Editable editable) {
            // Applies the same cleanup and reformatting as the buy-price watcher, with its own
            // previousString for the profit field.
            String currentString = String.valueOf(editable);
            if (!Intrinsics.areEqual(currentString, previousString)) {
              edProfit.removeTextChangedListener(this);

              String nominalHp = new Regex("[Rp,.]").replace(currentString, "");

              String hasil = formatPrice(nominalHp);

              previousString = hasil;
              edProfit.setText(hasil);
              edProfit.setSelection(hasil.length());
              edProfit.addTextChangedListener(this);
            }
          }
        });
  }

  private final String formatPrice(String value) {
    // The null check turns a null result from formatRupiah into an exception instead of returning
    // null to setText.
    String hasil = CurrencyFormatter.formatRupiah(value);
    Intrinsics.checkNotNullExpressionValue(hasil, "hasil");
    return hasil;
  }
}
