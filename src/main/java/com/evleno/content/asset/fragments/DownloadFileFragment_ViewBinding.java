/*
 * Binds the required download view into the fragment's field by id and clears it on unbind. A
 * layout without that id fails at construction, and a second unbind throws because the fragment
 * reference is cleared first.
 */
package com.evleno.content.asset.fragments;

import android.view.View;

import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.views.DownloadView;

import app.ui.ViewFinder;

public class DownloadFileFragment_ViewBinding implements Unbinder {
    private DownloadFileFragment fragment;

    public DownloadFileFragment_ViewBinding(DownloadFileFragment fragment, View view) {
        this.fragment = fragment;
        fragment.downloadView = ViewFinder.findRequiredViewAsType(view, R.id.downloadView, "field 'downloadView'", DownloadView.class);
    }

    @Override
    public final void unbind() {
        DownloadFileFragment fragment = this.fragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;
        fragment.downloadView = null;
    }
}
