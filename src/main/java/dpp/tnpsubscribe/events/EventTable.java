/*
 * Stores events in one SQLite table and reads them back as Event objects. The helper and database
 * handle are static, so every EventTable shares the one connection opened by the first instance.
 * insertEvent writes each event with its eid as row id and its dates formatted with the resource
 * date format; getAllEvents reads every row and rebuilds Events through the same constructor,
 * which parses the dates back. The unique bodyhash and the primary key make re-inserting an
 * already stored event fail for that row only.
 */
package dpp.tnpsubscribe.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import dpp.tnpsubscribe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EventTable {
    /**
     * Shared by all instances; opened once and never closed here.
     */
    static SQLiteDatabase sqLiteDatabase = null;
    static EventReaderDbHelper mDbHelper = null;
    private Context context;
    public EventTable(Context context) {
        this.context = context;
        if (mDbHelper == null) mDbHelper = new EventReaderDbHelper(context);
        if(sqLiteDatabase == null) sqLiteDatabase = mDbHelper.getWritableDatabase();
    }

    public abstract static class EventColumns implements BaseColumns {
        public static final String TABLE_NAME = "EventTable";
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String DATETIME_TYPE = " DATETIME";
    private static final String COMMA_SEP = ",";
    /**
     * Built when EventTable is first loaded, from whatever Constants holds at that moment, so
     * Constants must already be initialised or the column names come out as "null".
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + EventColumns.TABLE_NAME + " (" +
                    EventColumns._ID + " INTEGER PRIMARY KEY," +
                    Constants.BODY + TEXT_TYPE + COMMA_SEP +
                    Constants.CATEGORY + TEXT_TYPE + COMMA_SEP +
                    Constants.TITLE + TEXT_TYPE + COMMA_SEP +
                    Constants.CREATED_AT + DATETIME_TYPE + COMMA_SEP +
                    Constants.BODYHASH + TEXT_TYPE + " NOT NULL UNIQUE" + COMMA_SEP +
                    Constants.TYPENO + " INTEGER DEFAULT 0" + COMMA_SEP +
                    Constants.ATTACHMENT + TEXT_TYPE + COMMA_SEP +
                    Constants.START + DATETIME_TYPE + COMMA_SEP +
                    Constants.END + DATETIME_TYPE + COMMA_SEP +
                    Constants.VENUE + TEXT_TYPE + COMMA_SEP +
                    Constants.DEPT + TEXT_TYPE + COMMA_SEP +
                    Constants.TYPENAME + TEXT_TYPE + COMMA_SEP +
                    Constants.UNAME + TEXT_TYPE + " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + EventColumns.TABLE_NAME;

    /**
     * Opens the database file named by the resource string; onCreate runs only when that file does
     * not exist yet.
     */
    public class EventReaderDbHelper extends SQLiteOpenHelper {

        public static final int DATABASE_VERSION = 1;

        public EventReaderDbHelper(Context context) {
            super(context, context.getString(R.string.event_database_name), null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table with all stored events and recreates it empty.
            db.execSQL(SQL_DELETE_ENTRIES);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade is handled exactly like an upgrade, so it also discards all stored rows.
            onUpgrade(db, oldVersion, newVersion);
        }

    }

    /**
     * Returns true only if every non-null event was inserted; for example, three events of which
     * one repeats a stored bodyhash leave two new rows and return false.
     */
    public boolean insertEvent(List<Event> events){
        boolean stored = true;
        for(Event event: events) {
            // An event whose dates could not be read comes as null and is skipped.
            if(event == null) continue;
            ContentValues values = new ContentValues();
            // Uses the same format the Event constructor parses with, so a stored date reads back
            // as the same value.
            SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_format));
            values.put(EventColumns._ID, event.eid);
            values.put(Constants.BODY, event.body);
            values.put(Constants.BODYHASH, event.bodyhash);
            values.put(Constants.CATEGORY, event.category);
            values.put(Constants.TITLE, event.title);
            values.put(Constants.CREATED_AT, dateFormat.format(event.created_at));
            values.put(Constants.TYPENO, event.typeno);
            values.put(Constants.ATTACHMENT, event.attachment);
            values.put(Constants.DEPT, event.dept);
            values.put(Constants.START, dateFormat.format(event.start));
            values.put(Constants.END, dateFormat.format(event.end));
            values.put(Constants.UNAME, event.uname);
            values.put(Constants.VENUE, event.venue);
            values.put(Constants.TYPENAME, event.type);
            // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
            // throwing.
            long r = sqLiteDatabase.insert(
                    EventColumns.TABLE_NAME,
                    null,
                    values);
            // One already held (same id or bodyhash) fails alone; the rest are still stored.
            if(r == -1) {
                stored = false;
            }
        }
        return stored;
    }

    /**
     * Returns one Event per row that could be rebuilt; rows whose dates fail to parse are logged
     * and left out, and an empty table gives an empty list.
     */
    public List<Event> getAllEvents() {
        Cursor c = sqLiteDatabase.query(
                EventColumns.TABLE_NAME, null, null, null, null, null, null);
        List<Event> retList = new ArrayList<>();
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            try {
                Event event = cursorToEvent(c);
                retList.add(event);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        c.close();
        return retList;
    }

    /**
     * Returns -1 when the cursor has no column with that name.
     */
    private int index(String str, Cursor c) {
        return c.getColumnIndex(str);
    }

    private Event cursorToEvent(Cursor c) throws ParseException {
        Event event = new Event(context, c.getInt(index(EventColumns._ID, c)), c.getString(index(Constants.UNAME, c)),
                c.getString(index(Constants.CATEGORY, c)), c.getString(index(Constants.TITLE, c)),
                c.getString(index(Constants.BODY, c)), c.getString(index(Constants.CREATED_AT, c)),
                c.getString(index(Constants.BODYHASH, c)),  c.getInt(index(Constants.TYPENO, c)),
                c.getString(index(Constants.START, c)), c.getString(index(Constants.END, c)),
                c.getString(index(Constants.VENUE, c)), c.getString(index(Constants.ATTACHMENT, c)),
                c.getString(index(Constants.DEPT, c)), c.getString(index(Constants.TYPENAME, c)));
        return event;
    }
}
