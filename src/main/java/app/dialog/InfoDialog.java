/*
 * Shows a single message with an OK button that only dismisses the dialog, and sets the message
 * text in the Roboto typeface loaded through FontLoader.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalravo.utils.FontLoader;

import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

public class InfoDialog extends Dialog {

	private String message;
	private Activity activity;

	public InfoDialog(Activity a, String message, String mode) {
		super(a, IdsD.b);

		this.message = message;
		this.activity = a;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(IdsA.V1);

		TextView tvMessage = (TextView) findViewById(ResourceIds.P5);
		tvMessage.setText(message);

		Button btn_ok = (Button) findViewById(ResourceIds.Wg);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// FontLoader gets the owning activity as its context, not the dialog's own context.
		tvMessage.setTypeface(FontLoader.loadRoboto(activity));
		

	}

}
