package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.utils.FontLoader;

/**
 * Message dialog for a request that went through, closed by its OK button. The mode argument is
 * kept like InfoDialog's and not shown.
 */
public class SuccessDialog extends Dialog {

	private String message;
	private Activity activity;

	public SuccessDialog(Activity a, String message, String mode) {
		super(a);
		this.message = message;
		this.activity = a;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_success);

		TextView tvMessage = (TextView) findViewById(R.id.tvSuccessMessage);
		tvMessage.setText(message);

		Button btnOk = (Button) findViewById(R.id.btnSuccessOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvMessage.setTypeface(FontLoader.loadRoboto(activity));
	}
}
