package app.topup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalravo.R;

/**
 * One method chip of TopUpFragment's method row: tapping it selects it (and clears the other chips
 * of the row) and applies that method's limits and note through TopUpFragment.applyMethodDetail.
 */
public class TopUpMethodItem {
    private final View view;
    private final TextView titleText;
    private String title;

    public TopUpMethodItem(Context context, TopUpFragment fragment) {
        view = LayoutInflater.from(context).inflate(R.layout.item_topup_chip, null, false);
        titleText = view.findViewById(R.id.chip_title);
        view.setOnClickListener(v -> {
            clearSelection();
            view.setSelected(true);
            fragment.applyMethodDetail(title);
        });
    }

    public void setTitle(String title) {
        this.title = title;
        titleText.setText(title);
    }

    public View getView() {
        return view;
    }

    /** Unselects every chip of the row this chip sits in. */
    public void clearSelection() {
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) view.getParent();
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setSelected(false);
            }
        } else {
            view.setSelected(false);
        }
    }
}
