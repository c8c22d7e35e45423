/*
 * Collects a scheduled transaction from the user and posts it to the server in the background. The
 * launching intent supplies a dot-separated order format and an optional product name, which fill
 * the header labels. rb_p1 submits a run on a single chosen date. rb_p2 submits a recurring run by
 * interval, weekday or day of month, with an optional end date. Picker dialogs write each choice
 * into a TextView, and the save button reads those TextViews back, validates them, converts dates
 * with IndonesianDateUtils and hands everything to submitSchedule. The server reply is shown as
 * one dialog per entry in its data array.
 */
package com.jalravo.menu_schedule;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.IndonesianDateUtils;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import app.dialog.BackToMainDialog;
import app.dialog.InfoDialog;
import app.network.ApiClient2;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.MenuIds;
import app.resources2.ResourceIds;
import app.resources2.StyleIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class aksiShedule  extends AppCompatActivity {
    /**
     * year, month and day hold the last date seeded or picked in a date dialog. month is
     * zero-based as in Calendar and is passed as is to AppConstants.getMonthName.
     */
    private int year;
    private int month;
    private int day;
    /**
     * The two grid views are cells of the day-of-month grid whose highlight is swapped on a pick.
     * quantityView, dayView and dayOfMonthView hold the recurring value that the save button later
     * sends as vlp.
     */
    TextView previousGridView, selectedGridView, quantityView, dayView, dayOfMonthView;
    /**
     * Read only by the date picker's cancel handler, inside a try block that swallows any
     * exception.
     */
    RelativeLayout extraDateLayout;
    SwitchCompat enableSwitch;
    /**
     * Grid position of the last picked day of month. It starts at 0, so the first pick resets the
     * cell at position 0.
     */
    int selectedIndex = 0;
    /**
     * The three sub-option listeners set periodType to "setiap", "periodeHarian" or
     * "periodeTanggal", starting from "-". The save button decides the period from the radio
     * group's checked id instead. intervalValue is set by the quick buttons in the interval
     * dialog.
     */
    String periodType = "-", intervalValue = null, monthName;
    /**
     * Guards showDateDialog so only one date picker is open at a time. It is set after show and
     * cleared when a date is set or the picker is cancelled.
     */
    boolean dialogShowing = false;
    /**
     * Static, so every instance of this activity shares it. The three pickers write the last
     * chosen weekday, interval or day of month here, while the save path reads the TextViews.
     */
    public static String scheduleValue = "";
    /**
     * Kept as a field so that onDestroy, as well as the task, can dismiss a dialog that is still
     * open while a submit runs.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow is handled by onOptionsItemSelected, whose fallback branch calls
        // onBackPressed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Transaksi Terjadwal");
        setContentView(LayoutIds.activity_aksi_schedule);
        final EditText et_qty1 = findViewById(ResourceIds.et_qty1);
        final EditText et_qty2 = findViewById(ResourceIds.et_qty2);
        final TextView tv_depan = findViewById(ResourceIds.tv_depan);
        final TextView tv_belakang = findViewById(ResourceIds.tv_belakang);
        final TextView tv_produk = findViewById(ResourceIds.tv_produk);
        final TextView tv_belakang2 = findViewById(ResourceIds.tv_belakang2);
        final TextView tv_produk2 = findViewById(ResourceIds.tv_produk2);
        final TextView tanggal = findViewById(ResourceIds.tanggal);
        final TextView tanggal2 = findViewById(ResourceIds.tanggal2);
        enableSwitch = findViewById(ResourceIds.switch_tanggal);
        final RelativeLayout layout_tgl2 = findViewById(ResourceIds.layout_tgl2);
        final RelativeLayout layout_tgl3 = findViewById(ResourceIds.layout_tgl3);
        // Both date rows start hidden. rb_p2 reveals layout_tgl2, and the switch reveals
        // layout_tgl3.
        layout_tgl2.setVisibility(View.GONE);
        layout_tgl3.setVisibility(View.GONE);

        final RadioGroup rg_p1 = findViewById(ResourceIds.rg_p1);
        final RadioButton rb_p1 = findViewById(ResourceIds.rb_p1);
        final RadioButton rb_p2 = findViewById(ResourceIds.rb_p2);

        final LinearLayout rg_sub = findViewById(ResourceIds.rg_sub);

        final RadioButton rb_setiap = findViewById(ResourceIds.rb_setiap);
        final RadioButton rb_harian = findViewById(ResourceIds.rb_harian);
        final RadioButton rb_tanggal = findViewById(ResourceIds.rb_tanggal);

        quantityView = findViewById(ResourceIds.tv_interval);
        dayView = findViewById(ResourceIds.tv_hari);
        dayOfMonthView = findViewById(ResourceIds.tv_tanggal_bulan);

        final LinearLayout layout_p2 = findViewById(ResourceIds.layout_p2);

        final RelativeLayout layout_p2_1 = findViewById(ResourceIds.layout_p2_1);
        final RelativeLayout layout_p2_2 = findViewById(ResourceIds.layout_p2_2);
        final RelativeLayout layout_p2_3 = findViewById(ResourceIds.layout_p2_3);

        final Button btn_simpan = findViewById(ResourceIds.btn_simpan);
        // The format extra must be non-null and hold at least two dot-separated tokens, or
        // onCreate throws. For example, "ABC.123" shows "ABC" in tv_depan and "123" in both
        // trailing labels, and any token after the second is ignored.
        String orderFormat = getIntent().getStringExtra("format");
        StringTokenizer tokens = new StringTokenizer(orderFormat, ".");
        String first = tokens.nextToken();
        String second = tokens.nextToken();
        tv_depan.setText(first);
        tv_belakang.setText(second);
        tv_belakang2.setText(second);
        // A missing namaProduk extra makes replace throw, and the catch then hides tv_depan and
        // both product labels. "(GANGGUAN)" is removed wherever it occurs, so "X (GANGGUAN)"
        // becomes "X ".
        try {
            String productName = getIntent().getStringExtra("namaProduk").replace("(GANGGUAN)", "");
            tv_produk.setText(productName);
            tv_produk2.setText(productName);
        } catch (Exception ex) {
            tv_depan.setVisibility(View.GONE);
            tv_produk.setVisibility(View.GONE);
            tv_produk2.setVisibility(View.GONE);
        }
        // Today's date seeds the fields, but showDateDialog re-reads the clock each time it opens.
        final Calendar cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        monthName = AppConstants.getMonthName(month);
        tanggal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(tanggal);
            }
        });
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The picker opens by itself only while tanggal2 is still empty, so turning the
                // switch back on keeps an earlier end date.
                if (isChecked) {
                    layout_tgl3.setVisibility(View.VISIBLE);
                    if (tanggal2.getText().toString().length() <= 0) {
                        showDateDialog(tanggal2);
                    }
                } else {
                    layout_tgl3.setVisibility(View.GONE);
                }
            }
        });


        // Each sub-option shows only its own row and opens its picker as soon as it is checked.
        // Tapping the row later reopens the picker.
        rb_setiap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (isChecked) {
                    layout_p2_1.setVisibility(View.VISIBLE);
                    layout_p2_2.setVisibility(View.GONE);
                    layout_p2_3.setVisibility(View.GONE);
                    periodType = "setiap";
                    showIntervalPicker();
                }
            }
        });
        rb_harian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layout_p2_1.setVisibility(View.GONE);
                    layout_p2_2.setVisibility(View.VISIBLE);
                    layout_p2_3.setVisibility(View.GONE);
                    periodType = "periodeHarian";
                    showDayPicker();
                }
            }
        });
        rb_tanggal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layout_p2_1.setVisibility(View.GONE);
                    layout_p2_2.setVisibility(View.GONE);
                    layout_p2_3.setVisibility(View.VISIBLE);
                    periodType = "periodeTanggal";
                    showDayOfMonthPicker();
                }
            }
        });
        // Needed because onCheckedChanged fires only on a change, so re-selecting an already
        // checked option would not reopen its picker.
        layout_p2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDayPicker();
            }
        });
        layout_p2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntervalPicker();
            }
        });
        layout_p2_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDayOfMonthPicker();
            }
        });
        // rb_p1 and rb_p2 uncheck each other by hand. The nested setChecked(false) fires the other
        // listener with false, which does nothing. Checking rb_p1 shows rg_sub and layout_p2,
        // hides layout_tgl2 and opens the picker for tanggal at once.
        rb_p1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rg_sub.setVisibility(View.VISIBLE);
                    rb_p2.setChecked(false);
                    layout_tgl2.setVisibility(View.GONE);
                    layout_p2.setVisibility(View.VISIBLE);
                    showDateDialog(tanggal);
                }
            }
        });
        // Checking rb_p2 hides rg_sub and layout_p2 and shows layout_tgl2, which holds the
        // end-date switch.
        rb_p2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rg_sub.setVisibility(View.GONE);
                    rb_p1.setChecked(false);
                    layout_tgl2.setVisibility(View.VISIBLE);
                    layout_p2.setVisibility(View.GONE);
                }
            }
        });
        // The end-date row can be re-picked by tapping it; cancelling that picker also turns the
        // switch off.
        tanggal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(tanggal2);
            }
        });

        btn_simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSent becomes true only when a complete set of values was gathered. Every
                // branch below assigns all the date and period locals, so they are definitely
                // assigned when the isSent block reads them, as Java requires.
                boolean isSent = false;
                // Compared below with the ids of rb_setiap, rb_harian and rb_tanggal to choose the
                // recurring period code.
                int radioId = rg_p1.getCheckedRadioButtonId();
                String fullFormat = orderFormat, textQty = "", periodValue, periode, pstTanggal, sdTanggal;
                String productName = tv_produk.getText().toString();
                if (rb_p1.isChecked()) {
                    textQty = et_qty1.getText().toString();
                } else {
                    if (rb_p2.isChecked()) {
                        textQty = et_qty2.getText().toString();
                    }
                }
                // An empty quantity for the active mode skips everything and shows the "Lengkapi
                // data" dialog in the else branch.
                if (textQty.length() > 0) {
                    if (rb_p1.isChecked()) {
                        isSent = true;
                        // periode codes: "0" is a one-time run whose start and end are both the
                        // tanggal date, "1" an interval, "2" a weekday and "3" a day of the month.
                        // periodValue carries the chosen interval, day or date and is sent as vlp.
                        periode = "0";
                        // Start and end are the same displayed text here; only pstTanggal is
                        // converted below, because sdTanggal is converted only when it is not "-".
                        pstTanggal = tanggal.getText().toString();
                        sdTanggal = tanggal.getText().toString();
                        periodValue = "-";
                    } else {
                        if (rb_p2.isChecked()) {
                            // The end date is taken only while the switch is on. Otherwise "-" is
                            // sent, and that marker also skips date conversion below.
                            if (enableSwitch.isChecked()) {
                                sdTanggal = tanggal2.getText().toString();
                            } else {
                                sdTanggal = "-";
                            }
                            // Recurring runs always send this fixed start value. It is never
                            // converted, because conversion of pstTanggal only happens for periode
                            // "0".
                            pstTanggal = "0000-00-00";
                            if (radioId == ResourceIds.rb_setiap) {
                                periode = "1";
                                periodValue = quantityView.getText().toString();

                                // An empty value, as when the picker was closed without a choice,
                                // leaves isSent false, and the tap does nothing and shows no
                                // message.
                                if (periodValue.length() > 0) {
                                    isSent = true;
                                }
                            } else {
                                if (radioId == ResourceIds.rb_harian) {
                                    periode = "2";
                                    periodValue = dayView.getText().toString();
                                    if (periodValue.length() > 0) {
                                        isSent = true;
                                    }
                                } else {
                                    if (radioId == ResourceIds.rb_tanggal) {
                                        periode = "3";
                                        periodValue = dayOfMonthView.getText().toString();
                                        if (periodValue.length() > 0) {
                                            isSent = true;
                                        }
                                    } else {
                                        // When no sub-option is checked, placeholders satisfy
                                        // definite assignment and a dialog asks the user to pick a
                                        // period; isSent stays false.
                                        periode = "";
                                        pstTanggal = "-";
                                        periodValue = "-";
                                        final Dialog dialog = new InfoDialog(aksiShedule.this, "Pilih periode transaksi terjadwal", "Upss");
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.show();
                                    }
                                }
                            }
                        } else {
                            // When neither mode button is checked, placeholders are assigned and a
                            // short "Gagal" toast is shown instead of submitting.
                            periode = "";
                            pstTanggal = "-";
                            periodValue = "-";
                            sdTanggal = "-";
                            Toast.makeText(getApplicationContext(), "Gagal", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (isSent) {
                        // Any exception from the date conversions or from starting submitSchedule
                        // lands in the catch, which shows "Lengkapi data" instead of sending.
                        try {
                            if (periode.equalsIgnoreCase("0")) {
                                pstTanggal = IndonesianDateUtils.toNumericDate(pstTanggal);
                            }
                            // "-" is the no-end-date marker and is sent unchanged.
                            if (!sdTanggal.equalsIgnoreCase("-"))  {
                                sdTanggal = IndonesianDateUtils.toNumericDate(sdTanggal);
                            }
                            // Argument order matters: submitSchedule forwards these in the same
                            // order to the task, where they become strings[0] through strings[6].
                            submitSchedule(textQty, pstTanggal, sdTanggal, periode, periodValue, fullFormat, productName);
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), "Lengkapi data", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // aturan1=> tidak boleh kosong
                    final Dialog dialog = new InfoDialog(aksiShedule.this, "Lengkapi data", "Upss");
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Builds a seven-button weekday dialog. Each button stores its lower-case name in
     * scheduleValue, shows the upper-case form in dayView and dismisses. For example, btn_senin
     * leaves "SENIN" in dayView. The close button dismisses without touching either value.
     */
    private void showDayPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(aksiShedule.this, StyleIds.AlertDialogTheme);
        final View dialogView = this.getLayoutInflater().inflate(LayoutIds.dialog_pilih_hari, null);

        final TextView btn_senin = dialogView.findViewById(ResourceIds.btn_senin);
        final TextView btn_selasa = dialogView.findViewById(ResourceIds.btn_selasa);
        final TextView btn_rabu = dialogView.findViewById(ResourceIds.btn_rabu);
        final TextView btn_kamis = dialogView.findViewById(ResourceIds.btn_kamis);
        final TextView btn_jumat = dialogView.findViewById(ResourceIds.btn_jumat);
        final TextView btn_sabtu = dialogView.findViewById(ResourceIds.btn_sabtu);
        final TextView btn_minggu = dialogView.findViewById(ResourceIds.btn_minggu);
        final Button btn_close = dialogView.findViewById(ResourceIds.btn_close);
        builder.setView(dialogView);
        // The dialog is shown before the listeners are attached; clicks arrive later on the UI
        // thread, after this method has returned.
        final AlertDialog newalert = builder.show();

        btn_senin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleValue = "senin";
                // The upper-case text in dayView is what the save button sends as vlp for periode
                // "2".
                dayView.setText(scheduleValue.toUpperCase());
                newalert.dismiss();
            }
        });
        btn_selasa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleValue = "selasa";
                dayView.setText(scheduleValue.toUpperCase());
                newalert.dismiss();
            }
        });
        btn_rabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleValue = "rabu";
                dayView.setText(scheduleValue.toUpperCase());
                newalert.dismiss();
            }
        });
        btn_kamis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleValue = "kamis";
                dayView.setText(scheduleValue.toUpperCase());
                newalert.dismiss();
            }
        });
        btn_jumat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleValue = "jumat";
                dayView.setText(scheduleValue.toUpperCase());
                newalert.dismiss();
            }
        });
        btn_sabtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleValue = "sabtu";
                dayView.setText(scheduleValue.toUpperCase());
                newalert.dismiss();
            }
        });
        btn_minggu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleValue = "minggu";
                dayView.setText(scheduleValue.toUpperCase());
                newalert.dismiss();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newalert.dismiss();
            }
        });
    }

    /**
     * Builds the interval dialog. Quick buttons only fill edInterval and set intervalValue;
     * nothing reaches quantityView until the save button accepts the field. Closing without saving
     * keeps the previous interval.
     */
    private void showIntervalPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(aksiShedule.this, StyleIds.AlertDialogTheme);
        final View dialogView = this.getLayoutInflater().inflate(LayoutIds.dialog_interval, null);

        // The twelve quick buttons map to the values 1 through 10, 15 and 20.
        final LinearLayout btnInterval10Menit = dialogView.findViewById(ResourceIds.btn_interval_1);
        final LinearLayout btnInterval20Menit = dialogView.findViewById(ResourceIds.btn_interval_2);
        final LinearLayout btnInterval30Menit = dialogView.findViewById(ResourceIds.btn_interval_3);
        final LinearLayout btnInterval40Menit = dialogView.findViewById(ResourceIds.btn_interval_4);
        final LinearLayout btnInterval50Menit = dialogView.findViewById(ResourceIds.btn_interval_5);
        final LinearLayout btnInterval60Menit = dialogView.findViewById(ResourceIds.btn_interval_6);
        final LinearLayout btnInterval70Menit = dialogView.findViewById(ResourceIds.btn_interval_7);
        final LinearLayout btnInterval80Menit = dialogView.findViewById(ResourceIds.btn_interval_8);
        final LinearLayout btnInterval90Menit = dialogView.findViewById(ResourceIds.btn_interval_9);
        final LinearLayout btnInterval100Menit = dialogView.findViewById(ResourceIds.btn_interval_10);
        final LinearLayout btnInterval150Menit = dialogView.findViewById(ResourceIds.btn_interval_15);
        final LinearLayout btnInterval200Menit = dialogView.findViewById(ResourceIds.btn_interval_20);
        final EditText edInterval = dialogView.findViewById(ResourceIds.ed_interval);
        final Button btn_close = dialogView.findViewById(ResourceIds.btn_close);
        final Button btn_simpan = dialogView.findViewById(ResourceIds.btn_simpan_interval);
        builder.setView(dialogView);
        btnInterval10Menit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalValue = "1";
                edInterval.setText("1");
                // The selection index equals the text length, 1 for one digit and 2 for two, which
                // puts the cursor after the value.
                edInterval.setSelection(1);
            }
        });
        btnInterval20Menit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalValue = "2";
                edInterval.setText("2");
                edInterval.setSelection(1);
            }
        });
        btnInterval30Menit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalValue = "3";
                edInterval.setText("3");
                edInterval.setSelection(1);
            }
        });
        btnInterval40Menit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalValue = "4";
                edInterval.setText("4");
                edInterval.setSelection(1);
            }
        });
        btnInterval50Menit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalValue = "5";
                edInterval.setText("5");
                edInterval.setSelection(1);
            }
        });
        btnInterval60Menit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalValue = "6";
                edInterval.setText("6");
                edInterval.setSelection(1);
            }
        });
        btnInterval70Menit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalValue = "7";
                edInterval.setText("7");
                edInterval.setSelection(1);
            }
        });
        btnInterval80Menit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalValue = "8";
                edInterval.setText("8");
                edInterval.setSelection(1);
            }
        });
        btnInterval90Menit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalValue = "9";
                edInterval.setText("9");
                edInterval.setSelection(1);
            }
        });
        btnInterval100Menit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalValue = "10";
                edInterval.setText("10");
                edInterval.setSelection(2);
            }
        });
        btnInterval150Menit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalValue = "15";
                edInterval.setText("15");
                edInterval.setSelection(2);
            }
        });
        btnInterval200Menit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalValue = "20";
                edInterval.setText("20");
                edInterval.setSelection(2);
            }
        });
        // Shown before the close and save listeners are attached, which is possible because
        // builder.show returns the dialog they need to dismiss.
        final AlertDialog newalert = builder.show();
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newalert.dismiss();
            }
        });
        btn_simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-digits are stripped before saving, so "1a5" becomes "15". If the field is
                // empty or nothing numeric remains, the dialog stays open and no value changes.
                String value = edInterval.getText().toString();
                if (value.length() > 0) {
                    value = value.replaceAll("[^0-9]", "");
                    if (value.length() > 0) {
                        quantityView.setText(value);
                        scheduleValue = value;
                        newalert.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Builds a grid dialog of day numbers. The loop stops before 29, so only 1 through 28 are
     * offered, the days present in every month. A tap stores the day in scheduleValue and
     * dayOfMonthView and closes the dialog.
     */
    private void showDayOfMonthPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(aksiShedule.this, StyleIds.AlertDialogTheme);
        final View dialogView = this.getLayoutInflater().inflate(LayoutIds.dialog_pilih_tanggal, null);

        final GridView gridView = dialogView.findViewById(ResourceIds.grid_tanggal);
        final Button btn_close = dialogView.findViewById(ResourceIds.btn_close);
        builder.setView(dialogView);
        final ArrayList<String> dayList = new ArrayList<>();
        for (int i = 1; i < 29; i++) {
            dayList.add(String.valueOf(i));
        }
        // The list is rebuilt on every open, so earlier highlight changes do not carry over to the
        // new grid's cells.
        gridView.setAdapter(new TextListAdapter(aksiShedule.this, dayList));

        final AlertDialog newalert = builder.show();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped cell is highlighted first, then the cell at the stored index is
                // reset, and only then is the new index saved.
                selectedGridView = (TextView) view;
                selectedGridView.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableRes.bg_tanggal_selected, null));
                selectedGridView.setTextColor(getResources().getColor(ColorIds.text_selected));
                previousGridView = (TextView) gridView.getChildAt(selectedIndex);
                if (selectedIndex != -1) {
                    previousGridView.setSelected(false);
                    previousGridView.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableRes.bg_tanggal_normal, null));
                    previousGridView.setTextColor(getResources().getColor(ColorIds.text_normal));
                }
                selectedIndex = i;
                // Position i holds day i + 1, so tapping position 4 stores "5", and that text is
                // sent as vlp for periode "3".
                aksiShedule.scheduleValue = dayList.get(i);
                dayOfMonthView.setText(aksiShedule.scheduleValue);
                newalert.dismiss();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newalert.dismiss();
            }
        });
    }

    /**
     * Opens a date picker starting at today and writes the chosen date into the given view as day,
     * month name and year separated by spaces, with a trailing space. For example, mDay 5 gives "5
     * ", then the month name, then " ", the year and a final " ". The save button later converts
     * this text with IndonesianDateUtils.toNumericDate.
     */
    private void showDateDialog(final TextView view) {
        if (!dialogShowing) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker Dp, int mYear, int mMonth, int mDay) {
                    dialogShowing = false;
                    day = mDay;
                    year = mYear;
                    month = mMonth;
                    monthName = AppConstants.getMonthName(month);
                    view.setText(day + " " + monthName + " " + year + " ");
                }
            }, year, month, day);
            // The minimum date is the current time plus 86400000 ms (24 hours), so today cannot be
            // picked and the earliest date is tomorrow.
            if (view.getId() == ResourceIds.tanggal || view.getId() == ResourceIds.tv_tanggal_bulan || view.getId() == ResourceIds.tanggal2) {
                //nextDate
                Calendar cal2 = Calendar.getInstance();
                cal2.add(Calendar.DAY_OF_YEAR, 2);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() + 86400000);
            }

            // Cancelling the end-date picker unchecks the switch, whose listener then hides
            // layout_tgl3. The flag is reset in every case, so a new picker can open.
            datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        if (view.getId() == ResourceIds.tanggal2) {
                            enableSwitch.setChecked(false);
                            extraDateLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                    }
                    dialogShowing = false;
                }
            });
            // The flag is set only after show, and it is cleared by onDateSet or by the cancel
            // listener.
            datePickerDialog.show();
            dialogShowing = true;
        }
    }
    /**
     * Runs the save request on an AsyncTask declared locally. onPreExecute shows a blocking
     * progress dialog, doInBackground builds the request map from the seven arguments plus session
     * values and calls ApiClient2, and onPostExecute dismisses the progress and shows the reply.
     */
    private void submitSchedule(final String qty1, final String tgl1, final String tgl2, final String periode, final String vlp, final String format, final String product) {
        class SubmitScheduleTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Not cancelable, so the user waits until onPostExecute or onDestroy dismisses it.
                progressDialog = ProgressDialog.show(aksiShedule.this, null, "Mohon tunggu", false, false);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                dismissProgress();
                try {
                    // Expects a reply shaped as {"data":[{"status":...,"pesan":...}]} and shows
                    // one dialog per entry. A "sukses" status, compared ignoring case, gives a
                    // non-cancelable BackToMainDialog; any other status gives an InfoDialog with
                    // pesan. A null or malformed reply, or a missing key, ends in the "gagal"
                    // toast.
                    final JSONArray jsonArray = new JSONObject(s).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject object = jsonArray.getJSONObject(i);
                        final String status = object.getString("status");
                        final String pesan = object.getString("pesan");
                        Dialog dialog = null;
                        if (status.equalsIgnoreCase("sukses")) {
                            // ShareHelper is called with a success or failure label before the
                            // matching dialog is built.
                            ShareHelper.shareTextWithContext("Simpan Terjadwal", "Simpan Sukses", "Terjadwal", aksiShedule.this);
                            dialog = new BackToMainDialog(aksiShedule.this, pesan, "SUKSES");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                        } else {
                            ShareHelper.shareTextWithContext("Simpan Terjadwal", "Simpan Gagal", "Terjadwal", aksiShedule.this);
                            dialog = new InfoDialog(aksiShedule.this, pesan, "Upss");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        }
                        dialog.show();
                    }
                } catch (Exception ex) {
                    final Toast toast = Toast.makeText(getApplicationContext(), "gagal", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                // Build.SERIAL is the default. On API 26 and later, getSerial is tried, and any
                // exception, such as a SecurityException without phone-state permission, is
                // swallowed, leaving the default. A null serial is replaced by "unknown".
                String deviceSerial = Build.SERIAL;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        deviceSerial = Build.getSerial();
                } catch (Exception ignored) {
                }
                if (deviceSerial == null) {
                    deviceSerial = "unknown";
                }
                // Session values are read afresh on the background thread for each submit.
                UserSessionHelper sessionHandler = new UserSessionHelper(getApplicationContext());
                String acUpper = sessionHandler.getAcUpper();
                String sFrom = sessionHandler.getFr();
                String sKey = sessionHandler.getAccountKey();
                String sPass = sessionHandler.getFb();
                HashMap<String, String> data = new HashMap<>();
                // Key mapping: jdl is the quantity, tglP the start date, tglB the end date, per
                // the period code, vlp the period value, printah the order format and ket the
                // product name.
                data.put("a", acUpper);
                data.put("jdl", strings[0]);
                data.put("tglP", strings[1]);
                data.put("tglB", strings[2]);
                data.put("per", strings[3]);
                data.put("vlp", strings[4]);
                data.put("printah", strings[5]);
                data.put("ser", deviceSerial);
                data.put("to", sFrom);
                data.put("kd", sKey);
                data.put("ket", strings[6]);
                data.put("pazs", sPass);
                data.put("aksi", AppConstants.add);
                // The returned string is what AsyncTask passes to onPostExecute.
                return new ApiClient2().request(data, getApplicationContext());
            }
        }
        SubmitScheduleTask task = new SubmitScheduleTask();
        // Each save tap that passes validation starts a new task with its own progress dialog.
        task.execute(qty1, tgl1, tgl2, periode, vlp, format, product);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.menu_schedule, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public void onDestroy() {
        // Dismissing here avoids leaking the progress dialog's window if the activity is destroyed
        // while a request is still running.
        super.onDestroy();
        dismissProgress();
    }

    private void dismissProgress() {
        // Setting the field to null after dismissing lets onPostExecute and onDestroy both call
        // this without dismissing twice.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Only menu_panduan opens the help screen, passing kode "schedule" and reporting the tap
        // through ShareHelper. Every other item, including the up arrow, goes back.
        if (id == ResourceIds.menu_panduan) {
            Intent newActivity = new Intent(getApplicationContext(), infoHelp.class);
            newActivity.putExtra("kode", "schedule");
            startActivity(newActivity);
            ShareHelper.shareTextWithContext("Klik Panduan", "Lihat Panduan Schedule", "Schedule App", getApplicationContext());
        } else {
            onBackPressed();
        }
        return true;
    }
}
