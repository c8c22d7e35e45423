package com.jalravo.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CurrencyFormatter {
    public static String formatNumber(int i) {
        // Indonesian symbols are loaded, then both separators are forced to comma. For example,
        // 1234567 becomes "1,234,567".
        DecimalFormat decimalFormat = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(new Locale("id", "ID")));
        DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator(',');
        decimalFormatSymbols.setGroupingSeparator(',');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return decimalFormat.format((long) i);
    }

    /**
     * Characters are kept until the third digit, then again once the digit count reaches length -
     * 3. Non-digits are never masked. For example, "081234567890" becomes "081*****7890". The
     * threshold counts all characters, so separators shift it. A null input is returned unchanged.
     */
    public static String maskDigits(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (int i2 = 0; i2 < str.length(); i2++) {
                if (Character.isDigit(str.charAt(i2))) {
                    i++;
                }
                if (i <= 3 || i >= str.length() - 3) {
                    sb.append(str.charAt(i2));
                } else {
                    sb.append(Character.isDigit(str.charAt(i2)) ? "*" : Character.valueOf(str.charAt(i2)));
                }
            }
            str = sb.toString();
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Commas and dots are removed before grouping, so "1.250.000" gives 1250000. The separator in
     * the output follows the device's default locale. An empty or non-numeric input gives "".
     */
    public static String formatAmountString(String str) {
        NumberFormat numberFormat;
        try {
            String replace = str.replace(",", "").replace(".", "");
            double parseDouble = Double.parseDouble(replace);
            if (replace == null || replace.equals("")) {
                numberFormat = null;
            } else {
                numberFormat = new DecimalFormat("#,###");
            }
            if (!replace.equals("")) {
                return numberFormat.format(parseDouble);
            }
            return "";
        } catch (Exception e) {
            new StringBuilder().append(e).append(" excep!!");
            return "";
        }
    }

    /**
     * null, "0" and "kosong" in any case all become "".
     */
    public static String valueOrEmpty(String str) {
        return (str == null || str.equalsIgnoreCase("0") || str.equalsIgnoreCase("kosong")) ? "" : str;
    }

    /**
     * The input is blanked only when its digits are exactly "0" or it has none. "Rp 0" becomes "",
     * while "00" is kept.
     */
    public static String valueIfNonZero(String str) {
        if (str == null || str.length() <= 0) {
            return "";
        }
        return (str.replaceAll("[^0-9]", "").equalsIgnoreCase("0") || str.replaceAll("[^0-9]", "").equalsIgnoreCase("")) ? "" : str;
    }

    /**
     * A '-' anywhere gives the "Rp -" prefix. A "fee" in any case adds " (FEE)". All non-digits
     * are dropped, a decimal point included, so "-5000" gives "Rp -5,000". Input with no digits
     * gives "".
     */
    public static String formatRupiah(String str) {
        NumberFormat numberFormat;
        NumberFormat numberFormat2;
        if (str == null || str.length() <= 0) {
            return "";
        }
        if (str.contains("-")) {
            try {
                String replaceAll = str.replaceAll("[^0-9]", "");
                double parseDouble = Double.parseDouble(replaceAll);
                if (replaceAll == null || replaceAll.equals("")) {
                    numberFormat2 = null;
                } else {
                    numberFormat2 = new DecimalFormat("#,###");
                }
                if (!replaceAll.equals("")) {
                    return "Rp -" + numberFormat2.format(parseDouble);
                }
                return "";
            } catch (Exception e) {
                return "";
            }
        } else if (str.toLowerCase().contains("fee")) {
            try {
                String replaceAll2 = str.replaceAll("[^0-9]", "");
                double parseDouble2 = Double.parseDouble(replaceAll2);
                if (replaceAll2 == null || replaceAll2.equals("")) {
                    numberFormat = null;
                } else {
                    numberFormat = new DecimalFormat("#,###");
                }
                if (!replaceAll2.equals("")) {
                    return "Rp " + numberFormat.format(parseDouble2) + " (FEE)";
                }
                return "";
            } catch (Exception e2) {
                new StringBuilder().append(e2).append("!");
                return "";
            }
        } else {
            try {
                String replaceAll3 = str.replaceAll("[^0-9]", "");
                double parseDouble3 = Double.parseDouble(replaceAll3);
                if (replaceAll3 == null || replaceAll3.equals("")) {
                    numberFormat2 = null;
                } else {
                    numberFormat2 = new DecimalFormat("#,###");
                }
                if (!replaceAll3.equals("")) {
                    return "Rp " + numberFormat2.format(parseDouble3);
                }
                return "";
            } catch (Exception e3) {
                new StringBuilder().append(e3).append("!");
                return "";
            }
        }
    }

    /**
     * Non-digits are stripped, so "Rp 12.500" gives 12500. With no digits, or a value too large
     * for an int, NumberFormatException reaches the caller.
     */
    public static Integer parseDigitsToInt(String str) {
        return Integer.valueOf(Integer.parseInt(str.replaceAll("[^0-9]", "")));
    }

    /**
     * The digits of the first number in the text, with its minus sign; dots inside it are grouping.
     * For example, " 12.500 @10:20" gives "12500". Returns "" when the text holds no number.
     */
    public static String firstNumberDigits(String str) {
        Matcher m = Pattern.compile("-?[0-9][0-9.]*").matcher(str);
        return m.find() ? m.group().replace(".", "") : "";
    }
}
