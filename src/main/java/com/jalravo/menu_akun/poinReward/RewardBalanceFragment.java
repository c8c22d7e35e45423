/*
 * Shows a two-column grid of rewards that can be redeemed with points, and lets the user redeem
 * one after entering a PIN. A view model passed to the constructor supplies the reward list and
 * two loading flags as observable data. The fragment binds these to the grid, a progress card and
 * a shimmer placeholder. Tapping an active reward stores it as the selection and opens a PIN
 * dialog that reports back through submitPin, which sends the redeem request with session
 * credentials. Pulling to refresh reloads both the reward items and the point count.
 */
package com.jalravo.menu_akun.poinReward;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.rewards.ui.RewardSimpleAdapter;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.jalravo.menu_akun.poinReward.data.RewardDetails;
import com.jalravo.utils.UserSessionHelper;

import app.dialog.PinDialog;
import app.dialog.MessageDialog;

import com.jalravo.R;

import rewards.RewardViewModel;

public final class RewardBalanceFragment extends Fragment implements PinSubmitListener {

    /**
     * Null only when the no-argument constructor ran; onViewCreated checks this before binding
     * anything.
     */
    private final RewardViewModel poinRewardViewModel;
    /**
     * Base address passed unchanged to every load and redeem call on the view model.
     */
    private final String apiBaseUrl;

    private RecyclerView rvListSaldo;
    private RewardSimpleAdapter adapterContentSaldo;
    private CardView cvProgresTukar;
    private ShimmerFrameLayout shimmerTukarSaldo;
    private SwipeRefreshLayout swipeTukarSaldo;

    private UserSessionHelper session;
    /**
     * Points at this fragment itself, so the anonymous click callback can hand the fragment to the
     * PIN dialog as its listener.
     */
    private PinSubmitListener poinRewardAction;
    /**
     * Set on each tap of an active reward and read later in submitPin, so it refers to the most
     * recently tapped active reward.
     */
    private RewardDetails selectedReward;

    public RewardBalanceFragment(@NonNull final RewardViewModel poinRewardViewModel,
                                 @NonNull final String apiBaseUrl) {
        this.poinRewardViewModel = poinRewardViewModel;
        this.apiBaseUrl = apiBaseUrl;
    }

    /**
     * Delegates with both values null; a fragment built this way has no view model, and
     * onViewCreated then leaves it unbound.
     */
    public RewardBalanceFragment() {
        this(null, null);
    }

    private void showMessageDialog(final String message) {
        final Dialog dlgMessage = new MessageDialog(requireActivity(), false, message);
        dlgMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgMessage.show();
    }

    private void observeViewModel() {
        // Observers are tied to the view lifecycle, so they detach when the view is destroyed and
        // are registered again on each onViewCreated.
        poinRewardViewModel.getSaldoList().observe(getViewLifecycleOwner(), saldo -> adapterContentSaldo.submitList(saldo));

        poinRewardViewModel.getRedeemLoading().observe(getViewLifecycleOwner(), loading -> cvProgresTukar.setVisibility(loading ? View.VISIBLE : View.GONE));

        // While items load, the grid is hidden and the shimmer runs in its place. When loading
        // ends, the two swap back and the shimmer animation stops.
        poinRewardViewModel.getRewardItemsLoading().observe(getViewLifecycleOwner(), loading -> {
            swipeTukarSaldo.setRefreshing(loading);
            rvListSaldo.setVisibility(loading ? View.GONE : View.VISIBLE);
            shimmerTukarSaldo.setVisibility(loading ? View.VISIBLE : View.GONE);
            if (loading) {
                shimmerTukarSaldo.startShimmer();
            } else {
                shimmerTukarSaldo.stopShimmer();
            }
        });
    }

    /**
     * Two independent requests are sent, both keyed by session.getAcUpper(); only the item load
     * also takes the phone number.
     */
    private void refreshData() {
        poinRewardViewModel.loadRewardItems(
                session.getHp(), session.getAcUpper(), apiBaseUrl
        );
        poinRewardViewModel.loadPointCount(
                session.getAcUpper(), apiBaseUrl
        );
    }

    void onRefreshAction() {
        refreshData();
        // Clears the pull spinner at once; the loading observer sets it again whenever the view
        // model reports items as loading.
        swipeTukarSaldo.setRefreshing(false);
    }

    @Override
    public void submitPin(final String pin) {
        final String agentCode = session.getAcUpper();
        final String phoneNumber = session.getHp();
        final String userToken = session.getFb();
        // With no selection the id is null, and String.valueOf then turns it into the text "null".
        final Integer rewardId = selectedReward == null ? null : selectedReward.getId();

        // Nothing is returned here; redeem progress shows through the redeem-loading observer,
        // which toggles the progress card.
        poinRewardViewModel.redeemPoin(
                agentCode, userToken, phoneNumber, pin, String.valueOf(rewardId), apiBaseUrl
        );
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cl_tukar_saldo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-created by the system without its view model, so nothing is bound.
        if (poinRewardViewModel == null) {
            return;
        }
        // Views are looked up only after the null check, so an unbound fragment never registers
        // observers or listeners.
        rvListSaldo = view.findViewById(R.id.rv_tukar_saldo);
        adapterContentSaldo = new RewardSimpleAdapter();
        cvProgresTukar = view.findViewById(R.id.cv_progress_tukar);
        shimmerTukarSaldo = view.findViewById(R.id.shimmer_tukar_saldo);
        swipeTukarSaldo = view.findViewById(R.id.swipe_tukar_saldo);

        poinRewardAction = this;
        session = new UserSessionHelper(requireActivity());

        final RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        rvListSaldo.setLayoutManager(mLayoutManager);
        rvListSaldo.setAdapter(adapterContentSaldo);
        adapterContentSaldo.setOnItemClickCallback(new RewardSimpleAdapter.onItemClickCallbackRewardSimple() {
            @Override
            public void onItemClick(RewardDetails data) {
                // An inactive reward does not open the PIN dialog and leaves selectedReward
                // unchanged. Instead, the txt_poin_not_enough string is shown in a message dialog.
                if (data.isActive()) {
                    selectedReward = data;
                    final Dialog pinDialog = new PinDialog(requireActivity(), poinRewardAction, data.getName());
                    pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    pinDialog.show();
                } else {
                    showMessageDialog(getResources().getString(R.string.txt_poin_not_enough));
                }
            }
        });
        swipeTukarSaldo.setOnRefreshListener(this::onRefreshAction);

        // Called last because the observer lambdas use the adapter and views assigned above.
        observeViewModel();
    }
}
