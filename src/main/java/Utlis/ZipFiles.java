/*
 * Extracts zip archives to a folder on disk, either through an instance built with the archive
 * path and target folder and then unzip(), or through one call to unpackZip. Both pass every entry
 * name through entryFile, which rejects entries that resolve outside the target folder, and both
 * create parent folders before writing a file. Paths are joined by plain concatenation, so the
 * folder must end with a separator.
 */
package Utlis;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFiles {

    private String _zipFile;
    private String _location;

    /**
     * Creates the target folder at once, so it exists even when the archive is empty.
     */
    public ZipFiles(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;
        dirChecker("");
    }

    /**
     * Streams each entry to disk in 8 KB chunks; any failure, including an entry rejected by
     * entryFile, is logged and ends the extraction with no result, leaving entries already written
     * in place.
     */
    public void unzip() {
        try {
            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze;

            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                if(ze.isDirectory()) {
                    // Called only for its path check; dirChecker then builds the folder.
                    entryFile(_location, ze.getName());
                    dirChecker(ze.getName());
                } else {
                    File out = entryFile(_location, ze.getName());
                    // An archive may list a file with no entry for its folder.
                    out.getAbsoluteFile().getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(out);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, len);
                    }
                    fout.close();

                    zin.closeEntry();
                }
            }
            zin.close();
        } catch(Exception e) {
            Log.e("Decompress", "unzip", e);
        }
    }

    private void dirChecker(String dir) {
        File f = new File(_location + dir);
        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first. For folder
     * "/data/out/", entry "a/b.txt" gives "/data/out/a/b.txt" and passes, while "../x.txt" gives
     * "/data/x.txt", which throws. An empty folder means the working directory.
     */
    private static File entryFile(String folder, String entryName) throws IOException {
        File file = new File(folder + entryName);
        String base = new File(folder.isEmpty() ? "." : folder).getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator keeps a sibling such as "/data/output" from counting as inside
        // "/data/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the output folder: " + entryName);
        }
        return file;
    }

    /**
     * Unzip it
     * @param zipFile input zip file
     * @param outputFolder zip file output folder
     */

    public static boolean unpackZip(String outputFolder, String zipFile) {
        // Reads the archive at outputFolder + zipFile and extracts it into outputFolder; returns
        // true once every entry is written and false on any IOException, including a rejected
        // entry, leaving earlier entries on disk.
        FileInputStream is;
        ZipInputStream zis;
        try {
            String filename;
            is = new FileInputStream(outputFolder + zipFile);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {

                filename = ze.getName();

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File dir = entryFile(outputFolder, filename);
                    dir.mkdirs();
                    continue;
                }

                File out = entryFile(outputFolder, filename);
                // An archive may list a file with no entry for its folder.
                out.getAbsoluteFile().getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(out);

                // reading and writing
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }

            zis.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
