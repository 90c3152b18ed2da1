/*
 * Stores browsing history in a SQLite table as one JSON text blob per package and reads it back a
 * page at a time, newest first. The helper opens the database named after the history table. Every
 * method opens a writable handle and closes it before returning, so callers need no setup or
 * teardown. insert clears the package's previous row first, so viewing an app again moves it to
 * the top of the list.
 */
package com.renvoto.apkStore.home.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHistory extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop and recreate the table, erasing all stored history.
     */
    private static final int DATABASE_VERSION = 2;

    public DBHistory(Context context) {
        super(context, HistoryItem.TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HistoryItem.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + HistoryItem.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Deleting first keeps one row per package through this path, and the new row gets a higher
     * autoincrement id so it sorts first. Returns the new row id, or -1 from SQLiteDatabase.insert
     * on failure.
     */
    public long insert(String package_name, String history_data) {
        deleteItem(package_name);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(HistoryItem.COLUMN_DATA, new String(history_data.getBytes(), "UTF-8"));
            values.put(HistoryItem.COLUMN_PACKAGE_NAME, package_name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        long id = db.insert(HistoryItem.TABLE_NAME, null, values);
        db.close();
        return id;
    }

    public JSONArray getAllInJSONArray(int page_n, int per_page) {

        JSONArray jsonArray = new JSONArray();
        // Offset is (page_n - 1) * per_page, so page_n 3 with per_page 20 gives LIMIT 40,20, the
        // 41st to 60th newest rows; page_n is expected to start at 1.
        String selectQuery = "SELECT  * FROM " + HistoryItem.TABLE_NAME + " ORDER BY " +
                HistoryItem.COLUMN_ID + " DESC LIMIT " + String.valueOf((page_n - 1) * per_page) + "," + String.valueOf(per_page);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                JSONObject jsonObject;
                String data;

                try {
                    // A row whose data is not valid JSON is logged and skipped, so a page may hold
                    // fewer than per_page objects even when more rows exist.
                    data = cursor.getString(cursor.getColumnIndex(HistoryItem.COLUMN_DATA));
                    jsonObject = new JSONObject(new String(data.getBytes(), "UTF-8"));
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return jsonArray;
    }

    /**
     * Uses the same paging as getAllInJSONArray but returns raw rows with only id and data filled.
     */
    public List<HistoryItem> getAll(int page_n, int per_page) {
        List<HistoryItem> items = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + HistoryItem.TABLE_NAME + " ORDER BY " +
                HistoryItem.COLUMN_ID + " DESC LIMIT " + String.valueOf((page_n - 1) * per_page) + "," + String.valueOf(per_page);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HistoryItem item = new HistoryItem();
                item.id = cursor.getInt(cursor.getColumnIndex(HistoryItem.COLUMN_ID));
                item.data = cursor.getString(cursor.getColumnIndex(HistoryItem.COLUMN_DATA));
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return items;
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + HistoryItem.TABLE_NAME);
        db.close();
    }

    public void deleteItem(String package_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(HistoryItem.TABLE_NAME,
                HistoryItem.COLUMN_PACKAGE_NAME + " = ?", new String[]{package_name});
        db.close();
    }

}
