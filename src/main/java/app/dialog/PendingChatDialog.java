package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.R;
import com.jalravo.layananPelangganChat.MainLayananPelanggan;

/**
 * Blocking sheet shown when the server reports an unfinished customer-service chat session
 * (cek_sesi_chat rc "01"): it shows the reply text ("rd"), opens the customer-service screen to
 * finish that session, or closes the calling screen. The source (the caller's name) is not used.
 */
public class PendingChatDialog extends BottomSheetDialogFragment {

    private final Context context;
    private final String message;

    public PendingChatDialog(Context context, String message, String source) {
        this.context = context;
        this.message = message;
    }

    public PendingChatDialog() {
        this(null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pending_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet re-created by the system has no context or message, so it is closed.
        if (context == null) {
            dismiss();
            return;
        }
        ((TextView) view.findViewById(R.id.pending_chat_message)).setText(message);
        view.findViewById(R.id.pending_chat_open).setOnClickListener(v -> {
            Intent intent = new Intent(context, MainLayananPelanggan.class);
            startActivity(intent);
            closeHost();
        });
        view.findViewById(R.id.pending_chat_close).setOnClickListener(v -> closeHost());
    }

    private void closeHost() {
        dismiss();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
