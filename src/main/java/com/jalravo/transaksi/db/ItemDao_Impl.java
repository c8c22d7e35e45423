/*
 * Implements ItemDao with Room's blocking API against the Item table. Writes use statement objects
 * set up in the constructor: the insertion adapter for inserts, and shared statements for clear,
 * delete by idsql and status update, each acquired, bound, run inside a transaction and released.
 * Reads take a pooled query per call, map every cursor row field by field into a new Item, and
 * close the cursor and release the query in a finally block. Column names, their order in the
 * insert SQL and the Item constructor argument order must stay in step across all these methods.
 */
package com.jalravo.transaksi.db;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Every method runs its work on the calling thread and returns only when it is done.
 */
public final class ItemDao_Impl implements ItemDao {
  /**
   * The database every statement, transaction and query here runs against; it is the one passed to
   * the constructor and no method replaces it.
   */
  private final RoomDatabase __db;

  /**
   * Turns one Item into one INSERT: createQuery supplies the SQL and bind fills its 15
   * placeholders from the Item's getters.
   */
  private final EntityInsertionAdapter<Item> __insertionAdapterOfItem;

  /**
   * Reusable statement that deletes every row; it takes no arguments.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearItem;

  /**
   * Reusable statement that deletes by idsql; its one argument is bound on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTransaksi;

  /**
   * Reusable statement that sets status by idsql; its two arguments are bound on each call in
   * placeholder order.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusTransaksi;

  /**
   * Only wires up the statement objects and their SQL text; no statement is run against the
   * database here, so constructing the DAO leaves stored rows untouched.
   */
  public ItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItem = new EntityInsertionAdapter<Item>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR ABORT makes a conflict with any table constraint stop the statement and throw,
        // rather than replace or skip the row. nullif(?, 0) turns an id of 0 into NULL and leaves
        // any other id as given: id 0 is inserted as NULL, id 7 as 7.
        return "INSERT OR ABORT INTO `Item` (`id`,`service`,`idsql`,`kodereseller`,`nama`,`harga`,`ganggaun`,`tujuan`,`keterangan`,`img`,`status`,`response`,`jsonpembayaran`,`hasmapkirim`,`currentDateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Item value) {
        // Placeholder numbers follow the column list in the SQL above: 1 is id, 2 is service, and
        // so on up to 15 for currentDateTime. Each String getter is checked first so a null field
        // is stored as SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getService() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getService());
        }
        if (value.getIdsql() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIdsql());
        }
        if (value.getKodereseller() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKodereseller());
        }
        if (value.getNama() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNama());
        }
        // harga and ganggaun go straight to bindLong with no null check, unlike the text columns
        // around them.
        stmt.bindLong(6, value.getHarga());
        stmt.bindLong(7, value.getGanggaun());
        if (value.getTujuan() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTujuan());
        }
        if (value.getKeterangan() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getKeterangan());
        }
        if (value.getImg() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImg());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStatus());
        }
        if (value.getResponse() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getResponse());
        }
        if (value.getJsonpembayaran() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getJsonpembayaran());
        }
        if (value.getHasmapkirim() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getHasmapkirim());
        }
        if (value.getCurrentDateTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCurrentDateTime());
        }
      }

    };
    this.__preparedStmtOfClearItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Lowercase item here and `Item` in the insert name the same table, because SQLite matches
        // table names without regard to case.
        final String _query = "DELETE FROM item";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTransaksi = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row whose idsql equals the argument is removed, however many there are; no
        // matching row is not an error.
        final String _query = "DELETE FROM item WHERE idsql = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusTransaksi = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new status and 2 is the idsql, matching the bind order in
        // updateStatusTransaksi; all rows with that idsql get the same status.
        final String _query = "UPDATE item set status = ? WHERE idsql = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertItem(final Item items) {
    // Room's guard against calling this blocking method from a coroutine context inherited from a
    // suspending transaction; in that case it throws instead of running.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction: if insert throws, setTransactionSuccessful is
    // skipped, endTransaction in the finally rolls the insert back, and the exception reaches the
    // caller.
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
    // acquire hands out the DAO's shared statement, and release in the outer finally gives it back
    // even when the delete or the transaction throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearItem.acquire();
    try {
      __db.beginTransaction();
      try {
        // The row count that executeUpdateDelete returns is not used, so the caller learns nothing
        // about how many rows went.
        _stmt.executeUpdateDelete();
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
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTransaksi.acquire();
    int _argIndex = 1;
    // A null idsql is bound as NULL; since idsql = NULL is never true in SQL, that call deletes
    // nothing rather than deleting rows whose idsql is null.
    if (idsql == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idsql);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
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
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusTransaksi.acquire();
    // Binding index 1 then 2 must match the order of the ? marks in the UPDATE; swapping them
    // would write the idsql into status for rows whose idsql equals the status text.
    int _argIndex = 1;
    // A null status is accepted and writes NULL into status; a null idsql matches no row, as in
    // deleteTransaksi.
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 2;
    if (idsql == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idsql);
    }
    try {
      __db.beginTransaction();
      try {
        // Zero matching rows is not an error: the update changes nothing and the transaction still
        // commits.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateStatusTransaksi.release(_stmt);
    }
  }

  @Override
  public List<Item> getAllItems(final String currentDateTime) {
    // Keeps only rows whose stored currentDateTime is strictly greater than the argument; both are
    // text, so SQLite compares them character by character, not as times. For the result to follow
    // time order, stored and passed values need one fixed-width format with the largest unit
    // first: as text, "9" sorts after "10".
    final String _sql = "SELECT * FROM item WHERE currentDateTime > ?";
    // Takes a query object sized for one argument from Room's pool; release in the finally returns
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument makes the comparison NULL for every row, so the list comes back empty.
    if (currentDateTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentDateTime);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query with no in-memory copy of the cursor (false) and no cancellation signal
    // (null).
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop, so their position in SELECT * does
      // not matter; a column missing from the table makes this throw before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
      final int _cursorIndexOfIdsql = CursorUtil.getColumnIndexOrThrow(_cursor, "idsql");
      final int _cursorIndexOfKodereseller = CursorUtil.getColumnIndexOrThrow(_cursor, "kodereseller");
      final int _cursorIndexOfNama = CursorUtil.getColumnIndexOrThrow(_cursor, "nama");
      final int _cursorIndexOfHarga = CursorUtil.getColumnIndexOrThrow(_cursor, "harga");
      final int _cursorIndexOfGanggaun = CursorUtil.getColumnIndexOrThrow(_cursor, "ganggaun");
      final int _cursorIndexOfTujuan = CursorUtil.getColumnIndexOrThrow(_cursor, "tujuan");
      final int _cursorIndexOfKeterangan = CursorUtil.getColumnIndexOrThrow(_cursor, "keterangan");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfJsonpembayaran = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonpembayaran");
      final int _cursorIndexOfHasmapkirim = CursorUtil.getColumnIndexOrThrow(_cursor, "hasmapkirim");
      final int _cursorIndexOfCurrentDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentDateTime");
      // The list is sized to the row count up front; with no matching rows the loop never runs and
      // an empty list, not null, is returned.
      final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Item _item;
        final int _tmpId;
        // id, harga and ganggaun are read with getInt and no isNull check, unlike the text
        // columns, where SQL NULL becomes null.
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
        // Arguments follow the same order as the insert's column list; a new Item column has to be
        // added here, in the other two read methods, in the insert SQL and in bind.
        _item = new Item(_tmpId,_tmpService,_tmpIdsql,_tmpKodereseller,_tmpNama,_tmpHarga,_tmpGanggaun,_tmpTujuan,_tmpKeterangan,_tmpImg,_tmpStatus,_tmpResponse,_tmpJsonpembayaran,_tmpHasmapkirim,_tmpCurrentDateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, whether the loop finishes or a
      // column lookup throws; the returned list holds plain Items that do not need the cursor.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Item> getAllItemsById(final String idsql) {
    // Uses the same row mapping as getAllItems but selects by exact idsql match, returning every
    // row with that idsql; a null idsql gives an empty list because idsql = NULL matches nothing.
    final String _sql = "SELECT * FROM item WHERE idsql = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (idsql == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idsql);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
      final int _cursorIndexOfIdsql = CursorUtil.getColumnIndexOrThrow(_cursor, "idsql");
      final int _cursorIndexOfKodereseller = CursorUtil.getColumnIndexOrThrow(_cursor, "kodereseller");
      final int _cursorIndexOfNama = CursorUtil.getColumnIndexOrThrow(_cursor, "nama");
      final int _cursorIndexOfHarga = CursorUtil.getColumnIndexOrThrow(_cursor, "harga");
      final int _cursorIndexOfGanggaun = CursorUtil.getColumnIndexOrThrow(_cursor, "ganggaun");
      final int _cursorIndexOfTujuan = CursorUtil.getColumnIndexOrThrow(_cursor, "tujuan");
      final int _cursorIndexOfKeterangan = CursorUtil.getColumnIndexOrThrow(_cursor, "keterangan");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfJsonpembayaran = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonpembayaran");
      final int _cursorIndexOfHasmapkirim = CursorUtil.getColumnIndexOrThrow(_cursor, "hasmapkirim");
      final int _cursorIndexOfCurrentDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentDateTime");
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
        _item = new Item(_tmpId,_tmpService,_tmpIdsql,_tmpKodereseller,_tmpNama,_tmpHarga,_tmpGanggaun,_tmpTujuan,_tmpKeterangan,_tmpImg,_tmpStatus,_tmpResponse,_tmpJsonpembayaran,_tmpHasmapkirim,_tmpCurrentDateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Item> deleteTransaksiKadaluarsa(final String currentDateTime) {
    // Runs a SELECT that returns the rows whose currentDateTime is strictly less than the
    // argument, with the same text comparison as getAllItems. A row whose value equals the
    // argument is in neither list: with argument "B", a row holding "B" fails both "B" > "B" and
    // "B" < "B".
    final String _sql = "SELECT * FROM item WHERE currentDateTime < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (currentDateTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentDateTime);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
      final int _cursorIndexOfIdsql = CursorUtil.getColumnIndexOrThrow(_cursor, "idsql");
      final int _cursorIndexOfKodereseller = CursorUtil.getColumnIndexOrThrow(_cursor, "kodereseller");
      final int _cursorIndexOfNama = CursorUtil.getColumnIndexOrThrow(_cursor, "nama");
      final int _cursorIndexOfHarga = CursorUtil.getColumnIndexOrThrow(_cursor, "harga");
      final int _cursorIndexOfGanggaun = CursorUtil.getColumnIndexOrThrow(_cursor, "ganggaun");
      final int _cursorIndexOfTujuan = CursorUtil.getColumnIndexOrThrow(_cursor, "tujuan");
      final int _cursorIndexOfKeterangan = CursorUtil.getColumnIndexOrThrow(_cursor, "keterangan");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfJsonpembayaran = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonpembayaran");
      final int _cursorIndexOfHasmapkirim = CursorUtil.getColumnIndexOrThrow(_cursor, "hasmapkirim");
      final int _cursorIndexOfCurrentDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentDateTime");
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
        _item = new Item(_tmpId,_tmpService,_tmpIdsql,_tmpKodereseller,_tmpNama,_tmpHarga,_tmpGanggaun,_tmpTujuan,_tmpKeterangan,_tmpImg,_tmpStatus,_tmpResponse,_tmpJsonpembayaran,_tmpHasmapkirim,_tmpCurrentDateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports the TypeConverter classes this DAO needs; every column here is bound and read as a
   * number or a String, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
