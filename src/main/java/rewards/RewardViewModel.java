/*
 * Holds observable state for reward points, login, redemption and reward listings, filling it from
 * HTTP calls. Each public method posts JSON or sends a GET to a URL made by appending a fixed path
 * to apiBaseUrl, and its ApiClient callback parses the reply with Gson and writes results into
 * private MutableLiveData fields that the getters expose as LiveData. Values are set with
 * postValue, so callbacks may run on any thread while observers receive them on the main thread.
 * loadPointCount and loadRewardItems report transport failure through the same pointStatus value.
 */
package rewards;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.network.ApiClient;
import app.network.ResponseCallback;

import com.google.gson.Gson;
import com.jalravo.menu_akun.poinReward.data.ItemRewardList;
import com.jalravo.menu_akun.poinReward.data.PointRewardCount;
import com.jalravo.menu_akun.poinReward.data.ResponseRewardList;
import com.jalravo.menu_akun.poinReward.data.RewardDetails;
import com.jalravo.menu_akun.poinReward.data.generalResponsePoinReward;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RewardViewModel extends ViewModel {
    /**
     * Each MutableLiveData is written only inside this class and paired with a LiveData field
     * holding the same object, so observers get no public setter.
     */
    private final MutableLiveData pointCountMutable;
    private final LiveData pointCount;
    private final MutableLiveData loginLoadingMutable;
    private final LiveData loginLoading;
    private final MutableLiveData loginStatusMutable;
    private final LiveData loginStatus;
    private final MutableLiveData redeemLoadingMutable;
    private final LiveData redeemLoading;
    private final MutableLiveData redeemResultMutable;
    private final LiveData redeemResult;
    private final MutableLiveData rewardItemsLoadingMutable;
    private final LiveData rewardItemsLoading;
    private final MutableLiveData pointStatusMutable;
    private final LiveData pointStatus;
    private final MutableLiveData saldoMutable = new MutableLiveData();

    public final LiveData<List<RewardDetails>> getSaldoList() {
        return saldoList;
    }

    private final LiveData saldoList;
    private final MutableLiveData paketMutable = new MutableLiveData();

    public final LiveData<List<RewardDetails>> getNorlaTecList() {
        return norlaTecList;
    }

    private final LiveData norlaTecList;

    public RewardViewModel() {
        this.pointCountMutable = new MutableLiveData();
        this.pointCount = this.pointCountMutable;
        this.loginLoadingMutable = new MutableLiveData();
        this.loginLoading = this.loginLoadingMutable;
        this.loginStatusMutable = new MutableLiveData();
        this.loginStatus = this.loginStatusMutable;
        this.redeemLoadingMutable = new MutableLiveData();
        this.redeemLoading = this.redeemLoadingMutable;
        this.redeemResultMutable = new MutableLiveData();
        this.redeemResult = this.redeemResultMutable;
        this.rewardItemsLoadingMutable = new MutableLiveData();
        this.rewardItemsLoading = this.rewardItemsLoadingMutable;
        this.pointStatusMutable = new MutableLiveData();
        this.pointStatus = this.pointStatusMutable;
        // saldoMutable and paketMutable are initialized in their declarations, which Java runs
        // before this constructor body, so these aliases are not null.
        this.saldoList = this.saldoMutable;
        this.norlaTecList = this.paketMutable;
    }

    public final LiveData<String> getPointCount() {
        return this.pointCount;
    }

    public final LiveData<Boolean> getLoginLoading() {
        return this.loginLoading;
    }

    public final LiveData<String> getLoginStatus() {
        return this.loginStatus;
    }

    public final LiveData<Boolean> getRedeemLoading() {
        return this.redeemLoading;
    }

    public final LiveData<generalResponsePoinReward> getRedeemResult() {
        return this.redeemResult;
    }

    public final LiveData<Boolean> getRewardItemsLoading() {
        return this.rewardItemsLoading;
    }

    public final LiveData<String> getPointStatus() {
        return this.pointStatus;
    }

    /**
     * Sets loginLoading true and posts {"tkn": password, "utd": agentCode}; later loginStatus
     * becomes RESP_SUCCESS when the reply's statusCode is 200, RESP_FAILED for any other code, or
     * RESP_ERROR when the request fails, and loginLoading goes back to false after each of these
     * outcomes.
     */
    public final void login(String agentCode, String password, String apiBaseUrl) {
        Intrinsics.checkNotNullParameter(agentCode, "agentCode");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(apiBaseUrl, "apiBaseUrl");
        this.loginLoadingMutable.postValue(true);
        // The path is joined to apiBaseUrl with no separator, so apiBaseUrl must end with one; the
        // same holds for every URL below.
        String url = apiBaseUrl + "reward/v2/api/public/is-login";
        Map param = MapsKt.mapOf(
                TuplesKt.to("tkn", password),
                TuplesKt.to("utd", agentCode)
        );
        String requestBody = new Gson().toJson(param);
        ApiClient client = new ApiClient();
        Intrinsics.checkNotNullExpressionValue(requestBody, "requestBody");
        client.post(url, requestBody, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Intrinsics.checkNotNullParameter(response, "response");
                // Parsed into an untyped map since only statusCode is read;
                // checkNotNullExpressionValue throws if Gson returns null, as it does for an empty
                // body.
                Map jsonResponse = new Gson().fromJson(response, HashMap.class);
                Intrinsics.checkNotNullExpressionValue(jsonResponse, "jsonResponse");
                // Gson turns untyped JSON numbers into Double, so the value goes through its
                // string form: 200 arrives as 200.0, prints as "200.0" and parses back to 200.
                int statusCode = (int) Double.parseDouble(String.valueOf(jsonResponse.get("statusCode")));

                if (statusCode == 200) {
                    RewardViewModel.this.loginStatusMutable.postValue("RESP_SUCCESS");
                } else {
                    RewardViewModel.this.loginStatusMutable.postValue("RESP_FAILED");
                }
                RewardViewModel.this.loginLoadingMutable.postValue(false);
            }

            @Override
            public void onFailure(IOException error) {
                Intrinsics.checkNotNullParameter(error, "error");
                error.toString();
                // RESP_ERROR marks a request that failed in transport, unlike RESP_FAILED, which
                // means the server answered with a non-200 statusCode.
                RewardViewModel.this.loginStatusMutable.postValue("RESP_ERROR");
                RewardViewModel.this.loginLoadingMutable.postValue(false);
            }
        });
    }

    /**
     * Sets redeemLoading true and posts agent code, phone number, token, reward id and OTP under
     * the keys utd, nhp, tkn, reward and otp. Either way redeemResult receives a
     * generalResponsePoinReward: the parsed reply on success, a built one on failure.
     */
    public final void redeemPoin(String agentCode, String token, String phoneNumber, String otp, String rewardId, String apiBaseUrl) {
        Intrinsics.checkNotNullParameter(agentCode, "agentCode");
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        Intrinsics.checkNotNullParameter(otp, "otp");
        Intrinsics.checkNotNullParameter(rewardId, "rewardId");
        Intrinsics.checkNotNullParameter(apiBaseUrl, "apiBaseUrl");
        this.redeemLoadingMutable.postValue(true);
        String url = apiBaseUrl + "reward/v2/api/public/redeem-poin-latest";
        Map param = MapsKt.mapOf(
                TuplesKt.to("utd", agentCode),
                TuplesKt.to("nhp", phoneNumber),
                TuplesKt.to("tkn", token),
                TuplesKt.to("reward", rewardId),
                TuplesKt.to("otp", otp)
        );
        String requestBody = new Gson().toJson(param);
        ApiClient client = new ApiClient();
        Intrinsics.checkNotNullExpressionValue(requestBody, "requestBody");
        client.post(url, requestBody, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Intrinsics.checkNotNullParameter(response, "response");
                // The whole reply is mapped onto generalResponsePoinReward; its status is not
                // checked here, so observers must inspect it.
                generalResponsePoinReward dataResp = new Gson().fromJson(response, generalResponsePoinReward.class);
                RewardViewModel.this.redeemLoadingMutable.postValue(false);
                RewardViewModel.this.redeemResultMutable.postValue(dataResp);
            }

            @Override
            public void onFailure(IOException error) {
                Intrinsics.checkNotNullParameter(error, "error");
                error.toString();
                RewardViewModel.this.redeemLoadingMutable.postValue(false);
                // Code 500 and a fixed message are posted in the same type as a server reply, so
                // the failure reaches observers through redeemResult like any answer.
                RewardViewModel.this.redeemResultMutable.postValue(new generalResponsePoinReward(500,"Terjadi kegagalan saat penukaran poin, mohon hubungi CS kami"));
            }
        });
    }

    /**
     * Sends a GET to count-point/ followed by agentCode and posts the reply's point value to
     * pointCount. No loading flag is set; on transport failure only pointStatus changes, and
     * pointCount keeps its previous value, null before any success.
     */
    public final void loadPointCount(String agentCode, String apiBaseUrl) {
        Intrinsics.checkNotNullParameter(agentCode, "agentCode");
        Intrinsics.checkNotNullParameter(apiBaseUrl, "apiBaseUrl");
        String url = apiBaseUrl + "reward/v2/api/public/count-point/" + agentCode;
        new ApiClient().get(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Intrinsics.checkNotNullParameter(response, "response");
                PointRewardCount dataResp = new Gson().fromJson(response, PointRewardCount.class);
                RewardViewModel.this.pointCountMutable.postValue(dataResp.getPoint());
            }

            @Override
            public void onFailure(IOException error) {
                Intrinsics.checkNotNullParameter(error, "error");
                error.toString();
                RewardViewModel.this.pointStatusMutable.postValue("RESP_ERROR");
            }
        });
    }

    /**
     * Sets rewardItemsLoading true and sends a GET to reward-items/{phoneNumber}/{userAgent}. On
     * success both item lists are converted to RewardDetails and posted; on failure the loading
     * flag is cleared, pointStatus becomes RESP_ERROR, and the lists keep their last values.
     */
    public final void loadRewardItems(String phoneNumber, String userAgent, String apiBaseUrl) {
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        Intrinsics.checkNotNullParameter(userAgent, "userAgent");
        Intrinsics.checkNotNullParameter(apiBaseUrl, "apiBaseUrl");
        this.rewardItemsLoadingMutable.postValue(true);
        String url = apiBaseUrl + "reward/v2/api/public/reward-items/" + phoneNumber + "/" + userAgent;
        new ApiClient().get(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Intrinsics.checkNotNullParameter(response, "response");
                ResponseRewardList dataResp = new Gson().fromJson(response, ResponseRewardList.class);

                Iterable<ItemRewardList> saldoItems = dataResp.getSaldoList();
                // collectionSizeOrDefault presizes the list with the source's size when it is a
                // Collection, else 10. Each item's seven fields are copied, in the same order,
                // into a new RewardDetails.
                Collection saldoList = new ArrayList(CollectionsKt.collectionSizeOrDefault(saldoItems, 10));
                for (ItemRewardList item : saldoItems) {
                    saldoList.add(new RewardDetails(
                            item.getId(),
                            item.getImage(),
                            item.getNamaReward(),
                            item.getNominal(),
                            item.getPoin(),
                            item.getKeterangan(),
                            item.getActive()
                    ));
                }

                // Converted the same way as the first list; the two loops differ only in their
                // source and target.
                Iterable<ItemRewardList> paketItems = dataResp.getNorlaTecList();
                Collection paketList = new ArrayList(CollectionsKt.collectionSizeOrDefault(paketItems, 10));
                for (ItemRewardList item : paketItems) {
                    paketList.add(new RewardDetails(
                            item.getId(),
                            item.getImage(),
                            item.getNamaReward(),
                            item.getNominal(),
                            item.getPoin(),
                            item.getKeterangan(),
                            item.getActive()
                    ));
                }

                // The loading flag is posted before the lists, so its observers may see false
                // before the new lists arrive.
                RewardViewModel.this.rewardItemsLoadingMutable.postValue(false);
                RewardViewModel.this.saldoMutable.postValue(saldoList);
                RewardViewModel.this.paketMutable.postValue(paketList);
            }

            @Override
            public void onFailure(IOException error) {
                Intrinsics.checkNotNullParameter(error, "error");
                error.toString();
                RewardViewModel.this.pointStatusMutable.postValue("RESP_ERROR");
                RewardViewModel.this.rewardItemsLoadingMutable.postValue(false);
            }
        });
    }
}
