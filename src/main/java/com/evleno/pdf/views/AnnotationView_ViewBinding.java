/*
 * Sets the two toolbar fields of an AnnotationView by looking up their ids in a source view.
 * unbind nulls both fields and drops the target, so a second unbind throws IllegalStateException.
 */
package com.evleno.pdf.views;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class AnnotationView_ViewBinding implements Unbinder {

    private AnnotationView target;

    public AnnotationView_ViewBinding(AnnotationView target, View source){this.target=target;
    target.toolbar=ViewFinder.findRequiredViewAsType(source,R.id.context_toolbar,"field 'toolbar'",Toolbar.class);
    target.toolbarBottom=ViewFinder.findRequiredViewAsType(source,R.id.context_toolbar_bottom,"field 'toolbarBottom'",Toolbar.class);}

    @Override
    public final void unbind(){AnnotationView target=this.target;if(target==null){throw new IllegalStateException("Bindings already cleared.");}
    this.target=null;

        target.toolbar=null;
       target.toolbarBottom=null;
    }
}
