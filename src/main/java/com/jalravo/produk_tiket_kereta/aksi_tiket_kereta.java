/*
 * Runs the train ticket screen: a ViewPager with two tabs, a ticket search tab and a booking data
 * tab, linked to a TabLayout. At startup it calls getWritableDatabase on a new TicketDatabase, and
 * builds the tab fragments from the launching intent's extras. A global layout listener compares
 * the visible window frame with the root view height and hides the tabs while the soft keyboard
 * takes up more than 15% of the screen.
 */
package com.jalravo.produk_tiket_kereta;

import androidx.appcompat.app.AppCompatActivity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.database.TicketDatabase;
import resources.LayoutIds;
import app.resources2.ResourceIds;
import app.bookinghistory.BookingHistoryFragment;
import app.bookinghistory.TrainSearchFragment;

public class aksi_tiket_kereta extends AppCompatActivity {

  private static final int TAB_COUNT = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_tiket_kereta);
    this.setTitle("Tiket Kereta");
    if (getSupportActionBar()!=null){
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    TicketDatabase ticketDatabase = new TicketDatabase(this);
    // Called only for its effect; the returned database handle is not kept.
    ticketDatabase.getWritableDatabase();


    TicketPagerAdapter ticketPagerAdapter = new TicketPagerAdapter(getSupportFragmentManager());

    TabLayout tabLayout = (TabLayout)findViewById(ResourceIds.tabs);

    ViewPager viewPager = (ViewPager)findViewById(ResourceIds.viewpager);
    viewPager.setAdapter(ticketPagerAdapter);
    tabLayout.setupWithViewPager(viewPager);


    final View rootView = findViewById(android.R.id.content).getRootView();

    ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
    viewTreeObserver.addOnGlobalLayoutListener (
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            Rect hitbox = new Rect();

            findViewById(android.R.id.content).getRootView().getWindowVisibleDisplayFrame(hitbox);
            // The height of the root view below the visible frame's bottom edge, which is roughly
            // the keyboard's height. For example, with a root height of 2000 and a visible bottom
            // of 1400, the difference is 600. That is more than 0.15 × 2000 = 300, so the tabs are
            // hidden.
            int heightDiff = rootView.getRootView().getHeight() - hitbox.bottom;

            // Hide the tabs while the soft keyboard covers more than 15% of the screen
            if (heightDiff > 0.15 * rootView.getRootView().getHeight()) {
              tabLayout.setVisibility(View.GONE);
            } else {
              tabLayout.setVisibility(View.VISIBLE);
            }

          }
        }
    );

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every menu item, including the Up arrow enabled in onCreate, acts as Back.
    onBackPressed();
    return true;
  }

  class TicketPagerAdapter extends FragmentPagerAdapter {
    public TicketPagerAdapter(FragmentManager supportFragmentManager) {
      super(supportFragmentManager);
    }

    @Override
    public int getCount() {
      return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return "Cari Tiket";

        case 1:
          return "Data Pemesanan";
      }

      return null;
    }

    @Override
    public Fragment getItem(int position) {

      // Extras are read again each time the pager creates a fragment. Missing extras are passed on
      // as null.
      String x = getIntent().getStringExtra("x");
      String kode = getIntent().getStringExtra("kode");
      String tujuan = getIntent().getStringExtra("tujuan");
      String groupMenu = getIntent().getStringExtra("groupMenu");
      switch (position) {
        case 0:
          // A menu extra of "plnPascabayar", in any letter case, clears kode and tujuan for the
          // search tab only.
          if (getIntent().getStringExtra("menu") != null &&
              getIntent().getStringExtra("menu").equalsIgnoreCase("plnPascabayar")){
            kode = null;
            tujuan = null;
          }
          return new TrainSearchFragment(x, kode, tujuan);

        case 1:
          // A menu extra of "plnPrabayar", in any letter case, clears kode and tujuan for the
          // booking data tab only. The search tab is unaffected.
          if (getIntent().getStringExtra("menu") != null &&
              getIntent().getStringExtra("menu").equalsIgnoreCase("plnPrabayar")){
            kode = null;
            tujuan = null;
          }
          return new BookingHistoryFragment(x, kode, tujuan, groupMenu);
      }

      // Positions outside 0 and 1 return null; the pager never asks for them while getCount
      // returns 2.
      return null;
    }
  }

}
