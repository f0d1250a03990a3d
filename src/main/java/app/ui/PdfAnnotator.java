/*
 * Collects page annotations from touch input, keeps them in an undoable list, draws them over a
 * page and serializes them to JSON. applyStyle binds a page geometry and an overlay host, and
 * refresh unbinds them; loaded data waits in pendingAnnotation until clearSelection can compute
 * contentBounds from the page. In mode 3 on a zoomed page, onTouchEvent maps screen points through
 * the inverted page matrix into page coordinates and grows currentAnnotation, and commitCurrent
 * then moves it into the live part of the list. Text annotations also own a view, which is added
 * to or removed from the overlay as they become live or hidden. Tool, color and size changes are
 * written to the annotation preferences and tracked as analytics events.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.content.asset.annotations.AssetAnnotation;
import com.evleno.pdf.annotations.Annotation;
import com.evleno.pdf.annotations.TextAnnotationView;
import com.evleno.pdf.annotations.styles.TextAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps committed annotations in one list, but only the first annotationCount entries are live,
 * drawn and saved. Entries at or above annotationCount stay in the list so redo() can bring
 * them back, until commitCurrent() drops them. savedAnnotationCount is the live count at the last
 * load or save; -1 marks a state that no count can match.
 */
public final class PdfAnnotator implements AnnotationController, Annotation.AnnotationCallback, Annotation.OnChangeListener {
    /**
     * Mode 1 is the state resetState sets and the one in which render draws nothing; onTouchEvent
     * handles input only in mode 3.
     */
    private int mode;
    /**
     * Mode that confirmExit returns to; setMode updates it only when the mode actually changes.
     */
    int previousMode;
    private boolean enabled;
    private int savedAnnotationCount;
    int annotationCount;
    private int style;
    private int color;
    private float strokeWidth;
    /**
     * Platform touch slop in pixels; onTouchEvent compares it against page-space deltas to tell a
     * text drag from a tap.
     */
    private final int touchSlop;
    /**
     * Page bounds in page coordinates, empty until clearSelection or a touch in mode 3 computes
     * them; setAnnotation defers loading while they are empty because JSON coordinates are
     * converted against them.
     */
    private RectF contentBounds = new RectF();
    /**
     * pageMatrix is filled by the page geometry's mapMatrix; inversePageMatrix holds its inverse,
     * which maps view coordinates to page coordinates.
     */
    private Matrix pageMatrix = new Matrix(), inversePageMatrix = new Matrix();
    private final TextPaint textPaint;
    final CopyOnWriteArrayList<Annotation> annotations;
    /**
     * Annotation being drawn or edited; it is either not yet in the list or a selected live entry,
     * and commitCurrent moves it to the end of the live range.
     */
    private Annotation currentAnnotation;
    private PageGeometry pageView;
    private PdfViewHost overlayView;
    AnnotationListener listener;
    private Activity activity;
    /**
     * View-space rectangle covering the latest touch movement; it is padded by a stroke width when
     * the overlay is invalidated.
     */
    private final RectF dirtyRect = new RectF();
    /**
     * Copy of pageMatrix's values; index 0 is the x scale that isInsidePage uses to scale the
     * stroke half-width.
     */
    private float[] matrixValues = new float[9];
    private float[] touchPoints = new float[2];
    private float[] historyPoints = new float[2];
    private final AnnotationPreferences prefs;
    private ToolActionListener annotationState;
    private float downX, downY;
    private final Context context;
    /**
     * Live entries at the last load or save, restored when the user discards changes through
     * confirmExit.
     */
    List<Annotation> annotationsSnapshot;
    private PointF lastTouchPoint;
    private boolean draggingText = false;
    /**
     * Saved data that arrived before contentBounds was known; clearSelection applies it once the
     * bounds exist.
     */
    AssetAnnotation pendingAnnotation;
    /**
     * Palette shared by all instances, loaded from resources by the first constructor that runs.
     */
    private static int[] COLOR_POINTS;

