package com.evleno.search.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The search screen's activity type, with the views its binding fills: ShareActivity tells a share
 * started from search by it, and getCurrent gives the last one created (null once it is gone).
 */
public class SearchActivity extends AppCompatActivity {
    private static WeakReference<SearchActivity> current = new WeakReference<>(null);

    RecyclerView recyclerViewRecents;
    RecyclerView recyclerViewSearchResults;
    RecyclerView recyclerViewTags;
    View searchFtueView;

    public static SearchActivity getCurrent() {
        return current.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = new WeakReference<>(this);
    }
}
