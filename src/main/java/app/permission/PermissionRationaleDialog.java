package app.permission;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.R;
import com.jalravo.utils.FontLoader;

/**
 * Bottom sheet that tells the user why a permission is asked for (contacts, storage, location,
 * nearby devices). It only informs; the caller requests the permission itself.
 */
public class PermissionRationaleDialog extends BottomSheetDialogFragment {

    private String title;
    private String message;
    private Context context;

    public PermissionRationaleDialog(String title, String message, Context context) {
        this.title = title;
        this.message = message;
        this.context = context;
    }

    public PermissionRationaleDialog() {
        this(null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_permission, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet re-created by the system has no title, message or context, so it is closed.
        if (context == null) {
            dismiss();
            return;
        }
        TextView titleView = (TextView) view.findViewById(R.id.permission_title);
        TextView messageView = (TextView) view.findViewById(R.id.permission_message);
        titleView.setText(title);
        messageView.setText(message);

        Button okButton = (Button) view.findViewById(R.id.permission_ok);
        okButton.setOnClickListener(v -> dismiss());

        titleView.setTypeface(FontLoader.loadRoboto(context));
    }
}
