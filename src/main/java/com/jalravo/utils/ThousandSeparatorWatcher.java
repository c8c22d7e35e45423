/*
 * Regroups the digits in one EditText with thousands separators after every edit, and offers a
 * static helper that strips such separators. The watcher detaches itself while it rewrites the
 * field, so its own setText does not trigger it again.
 */
package com.jalravo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ThousandSeparatorWatcher implements TextWatcher {

    EditText editText;

    public ThousandSeparatorWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Removes dots when the text has any dot and commas otherwise, so "1.234,5" becomes "1234,5".
     * A null argument throws.
     */
    public static String stripSeparators(String original_text) {
        if (original_text.contains(".")){
            return original_text.replace(".","");
        }
        else if (original_text.contains(",")) {
            return original_text.replace(",", "");
        }
        return original_text;
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Every path below, including the catch, attaches the watcher again.
            editText.removeTextChangedListener(this);
            // Both separators are removed, so a decimal point goes too: "12.5" becomes "125".
            String text = editText.getText().toString().replace(".", "").replace(",", "");
            // Empty or non-numeric text throws here and goes to the catch, which leaves the field
            // unchanged.
            double d = Double.parseDouble(text);
            NumberFormat formatter = null;
            if (text != null && !text.equals("")) {
                // Groups by three with the default locale's symbol, so 1234567 shows as 1,234,567
                // or 1.234.567.
                formatter = new DecimalFormat("#,###");
            }
            if (!text.equals(""))
                editText.setText(formatter.format(d));

            // Puts the cursor at the end after every rewrite, wherever the user was typing.
            editText.setSelection(editText.getText().toString().length());
            editText.addTextChangedListener(this);
        } catch (Exception e) {
            editText.addTextChangedListener(this);
        }
    }
}
