/*
 * Connects a ListItemView's bound view fields to the views with matching ids under a source view,
 * and clears them again. The constructor fills all eight fields in one pass. unbind nulls the same
 * fields and drops the target; it may run only once, because a second call throws
 * IllegalStateException.
 */
package com.evleno.icons;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ListThumbnailView;
import app.ui.TintedImageView;
import app.ui.ViewFinder;

/**
 * @see ListItemView
 */
@SuppressWarnings("unchecked")
public class ListItemView_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null is how a repeated unbind is detected.
     */
    private ListItemView target;

    public ListItemView_ViewBinding(ListItemView target, View source) {
        this.target = target;

        // Each lookup gives ViewFinder the id, a description of the field and the expected view
        // type.
        target.wrapperThumbnail = ViewFinder.findRequiredViewAsType(source, R.id.listitem_wrapper_icon, "field 'wrapperThumbnail'", FrameLayout.class);
        target.listIconViewThumbnail = ViewFinder.findRequiredViewAsType(source, R.id.imageview_collection_thumb, "field 'listIconViewThumbnail'", ListThumbnailView.class);
        target.textViewName = ViewFinder.findRequiredViewAsType(source, R.id.textview_collection_name, "field 'textViewName'", TextView.class);
        target.imageViewCloud = ViewFinder.findRequiredViewAsType(source, R.id.imageview_cloud, "field 'imageViewCloud'", ImageView.class);
        target.imageViewLock = ViewFinder.findRequiredViewAsType(source, R.id.imageview_lock, "field 'imageViewLock'", ImageView.class);
        target.imageViewInfo = ViewFinder.findRequiredViewAsType(source, R.id.imageview_info, "field 'imageViewInfo'", TintedImageView.class);
        target.imageViewLike = ViewFinder.findRequiredViewAsType(source, R.id.imageview_like, "field 'imageViewLike'", ImageView.class);
        target.imageViewComments = ViewFinder.findRequiredViewAsType(source, R.id.imageview_comments, "field 'imageViewComments'", ImageView.class);
    }

    @Override
    public final void unbind() {
        ListItemView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its fields, so the object counts as unbound from this point
        // on.
        this.target = null;

        target.wrapperThumbnail = null;
        target.listIconViewThumbnail = null;
        target.textViewName = null;
        target.imageViewCloud = null;
        target.imageViewLock = null;
        target.imageViewInfo = null;
        target.imageViewLike = null;
        target.imageViewComments = null;
    }
}
