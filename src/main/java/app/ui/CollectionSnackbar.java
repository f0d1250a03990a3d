/*
 * Builds a bottom bar with a message and one action button, attached under the nearest suitable
 * ancestor of a given view. make finds that parent, inflates the standard snackbar content and
 * sets the text and duration. setAction then fills the action button from a fixed string resource
 * and wires its click to dismiss the bar. Callback by default routes a dismissal to onDismissed()
 * and then onHidden(), and SnackbarLayout stretches match-parent children to the bar's inner width
 * after measuring.
 */
package app.ui;

import android.content.Context;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.SnackbarContentLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;

public final class CollectionSnackbar extends BaseTransientBottomBar<CollectionSnackbar> {

    /**
     * Passes the base callbacks on to onShown and a parameterless onDismissed, then onHidden.
     */
    public static class Callback extends BaseTransientBottomBar.BaseCallback<CollectionSnackbar> {
        @Override
        public void onShown(CollectionSnackbar collectionSnackbar) {
        }

        @Override
        public void onDismissed(CollectionSnackbar transientBottomBar, int event) {
            // The event code is dropped here, so a subclass that needs the dismiss reason must
            // override this two-argument form.
            onDismissed();
        }

        public void onDismissed() {
            onHidden();
        }

        public void onHidden() {
        }
    }

    /**
     * Private so instances come only from make, which supplies the parent and the inflated
     * content.
     */
    private CollectionSnackbar(ViewGroup parent, View content, android.support.design.snackbar.ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
    }

    /**
     * Walks up from view: a CoordinatorLayout or the window's content FrameLayout ends the search
     * at once, while any other FrameLayout is kept as a fallback and the walk goes on. For
     * example, a button in a plain FrameLayout inside a CoordinatorLayout ends at the
     * CoordinatorLayout; with neither present, the topmost plain FrameLayout seen is used.
     */
    public static CollectionSnackbar make(View view, CharSequence text, int duration) {
        View candidate = view;
        ViewGroup parent = null;
        while (true) {
            if (candidate instanceof CoordinatorLayout) {
                parent = (ViewGroup) candidate;
                break;
            } else if (candidate instanceof FrameLayout) {
                if (candidate.getId() == android.R.id.content) {
                    parent = (ViewGroup) candidate;
                    break;
                } else {
                    parent = (ViewGroup) candidate;
                }
            }
            // The walk stops when the parent is not a View, as happens at the root of the view
            // hierarchy.
            View viewParent = candidate;
            if (viewParent != null) {
                ViewParent parentTmp = viewParent.getParent();
                if (parentTmp instanceof View) {
                    candidate = (View) parentTmp;
                } else {
                    candidate = null;
                }
            } else {
                candidate = null;
            }
            if (candidate == null) {
                break;
            }
        }
        // Reached only when no CoordinatorLayout or FrameLayout lies on the path from view to the
        // root.
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        // Inflated without attaching; the same layout is passed both as content and as the
        // callback the base bar uses to animate its content in and out.
        SnackbarContentLayout content = (SnackbarContentLayout) LayoutInflater.from(parent.getContext()).inflate(android.support.design.R.layout.design_layout_snackbar_include, parent, false);
        CollectionSnackbar snackbar = new CollectionSnackbar(parent, content, content);
        ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setText(text);
        snackbar.setDuration(duration);
        return snackbar;
    }

    public final CollectionSnackbar setAction(final View.OnClickListener listener) {
        // The label comes from a fixed resource, not from the caller; an empty label hides the
        // button and drops any listener set earlier.
        CharSequence text = getContext().getText(com.evleno.R.string.collection_added_to_action);
        Button button = ((SnackbarContentLayout) view.getChildAt(0)).getActionView();
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
            return this;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The caller's listener runs first, then the bar is dismissed with the action
                // event, which callbacks receive as the dismiss reason.
                listener.onClick(view);
                dispatchDismiss(BaseCallback.DISMISS_EVENT_ACTION);
            }
        });
        return this;
    }

    public static final class SnackbarLayout extends BaseTransientBottomBar.SnackbarBaseLayout {
        public SnackbarLayout(Context context) {
            super(context);
        }

        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int childCount = getChildCount();
            int availableWidth = (getMeasuredWidth() - getPaddingLeft()) - getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // -1 is MATCH_PARENT: such children are measured again to exactly the width inside
                // the padding, keeping the height from the first pass. For example, a 400 px bar
                // with 16 px of padding on each side gives them 368 px.
                if (child.getLayoutParams().width == -1) {
                    child.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            }
        }
    }
}
