/*
 * Declares one callback that takes a MenuProdukCuan and an untyped ArrayList.
 */
package app.produk;

import com.jalravo.produk_cuan.MenuProdukCuan;

import java.util.ArrayList;

public interface ProductSelectListener {
    public void onProductsSelected(MenuProdukCuan fragment, ArrayList itemsList);
}
