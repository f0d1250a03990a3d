/*
 * Declares what an annotation layer over a page must offer: drawing to a canvas, or through a
 * given transform with or without selection, plus editing state (tool, color, size, mode, editable
 * flag), undo and redo, selection, and JSON export of its annotations. View callbacks come in
 * through the inherited ViewCallback. Selection counts, progress, print requests and cancelled
 * downloads go back to the host through the nested AnnotationListener registered with setListener.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.google.gson.JsonElement;
import com.evleno.content.asset.annotations.AssetAnnotation;

public interface AnnotationController extends ViewCallback
{
    void refresh();

    void draw(Canvas canvas);

    void render(Canvas canvas,final Matrix transform, boolean drawSelection);

    void setEditable(boolean flag);

    void clearAnnotations();

    void setAnnotation(AssetAnnotation annotation);

    JsonElement toJson();

    int[] getColors();

    boolean hasChanges();

    void clearSelection();


    void undo();

    boolean isEditable();

    void setListener(AnnotationListener listener);

    void print();

    boolean canAddPageToCollection();

    int getTool();

    int getColor();

    RectF getBounds();

    Matrix getInverseMatrix();

    boolean confirmExit();

    boolean canUndo();

    /**
     * An implementation calls these to tell its host about selection changes, progress, print
     * requests and cancelled downloads.
     */
    interface AnnotationListener
    {
        void onSelected(int count);
        void printPage();
        void onProgress(int percent);
        void onDownloadCanceled();
    }

    void setColor(int size);

    void setTool(ToolActionListener cb);

    void applyStyle(PageGeometry geometry, PdfViewHost revision);

    int getMode();

    float getSize();

    Matrix getTransform();

    void attach(Activity activity);

    void setTool(int index);

    void performCommand(int pageRotation);

    void setSize(float scale);

    boolean hasAnnotations();

    boolean setMode(int pageIndex);

    void redo();

    boolean canRedo();
}
