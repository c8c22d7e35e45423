/*
 * Shows a list of products in a RecyclerView, one row per product with its name, buy price and
 * admin fee formatted as Rupiah, plus a button for setting profit. The adapter holds the product
 * list and an optional click listener. When a row is bound, its holder fills its views from the
 * list item and wires the button to pass that item, and the row's position at click time, to the
 * listener. setSettingProfitListener must run before any button is tapped, and updateProducts
 * swaps in a new list while redrawing just one row.
 */
package com.jalravo.menu_home.setSellingPrice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.menu_home.setSellingPrice.data.ProductSellPrice;
import com.jalravo.utils.CurrencyFormatter;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.resources2.IdsA;
import app.resources2.ResourceIds;

/**
 * A [RecyclerView.Adapter] that displays a list of [ProductSellPrice] items.
 * This adapter binds product data to views and provides click handling for items.
 */
public final class ProductPriceAdapter extends RecyclerView.Adapter {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = ProductPriceAdapter.class.getSimpleName();
    /**
     * Backs both getItemCount and binding; it is the caller's list object itself, and
     * updateProducts replaces it as a whole.
     */
    private List<ProductSellPrice> products;
    /**
     * Stays null until setSettingProfitListener runs, so a button tap before then throws instead
     * of being ignored.
     */
    private OnSettingProfitClickListener listener;
    /**
     * Interface for handling clicks on the "Setting Profit" button.
     */
    public interface OnSettingProfitClickListener {
        /**
         * Called when the "Setting Profit" button is clicked for a product.
         *
         * @param product The [ProductSellPrice] object that was clicked.
         * @param position The adapter position of the clicked item.
         */
        void onSettingProfitClick(ProductSellPrice product, int position);
    }


    public static final class Companion {
       private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


    public ProductPriceAdapter(List listChildProducts) {
        super();
        Intrinsics.checkNotNullParameter(listChildProducts, "listChildProducts");
        this.products = listChildProducts;
    }

    public final class ProductViewHolder extends RecyclerView.ViewHolder{
        public ProductViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
        }
        /**
         * Handles a tap on a row's button. It reads the adapter's listener through getListener,
         * and when none is set it throws an uninitialized property exception naming
         * onClickSettingProfit. The position is read at click time, not at bind time, so it
         * follows later moves of the row.
         */
        private static final void onItemClick(ProductPriceAdapter adapter, ProductSellPrice productItem, ProductViewHolder holder, View it) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(productItem, "$productItem");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            ProductPriceAdapter.OnSettingProfitClickListener listener = ProductPriceAdapter.getListener(adapter);
            if (listener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("onClickSettingProfit");
                listener = null;
            }
            listener.onSettingProfitClick(productItem, holder.getAdapterPosition());
        }

        public final void bind(ProductSellPrice productItem) {
            Intrinsics.checkNotNullParameter(productItem, "productItem");
            TextView textProductName = (TextView)itemView.findViewById(ResourceIds.product_name);
            TextView textBuyPrice = (TextView)itemView.findViewById(ResourceIds.buy_price);
            TextView textAdmin = (TextView)itemView.findViewById(ResourceIds.admin_fee);
            Button sellingProfitButton = (Button)itemView.findViewById(ResourceIds.setting_profit_button);
            String admin = productItem.getAdmin();
            // Admin fee and buy price arrive as strings: null becomes 0, and "2500" parses to 2500
            // before Rupiah formatting. A non-integer string such as "2.500" makes parseInt throw
            // and aborts the bind.
            int adminCharge = admin != null ? Integer.parseInt(admin) : 0;
            String hargaBeli = productItem.getHarga_beli();
            int buyPrice = hargaBeli != null ? Integer.parseInt(hargaBeli) : 0;
            textProductName.setText(productItem.getNama());
            textBuyPrice.setText(CurrencyFormatter.formatRupiah(String.valueOf(buyPrice)));
            textAdmin.setText(CurrencyFormatter.formatRupiah(String.valueOf(adminCharge)));
            // The listener is set again on every bind, so a recycled view always reports the
            // product it currently shows.
            sellingProfitButton.setOnClickListener((clickedView)->onItemClick(ProductPriceAdapter.this, productItem, this, clickedView));
        }
    }

    public void bindProduct(ProductPriceAdapter.ProductViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Reads from whichever list is current, so position must lie within its size.
        ProductSellPrice productItem = this.products.get(position);
        holder.bind(productItem);
    }

    @Override
    public ProductPriceAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row itself; the parent only resolves
        // the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(IdsA.item_selling_price, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(parent.context).inf\u2026ing_price, parent, false)");
        return new ProductPriceAdapter.ProductViewHolder(view);
    }

    /**
     * Replaces the whole list but notifies only the given position; getItemCount uses the new size
     * at once, while other visible rows keep their old binding until rebound.
     */
    public final void updateProducts(List listChildProducts, int position) {
        Intrinsics.checkNotNullParameter(listChildProducts, "listChildProducts");
        this.products = listChildProducts;
        this.notifyItemChanged(position);
    }

    public final void setSettingProfitListener(OnSettingProfitClickListener onClickSettingProfit) {
        Intrinsics.checkNotNullParameter(onClickSettingProfit, "onClickSettingProfit");
        this.listener = onClickSettingProfit;
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindProduct((ProductPriceAdapter.ProductViewHolder)holder, position);
    }

    /**
     * Static accessor the holder's click handler uses to read the private listener field.
     */
    public static final ProductPriceAdapter.OnSettingProfitClickListener getListener(ProductPriceAdapter adapter) {
        return adapter.listener;
    }
}
