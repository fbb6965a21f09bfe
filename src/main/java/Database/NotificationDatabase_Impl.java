package Database;

import android.arch.b.b.e_2;
import android.arch.b.b.g_2;

import app.notification.NotificationDao;
import app.notification.NotificationDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema version 2 with a single Notification table; the identity hash written to
 * room_master_table must match the one passed with the open callback.
 */
public class NotificationDatabase_Impl extends NotificationDatabase {
  private volatile NotificationDao _notificationDao;

  @Override
  protected android.arch.b.a.c_2 a(android.arch.b.b.a_2 config) {
    // The integer 2 is the schema version the open helper compares against the version stored in
    // the file.
    final g_2 _openCallback = new g_2(config, new g_2.a_2(2) {
      @Override
      public void a(android.arch.b.a.b_2 _db) {
        // The id column autoincrements and time is NOT NULL, so every inserted row must carry a
        // time value.
        _db.c("CREATE TABLE IF NOT EXISTS `Notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `message` TEXT, `time` INTEGER NOT NULL)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash so a later open can detect a schema that changed without
        // a version bump.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0d21cb932f14c2cba7f2c02ed69eb8ea\")");
      }

      @Override
      public void b(android.arch.b.a.b_2 _db) {
        // Dropping the table discards all stored notifications; nothing here copies rows before
        // the drop.
        _db.c("DROP TABLE IF EXISTS `Notification`");
      }

      @Override
      protected void c(android.arch.b.a.b_2 _db) {
        if (NotificationDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = NotificationDatabase_Impl.this.c.size(); _i < _size; _i++) {
            ((e_2.b_2) NotificationDatabase_Impl.this.c.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(android.arch.b.a.b_2 _db) {
        // The open database is stored before the user callbacks run, so they can already use this
        // instance.
        NotificationDatabase_Impl.this.a = _db;
        NotificationDatabase_Impl.this.a(_db);
        if (NotificationDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = NotificationDatabase_Impl.this.c.size(); _i < _size; _i++) {
            ((e_2.b_2) NotificationDatabase_Impl.this.c.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void e(android.arch.b.a.b_2 _db) {
        // Expected shape of Notification after a migration; id and time are the NOT NULL columns,
        // and id is primary key position 1.
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsNotification = new HashMap<String, android.arch.b.b.b.a_2.a_3>(4);
        _columnsNotification.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsNotification.put("title", new android.arch.b.b.b.a_2.a_3("title", "TEXT", false, 0));
        _columnsNotification.put("message", new android.arch.b.b.b.a_2.a_3("message", "TEXT", false, 0));
        _columnsNotification.put("time", new android.arch.b.b.b.a_2.a_3("time", "INTEGER", true, 0));
        final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysNotification = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
        final HashSet<android.arch.b.b.b.a_2.d_2> _indicesNotification = new HashSet<android.arch.b.b.b.a_2.d_2>(0);
        final android.arch.b.b.b.a_2 _expectedNotification = new android.arch.b.b.b.a_2("Notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
        final android.arch.b.b.b.a_2 _existingNotification = android.arch.b.b.b.a_2.a(_db, "Notification");
        // Any mismatch between expected and actual columns, keys or indices aborts opening with
        // both descriptions in the message.
        if (! _expectedNotification.equals(_existingNotification)) {
          throw new IllegalStateException("Migration didn't properly handle Notification(Tables.Notification).\n"
                  + " Expected:\n" + _expectedNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
      }
    }, "0d21cb932f14c2cba7f2c02ed69eb8ea", "6c7660297b2ea0bfadfbb07cab11fa35");
    final android.arch.b.a.c_2.b_2 _sqliteConfig = android.arch.b.a.c_2.b_2.a(config.b)
        .a(config.c)
        .a(_openCallback)
        .a();
    final android.arch.b.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public NotificationDao getNotificationDao() {
    // Lazy DAO creation; the volatile field lets the fast path skip the lock once the DAO exists.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDaoImpl(this);
        }
        return _notificationDao;
      }
    }
  }

  @Override
  protected android.arch.b.b.c_2 b() {
    return new android.arch.b.b.c_2(this, "Notification");
  }
}
