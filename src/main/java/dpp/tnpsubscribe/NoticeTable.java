package dpp.tnpsubscribe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.SimpleDateFormat;

/**
 * The SQLite table of notices. Each notice is held once, by its bodyhash; storing a new one posts
 * its notification and tells the listeners of PROPERTY_NOTICE_ADDED on the main thread.
 */
public class NoticeTable {
    public static String PROPERTY_NOTICE_ADDED = "NoticeAdded";
    private static final String TABLE_NAME = "NoticeTable";
    private static final String ORDER = "noticetime DESC";
    private final Context context;
    private final SQLiteDatabase db;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NoticeTable(Context context) {
        this.context = context;
        db = new SQLiteOpenHelper(context, "notices.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, company TEXT,"
                        + " body TEXT, category TEXT, noticetime TEXT, type INTEGER,"
                        + " bodyhash TEXT NOT NULL UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        changes.addPropertyChangeListener(property, listener);
    }

    /**
     * 0 gives all notices, 3 the internship ones and 4 the placement ones, newest first.
     */
    public Cursor GetNoticeCursor(int dock) {
        return db.query(TABLE_NAME, null, typeCondition(dock), null, null, null, ORDER);
    }

    /**
     * The notices of the dock whose company, category or body holds query, under typequery (a
     * condition on type, or empty).
     */
    public Cursor GetNoticeCursor(int dock, String query, String typequery) {
        String where = "(company LIKE ? OR category LIKE ? OR body LIKE ?)";
        String dockCondition = typeCondition(dock);
        if (dockCondition != null)
            where += " AND " + dockCondition;
        if (typequery.trim().length() > 0)
            where += " AND " + typequery;
        String like = "%" + query + "%";
        return db.query(TABLE_NAME, null, where, new String[]{like, like, like}, null, null, ORDER);
    }

    private static String typeCondition(int dock) {
        if (dock == 3)
            return "type=" + Notice.INTERNSHIP_TYPE;
        if (dock == 4)
            return "type=" + Notice.PLACEMENT_TYPE;
        return null;
    }

    /**
     * Stores the notice unless one with its bodyhash is held already. Returns whether it was new.
     */
    public boolean addNotice(Notice notice) {
        final ContentValues cv = new ContentValues();
        cv.put("_id", notice.id);
        cv.put("company", notice.company);
        cv.put("body", notice.noticeBody);
        cv.put("category", notice.category);
        cv.put("noticetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(notice.noticeTime));
        cv.put("type", notice.type);
        cv.put("bodyhash", notice.bodyhash);
        if (db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1)
            return false;
        Notice.sendNotification(context, cv);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                changes.firePropertyChange(PROPERTY_NOTICE_ADDED, null, cv);
            }
        });
        return true;
    }
}
