/*
 * Collects a start and an end date through two date pickers, then builds a parameter map for an
 * export of the given action and hands it to the historykeexcel activity. The chosen dates are
 * stored in the startDate and endDate fields as yyyy-MM-dd strings, and only the picker callback
 * writes them. The export button reads those fields, so both pickers must have been confirmed
 * before it goes further. On export, buildQueryString serializes the plain parameters and adds a
 * session token, a digits-only app version and the SDK level. The encrypted form of that string is
 * then put back into the same map before the map travels in the intent.
 */
package com.jalravo.menu_historitrx.exportexcel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.AesUtils;
import com.jalravo.utils.StringHasher;
import com.jalravo.utils.UserSessionHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import res.LayoutRes;
import app.resources2.ResourceIds;
import res.StyleRes;

public class ExportDialog extends Dialog  {

    /**
     * action is sent as the aksi parameter and forwarded to the next screen, while dataLabel only
     * appears in the description text.
     */
    String action,dataLabel;
    TextView descriptionView;
    RelativeLayout startDateRow,endDateRow;
    TextView closeButton;
    TextView startDateView,endDateView,exportButton;
    /**
     * Reset to today each time a picker opens and then overwritten by the chosen date; month is
     * zero-based, as Calendar uses it.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Both stay null until the matching picker is confirmed, and export is refused while either
     * one is null.
     */
    String startDate,endDate;
    String monthName;

    private Activity activity;
    public ExportDialog(Activity activity,String action,String dataLabel) {
        super(activity, StyleRes.dialogTheme);
        this.activity = activity;
        this.action=action;
        this.dataLabel= dataLabel;
    }

