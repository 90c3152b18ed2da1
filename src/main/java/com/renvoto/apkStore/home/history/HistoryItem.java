/*
 * Names the history table, its columns and its CREATE statement for DBHistory, and holds one row's
 * fields when DBHistory.getAll reads id and data.
 */
package com.renvoto.apkStore.home.history;

public class HistoryItem {

    public int id;

    public String title;
    public String package_name;
    public String data;


    public static final String TABLE_NAME = "history";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_FILE_ID = "app_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_DATA = "data";

    /**
     * AUTOINCREMENT ids only increase, which DBHistory relies on when it orders by id descending
     * to list the newest entries first.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_FILE_ID + " INTEGER,"
                    + COLUMN_TITLE + " TEXT,"
                    + COLUMN_PACKAGE_NAME + " TEXT,"
                    + COLUMN_DATA + " TEXT"
                    + ")";


}
