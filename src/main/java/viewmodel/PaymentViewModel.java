package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalravo.utils.UserSessionHelper;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.network.ApiClient2;

/**
 * Payment requests of the payment-method sheet, the payment confirmation and the pending-payment
 * screens. Each request runs on a worker thread through ApiClient2; loading is raised around it
 * and the raw reply is posted to the LiveData of its kind.
 */
public class PaymentViewModel extends AndroidViewModel {

    /**
     * aksi of the payment-method list request; the callers send only its fields.
     */
    public static final String METHODS_ACTION = "metode_pembayaran";

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> shimmer = new MutableLiveData<>();
    private final MutableLiveData<Boolean> content = new MutableLiveData<>();
    private final MutableLiveData<String> methods = new MutableLiveData<>();
    private final MutableLiveData<String> transaction = new MutableLiveData<>();
    private final MutableLiveData<String> status = new MutableLiveData<>();
    private final MutableLiveData<String> cancel = new MutableLiveData<>();

    private final ApiClient2 apiClient = new ApiClient2();
    private final Executor executor = Executors.newSingleThreadExecutor();

    public PaymentViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        ((ExecutorService) executor).shutdown();
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * True while the payment-method list is being fetched.
     */
    public MutableLiveData<Boolean> getShimmer() {
        return shimmer;
    }

    /**
     * False while the payment-method list is being fetched, true once its reply is in.
     */
    public MutableLiveData<Boolean> getContent() {
        return content;
    }

    /** Reply of loadPaymentMethods. */
    public MutableLiveData<String> getMethods() {
        return methods;
    }

    /** Reply of submitPayment (apiPay2). */
    public MutableLiveData<String> getTransaction() {
        return transaction;
    }

    /** Reply of checkStatus (status_apiPay2, perintah status or get). */
    public MutableLiveData<String> getStatus() {
        return status;
    }

    /** Reply of cancelTransaction (status_apiPay2, perintah cancel). */
    public MutableLiveData<String> getCancel() {
        return cancel;
    }

    /**
     * Asks for the payment methods the agent may use for a product and price.
     */
    public void loadPaymentMethods(HashMap<String, String> params, UserSessionHelper session) {
        params.put("aksi", METHODS_ACTION);
        shimmer.setValue(true);
        content.setValue(false);
        send(params, session, methods, true);
    }

    /**
     * Sends the purchase (aksi apiPay2 in params).
     */
    public void submitPayment(HashMap<String, String> params, UserSessionHelper session) {
        send(params, session, transaction, false);
    }

    /**
     * Status request (aksi status_apiPay2 in params).
     */
    public void checkStatus(HashMap<String, String> params, UserSessionHelper session) {
        send(params, session, status, false);
    }

    /**
     * Cancel request (aksi status_apiPay2, perintah cancel in params).
     */
    public void cancelTransaction(HashMap<String, String> params, UserSessionHelper session) {
        send(params, session, cancel, false);
    }

    private void send(HashMap<String, String> params, UserSessionHelper session,
                      MutableLiveData<String> target, boolean methodList) {
        loading.setValue(true);
        // The agent code goes with every request; a kode_reseller the caller set is kept.
        if (!params.containsKey("kode_reseller")) {
            params.put("kode_reseller", session.getAcUpper());
        }
        executor.execute(() -> {
            String reply = apiClient.request(params, getApplication());
            target.postValue(reply);
            loading.postValue(false);
            if (methodList) {
                shimmer.postValue(false);
                content.postValue(true);
            }
        });
    }
}
