/*
 * Hosts two BPJS tabs, Kesehatan and Tenaga Kerja, in a ViewPager whose labels come from
 * `BpjsPagerAdapter`. The intent supplies the page title ("judul") and the starting tab
 * ("operator"). A global layout listener hides the tab bar while the soft keyboard takes up the
 * screen. When online, the activity fetches fresh data in the background if the cache file named
 * after the page title is missing, stale or past its cooldown. It stores a reply only when that
 * reply has a non-empty "data" array.
 */
package com.jalravo.produk_bpjs;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bpjs.BpjsFragment;
import app.bpjs.BpjsTenagakerjaFragment;
import app.database.TicketDatabase;
import app.network.ApiClient2;
import resources.Layouts;
import resources.ViewIds;

import com.google.android.material.tabs.TabLayout;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CooldownChecker;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class aksiBPJS extends AppCompatActivity {
	String pageTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layouts.aksiBpjs);
		
		// The title serves as the screen title, the cache file name and, lowercased, the request's
		// "aksi" value, so it must not be null.
		pageTitle=getIntent().getStringExtra("judul");
		setTitle(pageTitle);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		 
		TicketDatabase ticketDatabase=new TicketDatabase(this);
		ticketDatabase.getWritableDatabase();
		ticketDatabase.close();
		TabLayout tablayout=(TabLayout) findViewById(ViewIds.tabLayout);
        ViewPager viewpager=(ViewPager) findViewById(ViewIds.viewPager);
        viewpager.setAdapter(new BpjsPagerAdapter(getSupportFragmentManager()));
        tablayout.setupWithViewPager(viewpager);//ini dikombi dengan tablayout
        // "Tenagakerja" opens tab 1 and "Kesehatan" opens tab 0. Any other value keeps the pager's
        // default first tab.
        if(getIntent().getStringExtra("operator")!=null) {
			String opBPJS = getIntent().getStringExtra("operator");
			if (opBPJS.equalsIgnoreCase("Tenagakerja")) {
				viewpager.setCurrentItem(1);
			} else if (opBPJS.equalsIgnoreCase("Kesehatan")) {
				viewpager.setCurrentItem(0);
			}
		}


		//mengetahui keyboard terbuka atau tidak
        final View rootView = findViewById(android.R.id.content).getRootView();

        ViewTreeObserver.OnGlobalLayoutListener keyboardListener=new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

				double threshold;
				// The keyboard counts as open when it covers more than 15% of the root height. For
				// example, with a height of 2000 the limit is 300: an 800 px keypad hides the
				// tabs, while a 100 px button bar keeps them visible.
				threshold = screenHeight * 0.15;

                if (keypadHeight > threshold) {
                    // keyboard is opened
                    tablayout.setVisibility(android.view.View.GONE);
                }
                else {
                    // keyboard is closed
                    tablayout.setVisibility(android.view.View.VISIBLE);
                }
            }
        };
        rootView.findViewById(android.R.id.content).getRootView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

		//========================================================================= khusus shortcut
		
		if(getIntent().getBooleanExtra("isScheme",false)){
			String isiSchema=getIntent().getStringExtra("operator");
			if(isiSchema!=null){
				if(isiSchema.equalsIgnoreCase("kesehatan")){
					viewpager.setCurrentItem(0);
				}else {
					viewpager.setCurrentItem(1);
				}
			}

		}
		//========================================================================= khusus shortcut
		
		
		//----------------------- auto update
		NetworkChecker networkChecker=new NetworkChecker(aksiBPJS.this);
		String bpjsSaved = CacheFiles.readFile(this,pageTitle);
		if(networkChecker.isConnected()){
			String bpjLastUpdate = CacheFiles.fileDate(this,pageTitle);
			// A fetch starts if there is no cache, the file date is unknown, the date differs from
			// today's compact date, or `CooldownChecker` reports that its cooldown of 10 has
			// elapsed.
			if(bpjsSaved==null||bpjLastUpdate==null||!bpjLastUpdate.equalsIgnoreCase(DateUtils.formatCompactDate())||CooldownChecker.isCooldownElapsed(getApplicationContext(),pageTitle,10)){
				loadBpjsData();
			}
		}
		//----------------------- end auto update
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every menu item, including the up arrow enabled above, acts as Back.
		onBackPressed();
		return true;

	}
	
	private void loadBpjsData(){
		
			class GetCategories extends AsyncTask<String,String,String>{
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
			 
			@Override
			protected void onPostExecute(String res) {
				super.onPostExecute(res);
				
				// The two error strings returned by `ApiClient2` are skipped, so the cache keeps
				// its earlier content.
				if(!res.equalsIgnoreCase("no internet connections")&&!res.equalsIgnoreCase("connection time out")){
					try{
						final org.json.JSONObject json=new JSONObject(res);
						JSONArray rdArray=json.getJSONArray("data");
						// Only replies with at least one "data" entry overwrite the cache. An
						// empty list or a parse failure leaves the stored file as it was.
						if(rdArray.length()>0) {
							CacheFiles.writeFile(getApplicationContext(),res,pageTitle);
						}
					}catch(Exception err){}
				}
			 
			}
			 
			@Override
			protected String doInBackground(String... p) {
				String acUpper=new UserSessionHelper(getApplicationContext()).getAcUpper();
				final HashMap<String,String> data=new HashMap<>();
				data.put("a",acUpper);
				// The action name is the lowercased page title. For example, "BPJS" requests
				// "bpjs".
				data.put("aksi",pageTitle.toLowerCase());
				return new ApiClient2().request(data,getApplicationContext());
			}
		}
		GetCategories task=new GetCategories();
		task.execute();
		
	}

	
	/**
	 * Provides a fixed count of two pages. The titles it returns become the tab labels through
	 * `setupWithViewPager`.
	 */
	class BpjsPagerAdapter extends FragmentPagerAdapter {

	    public BpjsPagerAdapter(FragmentManager mgr) {
	        super(mgr);
	    }

	    @Override
	    public int getCount() {
	        return(2);
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	// Position 0 is Kesehatan and position 1 is Tenaga Kerja, the same order that the tab
	    	// selection code above relies on.
	    	if(position==0){
				return(new BpjsFragment());
			}else if(position==1){
				return(new BpjsTenagakerjaFragment());
	    	}
	        return(null);
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	    	if(position==0){
				return("Kesehatan");
			}else if(position==1){
				return("Tenaga Kerja");
	    	}
	        return(null);
	    }
	}	
	
}
