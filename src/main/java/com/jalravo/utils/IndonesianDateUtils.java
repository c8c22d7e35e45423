/*
 * Converts day-month-year date strings between numeric months and Indonesian month names, either
 * full or three-letter. Each method splits on "-" when the text contains one and on spaces
 * otherwise, and reads the first three tokens as day, month and year. expandMonthName makes the
 * month zero-based and reuses AppConstants.getMonthName, while abbreviateMonth keeps its own table
 * and toNumericDate maps names back to numbers.
 */
package com.jalravo.utils;

import java.util.StringTokenizer;

public abstract class IndonesianDateUtils {

    public static String expandMonthName(String tgl) {
        try {
            StringTokenizer st;
            if (!tgl.contains("-")) {
                st = new StringTokenizer(tgl, " ");
            } else {
                st = new StringTokenizer(tgl, "-");
            }

            String hari = st.nextToken();
            // The month text is 1-based, and subtracting one gives getMonthName's index:
            // "05-3-2021" gives 2 and so "05 Maret 2021". A non-numeric month or a missing token
            // lands in the catch, and the input comes back unchanged.
            int bln = Integer.parseInt(st.nextToken()) - 1;
            String tahun = st.nextToken();

            tgl = hari + " " + AppConstants.getMonthName(bln) + " " + tahun;
        } catch (Exception ignored) {
        }
        return tgl;
    }

    /**
     * Reverses expandMonthName into year-month-day without zero padding: "5 Maret 2021" gives
     * "2021-3-5". With no catch here, fewer than three tokens throws NoSuchElementException, and
     * an unknown month name becomes "0".
     */
    public static String toNumericDate(String tgl) {
        StringTokenizer st;
        if (!tgl.contains("-")) {
            st = new StringTokenizer(tgl, " ");
        } else {
            st = new StringTokenizer(tgl, "-");
        }
        String hari = st.nextToken();
        // Only the month is trimmed; after a "-" split, the day and year keep any surrounding
        // spaces.
        String bln = st.nextToken().trim();
        String tahun = st.nextToken();

        bln = bln.equalsIgnoreCase("Januari") ? "1"
                : bln.equalsIgnoreCase("Februari") ? "2"
                : bln.equalsIgnoreCase("Maret") ? "3"
                : bln.equalsIgnoreCase("April") ? "4"
                : bln.equalsIgnoreCase("Mei") ? "5"
                : bln.equalsIgnoreCase("Juni") ? "6"
                : bln.equalsIgnoreCase("Juli") ? "7"
                : bln.equalsIgnoreCase("Agustus") ? "8"
                : bln.equalsIgnoreCase("September") ? "9"
                : bln.equalsIgnoreCase("Oktober") ? "10"
                : bln.equalsIgnoreCase("November") ? "11"
                : bln.equalsIgnoreCase("Desember") ? "12" : "0";

        return tahun + "-" + bln + "-" + hari;
    }

    public static String abbreviateMonth(String tgl) {
        try {
            StringTokenizer st;
            if (!tgl.contains("-")) {
                st = new StringTokenizer(tgl, " ");
            } else {
                st = new StringTokenizer(tgl, "-");
            }

            String hari = st.nextToken();
            int bln = Integer.parseInt(st.nextToken()) - 1;
            String tahun = st.nextToken();

            // Each line replaces bulan only when its own index matches, so the matching line wins
            // and an index outside 0 to 11 keeps the number as text. For example, "07-8-2021"
            // gives index 7 and so "07 Ags 2021"; parse failures return the input unchanged.
            String bulan = bln == 0 ? "Jan" : String.valueOf(bln);
            bulan = bln == 1 ? "Feb" : bulan;
            bulan = bln == 2 ? "Mar" : bulan;
            bulan = bln == 3 ? "Apr" : bulan;
            bulan = bln == 4 ? "Mei" : bulan;
            bulan = bln == 5 ? "Jun" : bulan;
            bulan = bln == 6 ? "Jul" : bulan;
            bulan = bln == 7 ? "Ags" : bulan;
            bulan = bln == 8 ? "Sep" : bulan;
            bulan = bln == 9 ? "Okt" : bulan;
            bulan = bln == 10 ? "Nov" : bulan;
            bulan = bln == 11 ? "Des" : bulan;

            tgl = hari + " " + bulan + " " + tahun;
        } catch (Exception ignored) {
        }
        return tgl;
    }

}
