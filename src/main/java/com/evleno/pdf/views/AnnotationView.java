/*
 * Hosts the annotation toolbars and the text-annotation child views over a PDF page, and passes
 * toolbar, popup and touch actions to the AnnotationController set through setPDFAnnotator. After
 * inflation the top menu is built and the bottom tool buttons are wired. Each tool button lazily
 * creates a size or color panel in a PopupWindow, selects a tool, and reopens that popup above the
 * button. showToolbars re-reads controller state after every action, so button and menu state
 * follows undo, redo, tool and color changes. During measure and layout each text annotation is
 * placed on the page through the controller's inverse matrix and kept inside the page bounds.
 */
package com.evleno.pdf.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.pdf.annotations.TextAnnotationView;
import com.evleno.pdf.annotations.styles.HighlighterAnnotation;
import com.evleno.pdf.annotations.styles.PenAnnotation;
import com.evleno.pdf.annotations.styles.TextAnnotation;

import app.ui.AnnotationController;
import app.ui.ColorSwatchView;
import app.ui.GridTableLayout;
import app.ui.PdfViewHost;
import app.ui.SessionManager;
import app.ui.SizeSelector;
import app.ui.TextSizeSelector;
import app.ui.TintedStrokeView;
import app.ui.ThemeTinter;
import app.ui.ViewUtils;

/**
 * This View is used to embed text annotation objects on top of the page containing them.
 */
