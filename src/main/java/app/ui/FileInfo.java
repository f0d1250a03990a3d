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
     * Takes the part after the last '/', then the text after its last '.'. Null input or no dot
     * gives "". Example: "a/b.tar.gz" gives "gz", while "dir.v2/file" gives "" because the dot
     * comes before the slash.
     */
    public static final String getFileExtension(final String s) {
        String substring = s;
        String substring2 = "";
        if (s != null) {
            final int lastIndex = s.lastIndexOf("/");
            if (lastIndex >= 0) {
                substring = s.substring(lastIndex);
            }
            final int lastIndex2 = substring.lastIndexOf(".");
            if (lastIndex2 >= 0) {
                substring2 = substring.substring(lastIndex2 + 1);
            }
        }
        return substring2;
    }

    /**
     * Uses decimal units and steps up once a value passes 900: 950 B becomes "0.95 kB" and
     * 1,500,000 B becomes "1.5 MB". Values below 1 show two decimals, below 10 one, otherwise
     * none. The decimal separator follows the default locale.
     */
    public static String formatFileSize(final long n) {
        final int n2 = 0;
        float n3 = n;
        String s = "B";
        if (n3 > 900.0f) {
            s = "kB";
            n3 /= 1000.0f;
        }
        String s2 = s;
        if (n3 > 900.0f) {
            s2 = "MB";
            n3 /= 1000.0f;
        }
        String s3 = s2;
        if (n3 > 900.0f) {
            s3 = "GB";
            n3 /= 1000.0f;
        }
        String s4 = s3;
        if (n3 > 900.0f) {
            s4 = "TB";
            n3 /= 1000.0f;
        }
        String s5 = s4;
        if (n3 > 900.0f) {
            s5 = "PB";
            n3 /= 1000.0f;
        }
        int n4 = n2;
        if (n3 < 1.0f) {
            n4 = 2;
        }
        else if (n3 < 10.0f) {
            n4 = 1;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.getDefault(), "%." + n4 + "f", n3));
        sb.append(" ");
        sb.append(s5);
        return sb.toString();
    }

    public FileInfo() {
    }

    public FileInfo(final int n, final int n2, final int n3, final int n4, final int n5, final boolean b, final int n6) {
        this.value1 = n;
        this.value2 = n2;
        this.value3 = n3;
        this.value4 = n4;
        this.value5 = n5;
        this.flag = b;
        this.value6 = n6;
    }
}
