package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import app.dialog.RateAppDialog;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.head_deposit.MainDeposit;
import com.jalravo.menu_home.menuLainnya;
import com.jalravo.produk_gsm.aksiGSM;
import com.jalravo.produk_pln.AksiPLNNew;
import com.jalravo.slider.aksiLinkWeb;
import com.jalravo.utils.CurrencyFormatter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** The home page: balance, product grid, top menu, banner notifications and slider from the stand-in, and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() throws InterruptedException {
        closeScreens();
        TestApp.stop(backend);
    }

    private static final List<org.robolectric.android.controller.ActivityController<?>> screens = new ArrayList<>();

    /** Builds and shows a screen; closeScreens() closes it (its receivers leave the process-wide LocalBroadcastManager). */
    public static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    public static void closeScreens() throws InterruptedException {
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).close();
        screens.clear();
        // the requests the screens queued on AsyncTask's serial executor reach this test's stand-in before it stops
        // (after it, they would go to the code's own hosts and hold up the next tests' requests)
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(30, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Runs the background services the screens started, as Android would (IntentServices, in order). */
    public static void runStartedServices() throws Exception {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<?> type = i.getComponent() == null ? Object.class : Class.forName(i.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked") Class<IntentService> service = (Class<IntentService>) type;
                Robolectric.buildIntentService(service, i).create().handleIntent();
            }
        }
    }

    /** Like TestApp.waitFor (for at most 15 s: the machine may be busy), letting the looper's clock run on (layout passes, delayed tasks). */
    public static <T> T waitFor(java.util.function.Supplier<T> state) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T t = state.get();
            if (t != null) return t;
            Thread.sleep(50);
        }
        return null;
    }

    /** Opens the main screen and waits until the home page shows its product grid. */
    public static HomeFragment openHome(MainActivity[] main) throws InterruptedException {
        MainActivity activity = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main[0] = activity;
        return waitFor(() -> {
            HomeFragment f = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            RecyclerView grid = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.sliderRecycler);
            return grid != null && grid.getAdapter() != null && grid.getChildCount() > 0 ? f : null;
        });
    }

    public static List<String> titles(RecyclerView grid, int titleId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            out.add(((TextView) grid.getChildAt(i).findViewById(titleId)).getText().toString());
        return out;
    }

    public static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHomePageShowsTheAgentsMenusBalanceNotificationAndSlides() throws Exception {
        MainActivity[] main = new MainActivity[1];
        HomeFragment home = openHome(main);
        View v = home.requireView();

        // the grid: the seven home menus of menuAppv6, then "Menu Lainnya"
        RecyclerView grid = v.findViewById(R.id.sliderRecycler);
        assertEquals(List.of("pulsa", "Paket Data", "pln", "bpjs", "pdam", "transfer uang", "e-wallet", "Menu Lainnya"),
                titles(grid, R.id.menu_product_title));
        // the balance from saldo_profile
        TextView balance = v.findViewById(R.id.balanceText);
        String saldo = CurrencyFormatter.formatRupiah(String.valueOf(backend.agent("AG0001").saldo));
        waitFor(() -> balance.getText().toString().equals(saldo) ? true : null);
        assertEquals(saldo, balance.getText().toString());
        // the banner: the notifications for every level that are not hidden
        ViewPager2 banner = v.findViewById(R.id.banner_Pager);
        waitFor(() -> banner.getVisibility() == View.VISIBLE ? true : null);
        assertEquals("Gangguan PLN", ((TextView) v.findViewById(R.id.notif_title)).getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getAdapter().getItemCount());

        // the slides: sliderHomeApp fills its cache, serviceMenuApp tells the page 3 s later
        runStartedServices();
        ViewPager slider = v.findViewById(R.id.slider);
        assertNotNull(waitFor(() -> slider.getAdapter().getCount() == 3 ? true : null));
    }

    @Test
    public void theArticlesFetchedAtTheAppsStartShowAndOpenTheirLink() throws Exception {
        // the start: kunciAppNew starts the background services (serviceRss among them), then the main screen
        new com.jalravo.utils.UserSessionHelper(context).setVersi("1270");
        com.jalravo.kunciApp.kunciAppNew start = open(com.jalravo.kunciApp.kunciAppNew.class, new Intent(context, com.jalravo.kunciApp.kunciAppNew.class));
        runStartedServices();
        Intent next = waitFor(() -> {
            for (Intent i; (i = shadowOf(start).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) return i;
            return null;
        });
        assertNotNull(next);
        MainActivity activity = open(MainActivity.class, next);

        RecyclerView rss = waitFor(() -> {
            RecyclerView r = activity.findViewById(R.id.rssRecycler);
            return r != null && r.getChildCount() == 1 ? r : null;
        });
        assertNotNull(rss);
        View article = rss.getChildAt(0);
        assertEquals("Tips usaha konter pulsa", ((TextView) article.findViewById(R.id.rssTitle)).getText().toString());

        long t = android.os.SystemClock.uptimeMillis();
        float x = article.getLeft() + article.getWidth() / 2f, y = article.getTop() + article.getHeight() / 2f;
        rss.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        rss.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://blog.example/tips-konter", web.getDataString());
    }

    @Test
    public void tappingTheHomePageOpensTheScreenItNames() throws Exception {
        MainActivity[] main = new MainActivity[1];
        RecyclerView grid = openHome(main).requireView().findViewById(R.id.sliderRecycler);
        MainActivity activity = main[0];

        // a grid tile opens the product screen of its kategori
        tap(grid, 0);
        Intent pulsa = TestApp.started(activity, aksiGSM.class);
        assertEquals("pulsa", pulsa.getStringExtra("groupMenu"));
        assertEquals("pulsa", pulsa.getStringExtra("homeMenu"));
        assertEquals("Pulsa semua operator", pulsa.getStringExtra("keterangan"));
        tap(grid, 2);
        assertEquals("pln", TestApp.started(activity, AksiPLNNew.class).getStringExtra("judul"));
        tap(grid, 7);
        assertNotNull(TestApp.started(activity, menuLainnya.class));

        // the top menu's first entry opens the top-up
        RecyclerView top = activity.findViewById(R.id.topMenuRecycler);
        tap(top, 0);
        assertNotNull(TestApp.started(activity, MainDeposit.class));
    }

    @Test
    public void aSlideOpensItsMenuItsWebPageOrTheRating() throws Exception {
        MainActivity[] main = new MainActivity[1];
        HomeFragment home = openHome(main);
        runStartedServices();
        ViewPager slider = home.requireView().findViewById(R.id.slider);
        assertNotNull(waitFor(() -> slider.getAdapter().getCount() == 3 ? true : null));

        // a slide naming a menu opens it (after the page's one-second wait)
        slideImage(slider, 0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("pulsa", TestApp.started(main[0], aksiGSM.class).getStringExtra("judul"));
        // a web slide opens its page, with its title and a back button in the action bar
        slideImage(slider, 1).performClick();
        Intent web = TestApp.started(main[0], aksiLinkWeb.class);
        assertEquals("https://blog.example/info-agen", web.getStringExtra("url"));
        aksiLinkWeb page = open(aksiLinkWeb.class, web);
        View bar = page.getSupportActionBar().getCustomView();
        assertEquals("Info agen", ((TextView) bar.findViewById(R.id.tvTitle)).getText().toString());
        bar.findViewById(R.id.btnBack).performClick();
        assertTrue(page.isFinishing());
        // "Rate App" asks for a rating (the slider moves on by itself, so a tap may land on another slide: tap again)
        assertNotNull(waitFor(() -> {
            if (ShadowDialog.getLatestDialog() instanceof RateAppDialog) return true;
            if (!home.receiving) slideImage(slider, 2).performClick();
            return null;
        }));
    }

    /**
     * The slide at a position, shown (after a layout pass): its image is what the agent taps. The slider also moves on
     * by itself now and then, so the slide is shown again until it stays put through the layout pass.
     */
    private static View slideImage(ViewPager slider, int position) {
        do {
            slider.setCurrentItem(position, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (slider.getCurrentItem() != position);
        for (int i = 0; i < slider.getChildCount(); i++) {
            View page = slider.getChildAt(i);
            if (page.getLeft() == slider.getScrollX() && page.getWidth() > 0) return page.findViewById(app.resources2.ResourceIds.sliderImage);
        }
        return null;
    }
}
