/*
 * A stateless Kotlin function object whose invoke ignores its argument and returns the current
 * search activity.
 */
package app.ui;

import com.evleno.search.activities.SearchActivity;

import kotlin.jvm.functions.Function1;

public final class ActivityLookup implements Function1 {
  public static final ActivityLookup instance = new ActivityLookup();

  @Override
  public final Object invoke(final Object t) {
    return SearchActivity.getCurrent();
  }
}
