package com.jalravo.transaksi.db;

import a1.p_2;

import android.database.Cursor;

import androidx.room.a0_2;
import androidx.room.i_2;
import androidx.room.u_2;
import androidx.room.x_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import z0.a_2;
import z0.b_2;

/**
 * Item table access over __db. Every method starts with assertNotSuspendingTransaction. Writes run
 * each statement in its own transaction, and reads build one Item per row.
 */
public final class ItemDao_Impl implements ItemDao {
  private final u_2 __db;

  private final i_2 __insertionAdapterOfItem;

  /**
   * The statement holders are created once here and reused. Each use pairs acquire with release.
   */
  private final a0_2 __preparedStmtOfClearItem;

  private final a0_2 __preparedStmtOfDeleteTransaksi;

  private final a0_2 __preparedStmtOfUpdateStatusTransaksi;

  public ItemDao_Impl(u_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfItem = new i_2(__db) {
      @Override
      protected String createQuery() {
        // Columns and placeholders are positional, so the 15 names must line up with bind indexes
        // 1 to 15 below. nullif turns an id of 0 into NULL, so an Item built with id 0 is never
        // stored with id 0. A constraint conflict aborts the statement rather than replacing the
        // existing row.
        return "INSERT OR ABORT INTO `Item` (`id`,`service`,`idsql`,`kodereseller`,`nama`,`harga`,`ganggaun`,`tujuan`,`keterangan`,`img`,`status`,`response`,`jsonpembayaran`,`hasmapkirim`,`currentDateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Index n here is the nth column of the INSERT list. A new column has to be added at the
      // same position in both places.
      protected void bind(p_2 stmt, Item value) {
        // id, harga (6) and ganggaun (7) have no null branch because Item holds them as ints.
        stmt.B0(1, value.getId());
        // Every nullable string takes one of two branches on a null check, and both branches use
        // the same index.
        if (value.getService() == null) {
          stmt.V(2);
        } else {
          stmt.F(2, value.getService());
        }
        if (value.getIdsql() == null) {
          stmt.V(3);
        } else {
          stmt.F(3, value.getIdsql());
        }
        if (value.getKodereseller() == null) {
          stmt.V(4);
        } else {
          stmt.F(4, value.getKodereseller());
        }
        if (value.getNama() == null) {
          stmt.V(5);
        } else {
          stmt.F(5, value.getNama());
        }
        stmt.B0(6, value.getHarga());
        stmt.B0(7, value.getGanggaun());
        if (value.getTujuan() == null) {
          stmt.V(8);
        } else {
          stmt.F(8, value.getTujuan());
        }
        if (value.getKeterangan() == null) {
          stmt.V(9);
        } else {
          stmt.F(9, value.getKeterangan());
        }
        if (value.getImg() == null) {
          stmt.V(10);
        } else {
          stmt.F(10, value.getImg());
        }
        if (value.getStatus() == null) {
          stmt.V(11);
        } else {
          stmt.F(11, value.getStatus());
        }
        if (value.getResponse() == null) {
          stmt.V(12);
        } else {
          stmt.F(12, value.getResponse());
        }
        if (value.getJsonpembayaran() == null) {
          stmt.V(13);
        } else {
          stmt.F(13, value.getJsonpembayaran());
        }
        if (value.getHasmapkirim() == null) {
          stmt.V(14);
        } else {
          stmt.F(14, value.getHasmapkirim());
        }
        // currentDateTime is the last column. Both date queries below compare against it.
        if (value.getCurrentDateTime() == null) {
          stmt.V(15);
        } else {
          stmt.F(15, value.getCurrentDateTime());
        }
      }

      // Untyped entry point. A value that is not an Item fails the cast with ClassCastException.
      @Override
      protected void bind(p_2 stmt, Object value) {
        bind(stmt, (Item) value);
      }
    };
    this.__preparedStmtOfClearItem = new a0_2(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM item";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTransaksi = new a0_2(__db) {
      @Override
      public String createQuery() {
        // Matches by equality, so every row sharing this idsql is removed, not just one.
        final String _query = "DELETE FROM item WHERE idsql = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusTransaksi = new a0_2(__db) {
      @Override
      public String createQuery() {
        // Sets status on every row with this idsql. Zero matching rows is not an error.
        final String _query = "UPDATE item set status = ? WHERE idsql = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertItem(final Item items) {
    __db.assertNotSuspendingTransaction();
    // The insert and its commit share one transaction. If insert throws, setTransactionSuccessful
    // is skipped and endTransaction in finally closes the transaction without committing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearItem() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired outside the transaction and released in the outer finally, so it
    // is handed back even when the transaction throws.
    final p_2 _stmt = __preparedStmtOfClearItem.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.K();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearItem.release(_stmt);
    }
  }

  @Override
  public void deleteTransaksi(final String idsql) {
    __db.assertNotSuspendingTransaction();
    final p_2 _stmt = __preparedStmtOfDeleteTransaksi.acquire();
    int _argIndex = 1;
    if (idsql == null) {
      _stmt.V(_argIndex);
    } else {
      _stmt.F(_argIndex, idsql);
    }
    try {
      // Same pattern as clearItem: nothing is committed unless the delete completes.
      __db.beginTransaction();
      try {
        _stmt.K();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteTransaksi.release(_stmt);
    }
  }

  @Override
  public void updateStatusTransaksi(final String status, final String idsql) {
    __db.assertNotSuspendingTransaction();
    final p_2 _stmt = __preparedStmtOfUpdateStatusTransaksi.acquire();
    int _argIndex = 1;
    if (status == null) {
      _stmt.V(_argIndex);
    } else {
      _stmt.F(_argIndex, status);
    }
    // status goes to index 1 and idsql to index 2, following their order in the UPDATE text.
    // Swapping them would write the id into status and match rows on the status value.
    _argIndex = 2;
    if (idsql == null) {
      _stmt.V(_argIndex);
    } else {
      _stmt.F(_argIndex, idsql);
    }
    try {
      // One-statement transaction, released in the outer finally as in clearItem.
      __db.beginTransaction();
      try {
        _stmt.K();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateStatusTransaksi.release(_stmt);
    }
  }

  /**
   * Returns rows whose currentDateTime is strictly greater than the argument. Rows with a NULL
   * currentDateTime never match, because a comparison with NULL is not true.
   */
  @Override
  public List<Item> getAllItems(final String currentDateTime) {
    final String _sql = "SELECT * FROM item WHERE currentDateTime > ?";
    final x_2 _statement = x_2.c(_sql, 1);
    int _argIndex = 1;
    if (currentDateTime == null) {
      _statement.V(_argIndex);
    } else {
      _statement.F(_argIndex, currentDateTime);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is closed in finally on both return and exception.
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      // Positions are looked up by name once, before the loop, so the table's column order does
      // not matter for SELECT *.
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfService = a_2.e(_cursor, "service");
      final int _cursorIndexOfIdsql = a_2.e(_cursor, "idsql");
      final int _cursorIndexOfKodereseller = a_2.e(_cursor, "kodereseller");
      final int _cursorIndexOfNama = a_2.e(_cursor, "nama");
      final int _cursorIndexOfHarga = a_2.e(_cursor, "harga");
      final int _cursorIndexOfGanggaun = a_2.e(_cursor, "ganggaun");
      final int _cursorIndexOfTujuan = a_2.e(_cursor, "tujuan");
      final int _cursorIndexOfKeterangan = a_2.e(_cursor, "keterangan");
      final int _cursorIndexOfImg = a_2.e(_cursor, "img");
      final int _cursorIndexOfStatus = a_2.e(_cursor, "status");
      final int _cursorIndexOfResponse = a_2.e(_cursor, "response");
      final int _cursorIndexOfJsonpembayaran = a_2.e(_cursor, "jsonpembayaran");
      final int _cursorIndexOfHasmapkirim = a_2.e(_cursor, "hasmapkirim");
      final int _cursorIndexOfCurrentDateTime = a_2.e(_cursor, "currentDateTime");
      // The row count only sizes the list. No matching rows gives an empty list, never null.
      final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Item _item;
        final int _tmpId;
        // id, harga and ganggaun are read with getInt and no isNull check, unlike the string
        // columns.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpService;
        // Strings are checked with isNull first, so a NULL column becomes a null field.
        if (_cursor.isNull(_cursorIndexOfService)) {
          _tmpService = null;
        } else {
          _tmpService = _cursor.getString(_cursorIndexOfService);
        }
        final String _tmpIdsql;
        if (_cursor.isNull(_cursorIndexOfIdsql)) {
          _tmpIdsql = null;
        } else {
          _tmpIdsql = _cursor.getString(_cursorIndexOfIdsql);
        }
        final String _tmpKodereseller;
        if (_cursor.isNull(_cursorIndexOfKodereseller)) {
          _tmpKodereseller = null;
        } else {
          _tmpKodereseller = _cursor.getString(_cursorIndexOfKodereseller);
        }
        final String _tmpNama;
        if (_cursor.isNull(_cursorIndexOfNama)) {
          _tmpNama = null;
        } else {
          _tmpNama = _cursor.getString(_cursorIndexOfNama);
        }
        final int _tmpHarga;
        _tmpHarga = _cursor.getInt(_cursorIndexOfHarga);
        final int _tmpGanggaun;
        _tmpGanggaun = _cursor.getInt(_cursorIndexOfGanggaun);
        final String _tmpTujuan;
        if (_cursor.isNull(_cursorIndexOfTujuan)) {
          _tmpTujuan = null;
        } else {
          _tmpTujuan = _cursor.getString(_cursorIndexOfTujuan);
        }
        final String _tmpKeterangan;
        if (_cursor.isNull(_cursorIndexOfKeterangan)) {
          _tmpKeterangan = null;
        } else {
          _tmpKeterangan = _cursor.getString(_cursorIndexOfKeterangan);
        }
        final String _tmpImg;
        if (_cursor.isNull(_cursorIndexOfImg)) {
          _tmpImg = null;
        } else {
          _tmpImg = _cursor.getString(_cursorIndexOfImg);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        final String _tmpJsonpembayaran;
        if (_cursor.isNull(_cursorIndexOfJsonpembayaran)) {
          _tmpJsonpembayaran = null;
        } else {
          _tmpJsonpembayaran = _cursor.getString(_cursorIndexOfJsonpembayaran);
        }
        final String _tmpHasmapkirim;
        if (_cursor.isNull(_cursorIndexOfHasmapkirim)) {
          _tmpHasmapkirim = null;
        } else {
          _tmpHasmapkirim = _cursor.getString(_cursorIndexOfHasmapkirim);
        }
        final String _tmpCurrentDateTime;
        if (_cursor.isNull(_cursorIndexOfCurrentDateTime)) {
          _tmpCurrentDateTime = null;
        } else {
          _tmpCurrentDateTime = _cursor.getString(_cursorIndexOfCurrentDateTime);
        }
        // Arguments are positional and must follow the Item constructor's parameter order, which
        // is also the INSERT column order.
        _item = new Item(_tmpId,_tmpService,_tmpIdsql,_tmpKodereseller,_tmpNama,_tmpHarga,_tmpGanggaun,_tmpTujuan,_tmpKeterangan,_tmpImg,_tmpStatus,_tmpResponse,_tmpJsonpembayaran,_tmpHasmapkirim,_tmpCurrentDateTime);
        _result.add(_item);
      }
      // The return happens inside try, but finally still closes the cursor before the caller gets
      // the list.
      return _result;
    } finally {
      _cursor.close();
      _statement.f();
    }
  }

  /**
   * Same row mapping as getAllItems, filtered by idsql equality. Several rows can share one idsql,
   * so the list may hold more than one Item.
   */
  @Override
  public List<Item> getAllItemsById(final String idsql) {
    final String _sql = "SELECT * FROM item WHERE idsql = ?";
    final x_2 _statement = x_2.c(_sql, 1);
    int _argIndex = 1;
    if (idsql == null) {
      _statement.V(_argIndex);
    } else {
      _statement.F(_argIndex, idsql);
    }
    __db.assertNotSuspendingTransaction();
    // Closed in finally, as in getAllItems.
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfService = a_2.e(_cursor, "service");
      final int _cursorIndexOfIdsql = a_2.e(_cursor, "idsql");
      final int _cursorIndexOfKodereseller = a_2.e(_cursor, "kodereseller");
      final int _cursorIndexOfNama = a_2.e(_cursor, "nama");
      final int _cursorIndexOfHarga = a_2.e(_cursor, "harga");
      final int _cursorIndexOfGanggaun = a_2.e(_cursor, "ganggaun");
      final int _cursorIndexOfTujuan = a_2.e(_cursor, "tujuan");
      final int _cursorIndexOfKeterangan = a_2.e(_cursor, "keterangan");
      final int _cursorIndexOfImg = a_2.e(_cursor, "img");
      final int _cursorIndexOfStatus = a_2.e(_cursor, "status");
      final int _cursorIndexOfResponse = a_2.e(_cursor, "response");
      final int _cursorIndexOfJsonpembayaran = a_2.e(_cursor, "jsonpembayaran");
      final int _cursorIndexOfHasmapkirim = a_2.e(_cursor, "hasmapkirim");
      final int _cursorIndexOfCurrentDateTime = a_2.e(_cursor, "currentDateTime");
      // An empty list when no row has this idsql.
      final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Item _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpService;
        if (_cursor.isNull(_cursorIndexOfService)) {
          _tmpService = null;
        } else {
          _tmpService = _cursor.getString(_cursorIndexOfService);
        }
        final String _tmpIdsql;
        if (_cursor.isNull(_cursorIndexOfIdsql)) {
          _tmpIdsql = null;
        } else {
          _tmpIdsql = _cursor.getString(_cursorIndexOfIdsql);
        }
        final String _tmpKodereseller;
        if (_cursor.isNull(_cursorIndexOfKodereseller)) {
          _tmpKodereseller = null;
        } else {
          _tmpKodereseller = _cursor.getString(_cursorIndexOfKodereseller);
        }
        final String _tmpNama;
        if (_cursor.isNull(_cursorIndexOfNama)) {
          _tmpNama = null;
        } else {
          _tmpNama = _cursor.getString(_cursorIndexOfNama);
        }
        final int _tmpHarga;
        _tmpHarga = _cursor.getInt(_cursorIndexOfHarga);
        final int _tmpGanggaun;
        _tmpGanggaun = _cursor.getInt(_cursorIndexOfGanggaun);
        final String _tmpTujuan;
        if (_cursor.isNull(_cursorIndexOfTujuan)) {
          _tmpTujuan = null;
        } else {
          _tmpTujuan = _cursor.getString(_cursorIndexOfTujuan);
        }
        final String _tmpKeterangan;
        if (_cursor.isNull(_cursorIndexOfKeterangan)) {
          _tmpKeterangan = null;
        } else {
          _tmpKeterangan = _cursor.getString(_cursorIndexOfKeterangan);
        }
        final String _tmpImg;
        if (_cursor.isNull(_cursorIndexOfImg)) {
          _tmpImg = null;
        } else {
          _tmpImg = _cursor.getString(_cursorIndexOfImg);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        final String _tmpJsonpembayaran;
        if (_cursor.isNull(_cursorIndexOfJsonpembayaran)) {
          _tmpJsonpembayaran = null;
        } else {
          _tmpJsonpembayaran = _cursor.getString(_cursorIndexOfJsonpembayaran);
        }
        final String _tmpHasmapkirim;
        if (_cursor.isNull(_cursorIndexOfHasmapkirim)) {
          _tmpHasmapkirim = null;
        } else {
          _tmpHasmapkirim = _cursor.getString(_cursorIndexOfHasmapkirim);
        }
        final String _tmpCurrentDateTime;
        if (_cursor.isNull(_cursorIndexOfCurrentDateTime)) {
          _tmpCurrentDateTime = null;
        } else {
          _tmpCurrentDateTime = _cursor.getString(_cursorIndexOfCurrentDateTime);
        }
        // Same positional order as the INSERT and the Item constructor.
        _item = new Item(_tmpId,_tmpService,_tmpIdsql,_tmpKodereseller,_tmpNama,_tmpHarga,_tmpGanggaun,_tmpTujuan,_tmpKeterangan,_tmpImg,_tmpStatus,_tmpResponse,_tmpJsonpembayaran,_tmpHasmapkirim,_tmpCurrentDateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.f();
    }
  }

  /**
   * Returns rows whose currentDateTime is strictly less than the argument. A row whose value
   * equals the argument falls in neither this result nor getAllItems.
   */
  @Override
  public List<Item> deleteTransaksiKadaluarsa(final String currentDateTime) {
    final String _sql = "SELECT * FROM item WHERE currentDateTime < ?";
    final x_2 _statement = x_2.c(_sql, 1);
    int _argIndex = 1;
    if (currentDateTime == null) {
      _statement.V(_argIndex);
    } else {
      _statement.F(_argIndex, currentDateTime);
    }
    __db.assertNotSuspendingTransaction();
    // Closed in finally, as in getAllItems.
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfService = a_2.e(_cursor, "service");
      final int _cursorIndexOfIdsql = a_2.e(_cursor, "idsql");
      final int _cursorIndexOfKodereseller = a_2.e(_cursor, "kodereseller");
      final int _cursorIndexOfNama = a_2.e(_cursor, "nama");
      final int _cursorIndexOfHarga = a_2.e(_cursor, "harga");
      final int _cursorIndexOfGanggaun = a_2.e(_cursor, "ganggaun");
      final int _cursorIndexOfTujuan = a_2.e(_cursor, "tujuan");
      final int _cursorIndexOfKeterangan = a_2.e(_cursor, "keterangan");
      final int _cursorIndexOfImg = a_2.e(_cursor, "img");
      final int _cursorIndexOfStatus = a_2.e(_cursor, "status");
      final int _cursorIndexOfResponse = a_2.e(_cursor, "response");
      final int _cursorIndexOfJsonpembayaran = a_2.e(_cursor, "jsonpembayaran");
      final int _cursorIndexOfHasmapkirim = a_2.e(_cursor, "hasmapkirim");
      final int _cursorIndexOfCurrentDateTime = a_2.e(_cursor, "currentDateTime");
      final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Item _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpService;
        if (_cursor.isNull(_cursorIndexOfService)) {
          _tmpService = null;
        } else {
          _tmpService = _cursor.getString(_cursorIndexOfService);
        }
        final String _tmpIdsql;
        if (_cursor.isNull(_cursorIndexOfIdsql)) {
          _tmpIdsql = null;
        } else {
          _tmpIdsql = _cursor.getString(_cursorIndexOfIdsql);
        }
        final String _tmpKodereseller;
        if (_cursor.isNull(_cursorIndexOfKodereseller)) {
          _tmpKodereseller = null;
        } else {
          _tmpKodereseller = _cursor.getString(_cursorIndexOfKodereseller);
        }
        final String _tmpNama;
        if (_cursor.isNull(_cursorIndexOfNama)) {
          _tmpNama = null;
        } else {
          _tmpNama = _cursor.getString(_cursorIndexOfNama);
        }
        final int _tmpHarga;
        _tmpHarga = _cursor.getInt(_cursorIndexOfHarga);
        final int _tmpGanggaun;
        _tmpGanggaun = _cursor.getInt(_cursorIndexOfGanggaun);
        final String _tmpTujuan;
        if (_cursor.isNull(_cursorIndexOfTujuan)) {
          _tmpTujuan = null;
        } else {
          _tmpTujuan = _cursor.getString(_cursorIndexOfTujuan);
        }
        final String _tmpKeterangan;
        if (_cursor.isNull(_cursorIndexOfKeterangan)) {
          _tmpKeterangan = null;
        } else {
          _tmpKeterangan = _cursor.getString(_cursorIndexOfKeterangan);
        }
        final String _tmpImg;
        if (_cursor.isNull(_cursorIndexOfImg)) {
          _tmpImg = null;
        } else {
          _tmpImg = _cursor.getString(_cursorIndexOfImg);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final String _tmpResponse;
        if (_cursor.isNull(_cursorIndexOfResponse)) {
          _tmpResponse = null;
        } else {
          _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        }
        final String _tmpJsonpembayaran;
        if (_cursor.isNull(_cursorIndexOfJsonpembayaran)) {
          _tmpJsonpembayaran = null;
        } else {
          _tmpJsonpembayaran = _cursor.getString(_cursorIndexOfJsonpembayaran);
        }
        final String _tmpHasmapkirim;
        if (_cursor.isNull(_cursorIndexOfHasmapkirim)) {
          _tmpHasmapkirim = null;
        } else {
          _tmpHasmapkirim = _cursor.getString(_cursorIndexOfHasmapkirim);
        }
        final String _tmpCurrentDateTime;
        if (_cursor.isNull(_cursorIndexOfCurrentDateTime)) {
          _tmpCurrentDateTime = null;
        } else {
          _tmpCurrentDateTime = _cursor.getString(_cursorIndexOfCurrentDateTime);
        }
        // Same positional order as the INSERT and the Item constructor.
        _item = new Item(_tmpId,_tmpService,_tmpIdsql,_tmpKodereseller,_tmpNama,_tmpHarga,_tmpGanggaun,_tmpTujuan,_tmpKeterangan,_tmpImg,_tmpStatus,_tmpResponse,_tmpJsonpembayaran,_tmpHasmapkirim,_tmpCurrentDateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.f();
    }
  }

  /**
   * The mapped columns are only ints and strings, so no type converters are listed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
