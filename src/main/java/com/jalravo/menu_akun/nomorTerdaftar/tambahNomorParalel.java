/*
 * Form for adding or removing a registered number, chosen by the kodeTransaksi extra (TNO or HNO)
 * sent from mainNomorTerdaftar. On submit with PIN, number and code all filled, it starts kirim
 * with "kode.nomor.pin" and writes a history row through DatabaseHelper whose format field holds
 * only "kode.nomor". The PIN switch and UserSessionHelper decide whether the PIN is typed each
 * time or filled from a saved value. Turning the switch off stores the current text as the saved
 * PIN and locks the field; turning it on clears both.
 */
package com.jalravo.menu_akun.nomorTerdaftar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.database.DatabaseHelper;
import app.dialog.InfoDialog;
import resources.LayoutRes;
import app.resources2.ResourceIds;
import resources.StringRes;

import com.jalravo.kirim;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

public class tambahNomorParalel extends AppCompatActivity{

	Button submitButton;
	EditText pinField, nomorField;

	/**
	 * Stored as the menu key of every transaction row this screen writes.
	 */
	String menuKey="tambahNomor";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_tambah_nomor);
		
		if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
			// The title set here is read back by showConfirmation as the product name.
			setTitle(getIntent().getStringExtra("judul"));
		submitButton = (Button) findViewById(ResourceIds.btn_submit);
		pinField = (EditText) findViewById(ResourceIds.input_pin);
		nomorField = (EditText) findViewById(ResourceIds.input_nomor);


		submitButton.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				String pin = pinField.getText().toString();
				String nomor = nomorField.getText().toString();

				// A missing extra makes length() throw below, and the catch then shows a toast
				// instead of sending.
				String kodeTransaksi = getIntent().getStringExtra("kodeTransaksi");

				String sendFormat = kodeTransaksi+"."+nomor;

				 try{
					 	// Example: code TNO, number 0812 and PIN 1234 start kirim with
					 	// "TNO.0812.1234", while the stored row keeps "TNO.0812".
					 	if(pin.length()>0 && kodeTransaksi.length()>0 && nomor.length()>0) {
					 		 sendToKirim(sendFormat+"."+pin);
							 showConfirmation(sendFormat, nomor);
					 	} else {
					 		Dialog dialog = new InfoDialog(tambahNomorParalel.this, "Mohon data dilengkapi", "Upss");
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.show();
						}

				 } catch(Exception ex){

					 Toast.makeText(getBaseContext(),"Mohon Data Diisi Dengan Benar" , Toast.LENGTH_SHORT).show();
				 }
			}

			private void sendToKirim(String format){

				// kirim receives the request in the "formats" extra.
				Intent intent = new Intent(getApplicationContext(),kirim.class);
				intent.putExtra("formats", format);
				startActivity(intent);
			}

			private void showConfirmation(final String format, final String nomor){

				DatabaseHelper dbcenter;
				dbcenter = new DatabaseHelper(getApplicationContext());
				dbcenter.getWritableDatabase();

				String formatTanggal = DateUtils.formatDateSpaced();
				String rp="";
				String ket = "";
				String status="";
				String layanan="!favorit, proses";

				String produk="";
				// Only HNO and TNO write a row; any other code returns without inserting, even
				// though kirim has already been started.
				if(getIntent().getStringExtra("kodeTransaksi").equalsIgnoreCase("HNO")){
					produk = getTitle().toString();
					status = "Hapus Nomor";
					ket="Menghapus nomor : "+nomor;
				} else if(getIntent().getStringExtra("kodeTransaksi").equalsIgnoreCase("TNO")){
					produk = getTitle().toString();
					status = "Tambah Nomor";
					ket="Menambahkan nomor "+nomor+" kedalam nomor terdaftar";
				} else {
					return;
				}

				// Arguments go in the order product, format, number, status, date, amount, note,
				// menu key, service.
				dbcenter.insertTransaction(produk, format, nomor, status, formatTanggal, rp, ket, menuKey, layanan);
			}
		});

		SwitchCompat switchCompat = (SwitchCompat) findViewById(ResourceIds.switch_pin);
		final UserSessionHelper session = new UserSessionHelper(getApplicationContext());
		try{

			// With no saved PIN, typed-PIN mode is switched on before the check below.
			if(session.getEnip() == null)
				session.setEnipStatus(true);

			// A saved PIN is shown locked only when typed-PIN mode is off. Every other case,
			// including any exception from the session, leaves an empty editable field with the
			// switch on.
			if(!session.isEnipAplikasi() && session.getEnip() != null){
				pinField.setEnabled(false);
				pinField.setFocusable(false);
				pinField.setText(session.getEnip());
				pinField.setVisibility(View.VISIBLE);
			} else {
				pinField.setText("");
				pinField.setVisibility(View.VISIBLE);
				switchCompat.setChecked(true);
			}
		} catch(Exception e){
			pinField.setText("");
			pinField.setVisibility(View.VISIBLE);
			switchCompat.setChecked(true);
		}

		switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					// A toggle is accepted only when the field holds more than two characters;
					// otherwise the failure dialog shows and the switch is forced back on.
					if(pinField.getText().toString().length() > 2) {
						// On: the field becomes editable and empty, typed-PIN mode is set and the
						// saved PIN is cleared.
						if (isChecked == true) {
							pinField.setClickable(true);
							pinField.setFocusableInTouchMode(true);
							pinField.setEnabled(true);
							pinField.setFocusable(true);
							pinField.setVisibility(View.VISIBLE);
							pinField.setText("");
							session.setEnipStatus(true);
							session.saveEnip("");
							compoundButton.setEnabled(true);
						} else {
							// Off: the current text is saved as the PIN and the field is locked
							// showing it, which is the state onCreate restores next time.
							pinField.setEnabled(false);
							pinField.setFocusable(false);
							showInfoDialog("on");
							pinField.setVisibility(View.VISIBLE);
							session.setEnipStatus(false);
							session.saveEnip(pinField.getText().toString());
							pinField.setText(pinField.getText().toString());
						}
					} else {
						showInfoDialog("gagal");
						compoundButton.setChecked(true);
					}
			}

			// The value "on" shows the saved-PIN message; any other value shows the failure
			// message.
			private void showInfoDialog(final String pesan){

				AlertDialog.Builder builder = new AlertDialog.Builder(tambahNomorParalel.this);
				if(pesan.equalsIgnoreCase("on"))
					builder.setMessage(getResources().getString(StringRes.info_pin_saved));
				else
					builder.setMessage(getResources().getString(StringRes.info_pin_failed));

				builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.setCancelable(true);
				builder.show();
			}
		});
	}
	 
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			   // Any item, including the up arrow, returns to the previous screen.
			   switch (item.getItemId()) {

					   default:
					    onBackPressed();
					    
					    break;
			   }
		   return true;
		}
		 	 
}
