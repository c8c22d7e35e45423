package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalravo.R;

/**
 * Shown in place of the order step when the chosen data package is disrupted ("gangguan"). The
 * callers pass the reply key ("rd") and their own name as source; the sheet shows its fixed
 * notice. Closing it dismisses the sheet, or finishes the host activity when finishOnClose is set.
 */
public class ProductIssueDialog extends BottomSheetDialogFragment {

    private final Activity activity;
    private final boolean finishOnClose;

    public ProductIssueDialog(Activity activity, String message, String source, boolean finishOnClose) {
        this.activity = activity;
        this.finishOnClose = finishOnClose;
    }

    public ProductIssueDialog() {
        this(null, null, null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_product_issue, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.product_issue_close).setOnClickListener(v -> {
            if (finishOnClose) {
                activity.finish();
            } else {
                dismiss();
            }
        });
    }
}
