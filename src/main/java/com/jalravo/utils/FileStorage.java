/*
 * Reads and writes one Java-serialized object per file in the app's private internal storage,
 * using the Context file streams.
 */
package com.jalravo.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class FileStorage {

    public static Object readObjectFromFile(Context context, String fileName)
            throws IOException, ClassNotFoundException {

        FileInputStream in = context.openFileInput(fileName);
        try {
            ObjectInputStream ois = new ObjectInputStream(in);
            // The caller must cast the result; if the file is missing, openFileInput throws
            // FileNotFoundException before any stream is wrapped.
            return ois.readObject();
        } finally {
            in.close();
        }
    }

    public static void writeObjectToFile(Context context, String fileName, Object object)
            throws IOException {

        // MODE_PRIVATE replaces any earlier content of the file with the newly written object.
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(object);
            oos.close();
        } finally {
            out.close();
        }
    }
}
