/*
 * Two lookup tables map each Link ordinal to a 1-based case number.
 */
package app.ui;

import com.evleno.deeplink.DeeplinkPresenter;

// Ordinal lookup tables for switches over DeeplinkPresenter.Link
public final class DeeplinkLinkSwitchMap {
  /**
   * Ordinals left unset keep the array default 0. Only ASSET, ANNOUNCEMENTS and
   * ANNOUNCEMENTS_ASSET get cases 1 to 3.
   */
  public static final int[] LINK_CASES = new int[DeeplinkPresenter.Link.values().length];
  public static final int[] LINK_CASES_WITH_APP;

  static {
    LINK_CASES[DeeplinkPresenter.Link.ASSET.ordinal()] = 1;
    LINK_CASES[DeeplinkPresenter.Link.ANNOUNCEMENTS.ordinal()] = 2;
    LINK_CASES[DeeplinkPresenter.Link.ANNOUNCEMENTS_ASSET.ordinal()] = 3;
    // This table puts APP at case 1 and shifts the other three up by one. For example, ASSET is 1
    // in LINK_CASES and 2 here.
    LINK_CASES_WITH_APP = new int[DeeplinkPresenter.Link.values().length];
    LINK_CASES_WITH_APP[DeeplinkPresenter.Link.APP.ordinal()] = 1;
    LINK_CASES_WITH_APP[DeeplinkPresenter.Link.ASSET.ordinal()] = 2;
    LINK_CASES_WITH_APP[DeeplinkPresenter.Link.ANNOUNCEMENTS.ordinal()] = 3;
    LINK_CASES_WITH_APP[DeeplinkPresenter.Link.ANNOUNCEMENTS_ASSET.ordinal()] = 4;
  }
}
