/*
 * Runs the QRIS balance and mutation requests on one worker thread, in the order they were asked
 * for. Each raw reply is posted to its own LiveData for observers on the main thread. Both fetches
 * share the single executor, so a mutation request waits behind a balance request sent before it.
 * onCleared shuts that executor down.
 */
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
 * QRIS balance and mutation list of MutasiSaldoQRIS: the caller's map carries aksi "saldo_qris" /
 * "list_mutasi_saldo_qris" with tgl_mulai, tgl_selesai, [page], a; each reply body (JSON
 * {rc, rd, data}) is posted to saldoLiveData / mutasiLiveData.
 */
public class QrisViewModel extends AndroidViewModel {

    private final MutableLiveData<String> saldoLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> mutasiLiveData = new MutableLiveData<>();

    private final ApiClient2 apiClient = new ApiClient2();
    private final Executor executor = Executors.newSingleThreadExecutor();

    public QrisViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<String> getSaldoLiveData() {
        return saldoLiveData;
    }

    public MutableLiveData<String> getMutasiLiveData() {
        return mutasiLiveData;
    }

    public void fetchSaldo(HashMap<String, String> params, UserSessionHelper session) {
        // postValue hands the reply to the main thread; if two replies arrive before it runs,
        // observers see only the later one.
        executor.execute(() -> saldoLiveData.postValue(apiClient.request(params, getApplication())));
    }

    public void fetchMutasi(HashMap<String, String> params, UserSessionHelper session) {
        executor.execute(() -> mutasiLiveData.postValue(apiClient.request(params, getApplication())));
    }

    @Override
    protected void onCleared() {
        // After shutdown, tasks already queued still run, but a fetch called later would be
        // rejected by the executor.
        super.onCleared();
        ((ExecutorService) executor).shutdown();
    }
}
