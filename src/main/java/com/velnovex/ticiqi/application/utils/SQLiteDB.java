/*
 * Keeps one process-wide writable connection to flutter.db and reads every taiben row into Taiben
 * beans; getInstance creates that connection lazily on its first call.
 */
package com.velnovex.ticiqi.application.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovex.ticiqi.application.bean.Taiben;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDB {

    public static final String TAG = "SQLiteDB";

    public static final String DB_NAME = "flutter.db";

    public static final int VERSION = 1;

    private static SQLiteDB sqliteDB;

    private SQLiteDatabase db;

    private SQLiteDB(Context context) {
        SQLiteHelper sqliteHelper = new SQLiteHelper(context, DB_NAME, null, VERSION);
        db = sqliteHelper.getWritableDatabase();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context from the
     * first call is kept, and contexts passed later are ignored.
     */
    public synchronized static SQLiteDB getInstance(Context context) {
        if (sqliteDB == null) {
            sqliteDB = new SQLiteDB(context);
        }
        return sqliteDB;
    }

    public List<Taiben> getTaibens() {
        List<Taiben> taibenList = new ArrayList<Taiben>();
        // A null projection returns all columns, so the indexes below rely on the table's column
        // order: 0 id, 1 title, 2 content, 3 create time.
        Cursor cursor = db.query(SQLiteHelper.base_taiben_TB_NAME, null, null, null, null, null, null);
        // On an empty table isAfterLast is already true, so an empty list is returned.
        cursor.moveToFirst();
        // Rows whose title column is null are skipped.
        while (!cursor.isAfterLast()) {
            if (cursor.getString(1) == null) {
                cursor.moveToNext();
                continue;
            }
            Taiben taiben = new Taiben();
            taiben.setTaibenId(cursor.getInt(0));
            taiben.setTitle(cursor.getString(1));
            taiben.setContent(cursor.getString(2));
            taiben.setCreateTime(cursor.getString(3));
            taibenList.add(taiben);
            cursor.moveToNext();
        }
        cursor.close();
        return taibenList;
    }




}