    public PdfAnnotator(Context context) {
        // The application context serves resources, views and settings; attach supplies the
        // activity used for dialogs and analytics.
        this.context = context.getApplicationContext();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        annotations = new CopyOnWriteArrayList<>();
        annotationsSnapshot = new ArrayList<>();
        savedAnnotationCount = 0;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        if (COLOR_POINTS == null)
            COLOR_POINTS = this.context.getResources().getIntArray(R.array.annotation_colors);
        prefs = new GetAnnouncementApiCall.SettingsStore(this.context, SessionManager.getSession()).getAnnotationSettings();
        // The type is read before the size because sizes are stored per tool type.
        style = prefs.getAnnotationType();
        strokeWidth = prefs.getAnnotationSize(style);
        color = prefs.getAnnotationColor();
        // Starts in mode 1 with an empty list and counts of 0.
        resetState();
    }

    @Override public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override public int getMode() {
        return mode;
    }

    /**
     * Returns false and does nothing when the mode is unchanged; otherwise it remembers the old
     * mode, and entering mode 1 clears all annotations through resetState, which also sets the
     * remembered previous mode to 1, before the listener hears the new mode.
     */
    @Override public boolean setMode(int opacity) {
        if (mode != opacity) {
            previousMode = mode;
            mode = opacity;

            switch (mode) {
                case 1:
                    resetState();
                    break;

                default:
                    break;
            }

            if (listener != null)
                listener.onProgress(mode);
            return true;
        }
        return false;
    }

    @Override public void setEditable(boolean editable) {
        enabled = editable;
    }

    @Override public boolean isEditable() {
        return enabled;
    }

    /**
     * Counts hidden redo entries too, since it checks the list size rather than annotationCount,
     * and also counts deferred data.
     */
    @Override public boolean hasAnnotations() {
        return annotations.size() > 0 || pendingAnnotation != null;
    }

    @Override public void applyStyle(PageGeometry pageView, PdfViewHost overlayView) {
        // Unbinds any previous host first, so the old overlay no longer points at this annotator.
        refresh();
        this.pageView = pageView;
        this.overlayView = overlayView;
        // With a page now set, this may compute contentBounds and apply deferred data.
        clearSelection();
        if (overlayView != null) {
            overlayView.setPDFAnnotator(this);
            // Only live text annotations get their views back in the overlay; strokes are drawn by
            // render instead.
            for (int i = 0; i < annotationCount; i++) {
                Annotation annotation = this.annotations.get(i);
                if ((annotation instanceof TextAnnotation)) {
                    annotation.callback = this;
                    annotation.setChangeListener(this);
                    TextAnnotationView view = ((TextAnnotation)annotation).getView(this.context, this);
                    overlayView.addView(view);
                }
            }
            overlayView.invalidate();
            overlayView.showToolbars();
        }
    }

    /**
     * Hides the toolbars and unregisters from the old overlay before dropping both references;
     * getBounds and the matrix getters need applyStyle to run again before they can be used.
     */
    @Override public void refresh() {
        if (overlayView != null) {
            overlayView.hideToolbars();
            overlayView.setPDFAnnotator(null);
            overlayView.invalidate();
        }
        pageView = null;
        overlayView = null;
    }

    /**
     * Returns the page-to-view matrix itself as filled by mapMatrix, not its inverse.
     */
    @Override public Matrix getInverseMatrix() {
        return pageView.mapMatrix(pageMatrix);
    }

    /**
     * Returns the view-to-page inverse, reusing one Matrix instance across calls, so callers must
     * not keep or change it.
     */
    @Override public Matrix getTransform() {
        pageView.mapMatrix(pageMatrix).invert(inversePageMatrix);
        return inversePageMatrix;
    }

    @Override public void setListener(AnnotationListener listener) {
        this.listener = listener;
    }

    @Override public void setTool(ToolActionListener tool) {
        annotationState = tool;
    }

