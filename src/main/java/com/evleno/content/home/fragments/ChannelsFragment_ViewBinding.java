/*
 * Binds the fragment's RecyclerView field by id from the inflated layout and releases it on
 * unbind; unbinding twice throws because the target is nulled on the first call.
 */
package com.evleno.content.home.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ViewFinder;

public class ChannelsFragment_ViewBinding implements Unbinder {
    private ChannelsFragment target;

    public ChannelsFragment_ViewBinding(ChannelsFragment target, View source) {
        this.target = target;
        target.recyclerView = ViewFinder.findView(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public final void unbind() {
        ChannelsFragment target = this.target;
        // A null target means unbind has already run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.recyclerView = null;
        }
    }
}
