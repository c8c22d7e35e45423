/*
 * Asks for a transaction PIN and, once one is present, hands the code and PIN to the kirim
 * activity and closes both the dialog and the owning activity. UserSessionHelper decides whether
 * the PIN field is shown. When the stored value is used, the field is hidden and prefilled, so the
 * user only presses the send button.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.kirim;
import com.jalravo.utils.FontLoader;
import com.jalravo.utils.UserSessionHelper;

import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

public class PinConfirmDialog extends Dialog {

	private Activity activity;
	private String title, code,message, mode,tag;


	public PinConfirmDialog(Activity a, String title, String code, String message, String mode, String tag) {
		super(a, IdsD.b);

		this.activity = a;
		this.title = title;
		this.code = code;
		this.message = message;
		this.mode = mode;
		this.tag = tag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(IdsA.Z1);

		TextView title = (TextView) findViewById(ResourceIds.Xg);
		TextView message = (TextView) findViewById(ResourceIds.P5);
		final EditText pin = (EditText) findViewById(ResourceIds.E2);

		title.setText(this.title);
		message.setText(this.message);

		title.setTypeface(FontLoader.loadRoboto(activity));
		message.setTypeface(FontLoader.loadRoboto(activity));


		Button btn_cancel = (Button) findViewById(ResourceIds.g0);
		Button btn_kirim = (Button) findViewById(ResourceIds.fb);
		btn_kirim.setText("KIRIM");

		UserSessionHelper sessionHelper = new UserSessionHelper(activity);
		try {
			// The field is hidden and filled with getEnip() when isEnipAplikasi() is false or
			// getEnip() is non-null. Only when the first is true and the second is null does it
			// stay visible for typing.
			if(!sessionHelper.isEnipAplikasi() || sessionHelper.getEnip() != null) {
				pin.setVisibility(View.GONE);
				pin.setText(sessionHelper.getEnip());
			}
		}catch (Exception e){
			pin.setVisibility(View.VISIBLE);
			pin.setText("");
		}

		ImageView clear = (ImageView) findViewById(ResourceIds.H1);

		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btn_kirim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pinText = pin.getText().toString();
				if(pinText.length() > 0){
					Intent intent = new Intent(activity, kirim.class);
					// The code and PIN are joined with "#"; code "ABC" and PIN "1234" give
					// "ABC#1234".
					intent.putExtra("formats", code+"#"+pinText);
					intent.putExtra("mode", mode);
					intent.putExtra("pindahHalaman", false);
					activity.startActivity(intent);
					activity.finish();
					dismiss();
				}else{
					Toast.makeText(activity, "Isi pin transaksi", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	

}