    @Override public void clearSelection() {
        // Computes contentBounds only while they are still empty and the page reports
        // isScrollable, by mapping the page's view bounds through the inverse matrix into page
        // space.
        if ((contentBounds.isEmpty()) && (pageView != null) && (pageView.isScrollable())) {
            pageView.mapMatrix(pageMatrix).invert(inversePageMatrix);
            inversePageMatrix.mapRect(contentBounds, pageView.getBounds());
            if (!contentBounds.isEmpty()) {
                RectF rect = contentBounds;
                contentBounds.set(rect);
                
                // Deferred data is loaded only once the bounds turned out non-empty, because
                // setAnnotation would otherwise defer it again.
                if (pendingAnnotation != null) {
                    setAnnotation(pendingAnnotation);
                    pendingAnnotation = null;
                }
            }
        }
    }

    @Override public RectF getBounds() {
        return pageView.getBounds();
    }

    /**
     * Parses the saved JSON array and appends each object that Annotation.fromJson turns into an
     * annotation, converting against contentBounds; empty data is ignored and a null array returns
     * without change.
     */
    @Override public void setAnnotation(AssetAnnotation assetAnnotation) {
        if (contentBounds.isEmpty()) {
            pendingAnnotation = assetAnnotation;
            return;
        }
        if (!TextHelper.isEmpty(assetAnnotation.getData())) {
            clearSelection();
            JsonArray array = assetAnnotation.createArrayFromData();
            if (array == null)
                return;
            
            for (JsonElement jsonElement : array) {
                if (jsonElement.isJsonObject()) {
                    Annotation annotation = Annotation.fromJson(context, (JsonObject)jsonElement, contentBounds);
                    if (annotation != null) {
                        annotations.add(annotation);
                        // Each annotation gets the page's current visible rect as its bounds.
                        annotation.bounds = pageView.getVisibleRect();
                        if (annotation instanceof TextAnnotation) {
                            annotation.callback = this;
                            annotation.setChangeListener(this);
                            TextAnnotationView view = ((TextAnnotation) annotation).getView(context, this);
                            // Without an overlay the view is created but not attached; applyStyle
                            // attaches the views of live text annotations later.
                            if (overlayView != null)
                                overlayView.addView(view);
                        }
                    }
                }
            }
            // The count becomes the full list size, so entries hidden by undo before the load
            // become live again, and the result counts as saved.
            annotationCount = annotations.size();
            savedAnnotationCount = annotationCount;
            annotationsSnapshot = new ArrayList<>(annotations);
            if (overlayView != null) {
                overlayView.invalidate();
                overlayView.showToolbars();
            }
        }
    }

    /**
     * Treats the current live entries as saved: it commits the annotation in progress, then
     * snapshots only the live prefix, leaving hidden redo entries out, before telling the listener
     * which index was chosen.
     */
    @Override public void performCommand(int index) {
        commitCurrent();
        savedAnnotationCount = annotationCount;
        annotationsSnapshot = new ArrayList<>(annotations.subList(0, annotationCount));
        
        if (listener != null)
            listener.onSelected(index);
    }

    @Override public void print() {

        if (listener != null)
            listener.printPage();
    }

    /**
     * Returns true and restores the previous mode only when nothing changed; otherwise it shows a
     * dialog and returns false, and the positive button later restores the snapshot. Without an
     * activity it just returns false.
     */
    @Override public boolean confirmExit() {
        
        if (hasChanges()) {
            if (activity != null) {
                DialogConfig config = new DialogConfig(activity);
                final PdfAnnotator annotator = this;
                new ConfirmDialog(config.activity, config.themeRes)
                        .setTitleId(R.string.action_pdf_annotate_unsaved_title)
                        .setMessage(R.string.action_pdf_annotate_unsaved_message)
                        .setNegativeButtonText(R.string.discard)
                        .setButtonType(DialogInterface.BUTTON_POSITIVE)
                        .setListener(new ThumbnailIcons() {
                            @Override public boolean onPositiveClick(DialogInterface dialog) {
                                // Rebuilding from the snapshot makes every restored entry live and
                                // leaves no hidden entries behind.
                                annotator.annotations.clear();
                                annotator.annotations.addAll(annotator.annotationsSnapshot);
                                annotator.pendingAnnotation = null;
                                annotator.annotationCount = annotator.annotations.size();
                                annotator.setMode(annotator.previousMode);
                                if (annotator.listener != null)
                                    annotator.listener.onDownloadCanceled();
                                return true;
                            }
                            
                            @Override public boolean onNegativeClick(DialogInterface dialog) {
                                return true;
                            }
                        }).create();
            }
            return false;
        }
        // With no changes, deferred data is dropped before leaving.
        pendingAnnotation = null;
        setMode(previousMode);
        return true;
    }

