package com.evleno.content.asset.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.ColorParser;
import app.ui.Logger;

/**
 * Shows a template asset (type 11), a web app like WebAppFragment. Opened from a template
 * channel it gets the channel's "background_color" argument, which the web view shows behind the
 * page.
 */
public final class TemplateFragment extends WebAppFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        String backgroundColor = getArguments() != null ? getArguments().getString("background_color") : null;
        if (backgroundColor != null && webView != null) {
            try {
                webView.setBackgroundColor(ColorParser.parseColor(backgroundColor));
            } catch (IllegalArgumentException e) {
                Logger.error("TemplateFragment", "Unable to parse color " + backgroundColor, e);
            }
        }
        return view;
    }
}
