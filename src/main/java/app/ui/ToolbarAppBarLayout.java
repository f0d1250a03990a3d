package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;

import com.evleno.R;

/**
 * Class used to switch between a toolbar with and without shadow.
 */
public class ToolbarAppBarLayout extends AppBarLayout {

  /**
   * Drawable with shadow.
   */
  private Drawable toolbarBackground;

  /**
   * Default background.
   */
  private final Drawable defaultBackground;

  /**
   * True if the shadow is enabled.
   */
  private boolean shadowEnabled;

  public ToolbarAppBarLayout(final Context context) {
    this(context, null);
  }

  public ToolbarAppBarLayout(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.shadowEnabled = true; // Changes default value to true, otherwise the next statement will have no effect.
    this.defaultBackground = getBackground(); // Save the background for later use if shadow is to be removed.
    setShadow(false);
  }

  /**
   * Enables or disables the shadow under the toolbar.
   *
   * @param shadow True to show the shadow, false otherwise.
   */
  public synchronized void setShadow(final boolean shadow) {
    // Calling this again with the current value does nothing.
    if (shadowEnabled != shadow) {
      shadowEnabled = shadow;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        if (shadowEnabled) {
          // Converts 4 dp to pixels. For example, density 2.0 gives 8 px.
          final float elevation = 4 * getResources().getDisplayMetrics().density;
          setTargetElevation(elevation);
          setElevation(elevation);

          // The BOUNDS outline lets the elevation cast a shadow, and a null outline removes it.
          setOutlineProvider(ViewOutlineProvider.BOUNDS);

          postInvalidate();
        } else {
          setTargetElevation(0);
          setElevation(0);

          setOutlineProvider(null);
        }
      } else {
        // Below Lollipop there is no elevation, so a background drawable provides the shadow. It
        // is loaded once and then reused.
        if (shadowEnabled) {
          if (toolbarBackground == null) {
            toolbarBackground = ColorCompat.getDrawable(getContext(), R.drawable.bg_toolbar);
          }

          setBackground(toolbarBackground);
        } else {
          // Restores the background captured in the constructor.
          setBackground(defaultBackground);
        }
      }
    }
  }
}
