/*
 * Backs a single-choice list of showcase themes. setThemes swaps in a list and notifies observers,
 * and getView binds each theme to a CheckedTextView from the platform single-choice row layout. A
 * row is checked when its showcase id matches the id fixed at construction, and a tap on a row
 * passes that row's ThemeRecord to the listener.
 */
package com.evleno.share.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import app.ui.TextHelper;
import app.ui.ThemeRecord;

/**
 * The showcase themes to choose from, one checkable row each, the current one checked; a tap hands
 * the theme to the listener.
 */
public final class ShowcaseThemesAdapter extends BaseAdapter {

    public interface OnThemeSelectedListener {
        void onThemeSelected(ThemeRecord theme);
    }

    private final OnThemeSelectedListener listener;
    private final String currentThemeId;
    private List<ThemeRecord> themes = new ArrayList<>();

    public ShowcaseThemesAdapter(OnThemeSelectedListener listener, String currentThemeId) {
        this.listener = listener;
        this.currentThemeId = currentThemeId;
    }

    public void setThemes(List<ThemeRecord> themes) {
        // The list is kept as given, and null becomes an empty list, so getCount and getItem never
        // see null.
        this.themes = themes != null ? themes : new ArrayList<ThemeRecord>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public ThemeRecord getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The unchecked cast holds because recycled rows come from this same layout, whose root is
        // a CheckedTextView.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        final ThemeRecord theme = getItem(position);
        row.setText(theme.getTitle());
        // The check is set on every bind, so a recycled row drops the mark of the theme it showed
        // before.
        row.setChecked(TextHelper.contentEquals(theme.getShowcaseId(), currentThemeId));
        // A new click listener is made on each bind to capture this position's theme; without it,
        // a reused row would report its old theme.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThemeSelected(theme);
                }
            }
        });
        return row;
    }
}
