/*
 * Offers static helpers that take an extension from a path and turn a byte count into a short size
 * string. It also holds a plain record of six ints and a flag, filled only through its full
 * constructor, of which value3 and value6 are public.
 */
package app.ui;

import java.util.Locale;

public final class FileInfo {
    private int value1;
    private int value2;
    public int value3;
    private int value4;
    private int value5;
    private boolean flag;
    public int value6;

    /**
     * Takes the text after the last dot in the last path segment, so "a/b.tar.gz" gives "gz".
     * "dir.v2/file" gives "" because the dot is before the slash. Null or dotless input also gives
     * "".
     */
    public static final String getFileExtension(final String path) {
        String fileName = path;
        String extension = "";
        if (path != null) {
            final int lastSlash = path.lastIndexOf("/");
            if (lastSlash >= 0) {
                fileName = path.substring(lastSlash);
            }
            final int lastDot = fileName.lastIndexOf(".");
            if (lastDot >= 0) {
                extension = fileName.substring(lastDot + 1);
            }
        }
        return extension;
    }

    /**
     * Divides by 1000 at each step while the value is above 900, up to PB. 950 gives "0.95 kB",
     * 1,500,000 gives "1.5 MB" and 500 gives "500 B".
     */
    public static String formatFileSize(final long bytes) {
        final int defaultDecimals = 0;
        float size = bytes;
        String s = "B";
        if (size > 900.0f) {
            s = "kB";
            size /= 1000.0f;
        }
        String s2 = s;
        if (size > 900.0f) {
            s2 = "MB";
            size /= 1000.0f;
        }
        String s3 = s2;
        if (size > 900.0f) {
            s3 = "GB";
            size /= 1000.0f;
        }
        String s4 = s3;
        if (size > 900.0f) {
            s4 = "TB";
            size /= 1000.0f;
        }
        String s5 = s4;
        if (size > 900.0f) {
            s5 = "PB";
            size /= 1000.0f;
        }
        int decimals = defaultDecimals;
        // Smaller numbers get more decimals: below 1 two, below 10 one, otherwise none. The
        // default locale decides the decimal separator.
        if (size < 1.0f) {
            decimals = 2;
        }
        else if (size < 10.0f) {
            decimals = 1;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.getDefault(), "%." + decimals + "f", size));
        sb.append(" ");
        sb.append(s5);
        return sb.toString();
    }

    public FileInfo() {
    }

    public FileInfo(final int value1, final int value2, final int value3, final int value4, final int value5, final boolean flag, final int value6) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.flag = flag;
        this.value6 = value6;
    }
}
