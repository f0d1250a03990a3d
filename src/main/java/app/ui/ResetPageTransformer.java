/*
 * Restores each page's alpha, translation, scale and centred pivot to their defaults on every
 * transform, undoing any effect left on the page.
 */
package app.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class ResetPageTransformer implements ViewPager.PageTransformer
{

    @Override
    public final void transformPage(View page, float position)
    {
        // Each property is written only when it differs, which avoids needless view updates.
        if (page.getAlpha() != 1)
        {
            page.setAlpha(1f);
        }

        if (page.getTranslationX() != 0)
        {
            page.setTranslationX(0);
        }

        if (page.getTranslationY() != 0)
        {
            page.setTranslationY(0);
        }

        if (page.getScaleX() != 1)
        {
            page.setScaleX(1f);
        }

        if (page.getScaleY() != 1)
        {
            page.setScaleY(1f);
        }

        if (page.getPivotX() != page.getWidth() * 0.5f)
        {
            page.setPivotX(page.getWidth() * 0.5f);
        }

        if (page.getPivotY() != page.getHeight() * 0.5f)
        {
            page.setPivotY(page.getHeight() * 0.5f);
        }
    }
}
