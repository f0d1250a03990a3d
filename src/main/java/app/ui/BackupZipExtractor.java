package app.ui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Second way to extract a zip file, through its central directory, for archives the stream
 * reader of ZipExtractor cannot read.
 */
public final class BackupZipExtractor {

    public void extract(String zipPath, String targetPath) throws IOException {
        File target = new File(targetPath);
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                InputStream in = zip.getInputStream(entry);
                try {
                    ZipExtractor.write(target, entry, in);
                } finally {
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
