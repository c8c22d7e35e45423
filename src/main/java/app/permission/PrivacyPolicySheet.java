/*
 * Bottom sheet whose one button saves the consent flag, closes the sheet and has the login
 * activity request its permissions. Context and host come from newInstance, or from onAttach when
 * the system re-creates the sheet without them.
 */
package app.permission;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.R;
import com.jalravo.pendaftaran.mainPendaftaranLogin;
import com.jalravo.utils.SessionManager;

/**
 * Privacy notice shown on the login screen while the device permission consent ("izin_perangkat")
 * is still "0". Agreeing stores "1" and lets the login screen ask for its permissions.
 */
public class PrivacyPolicySheet extends BottomSheetDialogFragment {

    private Context context;
    private mainPendaftaranLogin host;

    public static PrivacyPolicySheet newInstance(Context context, mainPendaftaranLogin host) {
        PrivacyPolicySheet sheet = new PrivacyPolicySheet();
        sheet.context = context;
        sheet.host = host;
        return sheet;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Values set by newInstance win; onAttach only fills fields that are still null.
        if (this.context == null) {
            this.context = context;
        }
        Object attached = context;
        // The sheet must be attached to mainPendaftaranLogin or built with a host, since the agree
        // button calls the host.
        if (host == null && attached instanceof mainPendaftaranLogin) {
            host = (mainPendaftaranLogin) attached;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_privacy_policy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button agreeButton = (Button) view.findViewById(R.id.privacy_agree);
        agreeButton.setOnClickListener(v -> {
            // Consent is stored before the host asks, so the flag already reads "1" by then.
            new SessionManager(context).createizin_perangkatSession("1");
            dismiss();
            host.requestPhoneAndLocationPermissions();
        });
    }
}
