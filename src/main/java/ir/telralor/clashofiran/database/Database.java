/*
 * Stores name/value string pairs in one SQLite table, `datas`, which the nested helper creates. A
 * caller builds a Database and calls `open()` to get the writable handle kept in `db`. It then
 * uses `insert`, `getValue` and `update`, which all go through that handle, and finally calls
 * `close()`. `open()` has to come first, because only it assigns `db`.
 */
package ir.telralor.clashofiran.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class Database {


    /**
     * `helper` owns the connection; `db` is the handle from `open()` that every data method uses.
     */
    DbHelper helper;
    SQLiteDatabase db;
    final Context context;


    public Database(Context context) {
        this.context = context;
        helper = new DbHelper(context);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "ClashOfIran";
        /**
         * Raising this number makes `onUpgrade` run on existing installs, which drops the table
         * and with it every stored pair.
         */
        private static final int DATABASE_VERSION = 2;

        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // A failed create is printed and swallowed, so the helper still hands back a database,
            // and that database may have no `datas` table.
            try {
                String CREATE_DATAS_TABLE = "create table datas (id integer primary key autoincrement, name text not null, value text not null);";
                sqLiteDatabase.execSQL(CREATE_DATAS_TABLE);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // The upgrade does not migrate data: it drops the table and rebuilds it empty through
            // `onCreate`.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS datas");
            onCreate(sqLiteDatabase);
        }
    }

    public long insert(String name, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("value", value);
        // `name` has no unique constraint, so inserting an existing name adds a second row.
        // Returns the new row id, or -1 when the insert fails.
        return db.insert("datas", null, contentValues);
    }

    /**
     * The argument is matched against the `name` column, and only the `value` column comes back.
     * When nothing matches, `moveToFirst` leaves the cursor empty, so callers must check its
     * count.
     */
    public Cursor getValue(String value) throws SQLException {
        Cursor mCursor = db.query(true, "datas", new String[]{"value"}, "name" + "=?", new String[]{String.valueOf(value)}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    public Database open() throws SQLException {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    public boolean update(String key, String value) {
        ContentValues args = new ContentValues();
        args.put("value", value);
        // Every row with that name is changed. The result is true when at least one row matched.
        return db.update("datas", args, "name" + "=?", new String[]{String.valueOf(key)}) > 0;
    }
}
