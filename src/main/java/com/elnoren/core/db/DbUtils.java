/*
 * Builds and runs the table DDL for a DbTable description. createTable turns the column and type
 * arrays into a CREATE TABLE statement with an optional primary key clause. dropTable removes a
 * table by name. The IF NOT EXISTS and IF EXISTS forms let either call be repeated without an SQL
 * error.
 */
package com.elnoren.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class DbUtils {

    /** Creates the table from the description's columns and types (each type starts with a space). */
    public static void createTable(SQLiteDatabase db, DbTable table, String tableName) {
        // The name is passed in rather than read from table.getTableName(), so one description can
        // create a table under another name.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        String[] columns = table.getColumns();
        String[] types = table.getColumnTypes();
        for (int i = 0; i < columns.length; i++) {
            // Columns {"id","name"} with types {" INTEGER"," TEXT"} give "id INTEGER, name TEXT".
            // The types array must be at least as long as the columns array, or this index throws.
            sql.append(i > 0 ? ", " : "").append(columns[i]).append(types[i]);
        }
        String[] keys = table.getPrimaryKeys();
        // A null or empty key array adds no PRIMARY KEY clause.
        if (keys != null && keys.length > 0) {
            sql.append(", PRIMARY KEY (").append(TextUtils.join(", ", keys)).append(")");
        }
        db.execSQL(sql.append(")").toString());
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
