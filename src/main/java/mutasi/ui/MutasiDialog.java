/*
 * Lets the user choose a date range for the account history and hands it to the akunMutasiv2
 * callback. onCreate lists each ModelconfigMutasi both in a RecyclerView and as a radio button
 * whose id is its position, then adds a last custom button with id 99. Tapping the date row checks
 * the custom button and chains two date pickers, start then end. These write startDate and endDate
 * as dd-MM-yyyy and show both on rangeLabel. On submit the range comes from the checked preset's
 * tgl_a and tgl_b, or from the picked dates, and goes to setDateRange before the dialog closes.
 */
package mutasi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;

import com.jalravo.menu_akun.mutasi.akunMutasiv2;
import com.jalravo.menu_akun.mutasi.data.ModelconfigMutasi;
import com.jalravo.utils.AppConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MutasiDialog extends Dialog{

    RecyclerView recyclerView;
    MutasiRecyclerAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    TextView submitButton;
    TextView cancelButton;
    RadioGroup optionGroup;

    RelativeLayout datePickerRow;
    TextView rangeLabel;
    /**
     * Empty until a picker or a preset fills them; on submit, the custom path reads an empty
     * string as not yet chosen.
     */
    String startDate;
    String endDate;

    /**
     * Readable forms of the picked dates, used only to build rangeLabel's text.
     */
    String startDateText;
    String endDateText;

    /*
    UNTUK DATE PICKER
     */
    private int pickedYear;
    /**
     * The month is zero-based, as DatePicker.getMonth returns it and as Calendar.set expects it.
     */
    private int pickedMonth;
    private int pickedDay;
    String monthName;

    int customSelected = 0;
    /**
     * Child index of the custom radio button inside optionGroup, computed in onCreate.
     */
    int customIndex = 0;
    private Activity activity;
    String header;
    String subtitle;
    private List mutasiList;
    /**
     * Receives the chosen range through setDateRange when submit succeeds.
     */
    akunMutasiv2 callback;
    public MutasiDialog(Activity a, String judul, String subjudul, List mutasi, akunMutasiv2 akunMutasi) {
        // The list is kept by reference and must hold ModelconfigMutasi items, because onCreate
        // casts each one.
        super(a, R.style.DialogTheme);
        this.activity = a;
        this.startDate = "";
        this.endDate = "";
        this.header = judul;
        this.subtitle = subjudul;
        this.mutasiList = mutasi;
        this.callback = akunMutasi;
    }


    /**
     * A menu value of "1" shows the start title; any other value shows the end title.
     */
    private void showStartDatePicker(String menu) {
        Toast.makeText(activity, "Pilih tanggal awal", Toast.LENGTH_SHORT).show();

        // The OK listener below reuses this Calendar. set(year, month, day) changes only the date
        // fields, and the date-only pattern ignores the time left over from getInstance.
        Calendar calendar = Calendar.getInstance();

        pickedYear = calendar.get(Calendar.YEAR);
        pickedMonth = calendar.get(Calendar.MONTH);
        pickedDay = calendar.get(Calendar.DAY_OF_MONTH);

        View view = getLayoutInflater().inflate(R.layout.datepicker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        TextView txt_title_datepicker = (TextView) view.findViewById(R.id.txt_title_datepicker);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setView(view);
        if(menu.equalsIgnoreCase("1")){
            txt_title_datepicker.setText("Pilih tanggal awal");
        }else{
            txt_title_datepicker.setText("Pilih tanggal akhir");
        }
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickedYear = datePicker.getYear();
                pickedMonth = datePicker.getMonth();
                pickedDay = datePicker.getDayOfMonth();

                monthName = AppConstants.getMonthName(pickedMonth);

                // The pattern gives a two-digit day and month and a four-digit year joined by
                // hyphens, the same form that submit parses back.
                DateFormat format1dp = new SimpleDateFormat("dd-MM-yyyy");
                calendar.set(pickedYear,pickedMonth,pickedDay);
                // Unpadded day, month name and year joined by hyphens; the end text uses spaces
                // instead.
                startDateText = pickedDay+"-"+monthName+"-"+pickedYear;
                startDate = format1dp.format(calendar.getTime());

                // The end picker opens only after OK here; cancelling leaves startDate unchanged
                // and opens nothing further.
                showEndDatePicker("2");
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }
    private void showEndDatePicker(String menu) {

        Toast.makeText(activity, "Pilih tanggal akhir", Toast.LENGTH_SHORT).show();

        Calendar calendar = Calendar.getInstance();

        pickedYear = calendar.get(Calendar.YEAR);
        pickedMonth = calendar.get(Calendar.MONTH);
        pickedDay = calendar.get(Calendar.DAY_OF_MONTH);

        View view = getLayoutInflater().inflate(R.layout.datepicker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        TextView txt_title_datepicker = (TextView) view.findViewById(R.id.txt_title_datepicker);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setView(view);
        if(menu.equalsIgnoreCase("1")){
            txt_title_datepicker.setText("Pilih tanggal awal");
        }else{
            txt_title_datepicker.setText("Pilih tanggal akhir");
        }
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickedYear = datePicker.getYear();
                pickedMonth = datePicker.getMonth();
                pickedDay = datePicker.getDayOfMonth();


                monthName = AppConstants.getMonthName(pickedMonth);

                DateFormat format1dp = new SimpleDateFormat("dd-MM-yyyy");
                calendar.set(pickedYear,pickedMonth,pickedDay);

                endDateText = pickedDay+" "+monthName+" "+pickedYear;
                endDate = format1dp.format(calendar.getTime());
                // Uses rangeLabel from onCreate, so this picker works only after the dialog's
                // views exist.
                rangeLabel.setText(startDateText+" sampai "+endDateText);


                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.dialog_menu_layout);
                    /*
                    deklarasi element layout xml
                     */

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        submitButton = (TextView) findViewById(R.id.btn_ok);
        datePickerRow = (RelativeLayout) findViewById(R.id.top_field);




        recyclerView.setHasFixedSize(true);
        cancelButton= (TextView)findViewById(R.id.btn_cancel);
        rangeLabel = (TextView)findViewById(R.id.range_label);

        // A span count of 1 gives a single column.
        layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);
        // A cache sized to the whole list keeps every row's view bound while it is off screen.
        recyclerView.setItemViewCacheSize(mutasiList.size());

        adapter = new MutasiRecyclerAdapter(activity, mutasiList);
        recyclerView.setAdapter(adapter);

        optionGroup =(RadioGroup)findViewById(R.id.rb_group);
        /*
        tampilkan data pilihan tanggal mutasi
         */
        for(int a1 = 0; a1 < mutasiList.size(); a1++){

            // After the loop, customIndex holds the last preset's index.
            customIndex = a1;
            RadioButton rdbtn = new RadioButton(activity);
            ModelconfigMutasi mutasilist = (ModelconfigMutasi)mutasiList.get(a1);
            // Title, a line break, then the subtitle in bold, rendered through Html.fromHtml.
            rdbtn.setText(Html.fromHtml(mutasilist.getTitle()+" <br/><b>"+mutasilist.getSubtitle()+"</b>"));
            // The id is the position. Submit later compares it with each entry's getId text, so an
            // entry resolves only when its id reads as its position, for example "1" for the
            // second entry.
            rdbtn.setId(a1);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams
                    (RadioGroup.LayoutParams.WRAP_CONTENT,  RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(15,15,15,15);
            optionGroup.addView(rdbtn,params);

        }

        // posisi tombol tanggal custom berada setelah semua pilihan
        if(mutasiList.size() > 0) {
            // With 3 presets, customIndex is 2 after the loop and 3 here, which is the index the
            // custom button gets next; with no presets it stays 0, which is also that button's
            // index.
            customIndex = customIndex + 1;
        }

        RadioButton rdbtn = new RadioButton(activity);
        rdbtn.setText("Pilih tanggal mutasi");
        // 99 marks the custom choice; the change listener and submit both test for it.
        rdbtn.setId(99);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams
                (RadioGroup.LayoutParams.WRAP_CONTENT,  RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(15,15,15,15);
        optionGroup.addView(rdbtn,params);

        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                   @Override
                                                   public void onCheckedChanged(RadioGroup radioGroup, int i) {

                                                       // customSelected tracks whether the custom button is
                                                       // checked: 1 for it, 0 for any preset.
                                                       if(optionGroup.getCheckedRadioButtonId() == 99){
                                                           customSelected = 1;
                                                       }else{
                                                           customSelected = 0;
                                                       }
                                                   }
                                               });

        // set Tab submit
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With nothing checked this is -1. That takes the preset path and matches no entry
                // unless one has id "-1", so the not-found toast shows.
                int checkedId = optionGroup.getCheckedRadioButtonId();

                if(checkedId != 99){
                    //bukan custom date
                    boolean noDataFound = true;
                    // Stops at the first entry whose id matches, ignoring case; later duplicates
                    // are never reached.
                    for(int a=0; a < mutasiList.size(); a++){
                        ModelconfigMutasi dt = (ModelconfigMutasi)mutasiList.get(a);
                        if(dt.getId().equalsIgnoreCase(String.valueOf(checkedId))){
                            startDate = dt.getTgl_a();
                            endDate = dt.getTgl_b();
                            noDataFound = false;
                            break;
                        }else{
                            noDataFound = true;
                        }
                    }
                    if(noDataFound){
                        Toast.makeText(activity, "Format tanggal tidak di temukan, ulangi pilih tanggal", Toast.LENGTH_SHORT).show();
                    }else{
                        // Preset dates go to the callback exactly as the config holds them.
                        callback.setDateRange(startDate,endDate);
                        dismiss();
                    }
                }else{
                    //custom date
                    if(startDate.length() > 0 && endDate.length() > 0){
                        // The start date may not fall after the end date. Both are dd-MM-yyyy, so
                        // they are compared as parsed dates, not as strings.
                        try {
                            DateFormat format1dp = new SimpleDateFormat("dd-MM-yyyy");
                            if (format1dp.parse(startDate).after(format1dp.parse(endDate))) {
                                Toast.makeText(activity, "Tanggal awal tidak boleh setelah tanggal akhir", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (ParseException e) {
                        }
                        // Equal dates pass, since after is false for them. If either date fails to
                        // parse, the empty catch lets the range through unchecked.
                        callback.setDateRange(startDate,endDate);
                        dismiss();
                    }else{
                        Toast.makeText(activity, "Pastikan pilihan tanggal kamu tidak kosong ya", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //start custom date
        datePickerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking the custom button fires the change listener, so customSelected becomes
                // 1 before the pickers open.
                RadioButton radioButton = (RadioButton)optionGroup.getChildAt(customIndex);

               radioButton.setChecked(true);
               showStartDatePicker("1");
            }
        });
        //end of custom date



        // set cancelButton Listener
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without calling the callback, so no range is reported.
                dismiss();
            }
        });
    }
}
