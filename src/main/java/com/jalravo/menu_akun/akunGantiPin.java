/*
 * Collects the current PIN and a new PIN typed twice, and hands them on as one dot-separated
 * command string to the kirim activity. The change button first checks that both new-PIN entries
 * match, then that the new and current PIN are non-empty. Each failed check shows an InfoDialog,
 * and openKirim runs only when both pass. The reset button is wired to open Reset_pin but is
 * hidden in onCreate.
 */
package com.jalravo.menu_akun;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalravo.kirim;
import com.jalravo.menu_akun.reset_pin.Reset_pin;

import app.dialog.InfoDialog;
import resources.LayoutIds;
import app.resources2.ResourceIds;

import androidx.appcompat.app.AppCompatActivity;

public class akunGantiPin extends AppCompatActivity {
    public static boolean active = true;

    /**
     * The command string travels under the "formats" extra key.
     */
    private void openKirim(String format){
        Intent intent = new Intent(getApplicationContext(),kirim.class);
        intent.putExtra("formats",format);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(LayoutIds.activityChangePin);
        setTitle("Ubah PIN Transaksi");
        Button resetPin = (Button) findViewById(ResourceIds.resetPinButton);
        // Hidden with View.GONE, so the listener below cannot fire unless the button is made
        // visible again.
        resetPin.setVisibility(View.GONE);
        resetPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(akunGantiPin.this, Reset_pin.class);
                startActivity(intent);
            }
        });

        Button btn = (Button) findViewById(ResourceIds.changePinButton);
        final EditText newPin = (EditText) findViewById(ResourceIds.newPinInput);
        final EditText confirmPin = (EditText) findViewById(ResourceIds.confirmPinInput);
        final EditText curPin = (EditText) findViewById(ResourceIds.currentPinInput);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new and confirmation entries are trimmed before they are compared, but the
                // current PIN is used as typed, so any spaces in it end up in the command.
                String newP = newPin.getText().toString().trim();
                String confirmP = confirmPin.getText().toString().trim();
                String curP = curPin.getText().toString();

                // Two empty new-PIN fields count as equal here and are caught instead by the
                // length check that follows.
                if( !newP.equals(confirmP) ){
                    Dialog dialog = new InfoDialog(akunGantiPin.this, "PIN BARU TIDAK SAMA", "Upss");
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();

                    return;
                }

                // For new PIN 1234 and current PIN 5678 this gives "Gpin.1234.5678".
                final String format = "Gpin."+newP+"."+curP;
                try{
                    if( newP.length() > 0 && curP.length() > 0){
                        openKirim(format);
                    }
                    else{
                        Dialog dialog = new InfoDialog(akunGantiPin.this, "Mohon data dilengkapi", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }

                }catch (Exception e){
                    Toast.makeText (akunGantiPin.this.getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
