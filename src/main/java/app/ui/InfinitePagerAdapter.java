/*
 * Makes an AssetPagerAdapter look endless. getCount reports 100000, while getItem maps each
 * position back to a real item with a modulo. Each item receives the AutoSlideController held in
 * slideController as its callback.
 */
package app.ui;

import android.support.v4.app.FragmentManager;

import android.support.v4.app.Fragment;

import com.evleno.content.asset.model.MultipleAssetsContext;

public final class InfinitePagerAdapter extends AssetPagerAdapter
{
    AutoSlideController slideController;

    public InfinitePagerAdapter(final FragmentManager host, final MultipleAssetsContext itemDetails)
    {
        super(host, itemDetails);
    }

    @Override
    protected ToggleListener createItemCallback()
    {
        return slideController;
    }

    public int getRealPosition(final int position)
    {
        // Example: with 7 real items, position 15 maps to 1. An empty list returns the position
        // unchanged, which avoids dividing by zero.
        return super.getCount() != 0 ? position % super.getCount() : position;
    }

    public int getRealCount()
    {
        return super.getCount();
    }

    @Override
    public Fragment getItem(final int position)
    {
        return super.getItem(getRealPosition(position));
    }

    @Override
    public int getCount()
    {
        return 100000;
    }
}
