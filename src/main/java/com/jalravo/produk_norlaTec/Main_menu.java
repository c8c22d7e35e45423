/*
 * Activity for a product list screen. It reads its parameters from the launching Intent, chooses a
 * background from a stored setting, and adds one ProdukTabFragment into the fragment container.
 * The search row opens Pencarian_paket_data with the group menu, operator and action. The detail
 * row and the toolbar's detail item both open a PaketFilterDialog for the operator. Any other
 * toolbar item, including up, finishes the activity.
 */
package com.jalravo.produk_norlaTec;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalravo.produk_norlaTec.pencarian.Pencarian_paket_data;
import com.jalravo.utils.FileStorage;
import com.jalravo.utils.UserSessionHelper;

import app.adapter.ProdukTabFragment;

import app.norlatec.filter.PaketFilterDialog;

import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

public class Main_menu extends AppCompatActivity {

	Context context;
	/**
	 * These values are filled in onCreate from the Intent extras, except detail, which comes from
	 * file storage. Any extra that is missing leaves its field null.
	 */
	String operator, operatorImage, destination, title, groupMenu, homeMenu, menu, tagging,action,detail;
	RelativeLayout detailLayout;
	RelativeLayout searchLayout;
	RelativeLayout rootLayout;
	ProdukTabFragment paketFragment;

	/**
	 * A fragment is added only when none with tagName already exists. After a configuration change
	 * the manager restores the tagged fragment, so the new one built in onCreate is not added a
	 * second time.
	 */
	public void showFragment(Fragment fragment, boolean firstFragment, String tagName) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment currentFragment = fragmentManager.findFragmentByTag(tagName);
		if (currentFragment == null) {
			transaction.add(ResourceIds.fragment_container, fragment, tagName);
			transaction.commit();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// finish is called after the default back handling, so the activity ends.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.paket_data_menu);


		Toolbar toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
			// SRC_ATOP keeps the up arrow's shape but paints it in the toolbar_icon colour.
			toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ColorIds.toolbar_icon), PorterDuff.Mode.SRC_ATOP);
		}

		rootLayout = (RelativeLayout) findViewById(ResourceIds.main_background);
		searchLayout = (RelativeLayout) findViewById(ResourceIds.search_layout);
		detailLayout = (RelativeLayout) findViewById(ResourceIds.detail_layout);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Use the custom background only when one is stored
		UserSessionHelper userSessionHelper = new UserSessionHelper(this);
		String jsonImage = userSessionHelper.getFilterNorlaTec();
		// The values "{}", "" and "0" are matched without regard to case and all count as nothing
		// stored. For example, a stored "0" gives default_background, while any other text gives
		// custom_background.
		if(jsonImage.equalsIgnoreCase("{}") || jsonImage.equalsIgnoreCase("") || jsonImage.equalsIgnoreCase("0")){
			rootLayout.setBackgroundResource(DrawableRes.default_background);
		}else{
			rootLayout.setBackgroundResource(DrawableRes.custom_background);
		}

		context = getApplicationContext();
		// On a first start the container is still empty at this point, so this lookup yields null.
		// After recreation it can find the restored fragment.
		paketFragment = (ProdukTabFragment) getSupportFragmentManager().findFragmentById(ResourceIds.fragment_container);
		operator = getIntent().getStringExtra("operator");
		setTitle(operator);
		destination = getIntent().getStringExtra("tujuan");
		title = getIntent().getStringExtra("judul");
		operatorImage = getIntent().getStringExtra("imgOperator");

		try {
			 // The stored "detail" object is turned into text. If the read returns null, detail
			 // becomes the text "null". Any exception is swallowed and detail stays null.
			 detail =   String.valueOf( FileStorage.readObjectFromFile(this, "detail"));
		} catch (Exception e) {

		}

		groupMenu = getIntent().getStringExtra("groupMenu");
		homeMenu = getIntent().getStringExtra("homeMenu");
		menu = getIntent().getStringExtra("menu");
		tagging = getIntent().getStringExtra("tagging");
		action = getIntent().getStringExtra("aksi");
		// The shortcut flag defaults to false when the extra is absent.
		boolean isShorcut = getIntent().getBooleanExtra("isShortcut", false);
		String tagFilter = getIntent().getStringExtra("tagFilter");

		// The fragment gets every Intent value, the fixed arguments false and "all", and the
		// support fragment manager.
		ProdukTabFragment fragment = new ProdukTabFragment(operator,destination,title,operatorImage,detail,groupMenu,homeMenu,false,"all",menu,action,(tagging),isShorcut,tagFilter,getSupportFragmentManager());

		// The tag "def" is the key that showFragment checks to avoid a duplicate.
		showFragment(fragment, true, "def");

		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only groupMenu, operator and action are passed on to the search screen.
				Intent intent = new Intent(Main_menu.this,
						Pencarian_paket_data.class);
				intent.putExtra("groupMenu", groupMenu);
				intent.putExtra("operator", operator);
				intent.putExtra("aksi",action);
				startActivity(intent);
			}
		});

		detailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PaketFilterDialog paketFilterDialog = new PaketFilterDialog(Main_menu.this, operator);
				paketFilterDialog.show(getSupportFragmentManager(),paketFilterDialog.getTag());
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only action_detail opens the filter dialog. Every other item, including the up button,
		// closes the screen. The method always returns true, so each item counts as handled.
		if (item.getItemId() == ResourceIds.action_detail) {
			PaketFilterDialog paketFilterDialog = new PaketFilterDialog(this, operator);
			paketFilterDialog.show(getSupportFragmentManager(),paketFilterDialog.getTag());
		} else {
			finish();
		}

		return true;
	}


}
