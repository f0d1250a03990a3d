package app.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/** Base of the app's fragment pagers: a FragmentStatePagerAdapter. */
public abstract class PagerAdapterBase extends FragmentStatePagerAdapter {
    public PagerAdapterBase(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
