/*
 * Lets the user pick a date and requests the transaction report for it by passing "LAP." plus the
 * date as ddMMyyyy to Kirim. The fields year, month and day start at today in onCreate and are
 * rewritten by the date picker's listener. The search button reads them only when it is clicked,
 * so it always uses the last date shown. The label shows the same date as day-monthName-year with
 * an Indonesian month name.
 */
package com.jalravo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.koneksi.Kirim;

import java.util.Calendar;

public class Cek_Transaksi extends AppCompatActivity {

	private TextView dateText;
	/**
	 * year, month and day are shared by onCreate, the picker listener, onCreateDialog and the
	 * search click. month is zero-based, as Calendar.MONTH returns it.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Used only for the on-screen label. The command built by the search click uses the numeric
	 * month.
	 */
	String monthName;

	/*Button Variabel */
	Button searchButton;

	private void launchKirim(String formats) {
		Intent intent = new Intent(getApplicationContext(), Kirim.class);
		intent.putExtra("formats", formats);
		startActivity(intent);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cek_transaksi);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Cek Transaksi");

		dateText = (TextView) findViewById(R.id.TAMPIL);

		searchButton = (Button) findViewById(R.id.button1);

		final Calendar c = Calendar.getInstance();
		day = c.get(Calendar.DAY_OF_MONTH);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);

		// Month name for the current date
		if (month == 0) {
			monthName = "Januari";
		} else if (month == 1) {
			monthName = "Februari";
		} else if (month == 2) {
			monthName = "Maret";
		} else if (month == 3) {
			monthName = "April";
		} else if (month == 4) {
			monthName = "Mei";
		} else if (month == 5) {
			monthName = "Juni";
		} else if (month == 6) {
			monthName = "Juli";
		} else if (month == 7) {
			monthName = "Agustus";
		} else if (month == 8) {
			monthName = "September";
		} else if (month == 9) {
			monthName = "Oktober";
		} else if (month == 10) {
			monthName = "November";
		} else if (month == 11) {
			monthName = "Desember";
		} else {
			// Reached only when month is outside 0–11, in which case the raw number is shown.
			monthName = String.valueOf(month);
		}
		// set current date into textview
		dateText.setText(new StringBuilder().append(day).append("-")
		        .append(monthName).append("-").append(year));

		// add a click listener to the date text
		dateText.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// The id 1111 must match the case in onCreateDialog, or showDialog gets a null
				// dialog.
				showDialog(1111);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				String bulan = "";
				// The +1 turns the zero-based month into a calendar month, and single digits get a
				// leading zero. For example, index 2 gives "03" and index 10 gives "11".
				if (month + 1 <= 9) {
					bulan = "0" + String.valueOf(month + 1);
				} else {
					bulan = String.valueOf(month + 1);
				}

				String hari = "";
				// Days 1–9 are zero-padded so the date part always has two day digits. For
				// example, 5 becomes "05".
				if (day <= 9) {
					hari = "0" + String.valueOf(day);
				} else {
					hari = String.valueOf(day);
				}

				// With day 5 and month index 2, isi is "LAP.0503" followed by the four-digit year,
				// with no separators.
				String isi = "LAP." + hari + bulan + year;

				try {
					if (isi.length() > 0) {
						launchKirim(isi.trim());
					} else {
						Toast.makeText(getBaseContext(),
								"Mohon Data Dilengkapi.",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), "Gagal Terjadi Kesalahan",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// For id 1111 the picker opens on the currently stored date. Any other id returns null.
		switch (id) {
		case 1111:
			// set date picker to the selected date
			return new DatePickerDialog(this, dateSetListener, year, month, day);
		}
		return null;
	}

	/**
	 * The callback's parameters shadow the fields, so the fields are set through
	 * Cek_Transaksi.this. That lets the next search click send the picked date and not the date
	 * from onCreate.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Cek_Transaksi.this.day = day;
			Cek_Transaksi.this.year = year;
			Cek_Transaksi.this.month = month;
			// This repeats the month-name lookup in onCreate. A change to the names must be made
			// in both places.
			if (Cek_Transaksi.this.month == 0) {
				monthName = "Januari";
			} else if (Cek_Transaksi.this.month == 1) {
				monthName = "Februari";
			} else if (Cek_Transaksi.this.month == 2) {
				monthName = "Maret";
			} else if (Cek_Transaksi.this.month == 3) {
				monthName = "April";
			} else if (Cek_Transaksi.this.month == 4) {
				monthName = "Mei";
			} else if (Cek_Transaksi.this.month == 5) {
				monthName = "Juni";
			} else if (Cek_Transaksi.this.month == 6) {
				monthName = "Juli";
			} else if (Cek_Transaksi.this.month == 7) {
				monthName = "Agustus";
			} else if (Cek_Transaksi.this.month == 8) {
				monthName = "September";
			} else if (Cek_Transaksi.this.month == 9) {
				monthName = "Oktober";
			} else if (Cek_Transaksi.this.month == 10) {
				monthName = "November";
			} else if (Cek_Transaksi.this.month == 11) {
				monthName = "Desember";
			} else {
				monthName = String.valueOf(Cek_Transaksi.this.month);
			}

			// Uses the callback's parameters, which at this point equal the fields just assigned.
			dateText.setText(new StringBuilder().append(day).append("-")
					.append(monthName).append("-").append(year));

		}
	};

	/**
	 * Any menu item, including the up arrow, is treated as back.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

}
