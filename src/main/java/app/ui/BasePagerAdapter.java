package app.ui;

import android.support.v4.view.PagerAdapter;

/** Base of the app's view pagers: a PagerAdapter. */
public abstract class BasePagerAdapter extends PagerAdapter {
}
