/*
 * Shows a single notification's text by reading the "message" extra from the launching intent and
 * putting it into the layout's only TextView.
 */
package com.jalravo.notifikasi;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.TextView;

import com.jalravo.R;

public class DetailNotifikasi extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detai_notifikasi);
        TextView tv = (TextView) findViewById(R.id.tv);
        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        String message = getIntent().getExtras().getString("message");
        tv.setText(message);
    }
}
