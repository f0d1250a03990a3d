/*
 * Text, serialization and deletion helpers for files. Each helper catches its own exceptions and
 * reports failure by returning false, null or partial text instead of throwing. Some helpers send
 * errors to Crashlytics and fall back to the logger when that call throws IllegalStateException.
 */
package app.ui;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;

/**
 * Utility methods for files operations
 */
public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private FileUtils() {
    }

    /**
     * FileWriter truncates an existing file and uses the platform default charset. The string is
     * copied in 1024-character chunks. Any exception is logged and turns the result to false, and
     * both streams are closed either way.
     */
    public static boolean writeToFile(String data, File file) {
        boolean success = true;
        try (

                Writer writer = new BufferedWriter(new FileWriter(file));

                Reader inputReader = new BufferedReader(new StringReader(data))
        ) {

            char[] buffer = new char[1024];

            int charactersRead;

            while ((charactersRead = inputReader.read(buffer, 0, buffer.length)) != -1) {
                writer.write(buffer, 0, charactersRead);
            }
        } catch (Exception e) {
            success = false;
            Logger.warning(TAG, "Can't write to file", e);
        }

        return success;
    }

    public static boolean writeToFile(String data, String filePath) {
        return writeToFile(data, new File(filePath));
    }

    public static String readFile(String filePath) {
        return readFile(new File(filePath));
    }

    /**
     * readLine strips line terminators and lines are appended with no separator, so "a\nb" reads
     * back as "ab". On failure, such as a missing file, the text read so far is returned, which
     * may be empty. The builder's capacity comes from the file's byte length.
     */
    private static String readFile(File file) {
        StringBuilder text = new StringBuilder((int) file.length());

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } catch (Exception e) {
            Logger.warning(TAG, "Can't ready from file", e);
        }

        return text.toString();
    }

    /**
     * Deletes the contents of a directory recursively, and the directory itself unless preserveFolder is set.
     *
     * @param pFile directory to clear
     * @param preserveFolder true to keep the directory itself
     * @return false if anything could not be deleted, true otherwise
     */
    public static boolean deleteRecursively(File pFile, boolean preserveFolder) {
        boolean noErrors = true;
        try {
            // A null path or a plain file returns true without deleting anything.
            if (pFile != null && pFile.isDirectory()) {
                // Deletion goes on after a failed child, so as much as possible is removed. A null
                // listing throws and ends in the catch, which returns false.
                for (File file : pFile.listFiles()) {
                    if (file.isDirectory()) {
                        if (!deleteRecursively(file, false)) {
                            noErrors = false;
                        }
                    } else {
                        if (!file.delete()) {
                            noErrors = false;
                        }
                    }
                }

                // The directory itself is deleted only when every child was removed, and that
                // delete's result becomes the return value.
                if (!preserveFolder && noErrors) {
                    return pFile.delete();
                }
            }
        } catch (Exception e) {
            try {
                Crashlytics.logException(e);
            } catch (IllegalStateException e1) {
                Logger.warning("SPC", e1.getMessage(), e1);
            }
            return false;
        }
        return noErrors;
    }

    public static boolean deleteFile(String pFile) {
        try {
            // A null or empty path returns false without touching the file system.
            if (!TextUtils.isEmpty(pFile)) {
                File file = new File(pFile);
                return file.delete();
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.warning(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Writes the object with Java serialization, creating or overwriting the file. An object graph
     * holding a non-serializable member fails with an IOException, which gives false.
     */
    public static boolean writeSerializable(String path, Serializable object) {
        try (
                OutputStream fout = new FileOutputStream(path);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fout)
        ) {
            objectOutputStream.writeObject(object);
            return true;
        } catch (IOException e) {
            try {
                Crashlytics.logException(e);
            } catch (IllegalStateException e1) {
                Logger.warning("SPC", e1.getMessage(), e1);
            }
            Logger.error(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Returns null when the file cannot be read or a serialized class is not present.
     */
    public static Serializable readSerializable(String path) {
        try (
                InputStream fin = new FileInputStream(path);
                ObjectInputStream ois = new ObjectInputStream(fin)
        ) {
            return (Serializable) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            try {
                Crashlytics.logException(e);
            } catch (IllegalStateException e1) {
                Logger.warning("SPC", e1.getMessage(), e1);
            }
            Logger.error(TAG, e.getMessage());
        }

        return null;
    }

}
