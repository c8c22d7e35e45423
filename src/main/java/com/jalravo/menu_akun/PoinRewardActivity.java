/*
 * Hosts the reward-points screen: it logs the account into the reward service through a shared
 * RewardViewModel and shows two tabbed pages, balance and exchange, once that login finishes.
 * onCreate binds the views, registers the observers, starts the login, then wires the pager to the
 * tabs. The rest is driven by LiveData. A successful login loads reward items and the point count,
 * the point count becomes the toolbar title, and redeem results and failures open dialogs. A
 * rejected login or redeem offers a logout that clears the session and local state. Every network
 * call uses the base URL chosen by getApiBaseUrl from the session's server flag.
 */
package com.jalravo.menu_akun;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.jalravo.menu_akun.poinReward.AddonPoinReward;
import com.jalravo.menu_akun.poinReward.RewardBalanceFragment;
import com.jalravo.menu_akun.poinReward.RewardExchangeFragment;
import com.jalravo.menu_akun.poinReward.data.generalResponsePoinReward;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;

import app.chat2.ChatConnection;
import app.dialog.MessageDialog;
import app.dialog.TwoButtonDialog;
import app.network.ApiClient2;
import resources.LayoutIds;
import resources.MenuIds;
import app.resources2.ResourceIds;
import resources.StringIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import rewards.RewardViewModel;

public final class PoinRewardActivity extends AppCompatActivity {

    /**
     * Has no members of its own; the marker constructor only delegates to the private one.
     */
    public static final Companion companion = new Companion(null);

    /**
     * Tab title resources in page order; its length, 2, is also the pager's page count, so adding
     * a page means adding a title here and a case in createFragment.
     */
    private static final int[] tabTitleIds = new int[]{
            StringIds.txt_tab_poin_balance,
            StringIds.txt_tab_poin_exchange
    };

    /**
     * Set in onCreate and read by nearly every method; each read throws
     * UninitializedPropertyAccessException if onCreate has not set it yet.
     */
    private UserSessionHelper session;
    /**
     * Obtained from ViewModelProvider, so it outlives configuration changes; the activity and both
     * tab fragments share this one instance.
     */
    private RewardViewModel poinRewardViewModel;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private ViewPager2 viewPager;
    /**
     * Progress panel shown in place of the app bar while the login request runs.
     */
    private ConstraintLayout clProgressVerify;

