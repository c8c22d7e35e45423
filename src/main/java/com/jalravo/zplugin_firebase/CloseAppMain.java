/*
 * Displays a warning screen titled "Peringatan" and, when the launching intent carries both a
 * "From" and a "laporan" extra, opens a non-cancelable, untitled WarningDialog that shows the
 * laporan text.
 */
package com.jalravo.zplugin_firebase;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.WarningDialog;

import resources.LayoutIds;

public class CloseAppMain extends AppCompatActivity {

    private void showDialog(String pesan) {
        Dialog dialog = new WarningDialog(CloseAppMain.this, pesan);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being non-cancelable, the dialog is not dismissed by back presses or outside touches;
        // only the dialog's own handling can close it.
        dialog.setCancelable(false);
        dialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_close_app_main);
        setTitle("Peringatan");

        if (getIntent().getStringExtra("From")!=null && getIntent().getStringExtra("laporan")!=null){
            showDialog(getIntent().getStringExtra("laporan"));
        }



    }
}
