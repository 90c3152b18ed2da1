/*
 * Stores strings as private files in the app's files directory, reads them back, and removes files
 * there by age or by name prefix. Reads go through getStringCacheFile, which checks that the file
 * exists first. Age is judged from each file's last-modified time against the current clock, in
 * milliseconds or in whole hours.
 */
package Utlis;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class CacheHelper {
    /**
     * 3,600,000 ms; THREE_DAYS is 259,200,000 ms, which still fits in the int product before it
     * widens to long.
     */
    public static long HOUR = 1000 * 60 * 60;
    public static long THREE_DAYS = 1000 * 60 * 60 * 24 * 3 ;
    public static String prefix_categories = "categories_";

    public static void createStringCacheFile (Context context, String json, String file_name) {
        try {
            // MODE_PRIVATE replaces any existing file of the same name, so each call stores the
            // whole string afresh.
            FileOutputStream outputStream = context.openFileOutput(file_name, Context.MODE_PRIVATE);
            outputStream.write(json.getBytes());
            outputStream.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String getStringCacheFile (Context context, String file_name){
        if (isFileExist(context, file_name)) {
            // Null means the file does not exist; an empty string means it exists but is empty or
            // could not be read.
            return readStringCacheFile(context, file_name);
        }else {
            return null;
        }
    }

    // Deletes files older than the given number of hours
    public static void cleanCacheLastTime (Context context, long number) {

        if (context.getCacheDir().isDirectory()) {
            File cache = context.getFilesDir();
            for (File file : cache.listFiles()){
                if (file == null) {
                    continue;
                }
                long lastModify = file.lastModified();
                // A lastModified of 0 means the time is unknown, so such entries are skipped, not
                // deleted.
                if (lastModify <= 0) {
                    continue;
                }
                Date lastDate = new Date(lastModify);
                Date currentTime = new Date(System.currentTimeMillis());
                long diff = currentTime.getTime() - lastDate.getTime();
                // Ages are truncated to whole hours: with number 48, a file 50 hours old is
                // deleted, but one 48.9 hours old counts as 48 and is kept.
                diff /=  HOUR;
                if (diff > number) {
                    file.delete();
                }
            }
        }

    }
    public static void deleteFileWithPrefix (Context context, String prefix) {
        File cache = context.getFilesDir();
        for (File file : cache.listFiles()){
            // A match may be a directory; deleteRecursive removes its contents before the
            // directory itself.
            if (file.getName().startsWith(prefix)) {
                CopyFiles.deleteRecursive(file);
            }
        }
    }

    private static String readStringCacheFile (Context context, String file_name) {
        String ret = "";
        try {
            FileInputStream inputStream = context.openFileInput(file_name);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String receiveString = "";
            StringBuffer stringBuilder = new StringBuffer();

            // readLine strips line breaks and they are not added back, so "a\nb" comes back as
            // "ab".
            while ( (receiveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(receiveString);
            }
            // Closing the reader closes the file stream under it.
            bufferedReader.close();

            // ret is set only after a full read, so an IOException yields "".
            ret = stringBuilder.toString();

        }catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static boolean isFileExist (Context context, String file_name) {
        File cache = new File(context.getFilesDir(), file_name);
        return cache.exists();
    }

    public static boolean isFileModified (Context context, String file_name, long out_date) {
        File cache = new File(context.getFilesDir(), file_name);
        if (!cache.exists()) {
            return false;
        }
        long lastModify = cache.lastModified();
        long currentTime = System.currentTimeMillis();

        long diff = currentTime - lastModify;
        // True means the file is younger than out_date milliseconds: with out_date = HOUR, a file
        // written 30 minutes ago gives true and one written 2 hours ago gives false.
        if (diff < out_date) {
            return true;
        }else {
            return false;
        }
    }
}
