/*
 * Comment row for the user's own comments: it inflates its own layout, shows a fixed "you" string
 * in place of the author's name, and marks its avatar as "me".
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evleno.comments.views.CommentItemView;

public final class OwnCommentItemView extends CommentItemView {
   public OwnCommentItemView(Context context) {
      this(context, (AttributeSet)null);
   }

   public OwnCommentItemView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public OwnCommentItemView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      // Masking with 16777215 (0xFFFFFF) keeps the theme color's RGB, and adding 1291845632
      // (0x4D000000) sets alpha to 77 of 255, about 30% opacity.
      ThemeTinter.tintDrawableWithColor(this.textContainer.getBackground(), (ThemeTinter.getCurrentColor() & 16777215) + 1291845632);
      this.avatar.setIsMe(true);
   }

   @Override
   protected final int getLayoutId() {
      return com.evleno.R.layout.view_commentitem_me;
   }

   @Override
   protected final String formatName(String firstName, String lastName) {
      return this.getResources().getString(com.evleno.R.string.you);
   }
}
