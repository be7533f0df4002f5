/*
 * Holds one process-wide writable database: createDBInstance opens it on the first call only, so
 * later calls, and their contexts, reuse that same handle.
 */
package com.elraro.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class IDatabaseConnection {

    public static SQLiteDatabase database;
    public static MySQLiteHelper dbHelper;

    public static void createDBInstance(Context pContext) {
        if (dbHelper == null) {
            dbHelper = new MySQLiteHelper(pContext);
            database = dbHelper.getWritableDatabase();
        }
    }

}
