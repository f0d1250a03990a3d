/*
 * Shows the theme choices in a dialog. onCreateDialog puts a ShowcaseThemesAdapter, with this
 * fragment as its listener, into a plain ListView and starts loader 0, whose ThemeSelection result
 * fills the adapter. A tap forwards the theme to the host activity when the activity implements
 * the same listener, then closes the dialog; Cancel only closes it.
 */
package com.evleno.share.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.evleno.R;
import com.evleno.share.adapters.ShowcaseThemesAdapter;

import app.ui.AnnouncementListLoader;
import app.ui.ThemeRecord;
import app.ui.ThemeSelection;

/**
 * Lets the user pick the theme of the showcase being shared (argument current_showcase_theme_id
 * marks the current one); the pick goes to the activity, a ShowcaseThemesAdapter.OnThemeSelectedListener.
 */
public final class ChooseShowcaseThemeDialogFragment extends DialogFragment
        implements ShowcaseThemesAdapter.OnThemeSelectedListener, LoaderManager.LoaderCallbacks<ThemeSelection> {

    private ShowcaseThemesAdapter adapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String currentThemeId = getArguments() != null ? getArguments().getString("current_showcase_theme_id") : null;
        // The adapter is created before initLoader because a loader that already holds data can
        // call onLoadFinished at once, and onLoadFinished writes to the adapter.
        adapter = new ShowcaseThemesAdapter(this, currentThemeId);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        // Loader id 0, with this fragment receiving the callbacks; an existing loader with that id
        // is reused rather than recreated.
        getLoaderManager().initLoader(0, null, this);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_choose_theme)
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onThemeSelected(ThemeRecord theme) {
        if (getActivity() instanceof ShowcaseThemesAdapter.OnThemeSelectedListener) {
            ((ShowcaseThemesAdapter.OnThemeSelectedListener) getActivity()).onThemeSelected(theme);
        }
        // The dialog closes even when the activity is not a listener, and the pick is then
        // dropped.
        dismiss();
    }

    @NonNull
    @Override
    public Loader<ThemeSelection> onCreateLoader(int id, Bundle args) {
        return new AnnouncementListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ThemeSelection> loader, ThemeSelection data) {
        // A null result clears the list, since setThemes treats null as an empty list.
        adapter.setThemes(data != null ? data.themes : null);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ThemeSelection> loader) {
        // Empties the list so the adapter keeps nothing from the reset loader.
        adapter.setThemes(null);
    }
}
