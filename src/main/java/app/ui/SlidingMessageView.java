/*
 * Banner that slides down from above its own top edge to show a message and slides back up to
 * hide, optionally hiding itself after five seconds. state is 0 when hidden, 1 while an animation
 * runs and 2 when shown. nextState holds the target until onAnimationEnd commits it, and is then
 * reset to -1. Delayed hides go through HideHandler, which reaches the view through a reference
 * and acts only while that view still exists.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

public class SlidingMessageView extends ButtonBase implements Animator.AnimatorListener {
   private final Handler handler;
   private Animator animator;
   public int nextState;
   private boolean autoHide;
   public int state;

   public SlidingMessageView(Context context) {
      this(context, (AttributeSet)null);
   }

   public SlidingMessageView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public SlidingMessageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.handler = (Handler)(new SlidingMessageView.HideHandler(this));
      this.autoHide = false;
      this.state = 0;
   }

   @Override
   protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
      super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
      // On the first layout with a real height while hidden, the view moves up by its full height.
      // For example, 120 px tall gives translationY -120, which places it just above its own slot.
      if(newHeight > 0 && oldHeight == 0 && this.state == 0) {
         this.setTranslationY((float)(-newHeight));
      }

   }

   public final void showMessage(int res, boolean autoHide) {
      this.autoHide = autoHide;
      this.setText(res);
      // The text always updates, but a view that is already shown or sliding in doesn't restart
      // its animation. The new autoHide value still applies.
      if(this.state != 2 && this.nextState != 2) {
         this.nextState = 2;
         this.animateIn();
      }

   }

   private void animateIn() {
      this.handler.removeMessages(0);
      // Listeners are removed before cancel because cancelling fires onAnimationEnd, which would
      // otherwise commit nextState for the interrupted animation.
      if(this.animator != null) {
         this.animator.removeAllListeners();
         this.animator.cancel();
      }
      ObjectAnimator gradient = ObjectAnimator.ofFloat(this, "translationY", new float[]{this.getTranslationY(), 0.0F});
      this.animator = gradient;
      gradient.addListener((Animator.AnimatorListener)this);
      gradient.start();
   }

   public final void animateOut() {
      this.handler.removeMessages(0);
      ObjectAnimator gradient = ObjectAnimator.ofFloat(this, "translationY", new float[]{this.getTranslationY(), (float)(-this.getHeight())});
      this.animator = gradient;
      gradient.addListener((Animator.AnimatorListener)this);
      gradient.start();
   }

   @Override
   public void onAnimationEnd(Animator animation) {
      this.state = this.nextState;
      this.nextState = -1;
      if(this.state == 2 && this.autoHide) {
         // Message 0 is the hide request. animateIn and animateOut remove it, so a newer
         // transition drops any pending hide.
         this.handler.sendEmptyMessageDelayed(0, 5000L);
      }

   }

   @Override
   public void onAnimationCancel(Animator animation) {
   }

   @Override
   public void onAnimationRepeat(Animator animation) {
   }

   @Override
   public void onAnimationStart(Animator animation) {
      this.state = 1;
   }

   static final class HideHandler extends WeakHandler<SlidingMessageView> {
      public HideHandler(SlidingMessageView target) {
         super(target);
      }

      @Override
      public final void handleMessage(Message msg) {
         if(msg.what == 0 && (this.reference != null && this.reference.get() != null) && (this.reference != null ? this.reference.get() : null).autoHide) {
            SlidingMessageView view = this.reference != null ? this.reference.get() : null;
            if(view.state != 0 && view.nextState != 0) {
               view.nextState = 0;
               view.animateOut();
            }
         }

      }
   }
}
