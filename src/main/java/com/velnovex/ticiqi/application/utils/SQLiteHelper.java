package com.velnovex.ticiqi.application.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The scripts table of flutter.db. The Dart side writes the rows; SQLiteDB reads the columns by
 * position, so they stay in this order: id, title, content, create time.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    public static final String base_taiben_TB_NAME = "base_taiben";

    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + base_taiben_TB_NAME + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, "
                + "content TEXT, "
                + "create_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
