package com.jalravo.menu_home.setSellingPrice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.jalravo.menu_home.setSellingPrice.data.ResponseListSellPrice;
import com.jalravo.menu_home.setSellingPrice.data.ResponseUpdateSellPrice;
import com.jalravo.menu_home.setSellingPrice.data.SellPriceDataItem;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.network.ApiClient2;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * SellPriceViewModel
 *<br><br>
 * ViewModel untuk mengelola:
 * <ul>
 *   <li>Databrodcast(LiveData)</li>
 *   <li>LifeCycle brodcast data untuk akses server</li>
 *   <li> API access management</li>
 * </ul>
 */
public final class SellPriceViewModel extends ViewModel {

  /**
   * Each public LiveData below is a read-only view of a private mutable field. The list load and
   * the update keep separate loading and error pairs, so one does not reset the other.
   */
  public static final class Companion {

    private Companion() {
    }
  }

  /**
   * Mendapatkan list data harga jual dari server
   *
   * @return sellPriceList List data SellPriceDataItem
   */
  public final LiveData getSellPriceList() {
    return this.sellPriceList;
  }

  /**
   * Mendapatkan catatan perubahan data
   *
   * @return updateResult hasil perubahan data
   */
  public final LiveData getUpdateResult() {
    return this.updateResult;
  }

  /**
   * Mendapatkan status error
   *
   * @return errorState
   */
  public final LiveData getError() {
    return this.errorState;
  }

  /**
   * Mendapatkan status error update
   *
   * @return updateErrorState
   */
  public final LiveData getUpdateError() {
    return this.updateErrorState;
  }

  /**
   * Mendapatkan loading state
   *
   * @return loading state
   */
  public final LiveData getLoading() {
    return this.loadingState;
  }

  /**
   * Mendapatkan loading state update
   *
   * @return updateLoadingState
   */
  public final LiveData getUpdateLoading() {
    return this.updateLoadingState;
  }

  private MutableLiveData sellPriceMutable = new MutableLiveData();
  private final LiveData sellPriceList = sellPriceMutable;
  private MutableLiveData loadingMutable = new MutableLiveData();
  private final LiveData loadingState = loadingMutable;
  private MutableLiveData errorMutable = new MutableLiveData();
  private final LiveData errorState = errorMutable;
  private MutableLiveData updateResultMutable = new MutableLiveData();
  private final LiveData updateResult = updateResultMutable;
  private MutableLiveData updateLoadingMutable = new MutableLiveData();
  private final LiveData updateLoadingState = updateLoadingMutable;
  private MutableLiveData updateErrorMutable = new MutableLiveData();
  private final LiveData updateErrorState = updateErrorMutable;
  private final ApiClient2 apiClient = new ApiClient2();
  private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
  private final ExecutorService updateExecutor = Executors.newSingleThreadExecutor();
  private static final String TAG;

  public static final Companion Companion = new Companion();


  /**
   *loadSellPrices()
   *
   * @param postPayload
   * @param context
   *
   * Mengambil list harga jual produk dari server:
   *
   * Langkah
   * 1.Validasi param<br>
   * 2.Kirim request ke server={@link ApiClient2}
   * 3.Proses response -> {@link #parseSellPrices(String, SellPriceViewModel)}<br>
   * 4.Update state -> {@link #sellPriceMutable}
   *
   */

  public final void loadSellPrices(@NonNull HashMap postPayload, @NonNull Context context) {
    Intrinsics.checkNotNullParameter(postPayload, "postPayload");
    Intrinsics.checkNotNullParameter(context, "context");

    // Memberika info bahwa proses load data beljalan(UI)
    this.loadingMutable.setValue(true);

    // All loads share one executor, so overlapping loads run one after another and their results
    // arrive in the order they were requested.
    Executor executor = this.loadExecutor;
    Handler handler = new Handler(Looper.getMainLooper());

    // Background Thread : ambil data server
    executor.execute(() -> runLoadSellPrices(this, postPayload, context, handler));
  }

