/*
 * Runs server requests for a paged product list and exposes their results as LiveData: the
 * accumulated products, pagination, loading, error, message and success flags, a visibility flag
 * and a user selection. updateData, loadList, deleteData and loadPage each start a new
 * single-thread executor and call repository.request there with the caller's params and the
 * application context from FacebookSdk. Each then posts the JSON reply to the main looper, where
 * it is parsed and the LiveData is changed with setValue; failures thrown on the worker thread use
 * postValue instead. loadPage replaces the product list when the server reports page 1 and appends
 * to it for later pages, so pages are expected to be requested in order. toggleSelected and
 * getSelectedIds maintain and read back the selection independently of the network calls.
 */
package app.product2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.facebook.FacebookSdk;

import app.network.ApiClient2;
import app.paket.PaketInfo;
import app.paket.Pagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownlineViewModel extends ViewModel {

    /**
     * Holds every row loaded so far across pages, not just the last page.
     */
    private MutableLiveData<List<PaketInfo>> products = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<String> error = new MutableLiveData<>();
    /**
     * Null until loadPage first parses a reply; until then getCurrentPage and getTotalPage both
     * answer 1.
     */
    private final MutableLiveData<Pagination> pagination = new MutableLiveData<>();
    private MutableLiveData<Boolean> visible = new MutableLiveData<>();
    private MutableLiveData<Boolean> success = new MutableLiveData<>();
    /**
     * Products in the order they were checked; changed only through toggleSelected.
     */
    private MutableLiveData<List<PaketInfo>> selected = new MutableLiveData<>();
    private MutableLiveData<String> message = new MutableLiveData<>();
    /**
     * Shared by all request methods, but each call gets its own executor, so several requests can
     * be in flight at once and their results land in whatever order they finish.
     */
    ApiClient2 repository =  new ApiClient2();


    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public void setVisible(boolean status){
        visible.setValue(status);
    }

    /**
     * Sends the params and expects a reply of the form {"status", "message"}. Only the exact,
     * case-sensitive status "success" sets success to true; any other status only updates message.
     * success is never set back to false here.
     */
    public void updateData(HashMap params){
        Context context = FacebookSdk.getApplicationContext();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper so the parsing callback below can use setValue.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Call the repository to fetch products
                    String result = repository.request(params,context);

                    // Post the result to the main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // A missing "status" or "message" key, or a reply that is not a
                                // JSON object, throws JSONException and ends in the catch below.
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                if(!status.equals("success")){
                                    message.setValue(jsonObject.getString("message"));
                                    return;
                                }
                                success.setValue(true);
                                message.setValue(jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                error.setValue(e.getMessage());
                                message.setValue("Terjadi kesalahan saat memperbarui data");
                                new StringBuilder().append("Handler Error: ").append(e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    error.postValue(e.getMessage());
                    message.postValue("Terjadi kesalahan saat memperbarui data");
                    new StringBuilder().append("ExecutorService Error: ").append(e.getMessage());
                }
            }
        });
        // shutdown does not cancel the task already submitted; it only refuses new ones, so the
        // thread ends after this single request.
        executor.shutdown();
    }



    /**
     * Expects {"data": [{"status", "pesan"}, ...]} and reads only the first array element. Success
     * here is the status "sukses", not "success". An empty array makes getJSONObject(0) throw, so
     * only error is set and message keeps its old value.
     */
    public void loadList(HashMap params){
        Context context = FacebookSdk.getApplicationContext();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Call the repository to fetch products
                    String result = repository.request(params,context);

                    // Post the result to the main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                String status = jsonArray.getJSONObject(0).getString("status");
                                String firstMessage = jsonArray.getJSONObject(0).getString("pesan");
                                if(!status.equals("sukses")){
                                    message.setValue(firstMessage);
                                    return;
                                }
                                success.setValue(true);
                                message.setValue(firstMessage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                error.setValue(e.getMessage());
                                new StringBuilder().append("Handler Error: ").append(e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    error.postValue(e.getMessage());
                    new StringBuilder().append("ExecutorService Error: ").append(e.getMessage());
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Returns null, not false, until loadPage first sets loading, because the field is created at
     * declaration but holds no value yet.
     */
    public Boolean isLoading(){
        if(loading == null){
            return false;
        }
        return loading.getValue();
    }
    /**
     * Same reply shape and success rule as updateData; only the fallback messages differ.
     */
    public void deleteData(HashMap params){
        Context context = FacebookSdk.getApplicationContext();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Call the repository to fetch products
                    String result = repository.request(params,context);

                    // Post the result to the main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                if(!status.equals("success")){
                                    message.setValue(jsonObject.getString("message"));
                                    return;
                                }
                                success.setValue(true);
                                message.setValue(jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                error.setValue(e.getMessage());
                                message.setValue("Terjadi kesalahan saat menghapus data");
                                new StringBuilder().append("Handler Error: ").append(e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    error.postValue(e.getMessage());
                    message.postValue("Terjadi kesalahan");
                    new StringBuilder().append("ExecutorService Error: ").append(e.getMessage());
                }
            }
        });
        executor.shutdown();
    }


    /**
     * Requests one page and expects {"status", "message", "data": [...], "pagination":
     * {"currentPage", "totalPage"}}. loading is true from just before the request until every exit
     * path sets it false again.
     */
    public void loadPage(HashMap params) {
        new StringBuilder().append("Data Post: ").append(params.toString());
        Context context = FacebookSdk.getApplicationContext();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posted from the worker thread so observers see loading while the request
                    // runs.
                    loading.postValue(true); // Set loading state
                    String result = repository.request(params, context);
                    // Post the result to the main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                // A server-side failure goes to error, not message, and leaves
                                // products and pagination as they were.
                                if (!status.equals("success")) {
                                        loading.setValue(false);
                                        error.setValue(jsonObject.getString("message"));
                                    return;
                                }

                                // Each row must carry nama, kode, tujuan, kategori, id and image;
                                // one missing key throws and discards the whole page.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                JSONObject paginationObject = jsonObject.getJSONObject("pagination");
                                int currentPage = paginationObject.getInt("currentPage");
                                int totalPage = paginationObject.getInt("totalPage");

                                List<PaketInfo> paketInfos = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject row = jsonArray.getJSONObject(i);
                                    String nama = row.getString("nama");
                                    String kode = row.getString("kode");
                                    String tujuan = row.getString("tujuan");
                                    String kategori = row.getString("kategori");
                                    String id = row.getString("id");
                                    String url = row.getString("image");
                                    // Every new PaketInfo starts with both boolean arguments
                                    // false.
                                    paketInfos.add(new PaketInfo(id,nama,kode, tujuan, kategori,url,false,false));

                                }
                                // Set before products so an observer of products that calls
                                // getCurrentPage already sees the new page.
                                pagination.setValue(new Pagination(currentPage, totalPage));
                                loading.setValue(false);
                                // Example: page 1 with 10 rows replaces the list (10 items); page
                                // 2 with 10 more is appended to the same list (20 items). If no
                                // list exists yet when a page above 1 arrives, that page's rows
                                // are dropped.
                                if (currentPage > 1) {
                                    List<PaketInfo> currentList = products.getValue();
                                    if (currentList != null) {
                                        currentList.addAll(paketInfos);
                                        // The same list object is passed back in; LiveData still
                                        // notifies observers because setValue dispatches without
                                        // comparing old and new values.
                                        products.setValue(currentList); // Bisa tetap `setValue` dikarenakan pada thread main
                                    }
                                } else {

                                    products.setValue(paketInfos);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                loading.setValue(false);
                                error.setValue(e.getMessage());
                                new StringBuilder().append("Handler Error: ").append(e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    loading.postValue(false);
                    error.postValue(e.getMessage());
                    new StringBuilder().append("ExecutorService Error: ").append(e.getMessage());
                }
            }
        });
        executor.shutdown();
    }

    /**
     * updateData, loadList and deleteData write to this; loadPage never does.
     */
    public LiveData getMessage(){
        if(message == null){
            message = new MutableLiveData<>();
        }
        return message;
    }
    /**
     * Together with getTotalPage it tells a caller whether more pages remain, e.g. currentPage 2
     * of totalPage 5.
     */
    public int getCurrentPage(){
        if(pagination.getValue() == null){
            return 1;
        }
        return pagination.getValue().getCurrentPage();

    }

    /**
     * Carries both server failure messages from loadPage and exception texts from every request
     * method.
     */
    public LiveData getError(){
        if(error == null){
            error = new MutableLiveData<>();
        }
        return error;
    }

    public LiveData<List<PaketInfo>> getProducts() {
        if(products == null){
            products = new MutableLiveData<>();
        }
        return products;
    }

    public LiveData<Boolean> getVisible() {
        if (visible == null) {
            visible =  new MutableLiveData<>();
        }
        return visible;
    }

    public LiveData<Boolean> getSuccess() {
        if (success == null) {
            success =  new MutableLiveData<>();
        }
        return success;
    }

    public LiveData<Boolean> getLoading() {
        if (loading == null) {
            loading =  new MutableLiveData<>();
        }
        return loading;
    }

    /**
     * Maps the selection to each product's getCode value, in selection order; returns an empty
     * list, never null, when nothing is selected.
     */
    public List getSelectedIds(){
        List<PaketInfo> tmp = selected.getValue();
        List<String> keys = new ArrayList<>();
        if (tmp == null)
            return keys;
        for (PaketInfo item : tmp) {
            keys.add(item.getCode());
        }
        return keys;
    }

    public LiveData<List<PaketInfo>> getSelected() {
        if (selected == null) {
            selected =  new MutableLiveData<>();
        }
        return selected;
    }

    public int getTotalPage(){
        if(pagination.getValue() == null){
            return 1;
        }
        return pagination.getValue().getTotalPage();

    }

    /**
     * Relies on the caller having already set the product's checked state: checked adds it to the
     * list, unchecked removes the first entry equal to it, and nothing happens if there is none.
     */
    public void toggleSelected(PaketInfo product) {
        List<PaketInfo> tmp = selected.getValue();
        if (tmp == null) {
            tmp = new ArrayList<>();
        }
        if (product.isChecked()) {
            tmp.add(product);
        }else{
            tmp.remove(product);
        }
        // Writes the same or a new list back with setValue, so this must run on the main thread.
        selected.setValue(tmp);
    }


}
