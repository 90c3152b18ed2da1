/*
 * Extracts every file entry of a zip stream into a destination folder, reading the stream once
 * from start to end.
 */
package Utlis;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class RNZipArchiveModule {

    public static void unzipStream(InputStream inputStream, String destDirectory) throws Exception {
        ZipArchiveInputStream zipStream = null;
        ArchiveEntry entry = null;
        String name = null;
        String destinationFilePath = null;
        File entryDestination = null;
        // The trailing separator stops a sibling such as out2 from matching out; each entry's
        // canonical path must start with this prefix.
        String canonicalDest = new File(destDirectory).getCanonicalPath() + File.separator;

        // The last argument lets stored entries that use a data descriptor be read instead of
        // rejected.
        zipStream = new ZipArchiveInputStream(new BufferedInputStream(inputStream), null, false, true);
        while ((entry = zipStream.getNextZipEntry()) != null) {
            if (!entry.isDirectory()) {
                name = entry.getName();
                destinationFilePath = destDirectory + File.separator + name;
                entryDestination = new File(destinationFilePath);
                // skip entries that would be written outside the destination directory
                if (!entryDestination.getCanonicalPath().startsWith(canonicalDest)) {
                    continue;
                }
                // Directory entries are skipped above, so parent folders are made here for each
                // file; an existing file with the same name is overwritten.
                entryDestination.getParentFile().mkdirs();

                byte[] buf = new byte[8192];
                FileOutputStream fout = new FileOutputStream(entryDestination);
                BufferedOutputStream dest = new BufferedOutputStream(fout, 8192);
                int count;
                // Reads only the current entry's data; -1 marks the end of that entry, not of the
                // archive.
                while ((count = zipStream.read(buf, 0, 8192)) != -1) {
                    dest.write(buf, 0, count);
                }
                dest.flush();
                dest.close();
            }

        }
        zipStream.close();
    }


}
