/*
 * Declares the Item table operations that ItemDao_Impl carries out: three reads that return lists,
 * plus delete, clear, status update and insert. Every implemented call is blocking and returns
 * after the database work ends.
 */
package com.jalravo.transaksi.db;

import androidx.annotation.Keep;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Keep
public interface ItemDao {

    @NotNull
    List<Item> getAllItems(@NotNull String currentDateTime);

    @NotNull
    List<Item> deleteTransaksiKadaluarsa(@NotNull String currentDateTime);

    @NotNull
    List<Item> getAllItemsById(@NotNull String idsql);

    void clearItem();

    void deleteTransaksi(@NotNull String idsql);

    void updateStatusTransaksi(@NotNull String status, @NotNull String idsql);

    void insertItem(@NotNull Item items);
}
