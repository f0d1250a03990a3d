package app.ui;

import android.support.v4.view.ViewPager;

/**
 * Factory class for creating global transitions
 */
public final class TransitionFactory {

  /**
   * These instances are shared by every pager that asks for them.
   */
  public static final ViewPager.PageTransformer dissolveTransition = new
    FadePageTransformer();
  private static ViewPager.PageTransformer slideTransition = new ResetPageTransformer();

  /**
   * parse transition type
   * @param transTypeString String representation for transition type
   */
  public static final int parseTransitionType(String transTypeString) {
    // Unknown strings fall back to 1, which is dissolve. A null string throws
    // NullPointerException.
    switch (transTypeString ) {
      case "slide":
        return 2;
      case "dissolve":
        return 1;
    }
    return 1;
  }

  /**
   * Returns the page transformer that animates the transition of a view pager's pages
   * @param transTypeId Id of transition
   */
  public static final ViewPager.PageTransformer getTransition(int transTypeId) {
    // Any id other than 2 gets the dissolve transition.
    switch (transTypeId) {
      case 2:
        return slideTransition;
      case 1:
      default:
        return dissolveTransition;
    }
  }
}
