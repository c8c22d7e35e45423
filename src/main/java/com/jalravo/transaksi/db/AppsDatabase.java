/*
 * Room database type whose single DAO accessor returns the ItemDao for Item rows.
 */
package com.jalravo.transaksi.db;

import androidx.annotation.Keep;
import androidx.room.RoomDatabase;

import org.jetbrains.annotations.NotNull;

@Keep
public abstract class AppsDatabase extends RoomDatabase {

    @NotNull
    public abstract ItemDao itemDao();
}
