/*
 * Background loader that returns a CollectionBundle. When there are more than three collections
 * and no query, the three most recently updated become the selected ones and the rest are sorted
 * by name; otherwise nothing is selected and all are sorted by name. Every result passes through
 * replaceResult, which delivers only while the loader is started and clears the lists of any
 * bundle it drops. Its observer on the theme provider URI triggers reloads, and onReset
 * unregisters it.
 */
package app.ui;

import android.support.v4.content.Loader;

import android.content.Context;

import com.evleno.content.collections.model.Collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class CollectionPreviewLoader extends AsyncLoader {

	/**
	 * Null collections sort after all others, and names are compared without regard to case.
	 */
	private static final Comparator<Collection> nameComparator = new Comparator<Collection>() {

		@Override
		public int compare(Collection a, Collection b) {
			if (a == null && b == null) {
				return 0;
			} else if (a == null) {
				return 1;
			} else if (b == null) {
				return -1;
			} else {
				return a.displayName.compareToIgnoreCase(b.displayName);
			}
		}
	};
	
	private Loader<CollectionBundle>.ForceLoadContentObserver collectionsObserver = new ForceLoadContentObserver();
	private CollectionBundle result;
	private String query;
	

	public CollectionPreviewLoader(final Context context, final String query) {
		super(context);
		this.query = query;

		// register observers
		this.context.getContentResolver().registerContentObserver(ThemeProvider.contentUri, true, collectionsObserver);
	}

	@Override
	public void deliverResult(Object result) {
		replaceResult((CollectionBundle) result);
	}
	
	@Override
	public Object loadInBackground() {
		ArrayList<Collection> collections = new ArrayList<>();
		final ArrayList<Collection> selectedCollections;
		CollectionListLoader.loadCollections(context, collections, true, query);
		// For example, 5 collections and an empty query give a selected list of the first 3 by
		// recency and a remaining list of the last 2, which is then sorted by name.
		if (collections.size() > 3 && TextHelper.isEmpty(query)) {
			selectedCollections = new ArrayList<>(collections.subList(0, 3));
			collections = new ArrayList<>(collections.subList(3, collections.size()));
		} else {
			selectedCollections = new ArrayList<>();
		}
		Collections.sort(collections, nameComparator);
		return new CollectionBundle(selectedCollections, collections);
	}

	private void replaceResult(CollectionBundle result) {
		// result delivered, but Loader already abandoned
		if (isAbandoned() && result != null) {
			result.collections.clear();
			result.selectedCollections.clear();
			return;
		}
		final CollectionBundle oldResult = this.result;
		this.result = result;
		if (isStarted()) {
			super.deliverResult(result);
		}
		// The previous bundle is cleared only after the new one has been delivered, and not when
		// the same bundle is delivered again, as onStartLoading does.
		if (oldResult != null && oldResult != this.result) {
			oldResult.collections.clear();
			oldResult.selectedCollections.clear();
		}
	}
	
	@Override
	protected void onStartLoading() {
		if (result != null) {
			replaceResult(result);
		}
		boolean changed = takeContentChanged();
		// A load starts when no result is held yet or when the observer has flagged a change since
		// the last check.
		if (changed || result == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		cancelLoad();

		// unregister observers
		context.getContentResolver().unregisterContentObserver(collectionsObserver);

        if (result != null) {
            final CollectionBundle oldResult = result;
            oldResult.collections.clear();
            oldResult.selectedCollections.clear();
            result = null;
        }
    }

}
