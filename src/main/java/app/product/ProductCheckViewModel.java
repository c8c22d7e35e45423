/*
 * Exposes a ProductRepository to the UI. The LiveData getters return the repository's own objects,
 * and checkProduct starts a check using the product's check code. The remaining methods read
 * fields of the loaded product and check data, so those fields must be filled in before these
 * methods are called.
 */
package app.product;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalravo.produk_denom_bebas.model.modelCoustomProdukCekDataResponData;

import java.util.ArrayList;
import java.util.HashMap;

import zb.ProductRepository;

public class ProductCheckViewModel extends ViewModel {

    private final ProductRepository repository = new ProductRepository();

    public HashMap getFilterParams() {

        ArrayList<modelCoustomProdukCekDataResponData> loadedData = repository.checkData.data;
        HashMap<String, String> out = new HashMap<>();
        String title, value;
        for (int i = 0; i < loadedData.size(); i++) {
            title = loadedData.get(i).title.toString();
            value = loadedData.get(i).value.toString();
            // Only entries titled nominal or tujuan, in any case, are kept, keyed by their title
            // as written; a later entry with the same title overwrites an earlier one.
            if (title.equalsIgnoreCase("nominal") || title.equalsIgnoreCase("tujuan")) out.put(title, value);
        }
        return out;
    }

    public MutableLiveData getResultData() {
        return repository.resultData;
    }

    public MutableLiveData getLoadingState() {
        return repository.loadingState;
    }

    public MutableLiveData getCheckResult(String requestId) {
        return repository.getCheckResult(requestId);
    }

    public void checkProduct(String uniqueTransactionCode, String productCode) {
        // The check code comes from the loaded product data, so that data must already be present.
        repository.checkProduct(uniqueTransactionCode, productCode, repository.productData.kodeCek);
    }

    public String getProductValue(int index) {
        return repository.productData.produk.get(index).value;
    }

    public String getProductValueByTitle(String title) {
        for (int i = 0; i < getProducts().size(); i++) {
            // The first case-insensitive title match wins; no match returns an empty string.
            if (title.equalsIgnoreCase(repository.productData.produk.get(i).title)) return getProductValue(i);
        }
        return "";
    }

    public ArrayList getProducts() {
        return repository.productData.produk;
    }
}
