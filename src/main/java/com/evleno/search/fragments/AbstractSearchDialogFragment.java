/*
 * A base dialog fragment that lists search filters in a RecyclerView and hands the checked ones to
 * a listener when OK is pressed. Subclasses supply the layout through getLayoutId. onCreateView
 * inflates that layout, binds the views and installs a new SearchFilterAdapter. The checked list
 * survives recreation through the saved-instance bundle, and setCheckedFilters replaces it with a
 * copy of the caller's list. Cancel dismisses the dialog without notifying anyone.
 */
package com.evleno.search.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;
import com.evleno.search.interfaces.SearchFilter;

import java.util.ArrayList;
import java.util.List;

import app.ui.EdgeDividerDecoration;
import app.ui.FilterListListener;
import app.ui.SearchFilterAdapter;
import app.ui.ThemeTinter;
import app.ui.TrackedFragment;

public abstract class AbstractSearchDialogFragment<T extends SearchFilter> extends TrackedFragment {
    /**
     * The bundle key under which the checked filter list is saved and restored.
     */
    private static final String ARG_CHECKED_FILTERS = "checked_tags";
    @BindView(R.id.recyclerview_searchfilters)
    RecyclerView recyclerViewSearchFilters;
    @BindView(R.id.button_cancel)
    Button cancelButton;
    @BindView(R.id.button_ok)
    Button okButton;

    @BindView(R.id.textview_title)
    TextView titleTextView;

    protected SearchFilterAdapter<T> adapter;

    /**
     * This list is non-null once onCreate has run, and it is exactly what onPositiveClick passes
     * to the listener.
     */
    protected ArrayList<T> checkedFilters = new ArrayList<>();

    public abstract int getLayoutId();

    /**
     * The caller sets this field directly; if it stays null, OK only dismisses the dialog.
     */
    public FilterListListener<T> listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            if (savedInstanceState != null) {
                // Restoring replaces any list set through setCheckedFilters; a missing key yields
                // null, which the next check covers.
                checkedFilters = savedInstanceState.getParcelableArrayList(ARG_CHECKED_FILTERS);
            }
            if (checkedFilters == null) {
                checkedFilters = new ArrayList<>();
            }

        setStyle(1, R.style.Evleno_Theme_Dialog_Medium);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(getLayoutId(), viewGroup, false);

        ButterKnife.bind(this, view);

        recyclerViewSearchFilters.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter is created each time the view is built, so it has no items until a
        // subclass supplies them.
        adapter = new SearchFilterAdapter<>();
        recyclerViewSearchFilters.setAdapter(adapter);
        recyclerViewSearchFilters.addItemDecoration(new EdgeDividerDecoration(getContext()));

        cancelButton.setTextColor(ThemeTinter.getCurrentColor());
        okButton.setTextColor(ThemeTinter.getCurrentColor());

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // putParcelableArrayList needs Parcelable elements, so SearchFilter implementations have
        // to be Parcelable.
        bundle.putParcelableArrayList(ARG_CHECKED_FILTERS, checkedFilters);
    }

    public final void setCheckedFilters(List<T> list) {
        // Copying keeps later changes to the caller's list from reaching the dialog, and the
        // reverse.
        final ArrayList<T> filters = new ArrayList<>(list);
        checkedFilters = filters;
    }

    @OnClick(R.id.button_cancel)
    public void onNegativeClick(View view) {
        dismiss();
    }

    @OnClick(R.id.button_ok)
    public void onPositiveClick(View view) {
        if (listener != null) {
            // The listener receives the live list, not a copy.
            listener.onFiltersLoaded(checkedFilters);
        }
        dismiss();
    }
}
