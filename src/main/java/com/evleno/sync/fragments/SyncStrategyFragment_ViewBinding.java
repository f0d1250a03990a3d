/*
 * Binds the two strategy buttons of a SyncStrategyFragment: the on-demand button calls
 * onClickOnDemand and the download-all button calls onClickDownloadAll. unbind removes both
 * listeners and drops the references, and it may run once per binding.
 */
package com.evleno.sync.fragments;

import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.ViewFinder;

public class SyncStrategyFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind and used as its already-cleared marker.
     */
    private SyncStrategyFragment fragment;
    private View onDemandButton;
    private View downloadAllButton;

    public SyncStrategyFragment_ViewBinding(final SyncStrategyFragment target, View source) {
        fragment = target;

        onDemandButton = ViewFinder.findRequiredView(source, R.id.button_sync_ondemand, "method 'onClickOnDemand'");
        onDemandButton.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickOnDemand();
            }
        });
        downloadAllButton = ViewFinder.findRequiredView(source, R.id.button_sync_downloadall, "method 'onClickDownloadAll'");
        downloadAllButton.setOnClickListener(new ClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickDownloadAll();
            }
        });
    }


    @Override
    public final void unbind() {
        SyncStrategyFragment fragment = this.fragment;
        // A second unbind finds the fragment cleared and throws, rather than touching listeners on
        // views that were already released.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;


        onDemandButton.setOnClickListener(null);
        onDemandButton = null;
        downloadAllButton.setOnClickListener(null);
        downloadAllButton = null;
    }
}
