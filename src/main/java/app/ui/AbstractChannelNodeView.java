package app.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evleno.model.SPChannelNode;

/**
 * Base for views that render one SPChannelNode. The three constructors mirror the View ones so
 * subclasses can be created in code or inflated from XML.
 */
public abstract class AbstractChannelNodeView extends BaseView {
    /**
     * Create a view with default style resources.
     *
     * @param context the context for the view.
     */
    public AbstractChannelNodeView(final Context context) {
        super(context);
    }

    /**
     * Create a view with the supplied attributes (more likely from XML layout) and default theme resources.
     *
     * @param context which holds the layout that calls into the constructor.
     * @param attrs   which the context resolved from further down.
     */
    public AbstractChannelNodeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Create a view with the supplied attributes (more likely from XML layout)
     * and an extra theme resourceId.
     *
     * @param context  which holds the layout that calls into the constructor.
     * @param attrs    which the context resolved from further down.
     * @param defStyle the theme resourceId.
     */
    public AbstractChannelNodeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * canShowDetails is decided by the caller; each subclass chooses how to honour it.
     */
    public abstract void bindChannelNode(final SPChannelNode node, final boolean canShowDetails);
}