    /**
     * Sets the live count to 0 without emptying the list, so the entries stay available to
     * redo().
     */
    @Override public void clearAnnotations() {
        // Only live text views are detached from the overlay; hidden entries are skipped.
        if (overlayView != null) {
            for (int i = 0; i < annotationCount; i++) {
                Annotation annotation = annotations.get(i);
                // type 3 is a text annotation
                if (annotation.type == 3) {
                    annotation.callback = null;
                    annotation.setChangeListener(null);
                    overlayView.removeView(((TextAnnotation)annotation).getView(context, this));
                }
            }
        }
        annotationCount = 0;
        if (overlayView != null) {
            overlayView.hideToolbars();
            overlayView.invalidate();
            overlayView.showToolbars();
        }
        // Tracked under the same event name that undo uses, told apart by the Type property.
        Properties properties = new Properties();
        AppHelper.putActivityContext(properties, activity);
        properties.put("Type", "Clear All");
        SpAnalytics.track("Annotations: Cleared Annotation", properties);
    }

    @Override public boolean canAddPageToCollection() {
        // Delegates to the tool listener, so setTool(ToolActionListener) must have been called
        // first.
        return annotationState.hasSelection();
    }

    /**
     * Writes only live entries, each converted against contentBounds, which clearSelection tries
     * to compute first; hidden redo entries are never saved.
     */
    @Override public JsonElement toJson() {
        clearSelection();
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < annotationCount; i++) {
            Annotation annotation = annotations.get(i);
            jsonArray.add(annotation.toJson(contentBounds));
        }
        return jsonArray;
    }

    /**
     * Empties the list, hidden entries included, and marks the empty state as saved, so hasChanges
     * is false afterwards; tool, color and size are kept.
     */
    private void resetState() {
        annotations.clear();
        currentAnnotation = null;
        mode = 1;
        previousMode = 1;
        enabled = false;
        annotationCount = 0;
        savedAnnotationCount = annotationCount;
        downX = 0.0F;
        downY = 0.0F;
        dirtyRect.setEmpty();
    }

    /**
     * Checks the cheapest test first: a live count that differs from the saved one, for example 3
     * live against 2 saved after drawing once, then the annotation in progress, then each live
     * entry's own change flag. A saved count of -1 never matches, so a discarded saved state
     * always counts as changed.
     */
    @Override public boolean hasChanges() {
        if (annotationCount != savedAnnotationCount)
            return true;
        if ((currentAnnotation != null) && (currentAnnotation.hasChanged()))
            return true;
        for (int i = 0; i < annotationCount; i++) {
            Annotation annotation = annotations.get(i);
            if (annotation.hasChanged())
                return true;
        }
        return false;
    }

    /**
     * Commits the annotation in progress under the old tool before switching, then loads the size
     * remembered for the new tool; analytics labels type 1 Pen, 2 Highlighter and 3 Text.
     */
    @Override public void setTool(int annotationType) {
        if (style != annotationType) {
            commitCurrent();
            style = annotationType;
            prefs.setAnnotationType(style);
            setSize(prefs.getAnnotationSize(style));
            Properties properties = new Properties();
            AppHelper.putActivityContext(properties, activity);
            String type;
            switch (annotationType) {
                case 1:
                    type = "Pen";
                    break;
                case 2:
                    type = "Highlighter";
                    break;
                case 3:
                    type = "Text";
                    break;
                default:
                    type = "unknown";
                    break;
            }
            properties.put("Type", type);
            SpAnalytics.track("Annotations: Changed Style", properties);
        }
    }

    @Override public int getTool() {
        return style;
    }

    @Override public void setColor(int color) {
        if (this.color != color) {
            // A new color is applied to the annotation in progress as well as stored as the
            // default for new ones.
            if (currentAnnotation != null)
                currentAnnotation.setColor(color);
            
            this.color = color;
            prefs.setAnnotationColor(this.color);
            Properties properties = new Properties();
            AppHelper.putActivityContext(properties, activity);
            properties.put("Type", "Color");
            SpAnalytics.track("Annotations: Changed Style", properties);
        }
    }

    @Override public int getColor() {
        return color;
    }

    @Override public int[] getColors() {
        return COLOR_POINTS;
    }

    /**
     * Sizes are stored under the current style, which is why setTool switches style before reading
     * the new tool's size.
     */
    @Override public void setSize(float width) {
        if (strokeWidth != width) {
            if (currentAnnotation != null)
                currentAnnotation.setSize(width);
            
            strokeWidth = width;
            prefs.setAnnotationSize(style, strokeWidth);
        }
    }

    @Override public float getSize() {
        return strokeWidth;
    }

    /**
     * Hides the topmost live annotation and is tracked as "Undo". Requires annotationCount > 0, as
     * canUndo() reports; with a host attached, a count of 0 would lead to get(-1).
     */
    @Override public void undo() {
        synchronized (this) {
            // Only the counter changes; the entry stays in the list so redo can bring it back.
            annotationCount--;
        }
        
        if (overlayView != null) {
            overlayView.showToolbars();
            // After the decrement, annotationCount indexes the entry that just became hidden, e.g.
            // 3 live entries become 2 and index 2 is hidden.
            Annotation annotation = annotations.get(annotationCount);
            // type 3 is a text annotation
            if (annotation.type == 3) {
                annotation.callback = null;
                annotation.setChangeListener(null);
                overlayView.removeView(((TextAnnotation)annotation).getView(context, this));
            } else {
                // A stroke disappears because render stops before it, so a redraw is enough.
                overlayView.invalidate();
            }
        }
        
        Properties properties = new Properties();
        AppHelper.putActivityContext(properties, activity);
        properties.put("Type", "Undo");
        SpAnalytics.track("Annotations: Cleared Annotation", properties);
    }

    /**
     * Reveals the next hidden entry. Requires one to exist, as canRedo() reports, or the get reads
     * past the end of the list.
     */
    @Override public void redo() {
        synchronized (this) {
            annotationCount++;
        }
        
        if (overlayView != null) {
            overlayView.showToolbars();
            // annotationCount - 1 is the entry just revealed, e.g. with 2 live and 4 in the list
            // the count becomes 3 and index 2 returns.
            Annotation annotation = annotations.get(annotationCount - 1);
            if (annotation.type == 3) {
                // Text entries regain the callback, change listener and overlay view that undo
                // took away.
                annotation.callback = this;
                annotation.setChangeListener(this);
                overlayView.addView(((TextAnnotation)annotation).getView(context, this));
            } else {
                overlayView.invalidate();
            }
        }
    }

    @Override public boolean canRedo() {
        // True while hidden entries remain, e.g. a count of 2 with 4 entries.
        return (annotationCount >= 0) && (annotationCount <= annotations.size() - 1);
    }

    @Override public boolean canUndo() {
        // True when at least one entry is live and the count does not exceed the list size.
        return (annotationCount > 0) && (annotationCount <= annotations.size());
    }
    
    /**
     * Returns false when nothing is in progress, and true when an annotation with points was
     * committed or a text annotation was handled. Committing first deletes every hidden redo
     * entry, so drawing after undo discards the redo history. A text annotation without points is
     * removed from the list and the overlay instead. Needs the overlay and tool listener to be set
     * whenever an annotation is in progress.
     */
    private boolean commitCurrent() {
        synchronized (this) {
            if (currentAnnotation != null) {
                boolean committed = false;
                if (!currentAnnotation.hasNoPoints()) {
                    int annotationSize = annotations.size();
                    if (annotationSize > 0)
                        for (int s = annotationSize - 1; s >= annotationCount; s--)
                            annotations.remove(s);
                    // The saved state lay inside the discarded range, so the count can never
                    // return to it; -1 keeps hasChanges() true until the next save.
                    if (savedAnnotationCount > annotationCount)
                        savedAnnotationCount = -1;
                    // Removing then re-adding moves a selected existing entry to the end instead
                    // of duplicating it; for a new annotation the removal finds nothing.
                    annotations.remove(currentAnnotation);
                    annotations.add(currentAnnotation);
                    // A new stroke on 3 live entries gives a count of 4; a reselected entry leaves
                    // the count unchanged.
                    annotationCount = annotations.size();
                    if (overlayView != null)
                        overlayView.showToolbars();
                    committed = true;
                }
                
                if (currentAnnotation.type == 3) {
                    View view = ((TextAnnotation)currentAnnotation).getView(context, this);
                    view.clearFocus();
                    // Text annotations count as committed once their view loses focus, with or
                    // without points.
                    committed = true;
                    
                    if (currentAnnotation.hasNoPoints()) {
                        // The count drops only if the empty text annotation was already in the
                        // list, and if it had changed the saved state is marked as unreachable.
                        int index = annotations.indexOf(currentAnnotation);
                        if (index >= 0)
                            synchronized (this) {
                                annotations.remove(index);
                                annotationCount--;
                                if (currentAnnotation.hasChanged())
                                    savedAnnotationCount = -1;
                            }
                        currentAnnotation.callback = null;
                        currentAnnotation.setChangeListener(null);
                        overlayView.removeView(view);
                        overlayView.showToolbars();
                    }
                }
                currentAnnotation = null;
                // The tool listener's isReadOnly is called whenever the current annotation is
                // cleared, here and when a second pointer arrives.
                annotationState.isReadOnly();
                overlayView.invalidate();
                return committed;
            }
            
            return false;
        }
    }

    /**
     * Rejects negative coordinates, then requires the point to lie inside the page's view bounds
     * with a margin of half the stroke width times the page's x scale; e.g. width 10 at scale 2
     * needs more than 10 pixels of clearance on every side. Reads matrixValues, so callers must
     * refresh it from pageMatrix first.
     */
    private boolean isInsidePage(float x, float y) {
        if ((x < 0.0F) || (y < 0.0F))
            return false;
        
        RectF bounds = pageView.getBounds();
        float extent = strokeWidth * matrixValues[0] * 0.5F;
        return (bounds.left < x - extent) && (bounds.top < y - extent) && (bounds.right > x + extent) && (bounds.bottom > y + extent);
    }

    @Override public void draw(Canvas canvas) {
        // Draws nothing until applyStyle has set a page.
        if (pageView != null)
            render(canvas, pageView.mapMatrix(pageMatrix), false);
    }

    @Override public void render(Canvas canvas, Matrix matrix, boolean useAnnotationPaint) {
        // nothing is drawn in mode 1
        if (mode == 1)
            return;
        
        // The matrix is applied once so annotations draw in page coordinates, and the canvas state
        // is restored afterwards.
        int saveCount = canvas.save();
        canvas.concat(matrix);
        for (int t = 0; t < annotationCount; t++) {
            Annotation annotation = annotations.get(t);
            // Without useAnnotationPaint only stroke annotations are drawn, leaving text to its
            // overlay views; passing true draws every live entry.
            if ((annotation.isStroke()) || (useAnnotationPaint))
                annotation.draw(canvas, textPaint);
        }
        // The annotation in progress is drawn above the live ones, under the same filter.
        if ((currentAnnotation != null) && ((currentAnnotation.isStroke()) || (useAnnotationPaint))) {
            currentAnnotation.draw(canvas, textPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Handles only a single pointer in mode 3 while the page reports isZoomed, and returns false
     * otherwise; the result says whether the event drew, committed or focused something.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        boolean didTouchStart = false;

        // A second finger ends the gesture: a text annotation in progress is committed, while a
        // stroke in progress is dropped without being added.
        if (event.getPointerCount() > 1) {
            if ((currentAnnotation != null) && (currentAnnotation.type == 3))
                commitCurrent();
            
            currentAnnotation = null;
            annotationState.isReadOnly();
            return false;
        }
        
        int action = event.getActionMasked();
        
        if ((mode == 3) && (pageView != null) && (pageView.isZoomed())) {
            // Recomputed on each event so the mapping follows the current page matrix;
            // matrixValues must be updated before isInsidePage reads the scale.
            pageView.mapMatrix(pageMatrix).invert(inversePageMatrix);
            pageMatrix.getValues(matrixValues);

            float eventX = event.getX(), eventY = event.getY();
            boolean isInsidePage = isInsidePage(eventX, eventY);

            touchPoints[0] = eventX;
            touchPoints[1] = eventY;
            inversePageMatrix.mapPoints(touchPoints);
            float pageX = touchPoints[0], pageY = touchPoints[1];

            // contentBounds are refreshed on every event as well, in page coordinates.
            inversePageMatrix.mapRect(contentBounds, pageView.getBounds());
            
            if (isInsidePage) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // The text tool first tries to pick an existing text annotation; a tap
                        // while one is selected commits it instead of starting another.
                        if (style == 3) {
                            if (currentAnnotation == null) {
                                // Find the topmost text annotation whose view was hit.
                                TextAnnotation textAnnotation = null;
                                for (int i = annotationCount - 1; i >= 0; i--) {
                                    Annotation currentAnnotation = annotations.get(i);
                                    if (currentAnnotation.type == 3) {
                                        TextAnnotation candidate = (TextAnnotation)currentAnnotation;
                                        boolean contains;
                                        if (candidate.view != null) {
                                            candidate.view.getHitRect(candidate.hitBounds);
                                            // Hit testing compares against the view's rect in
                                            // overlay coordinates, so the raw event position is
                                            // used rather than the page-mapped one.
                                            contains = candidate.hitBounds.contains((int)eventX, (int)eventY);
                                        } else {
                                            contains = false;
                                        }
                                        if (contains) {
                                            textAnnotation = candidate;
                                            break;
                                        }
                                    }
                                }

                                if (textAnnotation != null) {
                                    select(textAnnotation);
                                    // Stores the press point in page space; a later move farther
                                    // than the touch slop clears lastTouchPoint and turns the
                                    // gesture into a drag.
                                    textAnnotation.pressX = pageX;
                                    textAnnotation.pressY = pageY;
                                    lastTouchPoint = new PointF(pageX, pageY);
                                    annotationState.isToolEnabled(style);
                                }
                                
                                // True only when this press selected a text annotation.
                                draggingText = currentAnnotation != null;
                            } else {
                                // Tapping while a text annotation is selected commits it.
                                didTouchStart = commitCurrent();
                            }
                        }
                        
                        // A new annotation is created only when nothing was selected and no commit
                        // happened; a new text annotation gets its overlay view straight away.
                        if (!didTouchStart && (currentAnnotation == null)) {
                            downX = eventX;
                            downY = eventY;
                            currentAnnotation = Annotation.createOfType(context, style);
                            currentAnnotation.setSize(strokeWidth);
                            currentAnnotation.setColor(color);
                            currentAnnotation.bounds = pageView.getVisibleRect();
                            currentAnnotation.startAt(pageX, pageY);
                            if (style == 3) {
                                currentAnnotation.callback = this;
                                currentAnnotation.setChangeListener(this);
                                overlayView.addView(((TextAnnotation)currentAnnotation).getView(context, this));
                            }
                            annotationState.isToolEnabled(style);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (currentAnnotation != null) {
                            // The dirty rect spans from the previous event position to this one
                            // and is then widened by the batched historical points.
                            updateDirtyRect(eventX, eventY);
                            // Historical points go in before the current one so the path keeps
                            // time order.
                            addHistoricalPoints(event);
                            currentAnnotation.extendTo(pageX, pageY);
                            didTouchStart = true;
                            
                            if (lastTouchPoint != null && (Math.abs(lastTouchPoint.x - pageX) > touchSlop || Math.abs(lastTouchPoint.y - pageY) > touchSlop)) {
                                // Once the touch has moved beyond the touch slop, it is a drag
                                // and no longer a tap that would open the text editor.
                                lastTouchPoint = null;
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // Stroke tools add the final point, unless the annotation has none yet,
                        // and commit on lift or cancel.
                        if ((currentAnnotation != null) && (style != 3)) {
                            if (!currentAnnotation.hasNoPoints())
                                currentAnnotation.extendTo(pageX, pageY);
                            updateDirtyRect(eventX, eventY);
                            didTouchStart = commitCurrent();
                        } else if ((currentAnnotation != null) && (style == 3)) {
                            if (draggingText && lastTouchPoint == null) {
                                // The user has finished a text drag; break out of dragging mode.
                                TextAnnotation annotation = (TextAnnotation)currentAnnotation;
                                // -1 clears the stored press point before the dragged text is
                                // committed.
                                annotation.pressX = -1.0F;
                                annotation.pressY = -1.0F;
                                didTouchStart = commitCurrent();
                                draggingText = false;
                            } else {
                                // Otherwise give the text view focus for editing.
                                View view = ((TextAnnotation)currentAnnotation).getView(context, this);
                                didTouchStart = view.requestFocus();
                            }
                        }
                        break;
                    }
                }
            } else if (currentAnnotation != null) {
                if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP))
                    commitCurrent();
                return true;
            }
            
            if (currentAnnotation != null) {
                // Invalidates only the dirty region, padded by the text paint's stroke width.
                float strokeWidth = textPaint.getStrokeWidth();
                overlayView.invalidate((int)(this.dirtyRect.left - strokeWidth), (int)(this.dirtyRect.top - strokeWidth), (int)(this.dirtyRect.right + strokeWidth), (int)(this.dirtyRect.bottom + strokeWidth));
            }
            
            // This position becomes the starting corner of the next event's dirty rect.
            this.downX = eventX;
            this.downY = eventY;
            return didTouchStart;
        }
        
        return didTouchStart;
    }

    @Override public void onAnnotation(Annotation annotation) {
        select(annotation);
    }

    /**
     * Commits any other annotation first, then makes the given one current and copies its type,
     * color and size into the tool settings without writing them to the preferences.
     */
    private void select(Annotation annotation) {
        if (currentAnnotation != annotation)
            commitCurrent();
        
        if (annotation != null) {
            currentAnnotation = annotation;
            style = annotation.type;
            color = annotation.getColor();
            strokeWidth = annotation.size;
            overlayView.showToolbars();
        }
    }

    @Override public void onChanged() {
        if (overlayView != null)
            overlayView.showToolbars();
    }

    /**
     * Each batched historical point inside the page grows the dirty rect in view space and is then
     * mapped in place to page space before extending the annotation; points outside the page are
     * skipped.
     */
    private void addHistoricalPoints(MotionEvent event) {
        int historySize = event.getHistorySize();
        for (int i = 0; i < historySize; i++) {
            historyPoints[0] = event.getHistoricalX(i);
            historyPoints[1] = event.getHistoricalY(i);
            if (isInsidePage(historyPoints[0], historyPoints[1])) {
                float x = historyPoints[0];
                float y = historyPoints[1];
                this.dirtyRect.left = Math.min(x, this.dirtyRect.left);
                this.dirtyRect.top =  Math.min(y, this.dirtyRect.top);
                this.dirtyRect.right =  Math.max(x, this.dirtyRect.right);
                this.dirtyRect.bottom =  Math.max(y, this.dirtyRect.bottom);
                inversePageMatrix.mapPoints(historyPoints);
                currentAnnotation.extendTo(historyPoints[0], historyPoints[1]);
            }
        }
    }

    /**
     * Spans the previous event position and this one in view coordinates, e.g. (10, 40) and (30,
     * 20) give left 10, top 20, right 30, bottom 40.
     */
    private void updateDirtyRect(float eventX, float eventY) {
        this.dirtyRect.left = Math.min(downX, eventX);
        this.dirtyRect.right = Math.max(downX, eventX);
        this.dirtyRect.top = Math.min(downY, eventY);
        this.dirtyRect.bottom = Math.max(downY, eventY);
    }
}
