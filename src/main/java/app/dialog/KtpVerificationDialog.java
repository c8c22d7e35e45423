/*
 * Shows a non-cancelable notice with a title, a subtitle and a list rendered by
 * GangguanBankAdapter, and holds back its close and confirm controls for six seconds. onCreate
 * binds the views, disables the close control, makes the confirm control unclickable with a
 * waiting tint, then starts VerifyCountdown. Its onTick writes the remaining seconds, and its
 * onFinish re-enables both controls, swaps the wait icon for the done icon and applies the done
 * tint. The verify button leaves for the mainVerifikasiKTP activity instead.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravo.utils.NonScrollListView;
import com.jalravo.verifikasiktp.mainVerifikasiKTP;

import app.bank.adapter.GangguanBankAdapter;
import app.resources2.ColorIds;
import resources.LayoutIds;
import app.resources2.ResourceIds;
import resources.StyleIds;

import java.util.List;

public class KtpVerificationDialog extends Dialog {
    private String title;
    private String subtitle;
    /**
     * Bound in onCreate and read later by VerifyCountdown, so the timer is started only after
     * every one of these views has been looked up.
     */
    TextView countdownText;
    TextView statusText;
    TextView secondsText;
    ImageView doneIcon;
    ImageView waitIcon;
    /**
     * Raw list handed as is to GangguanBankAdapter; the dialog itself never reads its elements.
     */
    List items;
    RelativeLayout nextButton;
    RelativeLayout confirmButton;
    private GangguanBankAdapter adapter;
    private NonScrollListView listView;
    private Activity activity;


    /**
     * Only stores the arguments; no view exists until onCreate runs when the dialog is first
     * shown.
     */
    public KtpVerificationDialog(Activity activity, String title, String subtitle, List items){
        super(activity, StyleIds.themeKtp);
        this.subtitle = subtitle;
        this.title = title;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onCreate(Bundle savedInstaceState) {
        setContentView(LayoutIds.ktpLayout);
        try {
            // With cancelable off, back presses and outside touches do not close the dialog, so
            // the buttons below are the only ways out.
            this.setCancelable(false);
            TextView titleText = (TextView) findViewById(ResourceIds.titleText);
            TextView subtitleText = (TextView) findViewById(ResourceIds.subtitleText);
            titleText.setText(this.title);
            subtitleText.setText(this.subtitle);
            countdownText = (TextView) findViewById(ResourceIds.countdownText);
            Button noticeButton = (Button) findViewById(ResourceIds.verifyButton);
            confirmButton = (RelativeLayout) findViewById(ResourceIds.confirmButton);
            secondsText = (TextView) findViewById(ResourceIds.secondsText);
            statusText = (TextView) findViewById(ResourceIds.noticeText);
            listView = (NonScrollListView) findViewById(ResourceIds.listView);
            nextButton = (RelativeLayout) findViewById(ResourceIds.closeButton);
            doneIcon = (ImageView) findViewById(ResourceIds.doneIcon);
            waitIcon = (ImageView) findViewById(ResourceIds.waitIcon);
            // Stays disabled until VerifyCountdown.onFinish enables it.
            nextButton.setEnabled(false);

            adapter = new GangguanBankAdapter(activity, items);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            noticeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity is finished right after the new one starts, and the dialog
                    // is dismissed too so it does not stay attached to a finished activity.
                    Intent i = new Intent(activity, mainVerifikasiKTP.class);
                    activity.startActivity(i);
                    activity.finish();
                    dismiss();
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // setOnClickListener makes a view clickable, so this call has to come after the
            // listener above; in the other order the confirm control would be clickable during the
            // countdown.
            confirmButton.setClickable(false);
            // Six seconds with a one-second step; for example a tick with 4980 ms left shows 4,
            // and onFinish then shows 0.
            new VerifyCountdown(6000, 1000).start();
            // Drawable.setTint exists only from API 21, so older devices keep the layout's own
            // background color.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                confirmButton.getBackground().setTint(activity.getResources().getColor(ColorIds.colorWaiting));
            }
        }catch (Exception e){
            String debug = e+"";
        }
    }

    /**
     * Inner, non-static class so its callbacks can reach the dialog's view fields directly.
     */
    class VerifyCountdown extends CountDownTimer {
        public VerifyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // countdownText is written only here; during the ticks the remaining seconds go to
            // secondsText, which is hidden below.
            countdownText.setText("0");
            nextButton.setEnabled(true);
            secondsText.setVisibility(View.GONE);
            confirmButton.setClickable(true);
            waitIcon.setVisibility(View.GONE);
            doneIcon.setVisibility(View.VISIBLE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                confirmButton.getBackground().setTint(activity.getResources().getColor(ColorIds.colorDone));
            }
        }

        @Override
        public void onTick(long milis) {
            // Whole seconds left, printed space-padded to width two by %2d, so 4980 ms becomes "
            // 4"; with a six-second total the %60 never changes the value.
            long sec = (milis / 1000);
            String secondsValue = String.format("%2d", sec%60);
            secondsText.setText(secondsValue);
        }
    }
}
