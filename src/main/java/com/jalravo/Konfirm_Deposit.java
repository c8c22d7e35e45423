/*
 * Collects a deposit confirmation (name, phone, amount, bank from a spinner, PIN and a transfer
 * date) and, on submit, builds a dot-separated request string from it. The date starts as today
 * and can be changed through a managed date picker dialog; both paths keep the day, month and year
 * fields and the shown date text in step. A complete form is passed to the Kirim activity as the
 * "formats" extra, and the request without the PIN is stored as a transaction through
 * DatabaseHelper2; an incomplete form only shows a toast.
 */
package com.jalravo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.database.DatabaseHelper2;
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.koneksi.Kirim;
import com.jalravo.util.AppUtil;

import java.util.Calendar;

public class Konfirm_Deposit extends AppCompatActivity {
    Button btnSubmit;
    EditText nameField, phoneField, amountField, pinField;
    Spinner bankSpinner;
    /**
     * Latest spinner text, set only by the selection listener and read on submit.
     */
    String selectedBank;


    // variable untuk datepicker
    int day, year, month;
    /**
     * Extra name under which sendRequest hands the request string to Kirim; Lihat_Daftar_Downline
     * uses the same literal.
     */
    static final String KEY = "formats";
    private TextView dateText;
    String monthName;

    /**
     * Id passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    final static int Dialog_Id = 1111;


    /**
     * Stores the request code, which holds no PIN, as a transaction labelled "konfirmasi deposit"
     * with the current timestamp; the other two columns are left empty.
     */
    private void saveToDatabase(String kode) {
        DatabaseHelper2 dtbHelper = new DatabaseHelper2(getApplicationContext());
        dtbHelper.getWritableDatabase();
        dtbHelper.insertTransaction(kode, "", "konfirmasi deposit", AppUtil.getTimestamp(), "");
    }

    /**
     * Starts Kirim with the full request string as the "formats" extra; nothing is checked here.
     */
    private void sendRequest(String format) {
        Intent i = new Intent(getApplicationContext(), Kirim.class);
        i.putExtra(KEY, format);
        startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.konfirm_deposit);

        // The up arrow enabled here is handled by onOptionsItemSelected, which goes back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Konfirmasi Deposit");


        btnSubmit = (Button) findViewById(R.id.button1);
        nameField = (EditText) findViewById(R.id.an);
        phoneField = (EditText) findViewById(R.id.no_hp);
        amountField = (EditText) findViewById(R.id.nominal_t);
        // The watcher formats the amount with thousand separators as it is typed, so submit passes
        // the text through stripSeparators before use.
        amountField.addTextChangedListener(new ThousandSeparatorWatcher(amountField));
        pinField = (EditText) findViewById(R.id.pin_anda);
        dateText = (TextView) findViewById(R.id.tgl);

        bankSpinner = (Spinner) findViewById(R.id.pilihBank);
        bankSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Keeps the item's string form; the placeholder entry is recognised later by its
                // text.
                selectedBank = String.valueOf(parent.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        // mengambil tanggal, bulan, dan tahun saat ini
        final Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so 0 maps to Januari below and submit adds 1 before
        // formatting.
        month = calendar.get(Calendar.MONTH);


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
            monthName = String.valueOf(month);
        }
        // Day 5 with month index 2 shows as "5 Maret" followed by the year and a trailing space.
        dateText.setText(day + " " + monthName + " " + year + " ");

        // fungsi ketika teks tanggal diklik
        dateText.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // menampilkan datepicker
                showDialog(Dialog_Id);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString();
                String phone = phoneField.getText().toString();
                String amount = amountField.getText().toString();
                String amounts = ThousandSeparatorWatcher.stripSeparators(String.valueOf(amount));
                String bank;
                // A placeholder item whose text contains "pilih bank" in any letter case becomes
                // an empty bank, which then fails the completeness check.
                if (selectedBank.toLowerCase().contains("pilih bank")) {
                    bank = "";
                }else{
                    bank= selectedBank;
                }

