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
 * Product list of ProdukBottomSheet (aksi list_cuan, sent by the caller in the map). The request
 * runs on a worker thread through ApiClient2; loading is raised around it and the raw reply is
 * posted to response.
 */
public class ProdukViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<String> response = new MutableLiveData<>();

    private final ApiClient2 apiClient = new ApiClient2();
    private final Executor executor = Executors.newSingleThreadExecutor();

    public ProdukViewModel(@NonNull Application application) {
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

    public MutableLiveData<String> getResponse() {
        return response;
    }

    /**
     * The map carries every field of the request (the callers put aksi, hp and the rest); the
     * session is the caller's, the request needs nothing more from it.
     */
    public void fetchProducts(HashMap<String, String> params, UserSessionHelper session) {
        loading.setValue(true);
        executor.execute(() -> {
            String reply = apiClient.request(params, getApplication());
            response.postValue(reply);
            loading.postValue(false);
        });
    }
}
