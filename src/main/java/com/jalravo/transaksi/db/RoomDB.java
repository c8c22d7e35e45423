package com.jalravo.transaksi.db;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * A second database class, stored under "dbTransaksi" and separate from the "apps_database" file
 * used by AppsDatabase.
 */
@Keep
public abstract class RoomDB extends RoomDatabase {

    private static RoomDB database;

    /**
     * Read only on the first getInstance call. Changing it later does not affect the instance
     * already built.
     */
    private static String databaseName = "dbTransaksi";

    //Make sure that the database only gets opened once while the app is running, because opening multiple instances of the database is bad.
    public synchronized static RoomDB getInstance(Context context) {
        // The check and the assignment run under the class lock, so concurrent first calls build
        // only one instance. Later calls ignore their context.
        if (database == null) {
            database = (RoomDB) Room
                    .databaseBuilder(context.getApplicationContext(), RoomDB.class, databaseName)
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return database;
    }

    public abstract ItemDao mainDAO();
}
