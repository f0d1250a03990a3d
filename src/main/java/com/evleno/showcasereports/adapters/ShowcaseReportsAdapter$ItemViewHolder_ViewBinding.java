/*
 * Binds the four text views of a report row onto a ShowcaseReportsAdapter.ItemViewHolder by
 * resource id and releases them on unbind. Each lookup passes the field name as its description
 * string, and unbind clears target first so a repeat call throws IllegalStateException.
 */
package com.evleno.showcasereports.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public final class ShowcaseReportsAdapter$ItemViewHolder_ViewBinding
        implements Unbinder
{
    private ShowcaseReportsAdapter.ItemViewHolder target;

    public ShowcaseReportsAdapter$ItemViewHolder_ViewBinding(ShowcaseReportsAdapter.ItemViewHolder target, View source)
    {
        this.target = target;

        target.title = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.subtitle = ViewFinder.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
        target.lastActivity = ViewFinder.findRequiredViewAsType(source, R.id.last_activity, "field 'lastActivity'", TextView.class);
        target.dateSent = ViewFinder.findRequiredViewAsType(source, R.id.date_sent, "field 'dateSent'", TextView.class);
    }

    @Override
    public final void unbind()
    {
        ShowcaseReportsAdapter.ItemViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Dropping these references lets the holder outlive its row without holding on to the
        // row's views.
        target.title = null;
        target.subtitle = null;
        target.lastActivity = null;
        target.dateSent = null;
    }
}
