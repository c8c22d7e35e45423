package com.jalravo.menu_akun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.kirim;
import com.jalravo.utils.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The account page as the user reaches it: the main screen switched to "akun"; its rows open the account screens. */
public final class AccountPage {

    public final MainActivity main;
    public final MenuAkunFragment page;

    private AccountPage(MainActivity main, MenuAkunFragment page) {
        this.main = main;
        this.page = page;
    }

    public static AccountPage open() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent i = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
        i.putExtra("aksi", "akun");
        LocalBroadcastManager.getInstance(main).sendBroadcast(i);
        MenuAkunFragment page = TestApp.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return f instanceof MenuAkunFragment && f.isResumed() ? (MenuAkunFragment) f : null;
        });
        return new AccountPage(main, page);
    }

    /** Taps a row of the page and starts the screen it opens. */
    public <T extends Activity> T tap(int row, Class<T> screen) throws InterruptedException {
        page.requireView().findViewById(row).performClick();
        return startedFrom(main, screen);
    }

    /** Starts the screen of the given class that the activity asked for, as the system would. */
    public static <T extends Activity> T startedFrom(Activity from, Class<T> screen) throws InterruptedException {
        Intent intent = TestApp.started(from, screen);
        if (intent == null) throw new AssertionError(screen.getSimpleName() + " was not started");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs kirim with the intent a screen started, and returns the stand-in's reply it shows the agent (a toast). */
    public static String answer(Intent send) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        Robolectric.buildActivity(kirim.class, send).setup();
        return TestApp.waitFor(() -> ShadowToast.shownToastCount() > shown ? ShadowToast.getTextOfLatestToast() : null);
    }
}
