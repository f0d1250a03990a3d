/*
 * Abstracts a target that accepts a bitmap or drawable and returns its current drawable.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageTarget {
  void setImageBitmap(final Bitmap bitmap);

  void setImageDrawable(final Drawable drawable);

  Drawable getDrawable();
}
