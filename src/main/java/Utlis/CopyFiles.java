/*
 * Copies one file, or the direct children of a directory, into a destination directory and reports
 * through onCopySuccessListener. CopyNextFile recurses once per file, with the instance fields n
 * and length as the index and the count, so each instance tracks one Copy call. The listener hears
 * true after each copied file and once more when the last is done, or hears false with a toast on
 * the first failure, which ends the run.
 */
package Utlis;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CopyFiles {
    private Context context;
    private onCopySuccessListener listener;
    private int n = 0;
    private int length = 0;

    public CopyFiles (Context context, onCopySuccessListener listener) {
        this.context = context;
        this.listener = listener;
    }
    public interface onCopySuccessListener {
        void onCopySuccess (boolean success);
    }

    public void Copy (final String source, final String dest) {
        File source_file = new File(source);
        // A path that does not exist also takes this branch; opening it then throws
        // FileNotFoundException, which is reported as false.
        if (!source_file.isDirectory()) {
            length = 1;
            CopyNextFile(new File[]{new File(source)}, dest);
        } else if (source_file.isDirectory()) {
            String[] source_path = source.split("/");
            // The last path segment names the new folder: copying "/a/b/photos" into "/c" writes
            // into "/c/photos".
            String folder_name = source_path[source_path.length-1];
            File destDir = new File(dest, folder_name);
            if (!destDir.isDirectory()) {
                destDir.mkdirs();
            }
            File[] files = source_file.listFiles();
            // An empty directory reports success at once, after its folder has been created.
            if (files.length == 0) {
                listener.onCopySuccess(true);
                return;
            }
            length = files.length;
            CopyNextFile(files, destDir.getAbsolutePath());
        }
    }
    // Copies the files one after another, recursing until all have been handled
    private void CopyNextFile (File[] sources, String dest) {
        if (n == length) {
            listener.onCopySuccess(true);
            return;
        }
        FileChannel src = null;
        FileChannel target = null;
        try {
            FileInputStream sourceFile = new FileInputStream(sources[n]);
            FileOutputStream destFile = new FileOutputStream(new File(dest, sources[n].getName()));
            src = sourceFile.getChannel();
            target = destFile.getChannel();
            try {
                // Copies the whole file from position 0 in one transferTo call; an existing target
                // file is overwritten.
                src.transferTo(0, src.size(), target);
            } finally {
                sourceFile.close();
                destFile.close();
            }
            // Reached only when the file was copied; a failure goes to the catches below.
            listener.onCopySuccess(true);
            n++;
            CopyNextFile(sources, dest);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, e.toString(),Toast.LENGTH_LONG).show();
            listener.onCopySuccess(false);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, e.toString(),Toast.LENGTH_LONG).show();
            listener.onCopySuccess(false);
        }
    }
    /**
     * Children are removed before their directory, because File.delete fails on a directory that
     * is not empty.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

}
