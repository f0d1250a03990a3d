/*
 * Supplies what a native-library loader needs: a set for library names, a store that routes loads
 * to System.load and System.loadLibrary and reports the device ABIs, and a listener that copies a
 * library out of the installed APK. getLibraryFile names the target file in the app's private
 * "lib" directory and adds the version as a suffix when one is given. prepareLibraryFile deletes
 * every other file that starts with the same mapped name, so only the current version is left. The
 * extract listener tries the ABIs in the order given and stops at the first one the APK contains.
 */
package app.ui;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * What LibraryLoader works with: the libraries loaded so far, the system loader, and the
 * extraction of a library from the app's APK into a versioned file.
 */
final class LibraryMapper {
    final Set<String> loadedLibraries = new HashSet<>();

    final LibraryLoader.LibraryStore libraryStore = new LibraryLoader.LibraryStore() {
        @Override
        public void markLoaded(String path) {
            System.load(path);
        }

        @Override
        public String[] getLoadedLibraries() {
            // Returns the device's supported ABIs in the platform's order of preference, not names
            // of loaded libraries.
            return Build.SUPPORTED_ABIS;
        }

        @Override
        public void addLoaded(String libraryName) {
            System.loadLibrary(libraryName);
        }

        @Override
        public String getLibraryPath(String libraryName) {
            // Maps a bare name to the platform file name, for example "foo" to "libfoo.so" on
            // Android.
            return System.mapLibraryName(libraryName);
        }
    };

    /** Copies lib/<abi>/<library file> of the first ABI the APK has into destination. */
    final LibraryLoader.LibraryExtractListener extractListener = new LibraryLoader.LibraryExtractListener() {
        @Override
        public void onLibraryExtracted(Context context, String[] abis, String libraryPath, File destination) {
            // The APK is opened from the installed package path; try-with-resources closes it on
            // every exit, including both throws below.
            try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
                for (String abi : abis) {
                    ZipEntry entry = apk.getEntry("lib/" + abi + "/" + libraryPath);
                    if (entry == null) {
                        continue;
                    }
                    // FileOutputStream truncates any existing destination, so an older copy under
                    // the same name is overwritten.
                    try (InputStream in = apk.getInputStream(entry); OutputStream out = new FileOutputStream(destination)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // Makes the file readable by everyone, not only the owner; the boolean result
                    // is ignored.
                    destination.setReadable(true, false);
                    return;
                }
                // Reached only when no ABI had an entry, which includes an empty abis array.
                throw new UnsatisfiedLinkError("Library " + libraryPath + " is not in the APK");
            } catch (IOException e) {
                // I/O failures surface as UnsatisfiedLinkError, the same error type a failed load
                // raises, so callers handle one kind of error.
                throw new UnsatisfiedLinkError("Could not extract " + libraryPath + ": " + e.getMessage());
            }
        }
    };

    /** The file the library of this version is extracted to. */
    File getLibraryFile(Context context, String libraryName, String version) {
        String fileName = System.mapLibraryName(libraryName);
        // Example: "foo" with version "1.2" gives libfoo.so.1.2 in the lib directory; a null or
        // empty version gives plain libfoo.so.
        return new File(libraryDirectory(context), version == null || version.isEmpty() ? fileName : fileName + "." + version);
    }

    /** Removes files of other versions of the library. */
    void prepareLibraryFile(Context context, String libraryName, String version) {
        File current = getLibraryFile(context, libraryName, version);
        String prefix = System.mapLibraryName(libraryName);
        File[] files = libraryDirectory(context).listFiles();
        // listFiles returns null when the directory cannot be read, and then nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Prefix matching removes libfoo.so and libfoo.so.1.0 when the current file is
            // libfoo.so.1.2; failures of delete are ignored.
            if (file.getName().startsWith(prefix) && !file.equals(current)) {
                file.delete();
            }
        }
    }

    private static File libraryDirectory(Context context) {
        // getDir creates the private directory when it does not exist yet.
        return context.getDir("lib", Context.MODE_PRIVATE);
    }
}