    /**
     * Order matters: views must be found after setContentView, the view model must exist before
     * observeViewModel, and observers are registered before login so its loading and status
     * updates reach this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar toolbar2 = getSupportActionBar();
        if (toolbar2 != null) {
            toolbar2.setTitle("Reward");
        }
        // Inflated after the action bar is configured; findViewById below returns null until this
        // runs, and the null checks would throw.
        setContentView(LayoutIds.activity_poin_reward);
        this.session = new UserSessionHelper(this);
        // Scoped to this activity, so a rotation returns the same model rather than starting a
        // fresh one.
        ViewModel viewModel = new ViewModelProvider(this).get(RewardViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this).\u2026ardViewModel::class.java)");
        this.poinRewardViewModel = (RewardViewModel) viewModel;
        View tabsView = findViewById(ResourceIds.tabs_poin_reward);
        Intrinsics.checkNotNullExpressionValue(tabsView, "findViewById(R.id.tabs_poin_reward)");
        this.tabLayout = (TabLayout) tabsView;
        View appBarView = findViewById(ResourceIds.app_bar_layout_poin_reward);
        Intrinsics.checkNotNullExpressionValue(appBarView, "findViewById(R.id.app_bar_layout_poin_reward)");
        this.appBarLayout = (AppBarLayout) appBarView;
        View pagerView = findViewById(ResourceIds.viewpager_poin_reward);
        Intrinsics.checkNotNullExpressionValue(pagerView, "findViewById(R.id.viewpager_poin_reward)");
        this.viewPager = (ViewPager2) pagerView;
        View progressView = findViewById(ResourceIds.cl_progress_verify);
        Intrinsics.checkNotNullExpressionValue(progressView, "findViewById(R.id.cl_progress_verify)");
        this.clProgressVerify = (ConstraintLayout) progressView;
        // Must follow the view-model assignment above, since observeViewModel reads
        // poinRewardViewModel and throws if it is still unset.
        observeViewModel();
        RewardViewModel rewardViewModel = this.poinRewardViewModel;
        if (rewardViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("poinRewardViewModel");
            rewardViewModel = null;
        }
        UserSessionHelper sessionHelper = this.session;
        if (sessionHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            sessionHelper = null;
        }
        String accountUser = sessionHelper.getAcUpper();
        Intrinsics.checkNotNullExpressionValue(accountUser, "session.user");
        UserSessionHelper sessionHelper2 = this.session;
        if (sessionHelper2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            sessionHelper2 = null;
        }
        String accountFlag = sessionHelper2.getFb();
        Intrinsics.checkNotNullExpressionValue(accountFlag, "session.fb");
        // Starts the login; its result arrives through getLoginStatus, whose RESP_SUCCESS branch
        // then loads items and points.
        rewardViewModel.login(accountUser, accountFlag, getApiBaseUrl());
        // The adapter reads the view model and base URL when a page is created, so it must be set
        // after the view model exists.
        PoinRewardActivity.PoinPagerAdapter pagerAdapter = new PoinRewardActivity.PoinPagerAdapter(this);
        ViewPager2 viewPager2 = this.viewPager;
        if (viewPager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            viewPager2 = null;
        }
        viewPager2.setAdapter(pagerAdapter);
        ViewPager2 viewPager22 = this.viewPager;
        if (viewPager22 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            viewPager22 = null;
        }
        // Swiping between pages is turned off; pages change only when a tab is tapped, through the
        // mediator below.
        viewPager22.setUserInputEnabled(false);
        TabLayout tabLayout = this.tabLayout;
        if (tabLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tabLayout");
            tabLayout = null;
        }
        ViewPager2 viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            viewPager = null;
        }
        // Links tabs to pages; each tab's title comes from bindTabTitle with the tab's position as
        // the index into tabTitleIds.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> bindTabTitle(this, tab, position)).attach();
    }

    /**
     * Always returns true so the reward menu is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        getMenuInflater().inflate(MenuIds.menu_poin_reward, menu);
        return true;
    }

    /**
     * Both web pages open AddonPoinReward with a title and a URL built from the current base URL,
     * a path and the account value, so the same account and host as the login are used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        int id = item.getItemId();

        // The toolbar up arrow acts like the system back button.
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        // The URL is the base URL, then "reward/v2/mutasi.php?utd=", then getAcUpper; for an
        // account value ABC it ends in mutasi.php?utd=ABC.
        if (id == ResourceIds.menu_poin_mutasi) {
            Intent intent = new Intent(this, AddonPoinReward.class);
            intent.putExtra("extra_page_title", getResources().getString(StringIds.txt_title_poin_mutation));
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(getApiBaseUrl()).append("reward/v2/mutasi.php?utd=");
            UserSessionHelper session = this.session;
            if (session == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
                session = null;
            }
            urlBuilder.append(session.getAcUpper());
            intent.putExtra("extra_page_url", urlBuilder.toString());
            startActivity(intent);
            return true;
        }
        // Same pattern as the mutation page, with the path "price/index.php?utd=".
        if (id == ResourceIds.menu_poin_price) {
            Intent intent = new Intent(this, AddonPoinReward.class);
            intent.putExtra("extra_page_title", getResources().getString(StringIds.txt_title_poin_price));
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(getApiBaseUrl()).append("price/index.php?utd=");
            UserSessionHelper session = this.session;
            if (session == null) {
                Intrinsics.throwUninitializedPropertyAccessException("session");
                session = null;
            }
            urlBuilder.append(session.getAcUpper());
            intent.putExtra("extra_page_url", urlBuilder.toString());
            startActivity(intent);
            return true;
        }
        // The guide screen gets "by" = "reward" so it knows which guide was asked for.
        if (id == ResourceIds.menu_poin_guide) {
            Intent intent = new Intent(this, akunPanduanApp.class);
            intent.putExtra("by", "reward");
            startActivity(intent);
            return true;
        }
        // Unknown items fall back to the default handling, which reports them as not consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached only from the LOGOUT button of showInfoDialog. It clears the session, then lowers
     * the login and session flags, disconnects chat, deletes two cached files, calls logoutUser,
     * and finally removes dynamic shortcuts.
     */
    private final void triggerLogout() {
        UserSessionHelper sessionHelper = this.session;
        UserSessionHelper sessionHelper2 = null;
        if (sessionHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            sessionHelper = null;
        }
        sessionHelper.clearSession();
        UserSessionHelper sessionHelper3 = this.session;
        if (sessionHelper3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            sessionHelper3 = null;
        }
        sessionHelper3.setLoginFlag(false);
        UserSessionHelper sessionHelper4 = this.session;
        if (sessionHelper4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            sessionHelper4 = null;
        }
        sessionHelper4.setSessionFlag(false);
        ShareHelper.shareTextWithContext("Klik Dialog Logout", "User Logout", "Akun App", this);
        // Errors while disconnecting are swallowed inside disconnectChat, so the steps below still
        // run.
        disconnectChat();
        // Removes the cached menu file and the "kyt" file so the next account does not see this
        // account's data.
        CacheFiles.deleteFile(this, AppConstants.menuApp);
        CacheFiles.deleteFile(this, "kyt");
        UserSessionHelper sessionHelper5 = this.session;
        if (sessionHelper5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
        } else {
            sessionHelper2 = sessionHelper5;
        }
        sessionHelper2.logoutUser();
        // Dynamic launcher shortcuts exist only on API 25 (N_MR1) and up; any failure here is
        // ignored, since the session is already cleared.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    shortcutManager.removeAllDynamicShortcuts();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Used when the server rejects the session. LOGOUT dismisses the dialog and runs
     * triggerLogout. TUTUP dismisses it and closes this screen, since the reward data cannot load
     * without a valid login.
     */
    private final void showInfoDialog(String message) {
        // The arguments are the positive label, the negative label, the title, the message and a
        // flag.
        TwoButtonDialog dialog = new TwoButtonDialog(this, "LOGOUT", "TUTUP", "INFORMASI", message, false);
        dialog.setCallback(new TwoButtonDialog.ButtonCallback() {
            @Override
            public void onPositive(Dialog buttonDialog) {
                Intrinsics.checkNotNullParameter(buttonDialog, "dialog");
                buttonDialog.dismiss();
                triggerLogout();
            }

            @Override
            public void onNegative(Dialog buttonDialog) {
                Intrinsics.checkNotNullParameter(buttonDialog, "dialog");
                buttonDialog.dismiss();
                PoinRewardActivity.this.finish();
            }
        });
        // It must be requested before the dialog's content is set, so before show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Single-message dialog for success and error notices; title text is the caller's choice, such
     * as "Sukses", "Uups" or "Upps".
     */
    private final void showMessageDialog(String message, String title) {
        MessageDialog dialog = new MessageDialog(this, true, message, title);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Exceptions are ignored so logout never stops here.
     */
    private final void disconnectChat() {
        try {
            // createInstance is called again for the disconnect; a null result skips it.
            if (ChatConnection.createInstance(this) != null) {
                ChatConnection.createInstance(this).disconnectInBackground();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A session flag of "1" picks the first host and any other value, including null, picks the
     * second. The system property named by ApiClient2.BASE_URL_PROPERTY overrides both when
     * present.
     */
    private final String getApiBaseUrl() {
        UserSessionHelper sessionHelper = this.session;
        if (sessionHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            sessionHelper = null;
        }
        // The setting ApiClient2 reads (a local stand-in) takes the place of both hosts when set.
        return System.getProperty(ApiClient2.BASE_URL_PROPERTY, Intrinsics.areEqual(sessionHelper.getUrl(), "1") ? "https://api.primary-host.example/addons/" : "https://api.secondary-host.example/addons/");
    }

    /**
     * Registers five observers on the shared view model, all tied to this activity's lifecycle so
     * they stop when it is destroyed. They cover point errors, login loading, login status, point
     * count and redeem result.
     */
    private final void observeViewModel() {
        RewardViewModel model = this.poinRewardViewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("poinRewardViewModel");
            model = null;
        }
        // Only "RESP_ERROR" reacts; other point statuses are ignored here.
        LiveData<String> errorLiveData = model.getPointStatus();
        final Function1<String, Unit> errorHandler = status -> {
            if (Intrinsics.areEqual(status, "RESP_ERROR")) {
                String message = getResources().getString(StringIds.txt_action_error);
                Intrinsics.checkNotNullExpressionValue(message, "resources.getString(R.string.txt_action_error)");
                showMessageDialog(message, "Uups");
            }
            return Unit.INSTANCE;
        };
        // Each observer passes its value through a dispatch helper that calls the handler.
        errorLiveData.observe(this, o -> dispatchErrorObserver(errorHandler, o));

        RewardViewModel model2 = this.poinRewardViewModel;
        if (model2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("poinRewardViewModel");
            model2 = null;
        }
        // A true value shows the progress panel and hides the app bar; false does the reverse.
        LiveData<Boolean> loadingLiveData = model2.getLoginLoading();
        // While logging in, the progress view replaces the app bar
        final Function1<Boolean, Unit> loadingHandler = isLoading -> {
            // A null loading value fails this check and throws rather than being treated as false.
            Intrinsics.checkNotNullExpressionValue(isLoading, "it");
            if (isLoading) {
                ConstraintLayout progressLayout = this.clProgressVerify;
                if (progressLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("clProgressVerify");
                    progressLayout = null;
                }
                progressLayout.setVisibility(View.VISIBLE);
                AppBarLayout appBar = this.appBarLayout;
                if (appBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appBarLayout");
                    appBar = null;
                }
                appBar.setVisibility(View.GONE);
            } else {
                ConstraintLayout progressLayout = this.clProgressVerify;
                if (progressLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("clProgressVerify");
                    progressLayout = null;
                }
                progressLayout.setVisibility(View.GONE);
                AppBarLayout appBar = this.appBarLayout;
                if (appBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appBarLayout");
                    appBar = null;
                }
                appBar.setVisibility(View.VISIBLE);
            }
            return Unit.INSTANCE;
        };
        loadingLiveData.observe(this, o -> dispatchLoadingObserver(loadingHandler, o));

        RewardViewModel model3 = this.poinRewardViewModel;
        if (model3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("poinRewardViewModel");
            model3 = null;
        }
        // Login outcome; a null status and any value other than the three handled cases do
        // nothing.
        LiveData<String> statusLiveData = model3.getLoginStatus();
        final Function1<String, Unit> statusHandler = status -> {
            if (status != null) {
                switch (status) {
                    // After a successful login, the items request sends the phone number and the
                    // account value. The point-count request sends only the account value. Both
                    // use the current base URL.
                    case "RESP_SUCCESS": {
                        RewardViewModel viewModel = this.poinRewardViewModel;
                        if (viewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("poinRewardViewModel");
                            viewModel = null;
                        }
                        UserSessionHelper hpSession = this.session;
                        if (hpSession == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("session");
                            hpSession = null;
                        }
                        String hp = hpSession.getHp();
                        Intrinsics.checkNotNullExpressionValue(hp, "session.hp");
                        UserSessionHelper userSession = this.session;
                        if (userSession == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("session");
                            userSession = null;
                        }
                        String user = userSession.getAcUpper();
                        Intrinsics.checkNotNullExpressionValue(user, "session.user");
                        viewModel.loadRewardItems(hp, user, getApiBaseUrl());
                        RewardViewModel viewModel2 = this.poinRewardViewModel;
                        if (viewModel2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("poinRewardViewModel");
                            viewModel2 = null;
                        }
                        UserSessionHelper userSession2 = this.session;
                        if (userSession2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("session");
                            userSession2 = null;
                        }
                        String user2 = userSession2.getAcUpper();
                        Intrinsics.checkNotNullExpressionValue(user2, "session.user");
                        viewModel2.loadPointCount(user2, getApiBaseUrl());
                        break;
                    }
                    // The login was refused, so the user is offered a logout or closing the
                    // screen.
                    case "RESP_FAILED": {
                        String message = getResources().getString(StringIds.txt_action_relogin);
                        Intrinsics.checkNotNullExpressionValue(message, "resources.getString(R.string.txt_action_relogin)");
                        showInfoDialog(message);
                        break;
                    }
                    case "RESP_ERROR": {
                        // Switch to the other API host for the next attempt
                        UserSessionHelper urlSession = this.session;
                        if (urlSession == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("session");
                            urlSession = null;
                        }
                        // Toggles the stored server flag: "1" becomes "2", and "2" or any other
                        // value becomes "1". getApiBaseUrl then picks the other host on the next
                        // call, which includes the next launch of this screen.
                        urlSession.setServerUrl(Intrinsics.areEqual(urlSession.getUrl(), "1") ? "2" : "1");
                        String message = getResources().getString(StringIds.txt_action_error);
                        Intrinsics.checkNotNullExpressionValue(message, "resources.getString(R.string.txt_action_error)");
                        showMessageDialog(message, "Uups");
                        break;
                    }
                    default:
                        break;
                }
            }
            return Unit.INSTANCE;
        };
        statusLiveData.observe(this, o -> dispatchStatusObserver(statusHandler, o));

        RewardViewModel model4 = this.poinRewardViewModel;
        if (model4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("poinRewardViewModel");
            model4 = null;
        }
        // The point count arrives as a string and is shown in the toolbar title.
        LiveData<String> pointLiveData = model4.getPointCount();
        final Function1<String, Unit> pointHandler = points -> {
            Intrinsics.checkNotNullExpressionValue(points, "it");
            // The value must be a plain decimal integer; Integer.parseInt throws
            // NumberFormatException on anything else, such as "1.250" or an empty string.
            String formattedPoints = CurrencyFormatter.formatNumber(Integer.parseInt(points));
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The formatted count is inserted into the txt_title_poin_count template,
                // replacing the title "Reward" set in onCreate.
                actionBar.setTitle(getResources().getString(StringIds.txt_title_poin_count, formattedPoints));
            }
            return Unit.INSTANCE;
        };
        pointLiveData.observe(this, o -> dispatchPointsObserver(pointHandler, o));

        RewardViewModel model5 = this.poinRewardViewModel;
        if (model5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("poinRewardViewModel");
            model5 = null;
        }
        // Redeem outcomes from the exchange page come back here, so this activity shows the dialog
        // whichever fragment started the request.
        LiveData<generalResponsePoinReward> redeemLiveData = model5.getRedeemResult();
        final Function1<generalResponsePoinReward, Unit> redeemHandler = reward -> {
            int statusCode = reward.getStatusCode();
            // 200 shows the server's description as a success message; 401 means the session
            // expired and offers logout; every other code shows the server's description as an
            // error.
            if (statusCode == 200) {
                showMessageDialog(reward.getResponseDescription(), "Sukses");
            } else if (statusCode == 401) {
                String message = getResources().getString(StringIds.txt_action_relogin);
                Intrinsics.checkNotNullExpressionValue(message, "resources.getString(R.string.txt_action_relogin)");
                showInfoDialog(message);
            } else {
                showMessageDialog(reward.getResponseDescription(), "Upps");
            }
            return Unit.INSTANCE;
        };
        redeemLiveData.observe(this, o -> dispatchRewardObserver(redeemHandler, o));
    }

    /**
     * Each of these five helpers passes a LiveData value to its handler unchanged; they differ
     * only in which observer uses them.
     */
    private static final void dispatchErrorObserver(Function1 function, Object value) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(value);
    }

    private static final void dispatchLoadingObserver(Function1 function, Object value) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(value);
    }

    private static final void dispatchStatusObserver(Function1 function, Object value) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(value);
    }

    private static final void dispatchPointsObserver(Function1 function, Object value) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(value);
    }

