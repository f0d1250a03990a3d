/*
 * Avatar button whose background drawable is tinted one color through an SRC_IN filter, and which
 * re-tints from the theme's current color whenever its "is me" flag changes.
 */
package app.ui;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

public class CommentAvatarView extends ButtonBase {
   public static int[] colors;
   public boolean isMe = false;
   private int color;
   private ColorFilter colorFilter;

   public CommentAvatarView(Context context) {
      this(context, (AttributeSet)null);
   }

   public CommentAvatarView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public CommentAvatarView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.setBackgroundResource(com.evleno.R.drawable.bg_comment_avatar);
   }

   public void setIsMe(boolean isMe) {
      if(this.isMe != isMe) {
         this.isMe = isMe;
         this.applyColor(ThemeTinter.getCurrentColor());
      }

   }

   /**
    * Does nothing when the color is unchanged, so on a fresh view, where the field is 0, applying
    * 0 leaves the background untinted. SRC_IN keeps the drawable's shape and fills it with the
    * given color.
    */
   public final void applyColor(int color) {
      if(this.color != color) {
         this.color = color;
         this.colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
         this.getBackground().setColorFilter(this.colorFilter);
      }

   }
}
