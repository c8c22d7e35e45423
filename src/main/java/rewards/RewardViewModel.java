package rewards;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.n_2;
import androidx.lifecycle.v_2;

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
import java.util.Map;

import ke.q_2;

import le.e0_2;

import xe.k_2;

/**
 * Each LiveData getter returns the same object as its private mutable partner, so observers see
 * every value this class writes.
 */
public final class RewardViewModel extends v_2 {
    private final n_2 pointCountMutable;
    private final LiveData pointCount;
    private final n_2 loginLoadingMutable;
    private final LiveData loginLoading;
    private final n_2 loginStatusMutable;
    private final LiveData loginStatus;
    private final n_2 redeemLoadingMutable;
    private final LiveData redeemLoading;
    private final n_2 redeemResultMutable;
    private final LiveData redeemResult;
    private final n_2 rewardItemsLoadingMutable;
    private final LiveData rewardItemsLoading;
    private final n_2 pointStatusMutable;
    private final LiveData pointStatus;
    private final n_2 saldoMutable = new n_2();

    public final LiveData getSaldoList() {
        return saldoList;
    }

    private final LiveData saldoList;
    private final n_2 paketMutable = new n_2();

    public final LiveData getNorlaTecList() {
        return norlaTecList;
    }

    private final LiveData norlaTecList;

    public RewardViewModel() {
        this.pointCountMutable = new n_2();
        this.pointCount = this.pointCountMutable;
        this.loginLoadingMutable = new n_2();
        this.loginLoading = this.loginLoadingMutable;
        this.loginStatusMutable = new n_2();
        this.loginStatus = this.loginStatusMutable;
        this.redeemLoadingMutable = new n_2();
        this.redeemLoading = this.redeemLoadingMutable;
        this.redeemResultMutable = new n_2();
        this.redeemResult = this.redeemResultMutable;
        this.rewardItemsLoadingMutable = new n_2();
        this.rewardItemsLoading = this.rewardItemsLoadingMutable;
        this.pointStatusMutable = new n_2();
        this.pointStatus = this.pointStatusMutable;
        this.saldoList = this.saldoMutable;
        this.norlaTecList = this.paketMutable;
    }

    public final LiveData getPointCount() {
        return this.pointCount;
    }

    public final LiveData getLoginLoading() {
        return this.loginLoading;
    }

    public final LiveData getLoginStatus() {
        return this.loginStatus;
    }

    public final LiveData getRedeemLoading() {
        return this.redeemLoading;
    }

    public final LiveData getRedeemResult() {
        return this.redeemResult;
    }

    public final LiveData getRewardItemsLoading() {
        return this.rewardItemsLoading;
    }

    public final LiveData getPointStatus() {
        return this.pointStatus;
    }

