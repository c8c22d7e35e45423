/*
 * Bottom sheet offering two routes, the MainLayananPelanggan chat screen and the mainVerifikasiKTP
 * screen, plus a close icon. Each route launches its screen from the host activity and then calls
 * finishOrDismiss. That method ends either the whole host activity or only the sheet, depending on
 * the source string given at construction. The title shown at the top is passed the same way.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.layananPelangganChat.MainLayananPelanggan;
import com.jalravo.verifikasiktp.mainVerifikasiKTP;
import com.jalravo.utils.ShareHelper;

import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

public class HelpBottomSheet extends BottomSheetDialogFragment {

	String title;
	public Activity activity;
	String source;


	// constructor
	public HelpBottomSheet(Activity a, String title, String source) {
		this.title = title;
		this.activity = a;
		this.source = source;
	}

	/**
	 * Fragments must offer a public no-argument constructor so the system can re-create them; this
	 * one leaves activity, title and source null.
	 */
	public HelpBottomSheet() {
		this(null, null, null);
	}

	/**
	 * When source equals "transfer_uang", ignoring case, the host activity is finished, which also
	 * takes down the sheet. Any other source closes only the sheet and leaves the activity open.
	 */
	private void finishOrDismiss() {
		if (source.equalsIgnoreCase("transfer_uang")) {
			this.activity.finish();
		} else {
			dismiss();
		}
	}

	@Override
	public int getTheme()
	{
		// DialogFragment applies the theme returned here when it builds the dialog.
		return IdsD.i;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// create a BottomSheetDialog
		final Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
			}
		});
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(IdsA.u2, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A sheet re-created by the system has no activity or source, so it is closed.
		if (source == null) {
			dismiss();
			return;
		}

		// define views from dialog XML layout
		TextView mTitleBottomSheetDialog = view.findViewById(ResourceIds.G5);
		TextView tvChat = view.findViewById(ResourceIds.d1);
		TextView tvVerifikasi = view.findViewById(ResourceIds.fb);
		ImageView clear = view.findViewById(ResourceIds.C4);

		mTitleBottomSheetDialog.setText(title);


		tvChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.shareTextWithContext("Klik Chat", "Layanan Pelanggan", "Home App", activity);
				Intent intent =  new Intent(activity, MainLayananPelanggan.class);
				// The ShareHelper call runs first, with the activity as its context; the screen is
				// then started through the fragment rather than the activity field.
				startActivity(intent);
				finishOrDismiss();
			}
		});


		tvVerifikasi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentVerifikasi = new Intent(activity, mainVerifikasiKTP.class);
				activity.startActivity(intentVerifikasi);

				finishOrDismiss();
			}
		});


		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishOrDismiss();
			}
		});
	}
}
