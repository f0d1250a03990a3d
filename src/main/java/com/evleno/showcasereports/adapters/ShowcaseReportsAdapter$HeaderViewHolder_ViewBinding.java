/*
 * Looks up the four header views by resource id in the inflated row and stores them on a
 * ShowcaseReportsAdapter.HeaderViewHolder, then clears them on unbind. The constructor does all
 * four lookups up front, and unbind may run only once per binding because a second call finds
 * target already null and throws.
 */
package com.evleno.showcasereports.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public final class ShowcaseReportsAdapter$HeaderViewHolder_ViewBinding
        implements Unbinder
{
    private ShowcaseReportsAdapter.HeaderViewHolder target;

    public ShowcaseReportsAdapter$HeaderViewHolder_ViewBinding(ShowcaseReportsAdapter.HeaderViewHolder target, View source)
    {
        this.target = target;

        target.lastActivity = ViewFinder.findRequiredViewAsType(source, R.id.last_activity, "field 'lastActivity'", TextView.class);
        target.dateSent = ViewFinder.findRequiredViewAsType(source, R.id.date_sent, "field 'dateSent'", TextView.class);
        target.wrapperLastActivity = ViewFinder.findRequiredView(source, R.id.wrapper_last_activity, "field 'wrapperLastActivity'");
        target.wrapperDateSent = ViewFinder.findRequiredView(source, R.id.wrapper_date_sent, "field 'wrapperDateSent'");
    }

    @Override
    public final void unbind()
    {
        ShowcaseReportsAdapter.HeaderViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Releasing the four views leaves the holder with no references into the row's view tree.
        target.lastActivity = null;
        target.dateSent = null;
        target.wrapperLastActivity = null;
        target.wrapperDateSent = null;
    }
}
