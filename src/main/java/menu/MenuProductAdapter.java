/*
 * Narrows ProductAdapter to DataMenuProduk items by overriding the two getters that supply a
 * tile's title and image. Binding, click handling and the item count all come from the parent.
 */
package menu;

import android.app.Activity;

import com.jalravo.menu_home.produk.DataMenuProduk;

import java.util.ArrayList;

/**
 * The home screen's product grid: the same tiles as ProductAdapter, over DataMenuProduk entries.
 */
public class MenuProductAdapter extends ProductAdapter {

    /**
     * Adds nothing to OnItemClickListener. It only gives the home screen a named type to pass in.
     */
    public interface OnProductClickListener extends OnItemClickListener {
    }

    public MenuProductAdapter(Activity activity, ArrayList<DataMenuProduk> items) {
        super(activity, items);
    }

    public void setOnProductClickListener(OnProductClickListener listener) {
        setOnItemClickListener(listener);
    }

    @Override
    protected String getTitle(int position) {
        // Throws ClassCastException if the list holds anything other than DataMenuProduk.
        return ((DataMenuProduk) items.get(position)).getJudul();
    }

    @Override
    protected String getImage(int position) {
        return ((DataMenuProduk) items.get(position)).getImage();
    }
}
