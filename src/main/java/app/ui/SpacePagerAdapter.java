/*
 * Pager adapter whose pages are empty Space views. Each page is added to the container on
 * instantiate and removed on destroy.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

public final class SpacePagerAdapter extends BasePagerAdapter {
    /**
     * Page count, set directly by callers; zero shows no pages.
     */
    public int count = 0;

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int i) {
        Space space = new Space(container.getContext());
        container.addView(space);
        return space;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
