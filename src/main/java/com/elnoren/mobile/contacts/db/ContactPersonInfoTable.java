/*
 * Describes the ContactPersonInfo database table for DbTable: its name, its column names with a
 * matching list of SQL types, no primary key, and an upgrade rule that rebuilds the table when
 * coming from an old schema version.
 */
package com.elnoren.mobile.contacts.db;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.DbTable;

/**
 * 通讯录
 */

public class ContactPersonInfoTable extends DbTable{
    public static final String TABLE_NAME = "ContactPersonInfo";
    public static final String ID = "id";
    public static final String UID = "uid";
    public static final String PUID = "puid";
    public static final String FID = "fid";
    public static final String DXFID = "dxfid";
    public static final String PPFID = "ppfid";
    public static final String NAME = "name";
    public static final String NICK = "nick";
    public static final String CATA = "cata";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String FULL_PINYIN = "fullpinyin";
    public static final String SIMPLE_PINYIN = "simplepinyin";
    public static final String DEPT = "dept";
    public static final String RIGHTS = "rights";
    public static final String PIC = "pic";
    public static final String TYPE = "type";
    public static final String SEX = "sex";
    public static final String STATUS = "status";
    public static final String SCHOOL_NAME = "schoolname";
    public static final String TOP_SIGN = "topsign";
    public static final String INSERT_TIME = "insertTime";
    public static final String ATTENTION_TIME = "attentionTime";
    public static final String ALIAS = "alias";

    /**
     * Order matters: COLUMN_TYPES gives each type at the same index as its column here, so a new
     * column must be added to both arrays at the same position.
     */
    public static final String[] COLUMNS = {
            ID,
            UID,
            PUID,
            FID,
            DXFID,
            PPFID,
            NAME,
            NICK,
            CATA,
            PHONE,
            EMAIL,
            FULL_PINYIN,
            SIMPLE_PINYIN,
            DEPT,
            RIGHTS,
            PIC,
            TYPE,
            SEX,
            STATUS,
            SCHOOL_NAME,
            TOP_SIGN,
            INSERT_TIME,
            ATTENTION_TIME,
            ALIAS
    };

    /**
     * Twenty-four entries, one for each column in COLUMNS and in the same order, as the trailing
     * notes show; each type string starts with a space.
     */
    public static final String COLUMN_TYPES[] = {
        " integer",//id
        " text",//uid
        " text",//puid
        " text",//fid
        " text",//dxfid
        " text",//ppfid
        " text",//name
        " text",//nick
        " integer",//cata
        " text",//phone
        " text",//email
        " text",//fullpinyin
        " text",//simplepinyin
        " text",//dept
        " text",//rights
        " text",//pic
        " integer",//type
        " integer",//sex
        " integer",//status
        " text",//school name
        " integer",//topsign
        " integer",//insertTime
        " integer",//attentionTime
        " text",//alias
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    /**
     * Declares no primary key by returning null.
     */
    @Override
    public String[] getPrimaryKeys() {
        return null;
    }

    /**
     * Any upgrade from a version below 30 drops the table and creates it again, discarding every
     * stored contact, and returns true only in that case; newVersion is not consulted, and from 30
     * onward the table is left as it is.
     */
    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean needRebuild = false;
        // 旧版本低于30时删除并重建表
        if (oldVersion < 30) {
            com.elnoren.core.db.DbUtils.dropTable(db, getTableName());
            com.elnoren.core.db.DbUtils.createTable(db, this, getTableName());
            needRebuild = true;
        }
        return needRebuild;
    }
}
