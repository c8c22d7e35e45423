/*
 * Builds the Room AppsDatabase named "apps_database" from the application context; each
 * getDatabase call builds a new instance, and the lock only stops concurrent calls on one provider
 * from building at once.
 */
package com.jalravo.transaksi.db;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.room.Room;

import org.jetbrains.annotations.NotNull;

@Keep
public final class DatabaseProvider {

    @NotNull
    public final AppsDatabase getDatabase(@NotNull Context context) {
        AppsDatabase database;
        synchronized (this) {
            Context applicationContext = context.getApplicationContext();
            database = (AppsDatabase) Room.databaseBuilder(applicationContext, AppsDatabase.class, "apps_database").build();
        }
        return database;
    }
}
