/*
 * Room's generated implementation of RoomDB for a version-1 schema with a single `Item` table.
 * createOpenHelper wires a RoomOpenHelper delegate into the configured SQLite helper factory. On
 * first creation the delegate creates the table and stores the identity hash, and on later opens
 * it checks the live table against the expected schema. On open it also records the database
 * handle and starts invalidation tracking before forwarding to any registered callbacks. mainDAO
 * lazily builds one shared ItemDao_Impl bound to this database.
 */
package com.jalravo.transaksi.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RoomDB_Impl extends RoomDB {
  /**
   * Volatile so that the unsynchronized read in mainDAO sees a fully constructed DAO once another
   * thread has published it.
   */
  private volatile ItemDao _itemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate's 1 is the schema version. The two hashes passed after the delegate are the
    // identity hash and the legacy hash. RoomOpenHelper compares them with the one stored in
    // room_master_table to decide whether the file matches this schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Every column is NOT NULL, so the DAO must supply a value for each field. `id`
        // auto-increments and is the only key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service` TEXT NOT NULL, `idsql` TEXT NOT NULL, `kodereseller` TEXT NOT NULL, `nama` TEXT NOT NULL, `harga` INTEGER NOT NULL, `ganggaun` INTEGER NOT NULL, `tujuan` TEXT NOT NULL, `keterangan` TEXT NOT NULL, `img` TEXT NOT NULL, `status` TEXT NOT NULL, `response` TEXT NOT NULL, `jsonpembayaran` TEXT NOT NULL, `hasmapkirim` TEXT NOT NULL, `currentDateTime` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash. INSERT OR REPLACE keeps exactly one such row if table
        // creation runs again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'df90bb8893a5fe79ada66b065a395c56')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only `Item` is dropped; room_master_table survives and is rewritten by createAllTables.
        // Callbacks are told about the destructive migration afterwards.
        db.execSQL("DROP TABLE IF EXISTS `Item`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The handle is stored and invalidation tracking is initialized before user callbacks run,
        // so a callback that queries or observes tables finds the database ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration step so that leftover sync triggers are not in the way while
        // tables are rebuilt.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The expected schema. Each Column takes name, affinity, notNull, primary-key position (1
        // only for `id`, 0 elsewhere), default value (none) and a created-from flag.
        final HashMap<String, TableInfo.Column> _columnsItem = new HashMap<String, TableInfo.Column>(15);
        _columnsItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsItem.put("service", new TableInfo.Column("service", "TEXT", true, 0, null, 1));
        _columnsItem.put("idsql", new TableInfo.Column("idsql", "TEXT", true, 0, null, 1));
        _columnsItem.put("kodereseller", new TableInfo.Column("kodereseller", "TEXT", true, 0, null, 1));
        _columnsItem.put("nama", new TableInfo.Column("nama", "TEXT", true, 0, null, 1));
        _columnsItem.put("harga", new TableInfo.Column("harga", "INTEGER", true, 0, null, 1));
        _columnsItem.put("ganggaun", new TableInfo.Column("ganggaun", "INTEGER", true, 0, null, 1));
        _columnsItem.put("tujuan", new TableInfo.Column("tujuan", "TEXT", true, 0, null, 1));
        _columnsItem.put("keterangan", new TableInfo.Column("keterangan", "TEXT", true, 0, null, 1));
        _columnsItem.put("img", new TableInfo.Column("img", "TEXT", true, 0, null, 1));
        _columnsItem.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        _columnsItem.put("response", new TableInfo.Column("response", "TEXT", true, 0, null, 1));
        _columnsItem.put("jsonpembayaran", new TableInfo.Column("jsonpembayaran", "TEXT", true, 0, null, 1));
        _columnsItem.put("hasmapkirim", new TableInfo.Column("hasmapkirim", "TEXT", true, 0, null, 1));
        _columnsItem.put("currentDateTime", new TableInfo.Column("currentDateTime", "TEXT", true, 0, null, 1));
        final HashSet _foreignKeysItem = new HashSet(0);
        final HashSet _indicesItem = new HashSet(0);
        final TableInfo _infoItem = new TableInfo("Item", _columnsItem, _foreignKeysItem, _indicesItem);
        final TableInfo _existingItem = TableInfo.read(db, "Item");
        // TableInfo equality compares columns, foreign keys and indices. Any difference returns a
        // failed result carrying both the expected and the found description, and RoomOpenHelper
        // then refuses to open the database.
        if (!_infoItem.equals(_existingItem)) {
          return new RoomOpenHelper.ValidationResult(false, "Item(com.jalravo.transaksi.db.Item).\n"
                  + " Expected:\n" + _infoItem + "\n"
                  + " Found:\n" + _existingItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "df90bb8893a5fe79ada66b065a395c56", "ef38c8edc9334cec27f04d922f1c4b2a");
    // The database file name and the RoomOpenHelper callback are handed to whatever helper factory
    // the configuration carries.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only `Item` is registered for change notifications.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Item");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Item`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends so the deleted pages reach the main file.
      // VACUUM is skipped while an outer transaction is still open, because SQLite rejects VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by DAO class so Room can check that every converter ItemDao_Impl needs was provided to
    // the builder.
    _typeConvertersMap.put(ItemDao.class, ItemDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set, and the matching empty list below, mean this schema declares no automatic
    // migrations.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ItemDao mainDAO() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check inside the lock stops two threads from each creating an instance.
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
