/*
 * Defines the downloads table: its name, its column names and the SQL that creates it, the integer
 * state codes kept in its state column, and a plain record whose public fields mirror one row. It
 * also holds the timeout that NewDownload applies to its HTTP connection.
 */
package Utlis.download;

public class DownloadItem {

    public static final String TABLE_NAME = "downloads";

    /**
     * The state column is stored under the name "complete", so queries must go through
     * COLUMN_STATE rather than the word "state".
     */
    public static final String
            COLUMN_ID = "id",
            COLUMN_FILE_ID= "file_id",
            COLUMN_FILE_SIZE= "size",
            COLUMN_FILE_TITLE= "file_title",
            COLUMN_FILE_ICON = "file_icon",
            COLUMN_PACKAGE_NAME = "package_name",
            COLUMN_DOWNLOADED_SO_FAR ="downloaded_bytes",
            COLUMN_URL = "url",
            COLUMN_TITLE = "title",
            COLUMN_FILE_TYPE = "type",
            COLUMN_CATEGORY = "category",
            COLUMN_PROGRESS= "progress",
            COLUMN_TIME = "time",
            COLUMN_LAST_MODIFIED = "last_modified",
            COLUMN_STATE = "complete";


    /**
     * NOT_FOUND is -1, apart from the codes 0 to 7 that go in the state column. NewDownload writes
     * STARTING, RUNNING, COMPLETED and FAILED, and reads CANCELED and PAUSED.
     */
    public static final int
            NOT_FOUND = -1,PENDING = 0,
            RUNNING = 1,
            PAUSED = 2,
            COMPLETED = 3,
            CANCELED=4,
            STARTING = 5,
            FAILED = 6,
            SCHEDULE=7;

    /**
     * Rows get their id from AUTOINCREMENT and start with progress 0 and state PENDING when those
     * columns are left out of an insert.
     */
    final public static String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_FILE_ID+ " INTEGER,"+
                    COLUMN_FILE_SIZE+ " INTEGER,"+
                    COLUMN_FILE_TITLE+ " TEXT,"+
                    COLUMN_FILE_ICON+  " TEXT,"+
                    COLUMN_PACKAGE_NAME +" TEXT,"+
                    COLUMN_DOWNLOADED_SO_FAR +" INTEGER,"+
                    COLUMN_URL + " TEXT," +
                    COLUMN_TITLE + " TEXT," +
                    COLUMN_FILE_TYPE + " TEXT," +
                    COLUMN_CATEGORY + " TEXT," +
                    COLUMN_PROGRESS+ " INTEGER MAX(100) DEFAULT 0,"+
                    COLUMN_TIME + " INTEGER," +
                    COLUMN_LAST_MODIFIED + " INTEGER," +
                    COLUMN_STATE + " INTEGER DEFAULT "+PENDING+")";


    public int id;
    public int file_id;
    public int progress;
    /**
     * size and downloaded are long so that files over Integer.MAX_VALUE bytes still count
     * correctly.
     */
    public long size;
    public long downloaded;
    public int state;
    public String url;
    public String title;
    public String category;
    public String file_title;
    public String file_icon;
    public String package_name;
    public String category1;
    public long time;

    /**
     * Milliseconds, as HttpURLConnection takes them: 15 seconds for connecting and for each read.
     */
    public static final int TIME_OUT=15000;

    /**
     * Each field goes on its own line. Null strings print as "null", and time and category1 are
     * left out.
     */
    @Override
    public String toString() {
        return "\n id = "+String.valueOf(id)+
                "\n file_id = "+String.valueOf(file_id)+
                "\n progress = "+String.valueOf(progress)+
                "\n size = "+String.valueOf(size)+
                "\n downloaded = "+String.valueOf(downloaded)+
                "\n state = "+String.valueOf(state)+
                "\n url = "+url+
                "\n title = "+title+
                "\n file_title = "+file_title+
                "\n file_icon = "+file_icon+
                "\n package_name = "+package_name+
                "\n category = "+category;
    }
}
