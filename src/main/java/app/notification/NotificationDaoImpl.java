package app.notification;

import android.arch.b.a.f_2;
import android.arch.b.b.b_2;
import android.arch.b.b.c_2;
import android.arch.b.b.e_2;
import android.arch.b.b.h_2;
import android.arch.b.b.i_2;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.model2.NotificationItem;

/**
 * Room-style DAO implementation; each write runs inside its own database transaction.
 */
public class NotificationDaoImpl implements NotificationDao {
    private final e_2 __db;
    private final b_2 __insertionAdapterOfNotificationItem;
    private final i_2 __preparedStmtOfDeleteAll;

    public NotificationDaoImpl(e_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfNotificationItem = new b_2<NotificationItem>(__db) {
            @Override
            public String a() {
                return "INSERT OR ABORT INTO `Notification`(`id`,`title`,`message`,`time`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void a(f_2 stmt, NotificationItem value) {
                stmt.a(1, value.getId());
                if (value.getTitle() == null) {
                    // Title and message are bound as SQL NULL when null; id and time are always
                    // bound.
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getTitle());
                }
                if (value.getMessage() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getMessage());
                }
                stmt.a(4, value.getTimestamp());
            }
        };
        this.__preparedStmtOfDeleteAll = new i_2(__db) {
            @Override
            public String a() {
                String _query = "DELETE FROM Notification";
                return _query;
            }
        };
    }

    @Override
    public void deleteAll() {
        // The prepared statement is borrowed here and must be handed back in the finally block.
        final f_2 _stmt = __preparedStmtOfDeleteAll.c();
        __db.g();
        try {
            _stmt.a();
            // Marks the transaction successful; without it the end call rolls back.
            __db.i();
        } finally {
            // Ends the transaction and releases the statement even if the delete throws.
            __db.h();
            __preparedStmtOfDeleteAll.a(_stmt);
        }
    }

    @Override
    public void insert(NotificationItem notification) {
        __db.g();
        try {
            __insertionAdapterOfNotificationItem.a(notification);
            // Reached only if the insert did not throw, so a failed insert is rolled back.
            __db.i();
        } finally {
            __db.h();
        }
    }

    @Override
    public LiveData<List<NotificationItem>> getAll() {
        // Sorting by id descending lists the most recently inserted items first.
        final String _sql = "SELECT * from Notification ORDER BY id DESC";
        final h_2 _statement = h_2.a(_sql, 0);
        return new android.arch.lifecycle.b_2<List<NotificationItem>>() {
            private c_2.b_2 _observer;

            @Override
            protected List<NotificationItem> b() {
                // Register once so the data is recomputed whenever the Notification table changes.
                if (_observer == null) {
                    _observer = new c_2.b_2("Notification") {
                        @Override
                        public void a(Set<String> tables) {
                            // Any change to the table triggers a recompute of the list.
                            d();
                        }
                    };
                    __db.j().b(_observer);
                }
                final Cursor _cursor = __db.a(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
                    final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("time");
                    // Sized to the row count; an empty table yields an empty list, never null.
                    final List<NotificationItem> _result = new ArrayList<NotificationItem>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NotificationItem _item;
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpMessage;
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _item = new NotificationItem(_tmpTitle, _tmpMessage, _tmpTimestamp);
                        final int _tmpId;
                        // The id is set after construction because the constructor takes no id.
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releases the query statement only when this object is garbage collected.
                _statement.b();
            }
        }.c();
    }
}
