/*
 * Keeps a SQLite table of download records, one row per download, addressed by an autoincrement
 * id, by file_id or by package_name. Callers insert a row, then write size, progress and
 * downloaded_bytes, and move the state held in the complete column between DownloadItem codes. The
 * readers turn rows into progress numbers, state codes, DownloadItem snapshots or id lists. The
 * time column acts as a shared freshness stamp. Rows that are RUNNING or PENDING and were stamped
 * longer ago than DownloadItem.TIME_OUT count as stale, and syncAllDownloads can mark those rows
 * CANCELED. Progress writes take effect only while a row is RUNNING, so the state has to be set
 * before progress is reported.
 */
package Utlis.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method gets its own database handle from the helper through getWritableDatabase or
 * getReadableDatabase, so callers never open or pass a connection themselves.
 */
public class DBDownloads extends SQLiteOpenHelper
{
    /**
     * This one string names both the database file given to the helper and the only table, which
     * every query below refers to.
     */
    private static final String DATABASE_NAME = "downloads";
    /**
     * Raising this number makes onUpgrade run on the next open, and onUpgrade drops every stored
     * download.
     */
    private static final int DATABASE_VERSION = 3;

    public DBDownloads(Context context)
    {
        // Passing a null CursorFactory gives the platform's default cursors for every query made
        // here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The complete column holds DownloadItem state codes and starts at 0. The time column
        // receives System.currentTimeMillis values. size and downloaded_bytes are byte counts that
        // other methods fill in after insert.
        String CREATE_SQL = "CREATE TABLE " + DATABASE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "file_id INTEGER," +
                "size INTEGER," +
                "file_title TEXT," +
                "file_icon TEXT," +
                "package_name TEXT," +
                "downloaded_bytes INTEGER," +
                "url TEXT," +
                "title TEXT," +
                "type TEXT," +
                "category TEXT," +
                "progress INTEGER MAX(100) DEFAULT 0," +
                "time INTEGER," +
                "last_modified INTEGER," +
                "complete INTEGER DEFAULT 0" +
                ")";
        // The helper calls this only when the database file has no schema yet, so a schema change
        // also needs a higher DATABASE_VERSION.
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, for example from 2 to 3, deletes the table instead of migrating it,
        // so all download history is lost.
        final String VERSION_UPGRADE = "DROP TABLE IF EXISTS " + DATABASE_NAME;
        db.execSQL(VERSION_UPGRADE);
        // Recreating the table through onCreate keeps a single schema definition for both fresh
        // installs and upgrades.
        onCreate(db);
    }

    public long insert(String package_name,int file_id,String file_title,String file_icon, String title,String type) {
        //replaces any earlier row for the same package
        deleteDownloadByPackageName(package_name);
        // The delete runs first, so a package can have only one row when rows are added through
        // this method.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("package_name", package_name);
        values.put("title", title);
        values.put("file_title", file_title);
        values.put("file_icon", file_icon);
        values.put("file_id", file_id);
        values.put("type", type);
        // Stamping the creation time puts a new row inside the TIME_OUT window that the running
        // and active queries use.
        values.put("time", System.currentTimeMillis());
        // An empty category makes new rows match getAllDownloads(limit, "") until setCategory
        // changes it.
        values.put("category", "");
        long inserted = database.insert(DATABASE_NAME, null, values);
        // The handle is closed after the write. The next getWritableDatabase call reopens it
        // through the helper.
        database.close();
        // This is the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
        return inserted;
    }

