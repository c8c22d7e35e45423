package com.jalravo.transaksi.db;

import a1.l_2;
import a1.m_2;

import androidx.room.f_2;
import androidx.room.o_2;
import androidx.room.w_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database with a single Item entity and ItemDao as its only DAO.
 */
public final class RoomDB_Impl extends RoomDB {
  /**
   * This is volatile so the unlocked first check in mainDAO never sees a partly constructed
   * ItemDao_Impl.
   */
  private volatile ItemDao _itemDao;

  @Override
  protected m_2 createOpenHelper(f_2 config) {
    final w_2 _openCallback = new w_2(config, new w_2.b_2(1) {
      @Override
      public void createAllTables(l_2 db) {
        // This column list must match the map built in onValidateSchema. Changing one without the
        // other makes validation fail with the Expected/Found message.
        db.E("CREATE TABLE IF NOT EXISTS `Item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service` TEXT NOT NULL, `idsql` TEXT NOT NULL, `kodereseller` TEXT NOT NULL, `nama` TEXT NOT NULL, `harga` INTEGER NOT NULL, `ganggaun` INTEGER NOT NULL, `tujuan` TEXT NOT NULL, `keterangan` TEXT NOT NULL, `img` TEXT NOT NULL, `status` TEXT NOT NULL, `response` TEXT NOT NULL, `jsonpembayaran` TEXT NOT NULL, `hasmapkirim` TEXT NOT NULL, `currentDateTime` TEXT NOT NULL)");
        db.E("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal is the same string passed as the first trailing argument after the
        // callback. Keep the two equal.
        db.E("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'df90bb8893a5fe79ada66b065a395c56')");
      }

      @Override
      public void dropAllTables(l_2 db) {
        // Only Item is dropped here; room_master_table is left in place.
        db.E("DROP TABLE IF EXISTS `Item`");
        // mCallbacks can be null when none were registered. The size is read once before the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(db);
          }
        }
      }

      @Override
      public void onCreate(l_2 db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(db);
          }
        }
      }

      @Override
      public void onOpen(l_2 db) {
        // The handle is stored and invalidation tracking set up before callbacks run, so callbacks
        // see an initialised instance.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(db);
          }
        }
      }

      @Override
      public void onPreMigrate(l_2 db) {
        z0.b_2.a(db);
      }

      @Override
      public void onPostMigrate(l_2 db) {
      }

      @Override
      public w_2.c_2 onValidateSchema(l_2 db) {
        // Capacity 15 matches the fifteen columns put below.
        final HashMap<String, z0.d_2.a_2> _columnsItem = new HashMap<String, z0.d_2.a_2>(15);
        // id is the only entry with 1 in the fourth argument, matching its PRIMARY KEY in the
        // CREATE statement.
        _columnsItem.put("id", new z0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsItem.put("service", new z0.d_2.a_2("service", "TEXT", true, 0, null, 1));
        _columnsItem.put("idsql", new z0.d_2.a_2("idsql", "TEXT", true, 0, null, 1));
        _columnsItem.put("kodereseller", new z0.d_2.a_2("kodereseller", "TEXT", true, 0, null, 1));
        _columnsItem.put("nama", new z0.d_2.a_2("nama", "TEXT", true, 0, null, 1));
        _columnsItem.put("harga", new z0.d_2.a_2("harga", "INTEGER", true, 0, null, 1));
        _columnsItem.put("ganggaun", new z0.d_2.a_2("ganggaun", "INTEGER", true, 0, null, 1));
        _columnsItem.put("tujuan", new z0.d_2.a_2("tujuan", "TEXT", true, 0, null, 1));
        _columnsItem.put("keterangan", new z0.d_2.a_2("keterangan", "TEXT", true, 0, null, 1));
        _columnsItem.put("img", new z0.d_2.a_2("img", "TEXT", true, 0, null, 1));
        _columnsItem.put("status", new z0.d_2.a_2("status", "TEXT", true, 0, null, 1));
        _columnsItem.put("response", new z0.d_2.a_2("response", "TEXT", true, 0, null, 1));
        _columnsItem.put("jsonpembayaran", new z0.d_2.a_2("jsonpembayaran", "TEXT", true, 0, null, 1));
        _columnsItem.put("hasmapkirim", new z0.d_2.a_2("hasmapkirim", "TEXT", true, 0, null, 1));
        _columnsItem.put("currentDateTime", new z0.d_2.a_2("currentDateTime", "TEXT", true, 0, null, 1));
        // These are empty because the CREATE statement declares no foreign keys or indices.
        final HashSet _foreignKeysItem = new HashSet(0);
        final HashSet _indicesItem = new HashSet(0);
        final z0.d_2 _infoItem = new z0.d_2("Item", _columnsItem, _foreignKeysItem, _indicesItem);
        final z0.d_2 _existingItem = z0.d_2.a(db, "Item");
        // On a mismatch, false is returned with both descriptions and the entity class name in the
        // message.
        if (!_infoItem.equals(_existingItem)) {
          return new w_2.c_2(false, "Item(com.jalravo.transaksi.db.Item).\n"
                  + " Expected:\n" + _infoItem + "\n"
                  + " Found:\n" + _existingItem);
        }
        return new w_2.c_2(true, null);
      }
    }, "df90bb8893a5fe79ada66b065a395c56", "ef38c8edc9334cec27f04d922f1c4b2a");
    final m_2.b_2 _sqliteConfig = m_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final m_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected o_2 createInvalidationTracker() {
    // There are no shadow tables or views, so Item is the only tracked table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new o_2(this, _shadowTablesMap, _viewTables, "Item");
  }

  @Override
  public void clearAllTables() {
    // This blocking delete must not run on the main thread.
    super.assertNotMainThread();
    final l_2 _db = super.getOpenHelper().X0();
    try {
      super.beginTransaction();
      // DELETE empties Item but keeps its schema and the master table.
      _db.E("DELETE FROM `Item`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally, so if the delete throws, setTransactionSuccessful is
      // skipped and the work is rolled back.
      super.endTransaction();
      // The checkpoint and VACUUM come after endTransaction because SQLite refuses VACUUM inside
      // an open transaction. The cursor is closed at once.
      _db.a1("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.j0()) {
        _db.E("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // ItemDao needs exactly the converters ItemDao_Impl lists.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ItemDao.class, ItemDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends y0.a_2>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so this set is always empty.
    final HashSet<Class<? extends y0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends y0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<y0.b_2> getAutoMigrations(
      final Map<Class<? extends y0.a_2>, y0.a_2> autoMigrationSpecs) {
    // No auto-migrations are declared; the specs argument is ignored.
    final List<y0.b_2> _autoMigrations = new ArrayList<y0.b_2>();
    return _autoMigrations;
  }

  @Override
  public ItemDao mainDAO() {
    // Double-checked lazy creation. The fast path skips the lock, and the re-check under the lock
    // keeps two threads from both constructing a DAO.
    if (_itemDao != null) {
      return _itemDao;
    } else {
      synchronized(this) {
        if(_itemDao == null) {
          _itemDao = new ItemDao_Impl(this);
        }
        return _itemDao;
      }
    }
  }
}
