/*
 * Hosts one content area whose fragments are swapped by showFragment. The home fragment is the
 * root, and any other fragment is stacked above it. currentFragment tracks what is shown.
 * onSaveInstanceState records its kind under "content", and onCreate uses that key and the
 * fragment tags to find restored fragments instead of creating new ones. Back pops a stacked
 * fragment or closes the screen.
 */
package com.jalravo.iklan;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.jalravo.R;
import app.home.HomeFragment;

public class MainActivity extends FragmentActivity {
	private Fragment currentFragment;

	// Next 2 methods for fragment controlling
	public void showFragment(Fragment fragment, String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		while (fragmentManager.popBackStackImmediate());

		if (fragment != null) {
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			fragmentTransaction.replace(R.id.content_frame, fragment, tag);

			// Home is left off the back stack, so back from home falls through to finish() in
			// onBackPressed.
			if (!(fragment instanceof HomeFragment)) {
				fragmentTransaction.addToBackStack(tag);
			}

			fragmentTransaction.commit();

			currentFragment = fragment;
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		// With an entry to pop, the default handling returns to home; with none, the activity
		// closes.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else if (currentFragment instanceof HomeFragment
				|| fragmentManager.getBackStackEntryCount() == 0)
			finish();
	}

	HomeFragment homeFragment;

	
	@SuppressWarnings("unused")

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_slider);

TextView batal=(TextView)findViewById(R.id.masuk);
		FragmentManager fragmentManager = getSupportFragmentManager();

		// After a restore the fragment manager has already re-added the fragments, so they are
		// looked up by tag. The home lookup runs last, so when "home_fragment" exists it replaces
		// a detail fragment found just before.
		if (savedInstanceState != null) {

			if (savedInstanceState.containsKey("content")
					&& savedInstanceState.getString("content").equals(
							"pdt_detail_fragment")) {

				if (fragmentManager.findFragmentByTag("pdt_detail_fragment") != null) {
					currentFragment = fragmentManager
							.findFragmentByTag("pdt_detail_fragment");
				}
			}

			if (fragmentManager.findFragmentByTag("home_fragment") != null) {
				homeFragment = (HomeFragment) fragmentManager
						.findFragmentByTag("home_fragment");

				currentFragment = homeFragment;
			}
		} else {
			// On a fresh start, home becomes the first, unstacked fragment.
			homeFragment = new HomeFragment();
			showFragment(homeFragment, "home_fragment");
		}
		batal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
finish();
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		if (currentFragment instanceof HomeFragment) {
			// These are the values onCreate compares against when it restores the screen.
			outState.putString("content", "home_fragment");
		} else {
			outState.putString("content", "pdt_detail_fragment");
		}

		super.onSaveInstanceState(outState);
	}
}
