package app.topup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalravo.R;

/**
 * One amount chip of TopUpFragment's product row: tapping it selects it (and clears the other chips
 * of the row) and puts its amount in the amount field through TopUpFragment.applyAmount. Typing
 * another amount clears the selection (clearSelection).
 */
public class TopUpProductItem {
    private final View view;
    private final TextView titleText;
    private String title;

    public TopUpProductItem(Context context, TopUpFragment fragment) {
        view = LayoutInflater.from(context).inflate(R.layout.item_topup_chip, null, false);
        titleText = view.findViewById(R.id.chip_title);
        view.setOnClickListener(v -> {
            clearSelection();
            view.setSelected(true);
            fragment.applyAmount(title);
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