public class AnnotationView extends ViewGroup implements
    PdfViewHost,
    Toolbar.OnMenuItemClickListener,
    View.OnClickListener,
    ColorSwatchView.OnSwatchSelectedListener,
    SizeSelector.OnSizeSelectedListener
{
    /**
     * Stays null until setPDFAnnotator runs; showToolbars and onDraw check for this, but measure,
     * layout and the click handlers use it directly.
     */
    AnnotationController annotator;
    @BindView(R.id.context_toolbar) Toolbar toolbar;
    @BindView(R.id.context_toolbar_bottom) Toolbar toolbarBottom;
    /**
     * All four popups are null until their button is first pressed, which is why every dismissal
     * goes through the null-checking dismissPopup.
     */
    public PopupWindow textPopup;
    public PopupWindow penPopup;
    public PopupWindow highlighterPopup;
    public PopupWindow colorPopup;

    GridTableLayout colorSwatchPanel;
    SizeSelector penPanel;
    TextSizeSelector textPanel;
    TintedStrokeView highlighterPanel;
    /**
     * Orientation last acted on, compared in onConfigurationChanged so that work runs only on a
     * real rotation.
     */
    private int orientation;
    /**
     * Read by showToolbars to show or hide the print item, so set it before the toolbars are next
     * refreshed.
     */
    public boolean canPrint;

    public AnnotationView(final Context c)
    {
        this(c, null);
    }

    public AnnotationView(final Context c, final AttributeSet attrs)
    {
        this(c, attrs, 0);
    }

    public AnnotationView(final Context c, final AttributeSet attrs, final int defaultStyleResId)
    {
        super(c, attrs, defaultStyleResId);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Binding must come first, because rebuildMenu and the toolbar calls below dereference the
        // bound toolbar fields.
        ButterKnife.bind(this);

        orientation = getResources().getConfiguration().orientation;

        rebuildMenu(true);

        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        toolbar.setNavigationContentDescription(R.string.clear);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setTitle(R.string.action_pdf_annotate);
        toolbar.setOnMenuItemClickListener(this);
        ThemeTinter.tintToolbar(toolbar, null, R.id.menu_pdf_annotate_color);

        // A ViewGroup skips onDraw by default, and without this the controller would never draw
        // onto this view.
        setWillNotDraw(false);
    }

    /**
     * Added to the page matrix scale of every text annotation in onMeasure, so in landscape a page
     * scale of 1.5 gives 1.75.
     */
    private float extraScale = 0.0f;
    @Override
    protected void onConfigurationChanged(final Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // extraScale is updated before the orientation check, so it follows every configuration
        // change, including ones that keep the same orientation.
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            extraScale = 0.25f;
        else
            extraScale = 0.0f;

        if(configuration.orientation == orientation)
            return;

        rebuildMenu(false);
        // Popups are placed in screen coordinates next to their buttons, so they are closed once
        // the toolbars move after rotation.
        dismissPopup(textPopup);
        dismissPopup(penPopup);
        dismissPopup(highlighterPopup);
        dismissPopup(colorPopup);

        orientation = configuration.orientation;
    }

    private void rebuildMenu(boolean first)
    {
        if(!first)
            return;

        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.pdf_annotate);
        ThemeTinter.tintMenu(getContext(), toolbar.getMenu(), R.id.menu_pdf_annotate_color);

        // The bottom toolbar buttons get their listeners here, so they work only after the top
        // menu has been inflated.
        bindBottomButtons();
        showToolbars();
    }

    private void bindBottomButtons()
    {
        View textButton = toolbarBottom.findViewById(R.id.menu_pdf_annotate_text);
        if(null != textButton)
        {
            textButton.setBackgroundResource(R.drawable.activated_menu_item_background_inverse);
            textButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View view)
                {
                    // Closing every popup first means at most one panel is open at a time.
                    dismissAllPopups();

                    // The panel and its popup are built once and then reused, so a selection set
                    // on the panel persists between openings.
                    if(null == textPanel)
                    {
                        textPanel = new TextSizeSelector(getContext(), TextAnnotation.getTextSizes(getContext()), TextAnnotation.sizeLabels, AnnotationView.this);
                        textPopup = new PopupWindow(textPanel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    // This tool value is the one showToolbars tests when it marks the text button
                    // activated.
                    annotator.setTool(3);
                    // The panel is synced to the controller's current color and size before it is
                    // shown, so it reflects changes made through other panels.
                    textPanel.setItemColor(annotator.getColor());
                    textPanel.setSize(annotator.getSize());
                    // Refreshes the activated state, so the pressed button is marked as the
                    // selected tool.
                    showToolbars();
                    showPopupAnchoredTo(textPopup, view);
                }
            });
        }

        View penButton = toolbarBottom.findViewById(R.id.menu_pdf_annotate_pen);
        if(null != penButton)
        {
            penButton.setBackgroundResource(R.drawable.activated_menu_item_background_inverse);
            penButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View view)
                {
                    dismissAllPopups();

                    if(null == penPanel)
                    {
                        penPanel = new SizeSelector(getContext(), PenAnnotation.getStrokeWidths(getContext()), AnnotationView.this);
                        penPopup = new PopupWindow(penPanel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    annotator.setTool(1);
                    penPanel.setItemColor(annotator.getColor());
                    penPanel.setSize(annotator.getSize());
                    showToolbars();
                    showPopupAnchoredTo(penPopup, view);
                }
            });
        }

        View highlighterButton = toolbarBottom.findViewById(R.id.menu_pdf_annotate_highlighter);
        if(null != highlighterButton)
        {
            highlighterButton.setBackgroundResource(R.drawable.activated_menu_item_background_inverse);
            highlighterButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View view)
                {
                    dismissAllPopups();

                    if(null == highlighterPanel)
                    {
                        highlighterPanel = new TintedStrokeView(getContext(), HighlighterAnnotation.getStrokeWidths(getContext()), AnnotationView.this);
                        highlighterPopup = new PopupWindow(highlighterPanel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    annotator.setTool(2);
                    highlighterPanel.setItemColor(annotator.getColor());
                    highlighterPanel.setSize(annotator.getSize());
                    showToolbars();
                    showPopupAnchoredTo(highlighterPopup, view);
                }
            });
        }

        View colorButton = toolbarBottom.findViewById(R.id.menu_pdf_annotate_color);
        if(null != colorButton)
        {
            colorButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View view)
                {
                    dismissAllPopups();

                    if(null == colorSwatchPanel)
                    {
                        colorSwatchPanel = new GridTableLayout(getContext());
                        GridTableLayout panel = colorSwatchPanel;
                        panel.columns = 3;
                        Resources resources = panel.getResources();
                        panel.itemSize = resources.getDimensionPixelSize(R.dimen.color_swatch_size);
                        panel.margin = resources.getDimensionPixelSize(R.dimen.color_swatch_margins);
                        panel.listener = AnnotationView.this;
                        panel.unselectedDescriptionFormat = resources.getString(R.string.color_swatch_description);
                        panel.selectedDescriptionFormat = resources.getString(R.string.color_swatch_description_selected);
                        colorPopup = new PopupWindow(colorSwatchPanel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // Repopulated on every open so the grid marks the controller's current color
                    // as selected; this button leaves the current tool unchanged.
                    colorSwatchPanel.populate(annotator.getColors(), annotator.getColor());

                    showPopupAnchoredTo(colorPopup, view);
                }
            });
        }
    }

    @Override
    public void setPDFAnnotator(final AnnotationController ac)
    {
        annotator = ac;
        showToolbars();
    }

    @Override
    protected void onDraw(final Canvas c)
    {
        super.onDraw(c);
        // Drawing happens only when the parent is a page view, which guarantees the controller has
        // a page to draw against.
        if(null != annotator && getParent() instanceof PdfPageView)
            annotator.draw(c);
    }

    @Override
    public void onClick(final View view)
    {
        // Runs for the top toolbar's navigation icon, the only view that registers this listener.
        dismissPopup(textPopup);
        dismissPopup(penPopup);
        dismissPopup(highlighterPopup);
        dismissPopup(colorPopup);
        annotator.confirmExit();
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem)
    {
        dismissPopup(textPopup);
        dismissPopup(penPopup);
        dismissPopup(highlighterPopup);
        dismissPopup(colorPopup);

        switch(menuItem.getItemId())
        {
            case R.id.menu_pdf_annotate_undo:
                annotator.undo();
                showToolbars();
                return true;

            case R.id.menu_pdf_annotate_redo:
                annotator.redo();
                showToolbars();
                return true;

            case R.id.menu_pdf_annotate_clear:
                annotator.clearAnnotations();
                showToolbars();
                return true;

            case R.id.menu_pdf_annotate_add_to_collection:
                SubMenu submenu = menuItem.getSubMenu();
                // When a page can be added, the submenu group is shown and false is returned, so
                // the item is not handled here and the submenu can open.
                if(annotator.canAddPageToCollection())
                {
                    submenu.setGroupVisible(R.id.menu_pdf_annotate_add_to_collection_group, true);
                    return false;
                }

                // Otherwise the submenu is skipped and the same command as the document entry runs
                // right away.
                submenu.setGroupVisible(R.id.menu_pdf_annotate_add_to_collection_group, false);
                annotator.performCommand(2);
                return true;

            case R.id.menu_pdf_annotate_add_to_collection_page:
                annotator.performCommand(1);
                return true;

            case R.id.menu_pdf_annotate_add_to_collection_document:
                annotator.performCommand(2);
                return true;

            case R.id.menu_pdf_annotate_save:
                annotator.performCommand(3);
                return true;

            case R.id.menu_pdf_annotate_print:
                annotator.print();
                return true;
        }

        return false;
    }

    final void showPopupAnchoredTo(final PopupWindow popup, final View anchor)
    {
        final Rect anchorBounds = ViewUtils.getScreenRect(anchor);

        // With clipping off, the final position may partly extend past the screen edge.
        popup.setClippingEnabled(false);

        // The popup's content size is unknown until it has been laid out, so placement is finished
        // in a one-time pre-draw callback.
        popup.getContentView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw()
            {
                // Removing the listener first makes this run once, not on every later frame.
                popup.getContentView().getViewTreeObserver().removeOnPreDrawListener(this);

                int width = popup.getContentView().getWidth();
                int height = popup.getContentView().getHeight();

                // Moves the popup so its bottom-right corner meets the anchor's top-right corner;
                // for an anchor with right 500 and top 1800 and a 300×200 popup, it goes to (200,
                // 1600). Passing -1 keeps the current size.
                popup.update(anchorBounds.right - width, anchorBounds.top - height, -1, -1, true);
                // Returning false cancels this frame, so the popup is never drawn at its first
                // position.
                return false;
            }
        });

        // This first placement at the anchor's top-left is temporary; the pre-draw callback
        // replaces it once sizes are known.
        popup.showAtLocation(AnnotationView.this, Gravity.NO_GRAVITY, anchorBounds.left, anchorBounds.top);
    }

    @Override
    public final void onSizeSelected(final float size)
    {
        dismissPopup(textPopup);
        dismissPopup(penPopup);
        dismissPopup(highlighterPopup);
        dismissPopup(colorPopup);
        annotator.setSize(size);
    }

    @Override
    public final void onSwatchSelected(final int color)
    {
        dismissPopup(textPopup);
        dismissPopup(penPopup);
        dismissPopup(highlighterPopup);
        dismissPopup(colorPopup);
        annotator.setColor(color);
        showToolbars();
    }

    @Override
    public final void showToolbars()
    {
        // Without a controller there is no state to show, which is why setPDFAnnotator calls this
        // again.
        if(null == annotator)
            return;

        // In controller mode 2 both toolbars are hidden and no menu state is refreshed.
        if(annotator.getMode() == 2)
        {
            if(null != toolbar && toolbar.getVisibility() != GONE)
                toolbar.setVisibility(GONE);
            if(null != toolbarBottom && toolbarBottom.getVisibility() != GONE)
                toolbarBottom.setVisibility(GONE);

            return;
        }

        Menu menu = toolbar.getMenu();

        MenuItem mi = menu.findItem(R.id.menu_pdf_annotate_undo);
        if(null != mi)
            mi.setEnabled(annotator.canUndo());

        mi = menu.findItem(R.id.menu_pdf_annotate_redo);
        if(null != mi)
            mi.setEnabled(annotator.canRedo());

        // These tool buttons are looked up through this view, which finds them inside the bottom
        // toolbar.
        View v = findViewById(R.id.menu_pdf_annotate_text);
        if(null != v)
            v.setActivated(annotator.getTool() == 3);

        v = findViewById(R.id.menu_pdf_annotate_pen);
        if(null != v)
            v.setActivated(annotator.getTool() == 1);

        v = findViewById(R.id.menu_pdf_annotate_highlighter);
        if(null != v)
            v.setActivated(annotator.getTool() == 2);

        final ImageView colorView = (ImageView)findViewById(R.id.menu_pdf_annotate_color);
        if(null != colorView)
        {
            final GradientDrawable p = (GradientDrawable)colorView.getDrawable();
            // Keeps the color's RGB and forces alpha to opaque, so 0x80FF0000 is shown as
            // 0xFFFF0000 and a translucent highlighter color still shows clearly.
            p.setColor(annotator.getColor() & 0xFFFFFF | 0xFF000000);
        }

        MenuItem menuItem = menu.findItem(R.id.menu_pdf_annotate_add_to_collection);
        if(null != menuItem)
        {
            menuItem.setEnabled(annotator.hasChanges());
            // The collection item appears only when the user's collections flag is on and the
            // document is not editable, while save (below) appears only when it is editable.
            menuItem.setVisible(SessionManager.getInstance().getUserInfo().featureFlags.collectionsEnabled && !annotator.isEditable());
        }

        // The page and document choices are hidden whenever the controller cannot add the page,
        // matching what onMenuItemClick does when the item is pressed.
        menu.setGroupVisible(R.id.menu_pdf_annotate_add_to_collection_group, annotator.canAddPageToCollection());

        menuItem = menu.findItem(R.id.menu_pdf_annotate_save);
        if(null != menuItem)
        {
            menuItem.setEnabled(annotator.hasChanges());
            menuItem.setVisible(annotator.isEditable());
        }

        menuItem = menu.findItem(R.id.menu_pdf_annotate_print);
        if(null != menuItem)
        {
            menuItem.setVisible(canPrint);
        }
    }

    @Override
    public final Toolbar getToolbar()
    {
        return toolbar;
    }

    @Override
    public final Toolbar getBottomToolbar()
    {
        return toolbarBottom;
    }

    @Override
    public void addView(final View view)
    {
        // Ignore the add if the view is already a child.
        if(view.getParent() == this)
            return;

        super.addView(view);
        // Raising both toolbars after each add keeps them last in child order, so they are drawn
        // above new annotation views.
        toolbar.bringToFront();
        toolbarBottom.bringToFront();
    }

    public final void dismissAllPopups()
    {
        dismissPopup(textPopup);
        dismissPopup(penPopup);
        dismissPopup(highlighterPopup);
        dismissPopup(colorPopup);
    }

    /**
     * Null-safe because each popup exists only once its panel has been opened.
     */
    public static void dismissPopup(PopupWindow popup)
    {
        if(null != popup)
            popup.dismiss();
    }

    @Override
    public final void hideToolbars()
    {
        // Removes every TextAnnotationView child and leaves the toolbars and other children in
        // place.
        boolean done = false;

        while(!done)
        {
            int count = getChildCount();
            int i = 0;

            for(; i < count; ++i)
            {
                final View v = getChildAt(i);

                if(v instanceof TextAnnotationView)
                {
                    // Removing a child shifts the later indices, so the scan restarts from the
                    // start after each removal. With children [toolbar, T1, T2], the first pass
                    // removes T1, the second removes T2, and the third reaches i == count and
                    // stops.
                    removeView(v);
                    break;
                }
            }

            if(i == count)
                done = true;
        }
    }

    private boolean allowUserInteraction = true;
    @Override
    public void setAllowUserInteraction(final boolean allow)
    {
        allowUserInteraction = allow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(allowUserInteraction)
            return super.dispatchTouchEvent(ev);

        // Reporting the event as handled blocks all touches, both to the toolbars and to
        // annotation children, while interaction is off.
        return true;
    }

    private final Rect systemWindowInsets = new Rect();
    private final RectF pageBounds = new RectF();
    private final Matrix pageMatrix = new Matrix();

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The controller must be set before the first measure pass, because its bounds and inverse
        // matrix are read without a null check.
        pageBounds.set(annotator.getBounds());
        pageMatrix.set(annotator.getInverseMatrix());

        // Pulled into matrixValues once per pass so each child can read the scale entries.
        pageMatrix.getValues(matrixValues);

        final int count = getChildCount();
        for (int i = 0; i < count; ++i)
        {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            if (child instanceof TextAnnotationView)
            {
                final TextAnnotationView tav = (TextAnnotationView) child;


                pointBuffer[0] = tav.annotation.getFirstPoint().x;
                pointBuffer[1] = tav.annotation.getFirstPoint().y;

                // Maps the annotation's first point from page coordinates into this view's
                // coordinates.
                pageMatrix.mapPoints(pointBuffer);

                tav.setScaleX(matrixValues[Matrix.MSCALE_X] + extraScale);
                tav.setScaleY(matrixValues[Matrix.MSCALE_Y] + extraScale);

                // Shifting left by the scaled left handle width puts the text, not the handle, at
                // the mapped point.
                tav.setX(pointBuffer[0] - tav.leftHandle.getMeasuredWidth() * tav.getScaleX());
                tav.setY(pointBuffer[1]);

                // Width left from the view's x to the page's right edge plus the right handle,
                // divided by the page scale to get the unscaled width. With right 1000, x 400,
                // handle 20 and scale 2, this gives (1000−400+40)/2 = 320.
                final int measureWidth = (int) ((pageBounds.right - tav.getX() + tav.rightHandle.getMeasuredWidth() * tav.getScaleX()) / matrixValues[Matrix.MSCALE_X]);
                // The child may grow up to the space left, but never below its minimum width,
                // which is then forced exactly.
                if (measureWidth > tav.getMinimumWidth())
                    measureChild(child, MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
                else
                    child.measure(
                        MeasureSpec.makeMeasureSpec(tav.getMinimumWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));

                continue;
            }

            // The toolbars and any other children are measured against the full specs.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    private final float[] pointBuffer = new float[2];
    private final float[] matrixValues = new float[9];

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final int count = getChildCount();

        pageBounds.set(annotator.getBounds());
        pageMatrix.set(annotator.getInverseMatrix());

        for(int i = 0; i < count; ++i)
        {
            View child = getChildAt(i);
            if(child instanceof TextAnnotationView)
            {
                TextAnnotationView tav = (TextAnnotationView)child;

                // xLeft and xRight bound the text area between the two handles, in view
                // coordinates.
                float xLeft = child.getX() + tav.leftHandle.getMeasuredWidth() * tav.getScaleX();
                float xRight = child.getX() + child.getMeasuredWidth() * child.getScaleX() - tav.rightHandle.getMeasuredWidth() * tav.getScaleX();

                // Slides the text area right to the page's left edge with its width kept; for left
                // 0, the span −30..500 becomes 0..530.
                if(xLeft < pageBounds.left)
                {
                    xRight += pageBounds.left - xLeft;
                    xLeft = pageBounds.left;
                }

                // The right edge is checked last, so a span wider than the page ends flush right
                // and may pass the left edge.
                if(xRight > pageBounds.right)
                {
                    xLeft -= xRight - pageBounds.right;
                    xRight = pageBounds.right;
                }

                // The handle widths are added back outside the clamped text area.
                child.layout(
                    (int)(xLeft - tav.leftHandle.getMeasuredWidth() * tav.getScaleX()),
                    (int)child.getY(),
                    (int)(xRight + tav.rightHandle.getMeasuredWidth() * tav.getScaleX()),
                    (int)child.getY() + child.getMeasuredHeight());
            }
        }

        // The toolbars are laid out inside the stored system insets, the top one below the top
        // inset and the bottom one above the bottom inset.
        t = systemWindowInsets.top;
        b -= systemWindowInsets.bottom;

        toolbar.layout(l, t, r, t + toolbar.getMeasuredHeight());

        toolbarBottom.layout(l, b - toolbarBottom.getMeasuredHeight(), r, b);
    }

    @Override
    protected boolean fitSystemWindows(final Rect insets)
    {
        // Inset values are kept for onLayout; this path runs on older platforms, and
        // onApplyWindowInsets on newer ones.
        systemWindowInsets.set(insets);
        // Do NOT consume the insets.
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(final WindowInsets insets)
    {
        // Returning the insets unconsumed lets other views still receive them.
        systemWindowInsets.set(
            insets.getSystemWindowInsetLeft(),
            insets.getSystemWindowInsetTop(),
            insets.getSystemWindowInsetRight(),
            insets.getSystemWindowInsetBottom());

        // Do NOT consume the insets.
        return insets;
    }
}
