/*
 * Stores, reads, deletes and dates plain-text cache files in the app's private files directory.
 * Each file is addressed by a bare name with ".txt" appended, so every method given the same name
 * touches the same file. Errors are swallowed, and callers get false, null or nothing instead of
 * an exception.
 */
package com.jalravo.utils;

import android.content.Context;
import android.net.ParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class CacheFiles {

    //Fungsi ini berfungsi untuk menghapus file di direktori files aplikasi
    public static boolean deleteFile(Context context, String fileName){
        boolean hapus = false;
        try{
            // delete() returns false both when the file is absent and when it cannot be removed,
            // so false does not tell the two cases apart.
            File file = new File(context.getFilesDir().getPath()+ "/" + fileName + ".txt");
            hapus = file.delete();
        }catch (Exception e){
        }
        return hapus;
    }

    //Fungsi ini berfungsi untuk membaca file yang berada di direktori files aplikasi
    public static String readFile(Context context, String fileName) {

        try{
            File file = new File(context.getFilesDir().getPath()+"/"+fileName+".txt");
            FileInputStream stream = new FileInputStream(file);
            // The whole file is taken in one read sized by available() and decoded with the
            // platform default charset; a missing file raises FileNotFoundException, an
            // IOException, so the caller gets null.
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return new String(buffer);
        }catch (IOException e) {
            return null;
        }
    }

    public static String fileDate(Context context, String fileName){

        String hasil = null;
        try{
            File file = new File(context.getFilesDir().getPath()+"/"+fileName+".txt");
            // lastModified() returns 0 for a missing file, so a missing file gives the epoch date
            // in the device time zone rather than null; the result is eight digits, year then
            // month then day.
            Date lastModDate = new Date(file.lastModified());
            try{
                DateFormat format = new SimpleDateFormat("yyyyMMdd");
                hasil = new String(format.format(lastModDate));
            }catch (ParseException e){}
        }catch (Exception e){}
        return hasil;
    }

    public static String fileTime(Context context, String fileName){

        String hasil = null;
        try{
            File file = new File(context.getFilesDir().getPath()+"/"+fileName+".txt");
            Date lastModDate = new Date(file.lastModified());
            try{
                // Gives the 24-hour hour and minute, e.g. a change at 2:05 pm gives "14:05"; a
                // missing file gives the epoch time, as in fileDate.
                DateFormat format = new SimpleDateFormat("HH:mm");
                hasil = new String(format.format(lastModDate));
            }catch (ParseException e){}
        }catch (Exception e){}
        return hasil;
    }

    //Fungsi ini untuk membuat file di direktori files aplikasi
    public static void writeFile(Context context, String jsonObject, String fileName) {
        try {
            // false opens in overwrite mode, so each write replaces the previous content.
            Writer file = new FileWriter(context.getFilesDir().getPath()+"/"+fileName+".txt", false);
            try {
                file.write(jsonObject);
                file.flush();
            } finally {
                file.close();
            }
            String berhasil_save = fileName + ".txt";
        } catch (IOException e) {}
    }
}
