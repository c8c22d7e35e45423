/*
 * Shows a bottom sheet of actions for one favorite entry held in a PaketInfo, and reports the
 * chosen action back to the FavoriteFragment that opened it. Each of the three option rows passes
 * fields of the entry to a matching listener method and then closes the sheet. The cancel button
 * only closes it. Both fields must be set through the two-argument constructor before the sheet is
 * shown, because the click handlers read them without checks.
 */
package db;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.paket.PaketInfo;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StyleIds;

public class OptionsDialog extends BottomSheetDialogFragment {

    public OptionsDialog(FavoriteFragment listener, PaketInfo info) {
        this.info = info;
        this.listener = listener;

    }

    /**
     * Passes nulls for both fields, since Android recreates fragments through a public no-argument
     * constructor; onViewCreated closes such an instance.
     */
    public OptionsDialog() {
        this(null, null);
    }

    FavoriteFragment listener;
    PaketInfo info;

    @Override
    public int getTheme() {
        return StyleIds.bottomSheetTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.favoriteOptionsSheet, container, false);
    }

    private void onConfirmClick(View view) {
        listener.showFavoriteOptionsDialog(info.getCode(), info.getName());
        dismiss();
    }

    private void onSubmitClick(View view) {
        listener.showRenameDialog(info.getCode(), info.getName());
        dismiss();
    }

    private void onSendClick(View view) {
        // Unlike the other two actions, this one forwards the entry's price and note rather than
        // its code and name.
        listener.processTransaction(info.getPrice(), info.getNote());
        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet re-created by the system has no favorite or listener, so it is closed.
        if (info == null) {
            dismiss();
            return;
        }
        TextView card_confirm = (TextView) view.findViewById(ResourceIds.confirmOption);
        TextView card_submit = (TextView) view.findViewById(ResourceIds.submitOption);
        TextView card_send = (TextView) view.findViewById(ResourceIds.sendOption);
        Button btn_cancel = (Button) view.findViewById(ResourceIds.cancelButton);

        card_confirm.setOnClickListener(v -> {
            onConfirmClick(v);
        });
        card_submit.setOnClickListener(v -> {
            onSubmitClick(v);
        });
        card_send.setOnClickListener(v -> {
            onSendClick(v);
        });
        btn_cancel.setOnClickListener(v -> {
            onCancelClick(v);
        });
    }
}
