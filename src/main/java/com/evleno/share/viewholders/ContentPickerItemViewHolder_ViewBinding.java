/*
 * Wires a ContentPickerItemViewHolder to its layout. It looks up the required views, assigns them
 * to the holder's fields, sends the drag handle's touches to onDrag and sends the remove view's
 * clicks to onRemoveClick. The two views that carry listeners are kept so unbind can detach those
 * listeners. unbind works only once: it clears target first and throws on a later call.
 */
package com.evleno.share.viewholders;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.ListThumbnailView;
import app.ui.ViewFinder;

public class ContentPickerItemViewHolder_ViewBinding implements Unbinder {
    private ContentPickerItemViewHolder target;

    private View reorderView;
    private View removeView;

    @SuppressLint("ClickableViewAccessibility")
    public ContentPickerItemViewHolder_ViewBinding(final ContentPickerItemViewHolder target, View source) {
        this.target = target;

        View view;
        view = ViewFinder.findRequiredView(source, R.id.reorder, "field 'dragHandle' and method 'onDrag'");
        target.dragHandle = view;
        reorderView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return target.onDrag(v);
            }
        });
        target.icon = ViewFinder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ListThumbnailView.class);
        target.name = ViewFinder.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        // The remove view has no field on the holder; only its click is bound, so this class is
        // the only place that keeps it.
        view = ViewFinder.findRequiredView(source, R.id.remove, "method 'onRemoveClick'");
        removeView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View v) {
                target.onRemoveClick(v);
            }
        });
    }

    @Override
    public final void unbind() {
        ContentPickerItemViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // target is cleared before the fields are reset, so any second unbind fails at the check
        // above.
        this.target = null;

        target.dragHandle = null;
        target.icon = null;
        target.name = null;

        reorderView.setOnTouchListener(null);
        reorderView = null;
        removeView.setOnClickListener(null);
        removeView = null;
    }
}
