package com.evleno.personalcontent.controllers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ui.CursorUtils;

/**
 * A class to handle the max id for individual table
 */
public final class MaxIdManager
{
    /**
     * One lock for all types, so concurrent callers in this process never read the same MAX.
     */
    private final static Object lock = new Object();

    public enum Type
    {
        fileUpload("fileuploads", "fu_id"),
        myChannelNodeItem("structure", "s_id");

        Type(String tableName, String idColumn) {
            this.tableName = tableName;
            this.idColumn = idColumn;
        }

        private final String tableName;
        private final String idColumn;
    }

    public static long nextId(SQLiteDatabase database, Type type)
    {
        synchronized(lock)
        {
            // Failures are passed on to the caller, and no id is returned.
            long id = 0;
            Cursor c = null;

            try
            {
                final String sql;
                switch (type) {
                    // s_id holds text, and CAST makes MAX numeric, so "10" ranks above "9". Only
                    // PersonalChannel rows and reserving rows, which have no profile, count.
                    case myChannelNodeItem:
                        // Make sure we are getting the MAX numeric value of columns
                        sql = "SELECT MAX(" + "CAST(" + type.idColumn + " AS INTEGER)" + ")"
                                + " FROM " + type.tableName
                                + " WHERE " + "s_profile_id='PersonalChannel' OR s_profile_id IS NULL";
                        break;
                    default:
                        sql = "SELECT MAX(" + type.idColumn + ") FROM " + type.tableName;
                        break;
                }

                c = database.rawQuery(sql, null);
                // With no rows id stays 0, so the first id is 1.
                if (c.moveToFirst()) id = c.getInt(0);

                ContentValues values = new ContentValues();
                values.put(type.idColumn, id + 1);

                // The reserving row holds only the id column.
                database.insertOrThrow(type.tableName, null, values);
            }
            catch (Exception ex)
            {
                // Pass the failure on to the caller
                throw ex;
            }
            finally
            {
                CursorUtils.closeQuietly(c);
            }

            // Return next id
            return id + 1;
        }
    }
}
