package com.elnoren.core.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Describes one table: its name, its columns with their SQL types (index-aligned) and its primary
 * key columns (null for none).
 */
public abstract class DbTable {

    public abstract String getTableName();

    public abstract String[] getColumns();

    public abstract String[] getColumnTypes();

    public abstract String[] getPrimaryKeys();

    /** Brings the table to newVersion; returns true when it was rebuilt. */
    public abstract boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
