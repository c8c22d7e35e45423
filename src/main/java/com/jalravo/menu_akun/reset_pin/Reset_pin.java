/*
 * Screen that asks the server to reset the user's PIN and send it to a phone number typed by the
 * user, over one of two channels tagged "wa" and "sms". onCreate binds the views, shows an
 * optional HTML description and connects two send panels. A tap on either panel calls
 * requestResetPin with that panel's tag and the trimmed number. requestResetPin runs a background
 * task that sends the account, action, number and channel through ApiClient2. On the main thread
 * the task either fills the shared error panel (title, message, icon) for transport failures or
 * malformed JSON, or shows a dialog with the server's description; the loading panel is hidden
 * after every outcome.
 */
package com.jalravo.menu_akun.reset_pin;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.FinishDialog;
import app.dialog.InfoDialog;
import app.network.ApiClient2;
import app.resources2.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import app.resources2.ResourceIds;

import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Reset_pin extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * layoutContent is the error panel found by layout_error, not the form: onPreExecute hides it
	 * and onPostExecute shows it only on a failure.
	 */
	LinearLayout layoutContent, layoutLoading;
    ImageView imageIcon;
    TextView textErrorMessage, textErrorTitle, textDescription;
    private SwipeRefreshLayout refreshLayout;
	
	/**
	 * Frame animation taken from the loading image's background in onCreate; it keeps running, and
	 * only the loading panel's visibility decides whether it is seen.
	 */
	AnimationDrawable loadingAnimation;
	
	
	/**
	 * Pull-to-refresh reloads nothing on this screen; it only stops the spinner, and any exception
	 * from that is ignored.
	 */
	@Override
	public void onRefresh() {
		try {
			refreshLayout.setRefreshing(false);

		}catch (Exception e){

		}
	}
	
	/**
	 * proses is the channel tag sent as "sender" and hp the trimmed number; an empty field is
	 * still sent as an empty "hp". Each call builds and starts a fresh task.
	 */
	private void requestResetPin(final String proses, final String hp){
		class ResetPinTask extends AsyncTask<String, String, String> {
      
			private String requestReset(String ...params) {
				// The account is read from the session in its upper-cased form and sent as "a".
				UserSessionHelper session = new UserSessionHelper(getApplicationContext());
				String account = session.getAcUpper();
				HashMap<String, String> data = new HashMap<String, String>();			    
				data.put("a", account);				
				data.put("aksi", "resetpin");
				data.put("hp", hp);				
				data.put("sender", proses);
				ApiClient2 apiClient = new ApiClient2();	
				return apiClient.request(data, getApplicationContext());
		    }

			@Override
			protected String doInBackground(String... param) {
				// Runs off the main thread and returns the raw response text, which onPostExecute
				// then reads on the main thread.
				return requestReset(param);
			}
			
	  
			@Override
			protected void onPostExecute(String response) {
				super.onPostExecute(response);
				
				// ApiClient2 reports transport failures as these fixed strings instead of JSON, so
				// they are matched case-insensitively before any parsing is tried.
				if(response.equalsIgnoreCase("no internet connections")){
					textErrorTitle.setText(getResources().getString(StringRes.title_no_internet));
					textErrorMessage.setText(getResources().getString(StringRes.message_no_internet));
					imageIcon.setImageResource(DrawableRes.ic_error);
					layoutContent.setVisibility(View.VISIBLE);
				}else if(response.equalsIgnoreCase("connection time out")){
					textErrorTitle.setText(getResources().getString(StringRes.title_connection_timeout));
					textErrorMessage.setText(getResources().getString(StringRes.message_connection_timeout));
					imageIcon.setImageResource(DrawableRes.ic_error);
					layoutContent.setVisibility(View.VISIBLE);
				}else{
					try {
						// The body must be a JSON object holding both "rc" and "rd"; a missing key
						// or non-JSON text throws JSONException and falls to the generic error
						// panel.
						JSONObject json = new JSONObject(response);
						String respCode = json.getString("rc");
						String respDesc = json.getString("rd");
						Dialog alert;
						// For example rc "00" shows a FinishDialog titled "Sukses", while any
						// other code such as "05" shows an InfoDialog titled "Upss"; both display
						// the rd text.
						if(respCode.equalsIgnoreCase("00")){
							alert = new FinishDialog(Reset_pin.this, respDesc, "Sukses");				
						}else{
							alert = new InfoDialog(Reset_pin.this, respDesc, "Upss");
						}
						// The no-title feature has to be requested before show(), because Android
						// rejects window features once the dialog's content is installed.
						alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alert.show();
					} catch (JSONException e) {
						textErrorTitle.setText(getResources().getString(StringRes.title_error));
						textErrorMessage.setText(getResources().getString(StringRes.message_error));
						imageIcon.setImageResource(DrawableRes.ic_error);
						layoutContent.setVisibility(View.VISIBLE);
					}
				}
				// Placed after every branch so the loading panel is cleared whether the request
				// succeeded, failed or returned bad JSON.
				layoutLoading.setVisibility(View.GONE);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();	
				// Hides the error panel left by an earlier failed attempt before the new request
				// starts.
				layoutContent.setVisibility(View.GONE); 
				layoutLoading.setVisibility(View.VISIBLE);
			}
		 
		}
		ResetPinTask resetPinTask = new ResetPinTask(); 
	    resetPinTask.execute();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final EditText textHp ;
		
		
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_reset_pin);
		
		if(getSupportActionBar()!=null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
			
		layoutContent = (LinearLayout)findViewById(ResourceIds.layout_error);
		imageIcon = (ImageView)findViewById(ResourceIds.image_error);
        textErrorTitle = (TextView)findViewById(ResourceIds.text_error_title);
        textErrorMessage = (TextView)findViewById(ResourceIds.text_error_message);
        
        // Default message shown in the error panel until a request fills it; the panel itself
        // stays hidden.
        textErrorMessage.setText(getResources().getString(StringRes.message_reset_pin));
        imageIcon.setImageResource(DrawableRes.ic_error);
        layoutContent.setVisibility(View.GONE);
        
       
        setTitle("Reset PIN");
        refreshLayout = (SwipeRefreshLayout)findViewById(ResourceIds.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        layoutLoading = (LinearLayout)findViewById(ResourceIds.layout_loading);
        
        // Optional "keterangan" extra holding HTML; when it is absent or equals "-", the layout's
        // own description text is kept.
        String ket = getIntent().getStringExtra("keterangan");
        textDescription = (TextView)findViewById(ResourceIds.text_description);
		
		if(ket!=null){
			if(!ket.equalsIgnoreCase("-")){
				textDescription.setText(Html.fromHtml(ket));
			}
		}
        textHp = (EditText)findViewById(ResourceIds.edit_phone);
        
        ImageView loadingImage = (ImageView)findViewById(ResourceIds.image_loading);  	 		  
	    loadingImage.setBackgroundResource(DrawableRes.anim_loading);
	    loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
	    
	    new Thread() {
			@Override
			public void run() {
				try {
					loadingAnimation.start();
				} catch (Exception e) {
					
				}
			}
	    }.start();
	    
	    ImageView clearButton = (ImageView)findViewById(ResourceIds.button_clear);
	    clearButton.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View view){
	    		textHp.getText().clear();
	    	}
	    });
	    
	   
		// Both panels read the field at tap time, so the number sent is whatever is typed at that
		// moment.
		RelativeLayout wa = (RelativeLayout)findViewById(ResourceIds.layout_send_wa);
		RelativeLayout sms = (RelativeLayout)findViewById(ResourceIds.layout_send_sms);
		wa.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				String hp = textHp.getText().toString().trim();
				requestResetPin("wa", hp);
			}
		});
		
		sms.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				String hp = textHp.getText().toString().trim();
				requestResetPin("sms", hp);
			}
		});
	}
	
	
	
	/**
	 * Every menu item, including the Up arrow, simply acts as Back.
	 */
	@Override
	   public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true; 
	}
	
		
	
	
}