    private static final void dispatchRewardObserver(Function1 function, Object value) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(value);
    }

    /**
     * Position indexes tabTitleIds directly, so position 0 is the balance title and 1 the exchange
     * title; a position of 2 or more would throw ArrayIndexOutOfBoundsException.
     */
    private static final void bindTabTitle(PoinRewardActivity activity, TabLayout.Tab tab, int position) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(tab, "tab");
        tab.setText(activity.getResources().getString(tabTitleIds[position]));
    }

    /**
     * These static accessors give the adapter and other outside callers a way to reach private
     * members and methods of an instance.
     */
    public static final void triggerLogout(PoinRewardActivity activity) {
        activity.triggerLogout();
    }

    public static final void showInfoDialogFrom(PoinRewardActivity activity, String message) {
        activity.showInfoDialog(message);
    }

    public static final void showMessageDialogFrom(PoinRewardActivity activity, String message, String title) {
        activity.showMessageDialog(message, title);
    }

    public static final String getApiBaseUrlOf(PoinRewardActivity activity) {
        return activity.getApiBaseUrl();
    }

    public static final AppBarLayout getAppBarLayout(PoinRewardActivity activity) {
        return activity.appBarLayout;
    }

    public static final ConstraintLayout getProgressVerifyLayout(PoinRewardActivity activity) {
        return activity.clProgressVerify;
    }

    public static final RewardViewModel getPoinRewardViewModel(PoinRewardActivity activity) {
        return activity.poinRewardViewModel;
    }

    public static final UserSessionHelper getSession(PoinRewardActivity activity) {
        return activity.session;
    }

    /**
     * Returns the array itself, not a copy, so a caller that writes to it changes the tab titles.
     */
    public static final int[] getTabTitleIds() {
        return tabTitleIds;
    }

    /**
     * Builds the two tab pages. Each page gets the shared view model and the base URL as it is
     * when the page is created, so a page recreated after the server flag toggles uses the new
     * host.
     */
    public final class PoinPagerAdapter extends FragmentStateAdapter {
        public PoinPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            Intrinsics.checkNotNullParameter(fragmentActivity, "fragmentActivity");
        }

        @Override
        public int getItemCount() {
            // Page count follows the title array, keeping tabs and pages the same length.
            return PoinRewardActivity.getTabTitleIds().length;
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 is the balance page and 1 the exchange page, matching the title order in
            // tabTitleIds.
            if (position == 0) {
                RewardViewModel model = PoinRewardActivity.getPoinRewardViewModel(PoinRewardActivity.this);
                if (model == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("poinRewardViewModel");
                    model = null;
                }
                return new RewardBalanceFragment(model, PoinRewardActivity.getApiBaseUrlOf(PoinRewardActivity.this));
            }
            if (position == 1) {
                RewardViewModel model2 = PoinRewardActivity.getPoinRewardViewModel(PoinRewardActivity.this);
                if (model2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("poinRewardViewModel");
                    model2 = null;
                }
                return new RewardExchangeFragment(model2, PoinRewardActivity.getApiBaseUrlOf(PoinRewardActivity.this));
            }
            // Any position other than 0 or 1 throws; the item count of 2 keeps the pager from
            // asking for one.
            throw new IllegalArgumentException("Invalid position " + position);
        }
    }

    /**
     * Static holder created once as the companion field; it adds no behavior.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