    public final void login(String agentCode, String password, String apiBaseUrl) {
        k_2.e(agentCode, "agentCode");
        k_2.e(password, "password");
        k_2.e(apiBaseUrl, "apiBaseUrl");
        // Raised before posting. Both callbacks lower it again, after the status is set.
        this.loginLoadingMutable.l(true);
        String url = apiBaseUrl + "reward/v2/api/public/is-login";
        // The password is sent under the "tkn" key and the agent code under "utd".
        Map param = e0_2.j(
                q_2.a("tkn", password),
                q_2.a("utd", agentCode)
        );
        String requestBody = new Gson().toJson(param);
        ApiClient client = new ApiClient();
        k_2.d(requestBody, "requestBody");
        client.post(url, requestBody, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                k_2.e(response, "response");
                // Gson turns JSON numbers in an untyped map into Double. So statusCode arrives as,
                // for example, 200.0, and parseDouble plus the cast give back 200.
                Map jsonResponse = new Gson().fromJson(response, HashMap.class);
                k_2.d(jsonResponse, "jsonResponse");
                int statusCode = (int) Double.parseDouble(String.valueOf(jsonResponse.get("statusCode")));

                // Only an exact 200 counts as success, and any other code reports RESP_FAILED. A
                // transport error reports RESP_ERROR instead.
                if (statusCode == 200) {
                    RewardViewModel.this.loginStatusMutable.l("RESP_SUCCESS");
                } else {
                    RewardViewModel.this.loginStatusMutable.l("RESP_FAILED");
                }
                // Lowered after the status is set, so an observer of loading already finds the
                // final status.
                RewardViewModel.this.loginLoadingMutable.l(false);
            }

            @Override
            public void onFailure(IOException error) {
                k_2.e(error, "error");
                error.toString();
                RewardViewModel.this.loginStatusMutable.l("RESP_ERROR");
                RewardViewModel.this.loginLoadingMutable.l(false);
            }
        });
    }

    /**
     * Every outcome ends with loading false and one generalResponsePoinReward in redeemResult,
     * either the server's or one built locally.
     */
    public final void redeemPoin(String agentCode, String token, String phoneNumber, String otp, String rewardId, String apiBaseUrl) {
        k_2.e(agentCode, "agentCode");
        k_2.e(token, "token");
        k_2.e(phoneNumber, "phoneNumber");
        k_2.e(otp, "otp");
        k_2.e(rewardId, "rewardId");
        k_2.e(apiBaseUrl, "apiBaseUrl");
        this.redeemLoadingMutable.l(true);
        String url = apiBaseUrl + "reward/v2/api/public/redeem-poin-latest";
        Map param = e0_2.j(
                q_2.a("utd", agentCode),
                q_2.a("nhp", phoneNumber),
                q_2.a("tkn", token),
                q_2.a("reward", rewardId),
                q_2.a("otp", otp)
        );
        String requestBody = new Gson().toJson(param);
        ApiClient client = new ApiClient();
        k_2.d(requestBody, "requestBody");
        client.post(url, requestBody, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                k_2.e(response, "response");
                generalResponsePoinReward dataResp = new Gson().fromJson(response, generalResponsePoinReward.class);
                // Loading is cleared before the result is published, the reverse of login's order.
                RewardViewModel.this.redeemLoadingMutable.l(false);
                RewardViewModel.this.redeemResultMutable.l(dataResp);
            }

            @Override
            public void onFailure(IOException error) {
                k_2.e(error, "error");
                error.toString();
                RewardViewModel.this.redeemLoadingMutable.l(false);
                // A transport failure is reported as code 500 with a fixed message, so observers
                // can handle it like a server reply.
                RewardViewModel.this.redeemResultMutable.l(new generalResponsePoinReward(500,"Terjadi kegagalan saat penukaran poin, mohon hubungi CS kami"));
            }
        });
    }

    /**
     * This request has no loading flag. Success publishes only the point value, and a transport
     * failure publishes only RESP_ERROR in pointStatus.
     */
    public final void loadPointCount(String agentCode, String apiBaseUrl) {
        k_2.e(agentCode, "agentCode");
        k_2.e(apiBaseUrl, "apiBaseUrl");
        String url = apiBaseUrl + "reward/v2/api/public/count-point/" + agentCode;
        new ApiClient().get(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                k_2.e(response, "response");
                PointRewardCount dataResp = new Gson().fromJson(response, PointRewardCount.class);
                RewardViewModel.this.pointCountMutable.l(dataResp.getPoint());
            }

            @Override
            public void onFailure(IOException error) {
                k_2.e(error, "error");
                error.toString();
                RewardViewModel.this.pointStatusMutable.l("RESP_ERROR");
            }
        });
    }

    public final void loadRewardItems(String phoneNumber, String userAgent, String apiBaseUrl) {
        k_2.e(phoneNumber, "phoneNumber");
        k_2.e(userAgent, "userAgent");
        k_2.e(apiBaseUrl, "apiBaseUrl");
        this.rewardItemsLoadingMutable.l(true);
        // Phone number and user agent are joined into the path exactly as given.
        String url = apiBaseUrl + "reward/v2/api/public/reward-items/" + phoneNumber + "/" + userAgent;
        new ApiClient().get(url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                k_2.e(response, "response");
                ResponseRewardList dataResp = new Gson().fromJson(response, ResponseRewardList.class);

                Iterable<ItemRewardList> saldoItems = dataResp.getSaldoList();
                // Both sections are copied field by field into RewardDetails and published as
                // separate streams.
                Collection saldoList = new ArrayList(le.n_2.l(saldoItems, 10));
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

                Iterable<ItemRewardList> paketItems = dataResp.getNorlaTecList();
                Collection paketList = new ArrayList(le.n_2.l(paketItems, 10));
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

                // Loading is lowered before the lists are published, and saldo is published before
                // paket.
                RewardViewModel.this.rewardItemsLoadingMutable.l(false);
                RewardViewModel.this.saldoMutable.l(saldoList);
                RewardViewModel.this.paketMutable.l(paketList);
            }

            @Override
            public void onFailure(IOException error) {
                k_2.e(error, "error");
                error.toString();
                // Failures go to pointStatus, which loadPointCount shares, and neither list is
                // changed.
                RewardViewModel.this.pointStatusMutable.l("RESP_ERROR");
            }
        });
    }
}
