package app.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.google.gson.JsonElement;
import com.evleno.content.asset.annotations.AssetAnnotation;

/**
 * Contract for an annotation layer: drawing, editing state, selection, styling and JSON output.
 */
public interface AnnotationController extends ViewCallback
{
    void refresh();

    void draw(Canvas canvas);

    void render(Canvas canvas,final Matrix transform, boolean drawSelection);

    void setEditable(boolean flag);

    void reset();

    void setAnnotation(AssetAnnotation annotation);

    JsonElement toJson();

    int[] getPoints();

    boolean isModified();

    void clearSelection();

    boolean isEmpty();

    void commitChanges();

    boolean isSelected();

    void setListener(AnnotationListener listener);

    void selectAll();

    boolean isEditing();

    int getPageCount();

    int getStrokeWidth();

    RectF getBounds();

    Matrix getInverseMatrix();

    boolean canUndo();

    /**
     * Callbacks to the owner. onSelected receives a count and onProgress a percent.
     */
    interface AnnotationListener
    {
        void onSelected(int count);
        void onStart();
        void onProgress(int percent);
        void onDownloadCanceled();
    }

    void setStrokeWidth(int size);

    void setTool(ToolActionListener cb);

    void applyStyle(PageGeometry geometry, PdfViewHost revision);

    int getOpacity();

    float getScale();

    Matrix getTransform();

    void attach(Activity activity);

    void setPageIndex(int index);

    void setRotation(int pageRotation);

    void setScale(float scale);

    boolean isEnabled();

    boolean isVisibleOnPage(int pageIndex);

    void dispose();

    boolean isDirty();
}