  private static final void runLoadSellPrices(SellPriceViewModel viewModel, HashMap postPayload, Context context, Handler handler) {

    Intrinsics.checkNotNullParameter(viewModel, "this$0");
    Intrinsics.checkNotNullParameter(postPayload, "$postPayload");
    Intrinsics.checkNotNullParameter(context, "$context");
    Intrinsics.checkNotNullParameter(handler, "$handler");
    try {
      String response = viewModel.apiClient.request(postPayload, context);

      // Kembalikan respon ke main thread
      handler.post(() -> parseSellPrices(response, viewModel));

    } catch (Exception e) {

      // Jika error update error state ke view
      viewModel.errorMutable.postValue(true);
      String errormessage = "retrieveSellingPrice Level Get Data: " + e.getMessage();
    } finally {

      // Memberitahu UI bahwa tugas background selesai
      viewModel.loadingMutable.postValue(false);
    }
  }

  private static final void parseSellPrices(String response, SellPriceViewModel viewModel) {

    Intrinsics.checkNotNullParameter(viewModel, "$this_run");
    try {

      ResponseListSellPrice responseModel =
          new Gson().fromJson(response, ResponseListSellPrice.class);
      // Gson returns null for a null or empty response. The resulting exception is caught below
      // and sets the error flag.
      List<SellPriceDataItem> dataList = responseModel.getData();

      // Jika tidak ada data balikin list kosong
      viewModel.sellPriceMutable.setValue(
          dataList == null ? CollectionsKt.emptyList() : dataList);
    } catch (Exception e) {

      // Jika parsing gagal, update error state
      viewModel.errorMutable.setValue(true);
    }
  }

  /**
   * Mengatur pembaruan harga jual.
   * cara kerja:
   * 1. Jalankan di Thread
   * 2. Ambil respon server
   * 3. Parse JSON di main thread
   * 4. data dikirim via LiveData
   *
   * @param postPayload
   * @param context
   */
  public final void updateSellPrice(@NonNull HashMap postPayload, @NonNull Context context) {
    Intrinsics.checkNotNullParameter(postPayload, "postPayload");
    Intrinsics.checkNotNullParameter(context, "context");

    // This must run on the main thread, the same as loadSellPrices.
    this.updateLoadingMutable.setValue(true);

    Executor executor = this.updateExecutor;
    Handler handler = new Handler(Looper.getMainLooper());

    // Eksekusi proses di background thread
    executor.execute(() -> runUpdateSellPrice(this, postPayload, context, handler));
  }

  private static final void runUpdateSellPrice(SellPriceViewModel viewModel, HashMap postPayload, @NonNull Context context, @NonNull Handler handler) {
    Intrinsics.checkNotNullParameter(viewModel, "this$0");
    Intrinsics.checkNotNullParameter(postPayload, "$postPayload");
    Intrinsics.checkNotNullParameter(context, "$context");
    Intrinsics.checkNotNullParameter(handler, "$handler");
    try {

      // Request ke api client, dapatkan respon json
      String response = viewModel.apiClient.request(postPayload, context);

      // Kembali ke UI thread untuk parsing data JSON
      handler.post(() -> parseUpdateSellPrice(response, viewModel));
    } catch (Exception e) {

      // Jika error, update state error
      viewModel.updateErrorMutable.postValue(true);
      String errormessage = "retrieveSellingPrice Level Get Data: " + e.getMessage();
      e.printStackTrace();
    } finally {
      // Update state loading false
      viewModel.updateLoadingMutable.postValue(false);
    }
  }

  private static final void parseUpdateSellPrice(String response, SellPriceViewModel viewModel) {
    Intrinsics.checkNotNullParameter(viewModel, "$this_run");
    try {
      ResponseUpdateSellPrice responseModel
          = new Gson().fromJson(response, ResponseUpdateSellPrice.class);
      // Kirim data hasil update ke UI via LiveData
      viewModel.updateResultMutable.setValue(responseModel.getData());
    } catch (Exception e) {
      // Parse failures and request failures set the same flag, so observers cannot tell them
      // apart.
      viewModel.updateErrorMutable.setValue(true);
      String errormessage = "retrieveSellingPrice Level Get Data: " + e.getMessage();
    }
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    loadExecutor.shutdown();
    updateExecutor.shutdown();
  }

  static {
    String simpleName = SellPriceViewModel.class.getSimpleName();
    Intrinsics.checkNotNullExpressionValue(simpleName, "SellPriceViewModel::class.java.simpleName");
    TAG = simpleName;
  }
}
