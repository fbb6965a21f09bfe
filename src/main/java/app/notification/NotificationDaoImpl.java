/*
 * Implements the notification store on a Room database with hand-written SQL against the
 * Notification table. The constructor prepares a reusable insert adapter and a shared delete
 * statement. insert and deleteAll each run their statement inside a transaction that commits only
 * if execution returns normally. getAll returns live data whose computation reads all rows by
 * descending id. On its first run, that computation also registers a weak table observer, so any
 * later change to the table triggers a fresh query.
 */
package app.notification;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.model2.NotificationItem;

public class NotificationDaoImpl implements NotificationDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfNotificationItem;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public NotificationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNotificationItem = new EntityInsertionAdapter<NotificationItem>(__db) {
            @Override
            public String createQuery() {
                // nullif binds NULL in place of an id of 0, so an unset id is left for the
                // database to fill. OR ABORT makes any constraint violation abort the statement
                // and throw.
                return "INSERT OR ABORT INTO `Notification`(`id`,`title`,`message`,`time`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NotificationItem value) {
                // Parameters are 1-based and follow the column order of the insert: id, title,
                // message, time. A null title or message is bound as SQL NULL, because bindString
                // rejects null.
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getMessage() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMessage());
                }
                stmt.bindLong(4, value.getTimestamp());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM Notification";
                return _query;
            }
        };
    }

    @Override
    public void deleteAll() {
        // The shared statement is acquired before the transaction and released in finally, so it
        // is returned for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Without this mark, endTransaction rolls the delete back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void insert(NotificationItem notification) {
        // Success is marked only after the adapter returns, so an aborted or failing insert is
        // rolled back by endTransaction.
        __db.beginTransaction();
        try {
            __insertionAdapterOfNotificationItem.insert(notification);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<NotificationItem>> getAll() {
        // Rows come back highest id first, for example ids 3, 2, 1.
        final String _sql = "SELECT * from Notification ORDER BY id DESC";
        // The query has no bind arguments, hence a count of 0. The statement is held for as long
        // as the live data lives and is released only in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<NotificationItem>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<NotificationItem> compute() {
                // Register once so the data is recomputed whenever the Notification table changes.
                if (_observer == null) {
                    // The observer watches the Notification table by name. Its callback marks this
                    // live data stale so that compute runs again.
                    _observer = new InvalidationTracker.Observer("Notification") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    // The tracker holds the observer only weakly, so the _observer field is what
                    // keeps it reachable while this live data exists.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column indexes are looked up once by name before the loop. A missing column
                    // throws rather than reading the wrong data.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
                    final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("time");
                    // The list is presized to the row count. An empty table yields an empty list,
                    // not null.
                    final List<NotificationItem> _result = new ArrayList<NotificationItem>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NotificationItem _item;
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpMessage;
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        // The constructor takes title, message and time. The id is set afterwards
                        // from the row, and getInt narrows the stored value to int.
                        _item = new NotificationItem(_tmpTitle, _tmpMessage, _tmpTimestamp);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even if a column lookup or read throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }
}