    /**
     * which is "1" for the start date and any other value for the end date; the callback writes
     * the result into the matching view and field.
     */
    private void showDatePicker(final String which) {

        // Process to get Current Date
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(activity,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        day=dayOfMonth;
                        ExportDialog.this.year =year;
                        month=monthOfYear;
                        monthName= AppConstants.getMonthName(month);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // The shared Calendar c is set to the chosen day before formatting, so a
                        // monthOfYear of 2 formats as MM 03 in the stored field, while the view
                        // shows the day, the name from AppConstants.getMonthName and the year.
                        c.set(ExportDialog.this.year, month, day);
                        // Display Selected date in TextView
                         if (which.equalsIgnoreCase("1")) {
                            startDateView.setText(day+" " + monthName + " " + ExportDialog.this.year +" ");
                            startDate = dateFormat.format(c.getTime());
                        } else {
                            endDateView.setText(day+" " + monthName + " " + ExportDialog.this.year +" ");
                            endDate = dateFormat.format(c.getTime());
                        }
                    }
                }, year, month, day);
        dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }

        });
        try
        {
            // The selectable range runs from twelve months before now up to one second before now;
            // c still holds today here, because the user has not picked yet, and the add moves it
            // back twelve months for the minimum.
            dpd.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
            c.add(Calendar.MONTH,-12);
            dpd.getDatePicker().setMinDate(c.getTimeInMillis());
        }
        catch(Exception ex)
        {
            new StringBuilder().append(ex).append("");
        }
        dpd.show();
    }
    // composing query string
    private String buildQueryString(final HashMap<String, String> params, UserSessionHelper userSessionHelper) throws UnsupportedEncodingException {
        // Joins the params as key=value pairs separated by &, URL-encoding each part in UTF-8, in
        // HashMap iteration order, which is not fixed. For the aksi entry, & becomes dan and every
        // hyphen is removed from the value. Three extra pairs then follow it: the keyApi name with
        // a token built from that cleaned value, v with the version reduced to digits (4.9.5 gives
        // 495), and sdkVersion.
        StringBuilder sb = new StringBuilder();
        String versi = "4.9.5";
        // convert HashMap into url encoded string
        boolean firstParam = true;
        for (HashMap.Entry<String, String> entry : params.entrySet()) {
            if (firstParam) {
                firstParam = false;
            } else {
                sb.append("&");
            }

            String value;
            if (entry.getKey().equalsIgnoreCase("aksi")) {
                sb.append(URLEncoder.encode(entry.getKey().replace("&", "dan"), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(entry.getValue().replace("&", "dan").replaceAll("-", ""), "UTF-8"));

                //menambah token
                sb.append("&");
                sb.append(URLEncoder.encode(AppConstants.keyApi, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(userSessionHelper.buildSecureToken(entry.getValue().replace("&", "dan").replaceAll("-", "")), "UTF-8"));

                sb.append("&");//memberi no aplikasi
                sb.append(URLEncoder.encode("v", "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(versi.replaceAll("[^0-9]", ""), "UTF-8"));


                sb.append("&");
                sb.append(URLEncoder.encode("sdkVersion", "UTF-8"));
                sb.append("=");



                // Falls through to the shared append below, which writes the sdkVersion value
                // right after its = sign.
                value = String.valueOf(Build.VERSION.SDK_INT);
            } else {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append("=");
                value = entry.getValue();
            }
            sb.append(URLEncoder.encode(value, "UTF-8"));

        }

        return sb.toString();
    }

    /**
     * Returns the literal string "null" until both dates are chosen; after that it hashes action,
     * AppConstants.Bismillah and the upper-cased account value in that order, so the dates
     * themselves do not enter the hash.
     */
    public String buildSignature(){
        String signature = "null";
        if(startDate!=null && endDate!=null ){

            UserSessionHelper userSessionHelper = new UserSessionHelper(this.activity);

            String acc = userSessionHelper.getAcUpper();
            signature = StringHasher.hash(
                    action +
                            AppConstants.Bismillah+
                    acc

            );
        }

        return signature;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views can be looked up only after setContentView; the description puts dataLabel inside
        // a fixed Indonesian sentence.
        setContentView(LayoutRes.dialogExportExcel);
        descriptionView = (TextView) findViewById(ResourceIds.exportDescription);

        startDateRow = (RelativeLayout) findViewById(ResourceIds.startDateRow);
        endDateRow = (RelativeLayout) findViewById(ResourceIds.endDateRow);

        closeButton = (TextView) findViewById(ResourceIds.closeButton);
        descriptionView.setText("Simpan " +dataLabel+ " hingga 31 hari terakhir dalam bentuk Microsoft excel.");

        startDateView = (TextView) findViewById(ResourceIds.startDateText);
        endDateView = (TextView) findViewById(ResourceIds.endDateText);

        exportButton = (TextView) findViewById(ResourceIds.exportButton);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        startDateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker("1");
            }
        });

        endDateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker("2");
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dates are required, and the start date may not fall after the end date.
                // The yyyy-MM-dd form lets the two strings be compared directly.
                if (startDate != null && endDate != null && startDate.compareTo(endDate) > 0) {
                    Toast.makeText(activity, "Tanggal awal tidak boleh setelah tanggal akhir", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The map sent to the report page holds aksi, the account, both dates, the SDK
                // level under vapp and the signature under key.
                if (startDate != null && endDate!= null) {
                    UserSessionHelper userSessionHelper = new UserSessionHelper(activity);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("aksi", action);
                    params.put("a", userSessionHelper.getAcUpper());
                    params.put("tgl_a",startDate);
                    params.put("tgl_b",endDate);

                    params.put("vapp",String.valueOf(String.valueOf(Build.VERSION.SDK_INT)));

                    params.put("key", buildSignature());

                    String json = "";
                    try {
                        // If UTF-8 encoding fails, json stays empty and the encryption of the
                        // empty string is still added.
                        json = buildQueryString(params,userSessionHelper);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The encrypted query string is added after serialization, so it is not part
                    // of its own input; historykeexcel posts every entry of this map, the plain
                    // ones included.
                    params.put("01010110", AesUtils.encrypt(json));


                    new StringBuilder().append(params).append("<--");


                    // The dates and action also travel as separate extras because the next screen
                    // reads them directly for its title and its file name.
                    Intent intent = new Intent(getContext(), historykeexcel.class);
                    intent.putExtra("data",params);
                    intent.putExtra("tgl_a",startDate);
                    intent.putExtra("tgl_b",endDate);
                    intent.putExtra("aksi",action);
                    getContext().startActivity(intent);
                    dismiss();
                }else{
                    // Names the start date first when both dates are missing.
                    Toast.makeText(activity, (startDate == null ? "Pilih tanggal awal" : "Pilih tanggal akhir"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
