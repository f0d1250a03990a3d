/*
 * Looks up an EducationView's container and view pager by resource id in a source view and assigns
 * them to its fields; unbind clears both fields.
 */
package com.evleno.login.education.views;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.SpaceViewPager;
import app.ui.ViewFinder;

public class EducationView_ViewBinding implements Unbinder
{
    private EducationView target;

    public EducationView_ViewBinding(EducationView target, View source)
    {
        this.target = target;

        target.container = ViewFinder.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
        target.viewPager = ViewFinder.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", SpaceViewPager.class);
    }

    @Override
    public final void unbind()
    {
        EducationView target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first makes a second unbind call fail the check above and throw.
        this.target = null;

        target.container = null;
        target.viewPager = null;
    }
}
