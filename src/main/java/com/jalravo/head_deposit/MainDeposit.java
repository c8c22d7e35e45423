package com.jalravo.head_deposit;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalravo.head_deposit.sync_sql.sync_get_list_bank;
import com.jalravo.menu_schedule.infoHelp;
import com.jalravo.utils.ShareHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.ResultCallback;
import app.topup.DepositTicketFragment;

import adapter.DepositPagerAdapter;

import resources.LayoutIds;
import resources.MenuIds;
import app.resources2.ResourceIds;

/**
 * Hosts the top-up screen: a tab strip tied to a pager of deposit pages, a background service
 * started on each creation, and a help menu. onResult relays a JSON reply to the page at index 1.
 * A layout listener hides the tabs while the soft keyboard covers much of the window.
 */
public class MainDeposit extends AppCompatActivity implements ResultCallback {
	ViewPager viewPager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Top Up Saldo");
		setContentView(LayoutIds.mainDeposit);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Starts the bank-list service on every onCreate, including after rotation.
		startService(new Intent( this, sync_get_list_bank.class));


		final TabLayout tabLayout = (TabLayout) findViewById(ResourceIds.tabLayout);
		viewPager = (ViewPager) findViewById(ResourceIds.viewPager);
		final DepositPagerAdapter adapter = new DepositPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);

		final View rootView = findViewById(android.R.id.content).getRootView();
		// The listener runs on every layout pass, so the tab strip follows the keyboard as it
		// opens and closes.
		rootView.findViewById(android.R.id.content).getRootView().getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						rootView.getWindowVisibleDisplayFrame(r);
						int screenHeight = rootView.getRootView().getHeight();
						// The part of the root below the visible frame is taken as the keyboard.
						// For example, a 2000 px root with a visible bottom of 1200 leaves 800,
						// which is over 300 (15%), so the tabs hide.
						if (screenHeight - r.bottom > screenHeight * 0.15) { // if more than 15%, means the keyboard is opened
							tabLayout.setVisibility(View.GONE);
						} else {
							tabLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void onResult(String json) {
		// The tag joins the pager's view id with page index 1, and the fragment found there is
		// cast to DepositTicketFragment. If that page hasn't been created yet, nothing is relayed.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + ResourceIds.viewPager + ":1");
		if (fragment != null) {
			((DepositTicketFragment) fragment).onCancelResponse(json);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.mainDeposit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ResourceIds.depositGuide) {
			Intent intent = new Intent(getApplicationContext(), infoHelp.class);
			intent.putExtra("kode", "panduanDep");
			startActivity(intent);
			// The help screen opens first, then the share helper is called with fixed texts.
			ShareHelper.shareTextWithContext("Klik Panduan","Lihat Panduan Deposit Bank","Deposit App",MainDeposit.this);
		} else {
			// Any other item, such as the home arrow, goes back.
			onBackPressed();
		}
		return true;
	}
}
