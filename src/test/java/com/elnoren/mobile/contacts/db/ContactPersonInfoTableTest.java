/*
 * Checks the contact-person table through the helper returned by ContactDbHelper.getInstance. A
 * contact with every field set must come back unchanged, and the live table's columns must match
 * COLUMNS and COLUMN_TYPES in order. onUpgrade must rebuild the table only when the old version is
 * below 30. Both tests run under Robolectric against the application context.
 */
package com.elnoren.mobile.contacts.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.google.gson.Gson;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactPersonInfoTableTest {

    @Test
    public void tableHasItsColumnsAndRowsReadBackWhole() {
        ContactDbHelper helper = ContactDbHelper.getInstance(RuntimeEnvironment.getApplication());
        // Every field gets a distinct non-default value, so a column that the save or the query
        // drops or swaps shows up in the JSON comparison below.
        ContactPersonInfo c = new Gson().fromJson("{id:7,uid:'u',puid:'t1',fid:'f',dxfid:'d',ppfid:'pp',name:'n',"
                + "nick:'k',cata:2,phone:'1',email:'e',fullpinyin:'fp',simplepinyin:'sp',dept:'de',rights:'r',"
                + "pic:'pi',type:3,sex:1,status:4,schoolname:'s',topsign:5,insertTime:6,attentionTime:8,alias:'a'}",
                ContactPersonInfo.class);
        helper.saveContacts(Collections.singletonList(c));
        assertEquals(new Gson().toJson(c), new Gson().toJson(helper.queryContact("t1")));

        Cursor info = helper.getReadableDatabase().rawQuery("PRAGMA table_info(" + ContactPersonInfoTable.TABLE_NAME + ")", null);
        for (int i = 0; i < ContactPersonInfoTable.COLUMNS.length; i++) {
            assertTrue(info.moveToNext());
            assertEquals(ContactPersonInfoTable.COLUMNS[i], info.getString(1));
            assertEquals(ContactPersonInfoTable.COLUMN_TYPES[i].trim(), info.getString(2).toLowerCase());
        }
        // No row may be left over, so the table holds exactly the listed columns and no more.
        assertFalse(info.moveToNext());
        info.close();
    }

    @Test
    public void upgradeFromBefore30RebuildsTheTable() {
        ContactDbHelper helper = ContactDbHelper.getInstance(RuntimeEnvironment.getApplication());
        ContactPersonInfo c = new ContactPersonInfo();
        c.setPuid("t2");
        helper.saveContacts(Collections.singletonList(c));
        SQLiteDatabase db = helper.getWritableDatabase();
        // Going from 30 to 31 returns false and keeps the saved row; going from 29 to 30 returns
        // true and the row is gone, so only the older version empties the table.
        assertFalse(new ContactPersonInfoTable().onUpgrade(db, 30, 31));
        assertEquals("t2", helper.queryContact("t2").getPuid());
        assertTrue(new ContactPersonInfoTable().onUpgrade(db, 29, 30));
        assertNull(helper.queryContact("t2"));
    }
}