    /**
     * Every row with this file_id gets the size. The return value counts those rows, so 0 means no
     * download with that file_id exists.
     */
    public int setSizeByFileId(int file_id, long size) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("size", size);
        return database.update(DATABASE_NAME, args, "file_id = ? ", new String[] { String.valueOf(file_id) });
    }

    /**
     * This works like setSizeByFileId but matches on package_name. Because insert keeps one row
     * per package, it normally returns 0 or 1.
     */
    public int setSizeByPackageName(String package_name, long size) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("size", size);
        return database.update(DATABASE_NAME, args, "package_name = ? ", new String[] { package_name });
    }

    /**
     * Returns the size last written by setSizeByFileId or setSizeByPackageName. -1 stands for a
     * missing row rather than for any stored size.
     */
    public long getSizeByFileId(int file_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        long value;
        // Reads the first row whose file_id matches, or -1 when none does.
        Cursor cursor = db.query(DATABASE_NAME, new String[] { "size" },
                "file_id=?",
                new String[]{ String.valueOf(file_id) }, null, null, null, null);
        value = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("size")) : -1;
        cursor.close();
        return value;
    }

    /**
     * Unlike getDownloadById, this returns null when no row has the id. Only id, title and
     * package_name are set, and file_id is forced to 0 whatever the row holds.
     */
    public DownloadItem getDownload(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(DATABASE_NAME, new String[] { "title", "package_name"  },
                "id=?", new String[] { String.valueOf(id) }, null, null, null, null);

        DownloadItem item = new DownloadItem();
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The id comes from the argument, narrowed from long to int, and is not read back from
            // the row.
            item.id = (int) id;
            item.file_id = 0;
            item.title = cursor.getString(cursor.getColumnIndex("title"));
            item.package_name = cursor.getString(cursor.getColumnIndex("package_name"));
        } else {
            return null;
        }
        return item;
    }

    /**
     * Only the state changes. Unlike changeStateByPackageName, time is left alone, so the row's
     * place in the TIME_OUT and 60 second windows stays where it was.
     */
    public int changeStateByFileId(int file_id, int state) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("complete", state);
        return database.update(DATABASE_NAME, args, "file_id = ? ", new String[] { String.valueOf(file_id) });
    }

    public int changeStateByPackageName(String package_name, int state) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("complete", state);
        // Refreshing time along with the state makes a row set to RUNNING count as active for a
        // full TIME_OUT, and makes a COMPLETED row show up in getRecentlyComplete for the next
        // minute.
        args.put("time", System.currentTimeMillis());
        return database.update(DATABASE_NAME, args, "package_name = ? ", new String[] { package_name });
    }

    /**
     * This moves every row in one state to another and stamps them all with the current time. For
     * example, changeState(DownloadItem.RUNNING, DownloadItem.CANCELED) cancels each running row
     * at once.
     */
    public int changeState(int current_state, int state) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("complete", state);
        args.put("time", System.currentTimeMillis());
        return database.update(DATABASE_NAME, args, "complete = ? ", new String[] { String.valueOf(current_state) });
    }

    /**
     * The complete = RUNNING filter drops progress for rows that are pending, canceled, failed or
     * completed, and the method then returns 0. Each accepted update also refreshes time, so
     * regular progress reports keep a RUNNING row inside the TIME_OUT window.
     */
    public int updateProgressByFileId(int file_id, int progress, long downloaded_bytes) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("progress", progress);
        args.put("downloaded_bytes", downloaded_bytes);
        args.put("time", System.currentTimeMillis());
        return database.update(DATABASE_NAME, args, "file_id = ? and complete = ?", new String[] { String.valueOf(file_id), String.valueOf(DownloadItem.RUNNING) });
    }

    /**
     * This is the package_name form of updateProgressByFileId, with the same RUNNING-only filter
     * and the same time refresh.
     */
    public int updateProgressByPackageName(String package_name, int progress, long downloaded_bytes) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("progress", progress);
        args.put("downloaded_bytes", downloaded_bytes);
        args.put("time", System.currentTimeMillis());
        return database.update(DATABASE_NAME, args, "package_name = ? and complete = ?", new String[] { package_name, String.valueOf(DownloadItem.RUNNING) });
    }

    /**
     * The row is matched by its id. The stored category is the exact value that getAllDownloads
     * filters on.
     */
    public int setCategory(long id, String category) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("category", category);
        return database.update(DATABASE_NAME, args, "id = ? ", new String[] { String.valueOf(id)});
    }

    /**
     * String.valueOf turns a null package_name into the text "null", so the update then matches
     * only a row stored with that literal name.
     */
    public int setFileTitle(String package_name, String file_title) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("file_title", file_title);
        return database.update(DATABASE_NAME, args, "package_name = ? ", new String[] { String.valueOf(package_name)});
    }

    /**
     * Returns the stored progress of the first row with this file_id. It returns -1 when there is
     * no such row or the row is FAILED or CANCELED. For example, progress 40 with state RUNNING
     * gives 40, while the same row in state CANCELED gives -1.
     */
    public int getProgressByFileId(int file_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        int value;

        Cursor cursor = db.query( DATABASE_NAME, new String[] { "progress", "complete"  },
                "file_id=?", new String[] { String.valueOf(file_id) }, null, null, null, null );
        if( cursor != null && cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            value = cursor.getInt(cursor.getColumnIndex("progress"));
            int complete_state = cursor.getInt(cursor.getColumnIndex("complete"));
            // Mapping failed and canceled rows to -1 lets callers handle them the same way as a
            // missing download.
            if(complete_state == DownloadItem.FAILED || complete_state == DownloadItem.CANCELED) {
                return -1;
            }
            cursor.close();
        } else {
            value = -1;
        }

        return value;
    }

    /**
     * This mirrors getProgressByFileId but matches on package_name, with the same -1 for a
     * missing, failed or canceled row.
     */
    public int getProgressByPackageName(String package_name) {
        SQLiteDatabase db = this.getReadableDatabase();
        int value;

        Cursor cursor = db.query( DATABASE_NAME, new String[] { "progress", "complete"  },
                "package_name=?", new String[] { String.valueOf(package_name) }, null, null, null, null );
        if( cursor != null && cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            value = cursor.getInt(cursor.getColumnIndex("progress"));
            int complete_state = cursor.getInt(cursor.getColumnIndex("complete"));
            if(complete_state == DownloadItem.FAILED || complete_state == DownloadItem.CANCELED) {
                return -1;
            }
            cursor.close();
        } else {
            value = -1;
        }

        return value;
    }

    /**
     * Returns {progress, downloaded_bytes, size} from the first row with this file_id. Every
     * element is -1 when the row is missing, failed or canceled. For example, a running row at 25
     * with 250 of 1000 bytes gives {25, 250, 1000}.
     */
    public long[] getAdvancedProgressByFileId(int file_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        long progress;
        long downloaded;
        long size;
        Cursor cursor = db.query(DATABASE_NAME, new String[] { "progress", "downloaded_bytes", "size", "complete" },
                "file_id=?", new String[] { String.valueOf(file_id) }, null, null, null, null);
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            progress = cursor.getInt(cursor.getColumnIndex("progress"));
            downloaded = cursor.getLong(cursor.getColumnIndex("downloaded_bytes"));
            size = cursor.getLong(cursor.getColumnIndex("size"));
            int complete_state = cursor.getInt(cursor.getColumnIndex("complete"));
            if(complete_state == DownloadItem.FAILED || complete_state == DownloadItem.CANCELED) {
                return new long[]{-1, -1, -1};
            }
            cursor.close();
        } else {
            progress = -1;
            downloaded = -1;
            size = -1;
        }
        return new long[]{progress, downloaded, size};
    }

    /**
     * This is the package_name form of getAdvancedProgressByFileId. It returns the same
     * three-element array, with all elements -1 for a missing, failed or canceled row.
     */
    public long[] getAdvancedProgressByPackageName(String package_name) {
        SQLiteDatabase db = this.getReadableDatabase();
        long progress;
        long downloaded;
        long size;
        Cursor cursor = db.query(DATABASE_NAME, new String[] { "progress", "downloaded_bytes", "size", "complete" },
                "package_name=?", new String[] { package_name }, null, null, null, null);
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            progress = cursor.getInt(cursor.getColumnIndex("progress"));
            downloaded = cursor.getLong(cursor.getColumnIndex("downloaded_bytes"));
            size = cursor.getLong(cursor.getColumnIndex("size"));
            int complete_state = cursor.getInt(cursor.getColumnIndex("complete"));
            if(complete_state == DownloadItem.FAILED || complete_state == DownloadItem.CANCELED) {
                return new long[]{-1, -1, -1};
            }
            cursor.close();
        } else {
            progress = -1;
            downloaded = -1;
            size = -1;
        }
        return new long[]{progress, downloaded, size};
    }

    /**
     * The value is the type string saved by insert, looked up by row id.
     */
    public String getMimeTypeById(long downloadId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String value;
        Cursor cursor = db.query( DATABASE_NAME, new String[] { "type"  },
                "id=?", new String[] { String.valueOf(downloadId) }, null, null, null, null );
        // null when no row has this id.
        value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("type")) : null;
        cursor.close();
        return value;
    }

    /**
     * Returns NOT_FOUND when no row has this file_id, and otherwise the stored state of the first
     * match. Both branches and the final return give that same stored value, so a RUNNING row
     * older than TIME_OUT is still reported as RUNNING here.
     */
    public int getDownloadStateByFileId(long file_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        int complete_state;
        int return_state = DownloadItem.NOT_FOUND;

        Cursor cursor = db.query(DATABASE_NAME, new String[] { "complete", "time", "size", "downloaded_bytes"  },
                "file_id=?", new String[]{String.valueOf(file_id)}, null, null, null, null);

        if( cursor == null || cursor.getCount() == 0 ) {
            return return_state;
        } else {
            cursor.moveToFirst();
            complete_state = cursor.getInt(cursor.getColumnIndex("complete"));
            long sql_time = cursor.getLong(cursor.getColumnIndex("time"));
            // elapsed_time is how long ago the row was last stamped, in milliseconds, and it is
            // compared with DownloadItem.TIME_OUT.
            long elapsed_time = System.currentTimeMillis() - sql_time;
            int filesize = cursor.getInt(cursor.getColumnIndex("size"));
            int downloaded_bytes = cursor.getInt(cursor.getColumnIndex("downloaded_bytes"));
            cursor.close();
            if(complete_state == DownloadItem.RUNNING && elapsed_time < DownloadItem.TIME_OUT) {
                return complete_state;
            } else if (complete_state == DownloadItem.COMPLETED && filesize == downloaded_bytes) {
                return complete_state;
            }
            return complete_state;
        }
    }

    /**
     * This behaves like the file_id lookup but matches package_name: NOT_FOUND without a row,
     * otherwise the stored state.
     */
    public int getDownloadStateByPackageName(String package_name) {
        SQLiteDatabase db = this.getReadableDatabase();
        int complete_state;
        int return_state = DownloadItem.NOT_FOUND;

        Cursor cursor = db.query(DATABASE_NAME, new String[] { "complete", "time", "size", "downloaded_bytes"  },
                "package_name=?", new String[]{String.valueOf(package_name)}, null, null, null, null);

        if( cursor == null || cursor.getCount() == 0 ) {
            return return_state;
        } else {
            cursor.moveToFirst();
            complete_state = cursor.getInt(cursor.getColumnIndex("complete"));
            long sql_time = cursor.getLong(cursor.getColumnIndex("time"));
            long elapsed_time = System.currentTimeMillis() - sql_time;
            int filesize = cursor.getInt(cursor.getColumnIndex("size"));
            int downloaded_bytes = cursor.getInt(cursor.getColumnIndex("downloaded_bytes"));
            cursor.close();
            if(complete_state == DownloadItem.RUNNING && elapsed_time < DownloadItem.TIME_OUT) {
                return complete_state;
            } else if (complete_state == DownloadItem.COMPLETED) {
                return complete_state;
            }
            return complete_state;
        }
    }

    /**
     * Although its name speaks of a file id, this overload matches package_name and returns
     * NOT_FOUND or the stored state, just like getDownloadStateByPackageName.
     */
    public int getDownloadStateByFileId(String package_name) {
        SQLiteDatabase db = this.getReadableDatabase();
        int complete_state;
        int return_state = DownloadItem.NOT_FOUND;

        Cursor cursor = db.query(DATABASE_NAME, new String[] { "complete", "time", "size", "downloaded_bytes"  },
                "package_name=?", new String[]{String.valueOf(package_name)}, null, null, null, null);

        if( cursor == null || cursor.getCount() == 0 ) {
            return return_state;
        } else {
            cursor.moveToFirst();
            complete_state = cursor.getInt(cursor.getColumnIndex("complete"));
            long sql_time = cursor.getLong(cursor.getColumnIndex("time"));
            long elapsed_time = System.currentTimeMillis() - sql_time;
            int filesize = cursor.getInt(cursor.getColumnIndex("size"));
            int downloaded_bytes = cursor.getInt(cursor.getColumnIndex("downloaded_bytes"));
            cursor.close();
            if(complete_state == DownloadItem.RUNNING && elapsed_time < DownloadItem.TIME_OUT) {
                return complete_state;
            } else if (complete_state == DownloadItem.COMPLETED && filesize == downloaded_bytes) {
                return complete_state;
            }
            return complete_state;
        }
    }

    /**
     * Stale rows are cleaned up only when getActiveDownloadCount finds no RUNNING or PENDING row
     * stamped within TIME_OUT. In that case RUNNING and PENDING rows stamped before now minus
     * TIME_OUT become CANCELED. If any fresh active row exists, nothing changes until a later
     * call.
     */
    public void syncAllDownloads() {
        int activeDownloads = getActiveDownloadCount();
        if(activeDownloads == 0) {
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues args = new ContentValues();
            args.put("complete", DownloadItem.CANCELED);
            // SCHEDULE rows are not part of this filter, and time is not rewritten, so canceled
            // rows keep their old stamp.
            database.update(DATABASE_NAME, args, " ( complete = ?  OR complete =? ) AND time < ? ",
                    new String[] { String.valueOf(DownloadItem.RUNNING), String.valueOf(DownloadItem.PENDING), String.valueOf(System.currentTimeMillis() - DownloadItem.TIME_OUT)});
        }
    }

    /**
     * When no row matches, this returns a new DownloadItem with default fields instead of null.
     * Only id, title, file_id and progress are filled.
     */
    public DownloadItem getDownloadWhere(String which, String value) {
        // the column name cannot be bound, so it is quoted as an identifier
        String selectQuery = "SELECT * FROM " + DATABASE_NAME + " WHERE \"" + String.valueOf(which).replace("\"", "\"\"") + "\" = ? ";
        SQLiteDatabase db = this.getWritableDatabase();
        DownloadItem downloadItem = new DownloadItem();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { value });
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            downloadItem.id = cursor.getInt(cursor.getColumnIndex("id"));
            downloadItem.title = cursor.getString(cursor.getColumnIndex("title"));
            downloadItem.file_id = cursor.getInt(cursor.getColumnIndex("file_id"));
            downloadItem.progress = cursor.getInt(cursor.getColumnIndex("progress"));
        }
        return downloadItem;
    }

    /**
     * Despite its name, this looks rows up by package_name. String.valueOf turns a null argument
     * into the text "null" before binding.
     */
    public DownloadItem getDownloadByFileId(String package_name) {
        String selectQuery = "SELECT * FROM " + DATABASE_NAME + " WHERE package_name = ? ";
        SQLiteDatabase db = this.getWritableDatabase();
        DownloadItem downloadItem = new DownloadItem();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(package_name) });
        // When there is no match, the returned item keeps its default fields, so callers need to
        // check those fields instead of testing for null.
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            downloadItem.id = cursor.getInt(cursor.getColumnIndex("id"));
            downloadItem.title = cursor.getString(cursor.getColumnIndex("title"));
            downloadItem.file_id = cursor.getInt(cursor.getColumnIndex("file_id"));
            downloadItem.progress = cursor.getInt(cursor.getColumnIndex("progress"));
            downloadItem.time = cursor.getLong(cursor.getColumnIndex("time"));
            downloadItem.size = cursor.getLong(cursor.getColumnIndex("size"));
            downloadItem.downloaded = cursor.getLong(cursor.getColumnIndex("downloaded_bytes"));
        }
        return downloadItem;
    }

    /**
     * The package_name is bound directly, so a null argument reaches rawQuery as a null bind
     * value, which Android rejects. The returned item leaves package_name and state unset.
     */
    public DownloadItem getDownloadByPackageName(String package_name) {
        String selectQuery = "SELECT * FROM " + DATABASE_NAME + " WHERE package_name = ? ";
        SQLiteDatabase db = this.getWritableDatabase();
        DownloadItem downloadItem = new DownloadItem();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { package_name });
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            downloadItem.id = cursor.getInt(cursor.getColumnIndex("id"));
            downloadItem.title = cursor.getString(cursor.getColumnIndex("title"));
            downloadItem.file_id = cursor.getInt(cursor.getColumnIndex("file_id"));
            downloadItem.progress = cursor.getInt(cursor.getColumnIndex("progress"));
            downloadItem.time = cursor.getLong(cursor.getColumnIndex("time"));
            downloadItem.size = cursor.getLong(cursor.getColumnIndex("size"));
            downloadItem.downloaded = cursor.getLong(cursor.getColumnIndex("downloaded_bytes"));
        }
        return downloadItem;
    }

    /**
     * The row is looked up by its primary key. A missing id gives an empty DownloadItem rather
     * than null, unlike getDownload.
     */
    public DownloadItem getDownloadById(int id) {
        String selectQuery = "SELECT * FROM " + DATABASE_NAME + " WHERE id = ? ";
        SQLiteDatabase db = this.getWritableDatabase();
        DownloadItem downloadItem = new DownloadItem();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            downloadItem.id = cursor.getInt(cursor.getColumnIndex("id"));
            downloadItem.title = cursor.getString(cursor.getColumnIndex("title"));
            downloadItem.file_id = cursor.getInt(cursor.getColumnIndex("file_id"));
            downloadItem.progress = cursor.getInt(cursor.getColumnIndex("progress"));
            downloadItem.time = cursor.getLong(cursor.getColumnIndex("time"));
            downloadItem.size = cursor.getLong(cursor.getColumnIndex("size"));
            downloadItem.downloaded = cursor.getLong(cursor.getColumnIndex("downloaded_bytes"));
        }
        return downloadItem;
    }

    /**
     * Returns the rows in the given state whose time is later than last_check, newest first. For
     * example, last_check = 0 returns every row in that state. Each item carries id, title,
     * file_id, progress and package_name.
     */
    public List<DownloadItem> getDownloadsByState(int state, long last_check) {
        ArrayList<DownloadItem> downloadItems = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + DATABASE_NAME + " WHERE complete = ? AND time > " + "? ORDER BY time DESC ",
                new String[] { String.valueOf(state),String.valueOf(last_check)});
        if (cursor.moveToFirst()) {
            do {
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.id = cursor.getInt(cursor.getColumnIndex("id"));
                downloadItem.title = cursor.getString(cursor.getColumnIndex("title"));
                downloadItem.file_id = cursor.getInt(cursor.getColumnIndex("file_id"));
                downloadItem.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                downloadItem.package_name = cursor.getString(cursor.getColumnIndex("package_name"));
                downloadItems.add(downloadItem);
            } while(cursor.moveToNext());
        }

        // Closing here means the next call reopens the database through the helper.
        db.close();
        return downloadItems;
    }

    /**
     * Returns rows that are CANCELED or FAILED, in no stated order. Each item has only id and
     * title set.
     */
    public List<DownloadItem> getUnCompletedDownloads() {
        ArrayList<DownloadItem> downloadItems = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + DATABASE_NAME + " WHERE complete = ? OR complete = ?  ", new String[] { String.valueOf(DownloadItem.CANCELED),String.valueOf(DownloadItem.FAILED)});
        if (cursor.moveToFirst()) {
            do {
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.id = cursor.getInt(cursor.getColumnIndex("id"));
                downloadItem.title = cursor.getString(cursor.getColumnIndex("title"));
                downloadItems.add(downloadItem);
            } while(cursor.moveToNext());
        }
        return downloadItems;
    }

    /**
     * The category must match exactly, and rows come newest first by id. The limit is spliced in
     * as text because it is an int. SQLite treats a negative LIMIT as no limit.
     */
    public List<DownloadItem> getAllDownloads(int limit, String category) {
        ArrayList<DownloadItem> downloadItems = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + DATABASE_NAME + " WHERE category = ?  ORDER BY id DESC LIMIT " +
                String.valueOf(limit);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { category });
        if (cursor.moveToFirst()) {
            do {
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.id = cursor.getInt(cursor.getColumnIndex("id"));
                downloadItem.title = cursor.getString(cursor.getColumnIndex("title"));
                downloadItem.file_title = cursor.getString(cursor.getColumnIndex("file_title"));
                downloadItem.file_icon = cursor.getString(cursor.getColumnIndex("file_icon"));
                downloadItem.category = cursor.getString(cursor.getColumnIndex("category"));
                downloadItem.file_id = cursor.getInt(cursor.getColumnIndex("file_id"));
                downloadItem.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                // This is the only list reader that fills state, taken from the complete column.
                downloadItem.state = cursor.getInt(cursor.getColumnIndex("complete"));
                downloadItem.downloaded = cursor.getLong(cursor.getColumnIndex("downloaded_bytes"));
                downloadItem.size = cursor.getLong(cursor.getColumnIndex("size"));
                downloadItem.package_name = cursor.getString(cursor.getColumnIndex("package_name"));
                downloadItems.add(downloadItem);
            } while(cursor.moveToNext());
        }
        return downloadItems;
    }

    /**
     * Returns the file_ids of rows that are RUNNING, PENDING or SCHEDULE and were stamped within
     * TIME_OUT, newest first. A row whose last stamp is older than now minus TIME_OUT is left out
     * even if its state is still RUNNING.
     */
    public List<Integer> getRunningIdsByFileId() {
        ArrayList<Integer> runningDownloadIds = new ArrayList<>();
        String selectQuery = "SELECT file_id FROM " + DATABASE_NAME + " WHERE (complete = ? OR complete = ? " +
                "OR complete = ? ) AND time > ? " +
                " ORDER BY time DESC ";
        SQLiteDatabase db = this.getWritableDatabase();
        // The cutoff is computed once per call as the current time minus DownloadItem.TIME_OUT.
        // Unlike getActiveDownloadCount, this list includes SCHEDULE rows.
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(DownloadItem.RUNNING),
                String.valueOf(DownloadItem.PENDING), String.valueOf(DownloadItem.SCHEDULE), String.valueOf(System.currentTimeMillis() - DownloadItem.TIME_OUT) });

        if (cursor.moveToFirst()) {
            do {
                runningDownloadIds.add(cursor.getInt(cursor.getColumnIndex("file_id")));
            } while(cursor.moveToNext());
        }
        return runningDownloadIds;
    }

    /**
     * This uses the same filter and order as getRunningIdsByFileId but returns package names.
     */
    public List<String> getRunningDownloads() {
        ArrayList<String> runningDownloadIds = new ArrayList<>();
        String selectQuery = "SELECT package_name FROM " + DATABASE_NAME + " WHERE (complete = ? OR complete = ? " +
                "OR complete = ? ) AND time > ? " +
                " ORDER BY time DESC ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(DownloadItem.RUNNING),
                String.valueOf(DownloadItem.PENDING), String.valueOf(DownloadItem.SCHEDULE), String.valueOf(System.currentTimeMillis() - DownloadItem.TIME_OUT) });

        if (cursor.moveToFirst()) {
            do {
                runningDownloadIds.add(cursor.getString(cursor.getColumnIndex("package_name")));
            } while(cursor.moveToNext());
        }
        return runningDownloadIds;
    }

    /**
     * Returns file_ids of COMPLETED rows stamped within the last 60 * 1000 = 60000 ms. A
     * completion recorded through changeStateByFileId does not refresh time, so such a row appears
     * only if it was stamped recently for another reason.
     */
    public List<Integer> getRecentlyComplete() {
        ArrayList<Integer> recentlyComplete = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT file_id FROM " + DATABASE_NAME + " WHERE complete = ? AND time > ?",
                new String[] { String.valueOf(DownloadItem.COMPLETED), String.valueOf(System.currentTimeMillis() - (60 * 1000)) });
        if (cursor.moveToFirst()) {
            do {
                recentlyComplete.add(cursor.getInt(cursor.getColumnIndex("file_id")));
            } while(cursor.moveToNext());
        }
        return recentlyComplete;
    }

    /**
     * Counts RUNNING and PENDING rows stamped within TIME_OUT, leaving SCHEDULE out.
     * syncAllDownloads relies on this count to decide whether stale rows may be canceled.
     */
    public int getActiveDownloadCount() {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + DATABASE_NAME + " WHERE ( complete = ?  OR complete = ?  ) "
                + " AND time > ? ", new String[] { String.valueOf(DownloadItem.RUNNING), String.valueOf(DownloadItem.PENDING), String.valueOf(System.currentTimeMillis() - DownloadItem.TIME_OUT) });
        final int ACTIVE_COUNT = cursor.getCount();
        cursor.close();
        return ACTIVE_COUNT;
    }

    /**
     * The argument is compared with file_id, not the row id, and every row with that file_id is
     * removed.
     */
    public void deleteDownloadByFileId(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DATABASE_NAME, "file_id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * insert calls this before adding a row, which is what keeps each package to a single row.
     */
    public void deleteDownloadByPackageName(String package_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DATABASE_NAME, "package_name = ?", new String[] { package_name });
    }

    /**
     * DELETE removes the rows but keeps the table. Because the id column is AUTOINCREMENT, new
     * rows continue from the highest id already used.
     */
    public void deleteAll() {
        String selectQuery = "DELETE FROM " + DATABASE_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(selectQuery);
    }

    /**
     * Returns true when no row has this id as well as when the row is CANCELED, so a deleted
     * download counts as canceled.
     */
    public boolean isCanceled(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        int complete_state;
        boolean return_state = true;

        Cursor cursor = db.query(DATABASE_NAME, new String[] { "complete"  },
                "id=?", new String[] { String.valueOf(id) }, null, null, null, null);

        if( cursor == null || cursor.getCount() == 0 ) {
            return return_state;
        } else {
            cursor.moveToFirst();
            complete_state = cursor.getInt(cursor.getColumnIndex("complete"));
            return_state = (complete_state == DownloadItem.CANCELED); //cancelled
            cursor.close();
        }
        return return_state;
    }

    /**
     * id is the primary key, so the returned count is 0 or 1.
     */
    public int deleteDownload(final int ID) {
        SQLiteDatabase database = this.getWritableDatabase();
        return database.delete(DATABASE_NAME, "id = ? ", new String[] { String.valueOf(ID)});
    }

    /**
     * Returns the newest time value across all rows regardless of state, or 0 when the table is
     * empty.
     */
    public long getLastSession() {
        SQLiteDatabase db = this.getWritableDatabase();
        final String sqlQuery = "SELECT time FROM "+ DATABASE_NAME + " ORDER BY time DESC LIMIT 1";

        final Cursor cursor = db.rawQuery(sqlQuery, null);
        long value = 0;
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            value = cursor.getLong(cursor.getColumnIndex("time"));
            cursor.close();
        } else {
            return 0;
        }
        return value;
    }
}
