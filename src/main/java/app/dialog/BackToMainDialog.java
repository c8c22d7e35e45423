/*
 * Shows a one-button message dialog whose OK action leaves the current screen and restarts the
 * app's main activity in a fresh task. The constructor only stores the texts. onCreate writes them
 * into the layout, with the message in the header view and the title in the message view.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalravo.MainActivity;

import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

public class BackToMainDialog  extends Dialog {

    private String title;
    private String message;
    private Activity context;

    public BackToMainDialog(Activity activity, String title, String message) {
        super(activity, IdsD.messageDialogTheme);
        this.title = title;
        this.message = message;
        this.context = activity;
    }

    private void onOkClick(View view) {
        dismiss();
        // NEW_TASK together with CLEAR_TASK removes the activities already in the task before
        // MainActivity starts, with the extra cekservice set to false. The host activity is then
        // finished explicitly.
        Intent i = new Intent().setClass(context, MainActivity.class);
        i.putExtra("cekservice", false);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.context.startActivity(i);
        this.context.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(IdsA.dialogBackToMain);
        TextView tv_1 = (TextView)findViewById(ResourceIds.headerText);
        TextView title = (TextView)findViewById(ResourceIds.messageText);

        tv_1.setText(message);
        title.setText(this.title);

        Button ok = (Button)findViewById(ResourceIds.confirmButton);
        ok.setOnClickListener(this::onOkClick);
    }
}
