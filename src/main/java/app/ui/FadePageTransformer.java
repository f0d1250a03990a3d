/*
 * Crossfades ViewPager pages in place rather than sliding them.
 */
package app.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class FadePageTransformer implements ViewPager.PageTransformer
{
    @Override
    public final void transformPage(View view, float position)
    {
        if (position >= 1 || position <= -1)
        {
            view.setAlpha(1);
            view.setTranslationX(0);
        }
        else
        {
            int pageWidth = view.getWidth();
            view.setAlpha(1 - Math.abs(position));
            // Cancels the pager's scroll so the page stays put; position 0.25, width 400 gives
            // alpha 0.75, translation -100.
            view.setTranslationX(-position * pageWidth);
        }
    }
}
