/*
 * Wraps one table of autoincrement ids and package names: callers add by name, read all rows in id
 * order, and delete by id. The table has no uniqueness constraint, so callers check for an
 * existing name before adding, as AdsActivity does.
 */
package media.photo.editor.tool.softwareupdate.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the package names of the apps that a scan found with an update.
 */
public class SQLite extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "updates.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ITEMS = "items";
    private static final String KEY_ID = "id";
    private static final String KEY_PK_NAME = "pk_name";

    public SQLite(Context context) {
        // The database file isn't opened here; SQLiteOpenHelper opens it, running onCreate if
        // needed, on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps deleted ids from being reused, so id order stays insertion order
        // even after deletions.
        db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PK_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops every stored row before the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
        onCreate(db);
    }

    public void additem(String pkName) {
        ContentValues values = new ContentValues();
        values.put(KEY_PK_NAME, pkName);
        // The row id that insert returns is discarded; callers learn ids only through getAllitems.
        getWritableDatabase().insert(TABLE_ITEMS, null, values);
    }

    public List<SQLiteData> getAllitems() {
        List<SQLiteData> items = new ArrayList<>();
        // Ordering by id returns the oldest rows first; getInt(0) and getString(1) below depend on
        // this projection's column order.
        Cursor cursor = getReadableDatabase().query(TABLE_ITEMS, new String[]{KEY_ID, KEY_PK_NAME},
                null, null, null, null, KEY_ID);
        try {
            while (cursor.moveToNext()) {
                items.add(new SQLiteData(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            // Closing in finally releases the cursor even when a read throws.
            cursor.close();
        }
        return items;
    }

    public void deleteitem(int id) {
        // Deletes at most one row because id is the primary key; an unknown id deletes nothing.
        getWritableDatabase().delete(TABLE_ITEMS, KEY_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
