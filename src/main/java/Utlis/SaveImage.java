/*
 * Saves bitmaps as PNG files in the app's cache directory, then loads or deletes them by the name
 * saveToInternalStorage returned. The system may clear the cache when space runs low, so a later
 * load can find no file.
 */
package Utlis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImage {
    public static String saveToInternalStorage(Context context, Bitmap bitmapImage , String title_image){
        File file = null;
        try{
            // createTempFile puts random digits between the title and .png, so equal titles do not
            // clash; a title shorter than three characters makes it throw
            // IllegalArgumentException, which this catch does not handle.
            file =
            File.createTempFile(title_image, ".png", context.getCacheDir());
        }catch(IOException e){
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            // If the temp file could not be made, file is null, this constructor throws, and the
            // catch below logs it.
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only the name is returned, or null when no file could be made. The load, get and remove
        // methods resolve it against the cache directory.
        return file != null ? file.getName() : null;
    }

    public static void loadImageFromStorage(Context context, String path , ImageView img)
    {
        try {
            File f = new File(context.getCacheDir(), path);
            // decodeStream returns null for data that is not an image, which leaves the ImageView
            // empty.
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
            img.setImageBitmap(b);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

    }
    public static Bitmap getBitmap(Context context, String path)
    {
        Bitmap b = null;
        try {
            File f = new File(context.getCacheDir(), path);
            b = BitmapFactory.decodeStream(new FileInputStream(f));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        return b;
    }

    public static void remove(Context context , String file_name){
        // The result of delete is not checked, so a missing file passes without notice.
        new File(context.getCacheDir(),file_name).delete();
    }

}