                String pin = pinField.getText().toString();
                String hari =String.valueOf(day).trim();
                String bulan =String.valueOf(month+1).trim();
                String tahuns =String.valueOf(year);
                // Day and month are zero-padded to two digits and the year cut to its last two,
                // giving ddMMyy: day 5 with month index 2 becomes 05 and 03.
                if(hari.length()==1){
                    hari = "0"+hari;
                }
                if(bulan.length()==1){
                    bulan = "0"+bulan;
                }
                String dateF = hari +  bulan +  tahuns.substring(2);
                // Field order is fixed as DEP.name.phone.amount.bank.date; values are joined as
                // typed, so a dot inside a field adds a segment.
                String kode = "DEP"+"."+name+"."+phone+"."+amounts+"."+bank+"."+dateF;

                try {

                    // Every input field must be non-empty; the date always has a value.
                    if ("DEP".length() > 0 && name.length() > 0 && phone.length() > 0
                            && amounts.length() > 0 && bank.length() > 0 && pin.length() > 0) {
                        // The PIN is appended only to the string sent, so the copy stored by
                        // saveToDatabase lacks it.
                        String hasil = kode + "." +pin;
                        sendRequest(hasil);
                        saveToDatabase(kode);
                    } else {
                        Toast.makeText(getBaseContext(),
                                "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {

                    // Any exception thrown while sending or saving shows this toast instead of the
                    // incomplete-form one.
                    Toast.makeText(getBaseContext(),
                            "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT)
                            .show();

                }


            }
        });


    }

    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dPickerDialog = null;
        switch (id) {
            case Dialog_Id:
                // Opens at the stored day, month and year; because managed dialogs are created
                // once per id, later openings reuse this dialog.
                dPickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day);
        }
        return dPickerDialog;
    }

    //Fungsi untuk setting tanggal, bulan, dan tahun pada date picker
    private DatePickerDialog.OnDateSetListener dateSetListener = new
            DatePickerDialog.OnDateSetListener() {
                @SuppressWarnings("unused")
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int month, int day) {

                    // Copies the picked values into the fields submit reads, then redraws the date
                    // text with the same month-name mapping as onCreate.
                    Konfirm_Deposit.this.day = day;
                    Konfirm_Deposit.this.year = year;
                    Konfirm_Deposit.this.month = month;

                    if (Konfirm_Deposit.this.month == 0) {
                        monthName = "Januari";
                    } else if (Konfirm_Deposit.this.month == 1) {
                        monthName = "Februari";
                    } else if (Konfirm_Deposit.this.month == 2) {
                        monthName = "Maret";
                    } else if (Konfirm_Deposit.this.month == 3) {
                        monthName = "April";
                    } else if (Konfirm_Deposit.this.month == 4) {
                        monthName = "Mei";
                    } else if (Konfirm_Deposit.this.month == 5) {
                        monthName = "Juni";
                    } else if (Konfirm_Deposit.this.month == 6) {
                        monthName = "Juli";
                    } else if (Konfirm_Deposit.this.month == 7) {
                        monthName = "Agustus";
                    } else if (Konfirm_Deposit.this.month == 8) {
                        monthName = "September";
                    } else if (Konfirm_Deposit.this.month == 9) {
                        monthName = "Oktober";
                    } else if (Konfirm_Deposit.this.month == 10) {
                        monthName = "November";
                    } else if (Konfirm_Deposit.this.month == 11) {
                        monthName = "Desember";
                    } else {
                        monthName = String.valueOf(Konfirm_Deposit.this.month);
                    }
                    dateText.setText(Konfirm_Deposit.this.day + " " + monthName + " " + Konfirm_Deposit.this.year + " ");
                }
            };

    /**
     * Every menu item, including the home arrow, just goes back; the item is not checked.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

}
