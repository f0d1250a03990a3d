package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.evleno.R;

/**
 *  A SwipeRefresh layout that takes the scrolling appbar into account. When the appbar
 *  is scrolled away (has a negative translation), the child is treated as able to scroll up.
 */
public class AppBarAwareSwipeRefreshLayout extends AppSwipeRefreshLayout {

  private AppBarProvider appBarLayout;

  public AppBarAwareSwipeRefreshLayout(Context context) {
    this(context, null);
  }

  public AppBarAwareSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    Resources res = getResources();
    // The pull distance needed to trigger refresh comes from a dimension resource.
    setDistanceToTriggerSync(res.getDimensionPixelSize(R.dimen.si_swipe_refresh_distance));
    setColorSchemeColors(ThemeTinter.getCurrentColor());
  }

  public void setAppBarLayoutContainer(AppBarProvider appbarLayout) {
    this.appBarLayout = appbarLayout;
  }

  /**
   * Returning true blocks the refresh gesture. Refresh can only start when the child is at its top
   * and the app bar is not scrolled away, meaning its translation is 0 or more.
   */
  @Override
  public final boolean canChildScrollUp() {
    boolean result = super.canChildScrollUp();

    if (appBarLayout != null) {
      // If a provider is set, it must return a non-null app bar.
      View appBar = appBarLayout.getAppBar();

      return result || appBar.getTranslationY() < 0;
    }

    return result;
  }
}
