/*
 * Looks up the circular ring, the ProgressBar and the progress label by id in source. It stores
 * them in the target's fields after the superclass has bound its own views. unbind nulls these
 * three fields before delegating to the superclass. A second unbind call throws
 * IllegalStateException because target is already cleared.
 */
package com.evleno.personalcontent.views;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.icons.GridItemView_ViewBinding;
import com.evleno.views.CircularProgressBar;

import app.ui.ViewFinder;

public class MyChannelNodeGridItemView_ViewBinding extends GridItemView_ViewBinding {
    private MyChannelNodeGridItemView target;

    public MyChannelNodeGridItemView_ViewBinding(MyChannelNodeGridItemView target, View source) {
        super(target, source);

        this.target = target;

        target.circularProgressBar = ViewFinder.findRequiredViewAsType(source, R.id.circularprogressbar, "field 'circularProgressBar'", CircularProgressBar.class);
        target.progressBar = ViewFinder.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
        target.textProgress = ViewFinder.findRequiredViewAsType(source, R.id.textview_progress, "field 'textProgress'", TextView.class);
    }

    @Override
    public final void unbind()
    {
        MyChannelNodeGridItemView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail the check above.
        this.target = null;

        target.circularProgressBar = null;
        target.progressBar = null;
        target.textProgress = null;

        super.unbind();
    }
}
