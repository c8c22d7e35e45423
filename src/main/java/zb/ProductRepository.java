package zb;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.jalravo.d.AppController;
import com.jalravo.produk_denom_bebas.model.ModelCustomProdukDetail;
import com.jalravo.produk_denom_bebas.model.modelCoustomProdukCekDataRespon;
import com.jalravo.utils.UserSessionHelper;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.network.ApiClient2;

/**
 * State of the free-amount product screen. productData is the product detail the screen was opened
 * with (detail2: produk list, kodeCek, limits), posted to resultData; checkData is the last reply
 * of the data check of a product whose code starts with "URL", posted to loadingState.
 */
public class ProductRepository {

    /** aksi of the data check request. */
    public static final String CHECK_ACTION = "cek_data_produk";

    public ModelCustomProdukDetail productData;
    public modelCoustomProdukCekDataRespon checkData;
    public final MutableLiveData<ModelCustomProdukDetail> resultData = new MutableLiveData<>();
    public final MutableLiveData<modelCoustomProdukCekDataRespon> loadingState = new MutableLiveData<>();

    private final Gson gson = new Gson();
    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Reads the product detail JSON the screen received and hands it to resultData.
     */
    public MutableLiveData<ModelCustomProdukDetail> getCheckResult(String detailJson) {
        productData = gson.fromJson(detailJson, ModelCustomProdukDetail.class);
        resultData.setValue(productData);
        return resultData;
    }

    /**
     * Sends the destination and amount with the product's check code; the reply
     * ({rc, rd, data:[{isBold, title, value}]}) goes to checkData and loadingState. A reply that is
     * not that JSON (e.g. ApiClient2's failure words) arrives as rd with no rc.
     */
    public void checkProduct(String tujuan, String nominal, String kodeCek) {
        AppController context = AppController.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("aksi", CHECK_ACTION);
        params.put("a", new UserSessionHelper(context).getAcUpper());
        params.put("kode", kodeCek);
        params.put("tujuan", tujuan);
        params.put("nominal", nominal);
        executor.execute(() -> {
            String reply = new ApiClient2().request(params, context);
            modelCoustomProdukCekDataRespon result;
            try {
                result = gson.fromJson(reply, modelCoustomProdukCekDataRespon.class);
            } catch (Exception e) {
                result = null;
            }
            if (result == null) {
                result = new modelCoustomProdukCekDataRespon();
                result.rd = reply;
            }
            checkData = result;
            loadingState.postValue(result);
        });
    }
}
