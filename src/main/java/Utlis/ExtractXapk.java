/*
 * Unpacks the archive chosen with from() in one of three ways: OBB data into the shared
 * Android/obb folder, apk entries into the app's apk_files folder with one resulting file
 * reported, or all apk entries reported as a list. Call from() first, then one unzip method. Each
 * method runs on the calling thread and calls one of the given listeners before it returns,
 * turning any exception into an error string. Every kept entry name must pass insideFolder, so
 * only entries that resolve inside the target folder are written.
 */
package Utlis;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipUtil;

public class ExtractXapk {
    /**
     * Resolved when the object is built, from the primary external storage root.
     */
    private final String obb_dst = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/obb";
    private File file;
    private File obb;
    private Context context;
    private String apk_name = null;

    public ExtractXapk( Context context){
        this.context = context;
    }

    public ExtractXapk from(String file_path)
    {
        this.file = new File(file_path);
        return this;
    }

    public void unzip_obb(final onDoneListener onDoneListener , final onErrorListener onErrorListener)
    {
        obb = new File(obb_dst);
        if (!obb.exists()){
            obb.mkdirs();
        }

        try {
            // Returning null from the mapper skips that entry, so only entries under Android/obb/
            // are written; the 12-character prefix is cut, so Android/obb/com.x/main.obb becomes
            // com.x/main.obb inside the obb folder.
            ZipUtil.unpack(file, obb, new NameMapper() {
                public String map(String name) {
                    if (name.startsWith("Android/obb/")) {
                        return insideFolder(obb, name.substring(12));
                    } else {
                        return null;
                    }
                }
            });
            onDoneListener.onDone(null);
        } catch (Exception e) {
            e.printStackTrace();
            onErrorListener.onError(e.toString());
        }

    }

    public void unzip_apk(final onDoneListener onDoneListener , final onErrorListener onErrorListener){
        final File apk_folder = context.getExternalFilesDir("apk_files");
        // A name left from an earlier call must not pass for this archive's apk.
        apk_name = null;
        try {
            ZipUtil.unpack(file, apk_folder, new NameMapper() {
                public String map(String name) {
                    // When the archive holds several apk entries, apk_name ends as the last one
                    // unpacked.
                    if (name.endsWith(".apk") && insideFolder(apk_folder, name) != null) {
                        apk_name = name;
                        return name;
                    } else {
                        return null;
                    }
                }
            });
            // If no entry ended in .apk, apk_name is null, so the File constructor throws and the
            // error listener runs instead.
            onDoneListener.onDone(new File(apk_folder , apk_name));
        } catch (Exception e) {
            e.printStackTrace();
            onErrorListener.onError(e.toString());
        }
    }

    public void unzip_apks(final onDoneListener2 onDoneListener , final onErrorListener onErrorListener){
        final File apk_folder = context.getExternalFilesDir("apk_files");
        if (!apk_folder.exists())
        {
            apk_folder.mkdirs();
        }
        CopyFiles.deleteRecursive(apk_folder);
        final List<File> files = new ArrayList<>();
        try {
            ZipUtil.unpack(file, apk_folder, new NameMapper() {
                public String map(String name) {
                    if (name.endsWith(".apk") && insideFolder(apk_folder, name) != null) {
                        apk_name = name;
                        // Files are listed in the order their entries appear in the archive; an
                        // archive with no apk entries gives an empty list.
                        files.add(new File(apk_folder,apk_name));
                        return name;
                    } else {
                        return null;
                    }
                }
            });
            onDoneListener.onDone(files);
        } catch (Exception e) {
            e.printStackTrace();
            onErrorListener.onError(e.toString());
        }
    }


    private static String insideFolder(File folder, String name) {
        try {
            // The trailing separator keeps a sibling such as apk_files2 from passing as inside
            // apk_files; canonical paths resolve .. segments before the comparison.
            String root = folder.getCanonicalPath() + File.separator;
            if (new File(folder, name).getCanonicalPath().startsWith(root)) {
                return name;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface onDoneListener{
        void onDone(File apk_file);
    }
    public interface onDoneListener2{
        void onDone(List<File> files);
    }
    public interface onErrorListener{
        void onError(String err);
    }

}
