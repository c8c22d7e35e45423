/*
 * Lists redeemable rewards from a RewardViewModel. A shimmer placeholder shows while items load,
 * and a progress card shows while a redemption runs. Tapping an active reward stores it and opens
 * a PinDialog that reports back through this fragment's submitPin. submitPin sends the account,
 * session values, PIN and the stored reward's id to the view model. Pulling to refresh reloads the
 * reward list and point count. Everything depends on the view model passed to the constructor:
 * without one, onViewCreated binds no views and no observers.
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
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.rewards.ui.RewardDetailAdapter;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.jalravo.menu_akun.poinReward.data.RewardDetails;
import com.jalravo.utils.UserSessionHelper;

import app.dialog.MessageDialog;
import app.dialog.PinDialog;

import java.util.List;

import rewards.RewardViewModel;

import app.resources2.Layouts;
import app.resources2.ResourceIds;
import app.resources2.Strings;

public final class RewardExchangeFragment extends Fragment implements PinSubmitListener {

              /**
               * Null when the fragment was built through the no-argument constructor.
               */
              private final RewardViewModel viewModel;
              /**
               * Passed unchanged to every view-model request made here.
               */
              private final String apiBaseUrl;

              private RecyclerView rvListNorlaTec;
              private CardView cvProgresTukar;
              private ShimmerFrameLayout shimmerTukarNorlaTec;
              private SwipeRefreshLayout swipeTukarNorlaTec;

              private RewardDetailAdapter tukarNorlaTecAdapter;
              private UserSessionHelper session;
              private PinSubmitListener poinRewardAction;
              /**
               * Set when an active item is tapped and read later by submitPin. It keeps the last
               * tapped item until another active one is tapped.
               */
              private RewardDetails selectedReward;

              public RewardExchangeFragment(final RewardViewModel poinRewardViewModel, final String apiBaseUrl) {
                            super();
                            this.viewModel = poinRewardViewModel;
                            this.apiBaseUrl = apiBaseUrl;
              }

              /**
               * Leaves both view model and base URL null, which makes onViewCreated stop early.
               */
              public RewardExchangeFragment() {
                            this(null, null);
              }

              /**
               * The no-title window feature is requested before show(), while the dialog's window
               * is still being set up.
               */
              private void showDialog(String message) {
                            Dialog dialog = new MessageDialog(requireActivity(), false, message);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
              }

              private void observeViewModel() {
                            // Observers are bound to the view's lifecycle, so they detach when the
                            // view is destroyed and are added again with the next view. The
                            // adapter, list, card and shimmer must already be assigned, which is
                            // why onViewCreated calls this method last.
                            viewModel.getNorlaTecList().observe(getViewLifecycleOwner(), new Observer<List<RewardDetails>>() {
                                          @Override
                                          public void onChanged(List<RewardDetails> rewardList) {
                                                        tukarNorlaTecAdapter.submitList(rewardList);
                                          }
                            });
                            viewModel.getRedeemLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                                          @Override
                                          public void onChanged(Boolean loading) {
                                                        // The card covers the screen only while a redemption
                                                        // request is in flight.
                                                        cvProgresTukar.setVisibility(loading ? View.VISIBLE : View.GONE);
                                          }
                            });
                            viewModel.getRewardItemsLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                                          @Override
                                          public void onChanged(Boolean loading) {
                                                        // The list and the shimmer swap places, so exactly
                                                        // one of them is visible at a time. The shimmer
                                                        // animation runs only while it is shown.
                                                        rvListNorlaTec.setVisibility(loading ? View.GONE : View.VISIBLE);
                                                        shimmerTukarNorlaTec.setVisibility(loading ? View.VISIBLE : View.GONE);
                                                        if (loading) shimmerTukarNorlaTec.startShimmer();
                                                        else shimmerTukarNorlaTec.stopShimmer();
                                          }
                            });
              }

              private void requestRewards() {
                            // The item list is requested with phone and account, while the point
                            // count needs only the account. This private method is called only
                            // from the swipe-to-refresh listener.
                            viewModel.loadRewardItems(session.getHp(), session.getAcUpper(), apiBaseUrl);
                            viewModel.loadPointCount(session.getAcUpper(), apiBaseUrl);
              }

              @Override
              public void submitPin(final String pin) {
                            // The reward id is boxed and turned into text: an id of 7 becomes "7",
                            // and if no reward was selected the value becomes "null".
                            viewModel.redeemPoin(this.session.getAcUpper(),
                                                      this.session.getFb(),
                                                      this.session.getHp(),
                                                      pin,
                                                      String.valueOf(this.selectedReward != null ? Integer.valueOf(this.selectedReward.getId()) : null),
                                                      apiBaseUrl);
              }

              @Nullable
              @Override
              public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                            // attachToRoot is false because the fragment manager attaches the
                            // returned view itself.
                            return inflater.inflate(Layouts.fragment_tukar_paket_data, container, false);
              }

              @Override
              public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
                            super.onViewCreated(view, savedInstanceState);
                            // Re-created by the system without its view model, so nothing is bound.
                            if (viewModel == null) return;
                            rvListNorlaTec = view.findViewById(ResourceIds.rv_tukar_paket_data);
                            cvProgresTukar = view.findViewById(ResourceIds.cv_progress_tukar);
                            shimmerTukarNorlaTec = view.findViewById(ResourceIds.shimmer_tukar_paket_data);
                            swipeTukarNorlaTec = view.findViewById(ResourceIds.swipe_tukar_paket_data);

                            tukarNorlaTecAdapter = new RewardDetailAdapter();
                            rvListNorlaTec.setAdapter(tukarNorlaTecAdapter);

                            // The session supplies the phone, account and other values used by
                            // requests and by redemption.
                            session = new UserSessionHelper(requireActivity());
                            // Handed to PinDialog so the PIN the user enters comes back to
                            // submitPin on this fragment.
                            poinRewardAction = this;

                            rvListNorlaTec.setLayoutManager(new LinearLayoutManager(requireContext()));
                            tukarNorlaTecAdapter.setOnItemClickCallback(new RewardDetailAdapter.onItemClickCallbackReward() {
                                          @Override
                                          public void onItemClick(RewardDetails data) {
                                                        // An inactive reward opens no PIN dialog and leaves
                                                        // selectedReward unchanged; a not-enough-points
                                                        // message is shown instead.
                                                        if (data.isActive()) {
                                                                      selectedReward = data;
                                                                      Dialog pinDialog = new PinDialog(requireActivity(), poinRewardAction, data.getName());
                                                                      pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                      pinDialog.show();
                                                        } else {
                                                                      showDialog(getResources().getString(Strings.txt_poin_not_enough));
                                                        }
                                          }
                            });

                            // The refresh spinner is cleared straight away; loading is shown by
                            // the shimmer through the observers.
                            swipeTukarNorlaTec.setOnRefreshListener(() -> {
                                          requestRewards();
                                          swipeTukarNorlaTec.setRefreshing(false);
                            });

                            // Registered only after all views and the adapter are bound, since the
                            // observers write to them.
                            observeViewModel();
              }
}
