package com.jalravo.kodeVoucher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;

import app.database.InfoAppDatabase;
import app.database.InfoAppNewDatabase;

import app.resources2.ColorIds;
import app.resources2.IdsA;
import app.resources2.ResourceIds;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Pattern;

import androidx.core.content.res.ResourcesCompat;

public class detailVoucher extends AppCompatActivity {
    WebView webView;
	InfoAppDatabase dbHelper;
	InfoAppNewDatabase sessionHelper;
	String extraValue = "0";
    private ProgressBar progressBar;
	boolean createLog = false;
	
	/**
	 * Shows the page title and tints the toolbar from the app colour resource, so external pages
	 * open in a browser UI styled like the app.
	 */
	private void openInCustomTab(String uri) {
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().setShowTitle(true);
		builder.setToolbarColor(ResourcesCompat.getColor(getResources(), ColorIds.toolbarColor, null));
		builder.build().launchUrl(this, Uri.parse(uri));
	}

	public void showLoadingPage(WebView webView) {
		if (webView != null) {
			// Clearing to about:blank and then loading inline markup with no base URL replaces the
			// current voucher page while the next screen starts.
			webView.loadUrl("about:blank");
			String loadingHtml = "<html><body><p><b> Mohon Tunggu....</b></p></body>";
			webView.loadDataWithBaseURL(null, loadingHtml, "text/html", "UTF-8", null);
			webView.invalidate();
		}
	}
	
	
	/**
	 * Receives 0 to 100 from onProgressChanged; once hidden at 100 the bar stays hidden for later
	 * loads, and any exception from the bar is swallowed so a callback never crashes the page.
	 */
	public void updateProgress(int progress) {
		try {
			progressBar.setProgress(progress);
			if (progress == 100) {
				progressBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {}
	}
	
	public void loadHtmlContent(String html) {
		// The webView field is only assigned here, so it stays null until HTML content has been
		// loaded.
		webView = (WebView) findViewById(IdsA.webView);

		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
		    @Override
			public void onProgressChanged(WebView view, int progress) {
				updateProgress(progress);
			}
		});

		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		
		 
		try {	
		// Passing the markup as Base64 with an explicit charset keeps loadData from reading
		// characters such as '%' or '#' in raw HTML as URL syntax; if encoding throws, the raw
		// string is loaded instead.
		String data = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);
		webView.loadData(data, "text/html; charset=utf-8", "base64");
		}catch(Exception e) {
			webView.loadData(html, "text/html", "UTF-8");
		}
	
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.detailVoucherLayout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
		dbHelper = new InfoAppDatabase(this);
		sessionHelper = new InfoAppNewDatabase(this);
		
		
		
		progressBar = findViewById(IdsA.progressBar);
		

		setTitle("Detail");
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		
		// Defaults to true when the caller passes no such extra.
		createLog = getIntent().getBooleanExtra("createLog", true);
	
		
		try {
		String html = "";
		html = getIntent().getStringExtra("html");
		// Without an "html" extra nothing is loaded; any exception during setup is swallowed.
		if(html != null) {
			progressBar.setMax(100);
			progressBar.setProgress(0);
			loadHtmlContent(html);
		}
		}catch(Exception e) {}
		 
		
	
		
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as back; returning true marks it handled.
        onBackPressed();
        return true;
    }
    

	
	private class MyWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The kirim scheme only shows the waiting page; no intent is sent and the activity
			// stays open. Returning true below stops the WebView from loading any of these URLs
			// itself.
			if(url.startsWith("com.jalravo2.kirim://")) {
				showLoadingPage(view);
			}else  if(url.startsWith("com.jalravo://")) {
				showLoadingPage(view);
				// In chat-category mode the URL is forwarded unchanged, with the chat extras
				// copied from this activity's own intent.
				if (getIntent().getBooleanExtra("isKategoriChat", false)) {
					Uri uri = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					i.putExtra("pesanArray", getIntent().getStringArrayListExtra("pesanArray"));
					i.putExtra("kategori", getIntent().getStringExtra("kategori"));
					i.putExtra("topik", getIntent().getStringExtra("topik"));
					i.putExtra("stringPesan", getIntent().getStringExtra("stringPesan"));
					startActivity(i);
				} else {
					try{
						int schemeIndex = url.lastIndexOf("://");
						String prefix = url.substring(0, schemeIndex + 3);
						String remainder = url.substring(schemeIndex + 3);
						
						String delims = Pattern.quote("/");
						String[] tokens = remainder.split(delims);
						String groupMenu = tokens[0];
						String operator = tokens.length > 1 ? tokens[1] : null;
						
						
						String judul = tokens.length > 2 ? tokens[2] : null;
						 String uString ="";
						 
						if(groupMenu.equalsIgnoreCase("ratecs")) {
							if (judul != null) {
								uString = prefix + groupMenu + "?id=" + operator + "&cs=" + judul;
							} else {
								uString = prefix + groupMenu + "?id=" + operator;
							}
							Uri uri = Uri.parse(uString);
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						} else {
							// Other group menus carry groupmenu, judul and operator as query
							// parameters; missing ones become null extras, judul is sent as both
							// "judul" and "aksi", and isScheme marks the launch as coming from a
							// link.
							Uri uri = Uri.parse(url);
							if(uri != null){
								String queryGroupMenu = uri.getQueryParameter("groupmenu");
								String queryJudul = uri.getQueryParameter("judul");
								String queryOperator = uri.getQueryParameter("operator");
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								i.putExtra("groupMenu", queryGroupMenu);
								i.putExtra("operator", queryOperator);
								i.putExtra("judul", queryJudul);
								i.putExtra("aksi", queryJudul);
								i.putExtra("isScheme",true);
								startActivity(i);
							}
						}
					}catch (Exception e){
					}
					
				}

				new Handler().postDelayed(() -> finish(), 1500);
			} else{
				// Any other scheme, http and https included, opens outside the WebView.
				openInCustomTab(url);
			}
			return true;
		}

	}
}
