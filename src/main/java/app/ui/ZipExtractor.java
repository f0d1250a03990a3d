/*
 * Extracts every entry of a zip archive into a target folder, reading the archive in order as a
 * stream. extract walks the entries, and write creates each directory or file, refusing any entry
 * whose resolved path falls outside the target.
 */
package app.ui;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a folder, reading it as a stream.
 */
public final class ZipExtractor {

    public void extract(String zipPath, String targetPath) throws IOException {
        File target = new File(targetPath);
        // The finally block closes the archive stream whatever an entry throws. closeEntry skips
        // any unread data before the next entry.
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                write(target, entry, in);
                in.closeEntry();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes one entry below the target folder.
     */
    static void write(File target, ZipEntry entry, InputStream in) throws IOException {
        File out = new File(target, entry.getName());
        String base = target.getCanonicalPath();
        String path = out.getCanonicalPath();
        // Canonical paths resolve "..", so under target /t an entry named "../a.txt" resolves to
        // /a.txt and is rejected. Comparing against base plus a separator also rejects a sibling
        // such as /t2/a.txt.
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("Entry is outside the target folder: " + entry.getName());
        }
        if (entry.isDirectory()) {
            if (!out.isDirectory() && !out.mkdirs()) {
                throw new IOException("Cannot create " + out);
            }
            return;
        }
        File parent = out.getParentFile();
        // Creates missing parent folders, since a file entry can come before its directory entry
        // or without one.
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the current entry, not of the archive. An existing
            // file at the path is overwritten.
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } finally {
            os.close();
        }
    }
}
