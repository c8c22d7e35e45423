/*
 * Static helpers that turn loosely formatted amount strings into display text: they group digits
 * with commas, add an "Rp" prefix, mask the middle digits of a number, and blank values that are
 * null, zero or a placeholder. Several methods first strip everything but digits, so signs,
 * decimals and separators in the input are lost. When no digits remain, formatAmountString and
 * formatRupiah return "", while parseDigitsToInt throws.
 */
package com.jalravo.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CurrencyFormatter {
    public static String formatNumber(int amount) {
        // getDecimalFormatSymbols returns a copy, so the edited symbols only take effect once they
        // are set back on the format. Both separators become ',', so 1234567 gives "1,234,567" and
        // -5000 gives "-5,000".
        DecimalFormat decimalFormat = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(new Locale("id", "ID")));
        DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator(',');
        decimalFormatSymbols.setGroupingSeparator(',');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return decimalFormat.format(amount);
    }

    public static String maskDigits(String text) {
        // A null text throws inside the try, and null is returned.
        try {
            StringBuilder sb = new StringBuilder();
            int digitCount = 0;
            for (int i = 0; i < text.length(); i++) {
                if (Character.isDigit(text.charAt(i))) {
                    digitCount++;
                }
                // The first three digits are kept, as is every character reached once the digit
                // count is at least text.length() - 3. Between those points each digit becomes
                // '*', and non-digit characters are always kept. The count is compared with the
                // whole length: "081234567890" (12 chars) keeps digits 1-3 and 9-12 and gives
                // "081*****7890".
                if (digitCount <= 3 || digitCount >= text.length() - 3) {
                    sb.append(text.charAt(i));
                } else {
                    sb.append(Character.isDigit(text.charAt(i)) ? "*" : Character.valueOf(text.charAt(i)));
                }
            }
            text = sb.toString();
        } catch (Exception e) {
        }
        return text;
    }

    public static String formatAmountString(String amountText) {
        NumberFormat numberFormat;
        try {
            // Dots and commas are both dropped, so "12.500" and "12,500" both become 12500 and are
            // grouped by thousands with the default locale's symbols. Null, empty or non-numeric
            // text throws here, and the catch returns "".
            String digits = amountText.replace(",", "").replace(".", "");
            double amount = Double.parseDouble(digits);
            if (digits == null || digits.equals("")) {
                numberFormat = null;
            } else {
                numberFormat = new DecimalFormat("#,###");
            }
            if (!digits.equals("")) {
                return numberFormat.format(amount);
            }
            return "";
        } catch (Exception e) {
            new StringBuilder().append(e).append(" excep!!");
            return "";
        }
    }

    public static String valueOrEmpty(String value) {
        // The comparison ignores case, so "KOSONG" is also blanked, while "00" and " 0" are
        // returned unchanged.
        return (value == null || value.equalsIgnoreCase("0") || value.equalsIgnoreCase("kosong")) ? "" : value;
    }

    public static String valueIfNonZero(String value) {
        if (value == null || value.length() <= 0) {
            return "";
        }
        // Only the digits are compared, so "Rp 0" and "abc" give "", while "00" and "Rp 5" come
        // back as given.
        return (value.replaceAll("[^0-9]", "").equalsIgnoreCase("0") || value.replaceAll("[^0-9]", "").equalsIgnoreCase("")) ? "" : value;
    }

    public static String formatRupiah(String amountText) {
        NumberFormat numberFormat;
        NumberFormat numberFormat2;
        if (amountText == null || amountText.length() <= 0) {
            return "";
        }
        // A '-' anywhere selects the negative branch before "fee" is checked, so "fee -500" gives
        // "Rp -500", and "fee 500" gives "Rp 500 (FEE)". Each branch keeps only digits, so "12.50"
        // prints as 1250 grouped. Text with no digits makes parseDouble throw, which returns "".
        if (amountText.contains("-")) {
            try {
                String digits = amountText.replaceAll("[^0-9]", "");
                double amount = Double.parseDouble(digits);
                if (digits == null || digits.equals("")) {
                    numberFormat2 = null;
                } else {
                    numberFormat2 = new DecimalFormat("#,###");
                }
                if (!digits.equals("")) {
                    return "Rp -" + numberFormat2.format(amount);
                }
                return "";
            } catch (Exception e) {
                return "";
            }
        } else if (amountText.toLowerCase().contains("fee")) {
            try {
                String digits = amountText.replaceAll("[^0-9]", "");
                double amount = Double.parseDouble(digits);
                if (digits == null || digits.equals("")) {
                    numberFormat = null;
                } else {
                    numberFormat = new DecimalFormat("#,###");
                }
                if (!digits.equals("")) {
                    return "Rp " + numberFormat.format(amount) + " (FEE)";
                }
                return "";
            } catch (Exception e) {
                new StringBuilder().append(e).append("!");
                return "";
            }
        } else {
            try {
                String digits = amountText.replaceAll("[^0-9]", "");
                double amount = Double.parseDouble(digits);
                if (digits == null || digits.equals("")) {
                    numberFormat2 = null;
                } else {
                    numberFormat2 = new DecimalFormat("#,###");
                }
                if (!digits.equals("")) {
                    return "Rp " + numberFormat2.format(amount);
                }
                return "";
            } catch (Exception e) {
                new StringBuilder().append(e).append("!");
                return "";
            }
        }
    }

    public static Integer parseDigitsToInt(String text) {
        // Signs and separators are dropped, so "-5" gives 5 and "1.000" gives 1000. Null text,
        // text with no digits, or more digits than an int holds all throw.
        return Integer.valueOf(Integer.parseInt(text.replaceAll("[^0-9]", "")));
    }

    /**
     * The digits of the first number in the text, with its minus sign; dots inside it are grouping.
     * For example, " 12.500 @10:20" gives "12500". Returns "" when the text holds no number.
     */
    public static String firstNumberDigits(String text) {
        // A '-' not directly before a digit is skipped, and dots in the run are matched and then
        // removed: "v1.2.3" gives "123" and "12." gives "12".
        Matcher m = Pattern.compile("-?[0-9][0-9.]*").matcher(text);
        return m.find() ? m.group().replace(".", "") : "";
    }
}
