/*
 * Shows a heading and a referral text in a full-width dialog with the Roboto typeface and lets the
 * user share the text. The share button saves the text to the user session and opens the system
 * share chooser, while the close icon only dismisses. Both buttons end by dismissing the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravo.utils.FontLoader;
import com.jalravo.utils.UserSessionHelper;

import resources.LayoutIds;
import app.resources2.ResourceIds;

public class ReferralDialog extends Dialog {
    private String body;
    private String heading;
    private Activity activity;

    /**
     * Uses the default dialog theme; no style id is passed.
     */
    public ReferralDialog(Activity activity, String body, String heading){
        super(activity);
        this.body = body;
        this.heading = heading;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstaceState) {
        setContentView(LayoutIds.referralLayout);
        // Called after setContentView so the window spans the screen width while its height
        // follows the content.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView headingView = (TextView) findViewById(ResourceIds.headingText);
        final TextView bodyView = (TextView) findViewById(ResourceIds.messageText);
        headingView.setText(heading);
        bodyView.setText(this.body);
        Button shareButton = (Button) findViewById(ResourceIds.shareReferralButton);
        ImageView closeButton = (ImageView) findViewById(ResourceIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        headingView.setTypeface(FontLoader.loadRoboto(activity));
        bodyView.setTypeface(FontLoader.loadRoboto(activity));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              String body = bodyView.getText().toString();
              // Text of five characters or fewer is neither saved nor shared, and the dialog is
              // still dismissed below.
              if(body.length() > 5){
                  UserSessionHelper userSession = new UserSessionHelper(activity);
                  // Stored in the session before the chooser opens, so it is saved even if the
                  // user backs out of sharing.
                  userSession.setKetBagikanRef2(body);
                  Intent sendIntent = new Intent();
                  sendIntent.setAction(Intent.ACTION_SEND);
                  sendIntent.putExtra(Intent.EXTRA_TEXT, bodyView.getText().toString());
                  sendIntent.setType("text/plain");
                  activity.startActivity(Intent.createChooser(sendIntent, "Bagikan Referral"));
              }
                // Runs on every tap, whether or not a chooser was started.
                dismiss();
            }
        });
    }
}
