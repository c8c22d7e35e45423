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
 * Notifications of the home banner. The first getNotifHome() starts the request on a worker thread
 * (aksi NOTIF_ACTION, field a); the raw reply {rc, rd, data:[{isHidden, title, keterangan}]} is
 * posted to the LiveData.
 */
public class NotifViewModel extends AndroidViewModel {

    public static final String NOTIF_ACTION = "notif_home";

    private MutableLiveData<String> notifHome;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public NotifViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<String> getNotifHome() {
        if (notifHome == null) {
            notifHome = new MutableLiveData<>();
            loadNotifHome();
        }
        return notifHome;
    }

    private void loadNotifHome() {
        HashMap<String, String> params = new HashMap<>();
        params.put("aksi", NOTIF_ACTION);
        params.put("a", new UserSessionHelper(getApplication()).getAcUpper());
        executor.execute(() -> notifHome.postValue(new ApiClient2().request(params, getApplication())));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        ((ExecutorService) executor).shutdown();
    }
}
