/*
 * Shows a message with two close controls, the OK button and the ResourceIds.H1 image, and both
 * only dismiss the dialog. The message view gets the Roboto typeface from FontLoader, loaded with
 * the owning activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.utils.FontLoader;

import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

public class MessageDialog2 extends Dialog {

	private String message,title;
	private Activity activity;

	public MessageDialog2(Activity a, String title, String message) {
		super(a, IdsD.b);
		this.title = title;
		this.message = message;
		this.activity = a;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(IdsA.x2);
		// The local TextView named message shadows the field, so the text to show is read through
		// this.message.
		TextView message = (TextView) findViewById(ResourceIds.P5);
		message.setText(this.message);
		ImageView clear = (ImageView) findViewById(ResourceIds.H1);

		Button btn_ok = (Button) findViewById(ResourceIds.Wg);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		message.setTypeface(FontLoader.loadRoboto(activity));
	}
}
