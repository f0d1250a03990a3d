/*
 * Shared, stateless filename filter that accepts any entry whose name begins with "annotation";
 * the folder argument is not consulted.
 */
package app.ui;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Encapsulates annotation directory query.
 */
final class AnnotationFilter implements FilenameFilter {
    public static final AnnotationFilter INSTANCE = new AnnotationFilter();

    @Override
    public boolean accept(File folder, String fileName) {
        Preconditions.checkNotNull(fileName, "name");
        Preconditions.checkNotNullParameter(fileName, "$receiver");
        Preconditions.checkNotNullParameter("annotation", "prefix");
        // The match is a case-sensitive prefix test, so "annotation" and "annotations.json" pass
        // while "Annotation1" does not.
        return fileName.startsWith("annotation");
    }
}
