package app.ui;

import com.evleno.search.activities.SearchActivity;

/**
 * Ignores its argument and always returns the current SearchActivity.
 */
public final class ActivityLookup implements ObjectFunction {
  public static final ActivityLookup instance = new ActivityLookup();

  @Override
  public final Object invoke(final Object t) {
    return SearchActivity.getCurrent();
  }
}
