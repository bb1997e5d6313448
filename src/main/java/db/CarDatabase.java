/*
 * Keeps the cars seen in one SQLite table keyed by Bluetooth address. Saving a record for an
 * address already stored replaces its name instead of adding a row. delete removes by address.
 * loadRecords reads every row into a new CarRecord list.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cars the app has seen, one row per Bluetooth address.
 */
public class CarDatabase extends SQLiteOpenHelper {
    public static final String DB_NAME = "cars.db";
    public static final int DB_VERSION = 1;
    public static final String TABLE = "car";

    public CarDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // address is the primary key, which is what makes the CONFLICT_REPLACE insert in save
        // overwrite a row rather than duplicate it.
        db.execSQL("CREATE TABLE " + TABLE + " (address TEXT PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the record, or replaces the one stored under the same address.
     */
    public void save(CarRecord record) {
        ContentValues values = new ContentValues();
        values.put("address", record.address);
        values.put("name", record.name);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(CarRecord record) {
        getWritableDatabase().delete(TABLE, "address = ?", new String[]{record.address});
    }

    public List<CarRecord> loadRecords() {
        List<CarRecord> records = new ArrayList<CarRecord>();
        // Columns are asked for name first, then address, matching CarRecord's constructor order,
        // so index 0 is the name and index 1 is the address.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name", "address"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                records.add(new CarRecord(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return records;
    }
}
