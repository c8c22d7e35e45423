package com.jalravo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalravo.allServiceIntent.serviceLevel;
import com.jalravo.head_deposit.MainDeposit;
import com.jalravo.layananPelangganChat.liveChat.MainKategoriChatKomplain;
import com.jalravo.menu_akun.MenuAkunFragment;
import com.jalravo.menu_schedule.ScheduleFragment;
import com.jalravo.produk_tiket_kereta.aksi_tiket_kereta;
import com.jalravo.utils.AppConstants;

import app.history.HistoryFragment;
import app.home.HomeFragment;
import db.TabsFragment;

/**
 * Main screen: hosts the home, history, favourite, schedule and account pages. Other screens switch
 * the page with the local broadcast PINDAH_HALAMAN_FRAGMENT_ACTION and an "aksi" extra.
 */
public class MainActivity extends AppCompatActivity {

	BottomNavigationView bottomNavigation;
	// Shortcut page ("halaman") handed to the home page once it is showing.
	String shortcutPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		bottomNavigation = findViewById(R.id.bottom_navigation);
		bottomNavigation.setOnItemSelectedListener(item -> {
			showPage(item.getItemId());
			return true;
		});
		if (savedInstanceState == null) {
			showPage(R.id.navigation_home);
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(pageReceiver,
				new IntentFilter(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION));

		if (savedInstanceState != null) {
			return;
		}
		// cekservice: sent true after a balance transaction, so the balance and level are fetched again.
		if (getIntent().getBooleanExtra("cekservice", false)) {
			startService(new Intent(this, serviceLevel.class));
		}
		// A push or chat message for customer service (directly or through the launcher) opens the customer-service chat.
		if ("notify".equalsIgnoreCase(getIntent().getStringExtra("From"))) {
			startActivity(new Intent(this, MainKategoriChatKomplain.class));
		}
		// The "saldo" shortcut and the "Top Up" of the insufficient-balance popup open the top-up hub.
		if ("saldo".equalsIgnoreCase(getIntent().getStringExtra("From")) || "saldo".equalsIgnoreCase(getIntent().getStringExtra("halaman"))) {
			startActivity(new Intent(this, MainDeposit.class));
		} else if (getIntent().getBooleanExtra("sortcut", false)) {
			shortcutPage = getIntent().getStringExtra("halaman");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The home page opens the product menu of the shortcut (see HomeFragment OPEN_PRODUK).
		if (shortcutPage != null) {
			Intent open = new Intent(AppConstants.OPEN_PRODUK);
			open.putExtra("pesan", shortcutPage);
			LocalBroadcastManager.getInstance(this).sendBroadcast(open);
			shortcutPage = null;
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pageReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (bottomNavigation.getSelectedItemId() != R.id.navigation_home) {
			bottomNavigation.setSelectedItemId(R.id.navigation_home);
		} else {
			super.onBackPressed();
		}
	}

	private void showPage(int itemId) {
		Fragment page;
		if (itemId == R.id.navigation_history) {
			page = new HistoryFragment();
		} else if (itemId == R.id.navigation_favorite) {
			page = new TabsFragment();
		} else if (itemId == R.id.navigation_schedule) {
			page = new ScheduleFragment();
		} else if (itemId == R.id.navigation_account) {
			page = new MenuAkunFragment();
		} else {
			page = new HomeFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, page).commitAllowingStateLoss();
	}

	private final BroadcastReceiver pageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String aksi = intent.getStringExtra("aksi");
			if (aksi == null) {
				return;
			}
			if (aksi.equalsIgnoreCase("terjadwal")) {
				bottomNavigation.setSelectedItemId(R.id.navigation_schedule);
			} else if (aksi.equalsIgnoreCase("favorit")) {
				bottomNavigation.setSelectedItemId(R.id.navigation_favorite);
			} else if (aksi.equalsIgnoreCase("histori transaksi")) {
				bottomNavigation.setSelectedItemId(R.id.navigation_history);
			} else if (aksi.equalsIgnoreCase("akun")) {
				bottomNavigation.setSelectedItemId(R.id.navigation_account);
			} else if (aksi.equalsIgnoreCase("tiket kereta")) {
				Intent kereta = new Intent(MainActivity.this, aksi_tiket_kereta.class);
				kereta.putExtra("groupMenu", aksi);
				startActivity(kereta);
			}
		}
	};
}
