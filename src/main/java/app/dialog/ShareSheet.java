package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.R;
import com.jalravo.printBluetooth.PrintResultListener;

/**
 * Share choice of the receipt screen. Picking "share as text" hands over to the listener's
 * onStarted, which asks the server for the share text (aksi "bagikan") and opens the chooser.
 */
public class ShareSheet extends BottomSheetDialogFragment {

    private final PrintResultListener listener;

    public ShareSheet(PrintResultListener listener) {
        this.listener = listener;
    }

    public ShareSheet() {
        this(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_share_receipt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet re-created by the system has no listener, so it is closed.
        if (listener == null) {
            dismiss();
            return;
        }
        view.findViewById(R.id.share_receipt_text).setOnClickListener(v -> {
            dismiss();
            listener.onStarted();
        });
        view.findViewById(R.id.share_receipt_cancel).setOnClickListener(v -> dismiss());
    }
}
