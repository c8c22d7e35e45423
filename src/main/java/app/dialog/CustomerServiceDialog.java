/*
 * Shows a titled message with two buttons: one opens the MainLayananPelanggan screen from the
 * owning activity, the other closes the dialog and, when closeAppOnDismiss was set, finishes that
 * activity too.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalravo.layananPelangganChat.MainLayananPelanggan;

import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

public class CustomerServiceDialog extends Dialog {

	String title, message;
	private Activity activity;
	/**
	 * When true, the later button finishes the owning activity as well as dismissing the dialog;
	 * the chat button ignores this flag.
	 */
	private boolean closeAppOnDismiss;

	public CustomerServiceDialog(Activity a, String title, String message, boolean closeAppOnDismiss) {
		super(a,IdsD.c);
		this.title = title;
		this.message = message;
		this.activity = a;
		this.closeAppOnDismiss = closeAppOnDismiss;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(IdsA.j2);

		TextView tvTitle = (TextView) findViewById(ResourceIds.Tf);
		TextView tvMessage = (TextView) findViewById(ResourceIds.P5);

		tvTitle.setText(title);
		tvMessage.setText(message);

		Button chat = (Button)findViewById(ResourceIds.G3);
		Button later = (Button)findViewById(ResourceIds.u6);

		chat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The activity, not the dialog's context, launches the screen, and the dialog is
				// dismissed only after startActivity returns.
				Intent intent = new Intent(activity, MainLayananPelanggan.class);
				activity.startActivity(intent);
				dismiss();
			}
		});

		later.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(closeAppOnDismiss)
				{
					activity.finish();
				}
				dismiss();
			}
		});
	}
}
