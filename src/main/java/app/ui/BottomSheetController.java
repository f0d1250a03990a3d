/*
 * Finds the bottom_sheet view's BottomSheetBehavior inside coordinatorlayout, makes the sheet
 * hideable and sets its peek height to 9/16 of the display height. When the sheet reaches the
 * hidden state with finishOnHide set, it finishes the activity. Taps on the content root to the
 * left, right or above the coordinator layout hide the sheet. The constructor needs the activity's
 * content view already set and throws when the required views or behavior are missing.
 */
package app.ui;

import android.app.Activity;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.R;

/**
 * Sets up the bottom sheet behavior and hides the sheet on taps outside of it.
 */
public final class BottomSheetController {

  /**
   * Public so the activity can hide the sheet through setState.
   */
  public BottomSheetBehavior behavior;
  /**
   * The owning activity's onDestroy nulls this, and the hidden-state callback checks for that.
   */
  Activity activity;
  final GestureDetector gestureDetector;

  CoordinatorLayout coordinatorLayout;

  ViewGroup contentView;

  /**
   * The constructor sets this to true, and each dismiss path sets it again before hiding.
   */
  public boolean finishOnHide;

  BottomSheetController(Activity activity) {
    this.activity = activity;
    // The first child of the content frame is the root of the layout passed to setContentView; its
    // touches feed the gesture detector.
    contentView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

    coordinatorLayout = (CoordinatorLayout) activity.findViewById(R.id.coordinatorlayout);
    if (coordinatorLayout == null) {
      throw new RuntimeException("No BottomSheetCoordinatorLayout found.");
    }

    View view = activity.findViewById(R.id.bottom_sheet);
    ViewGroup.LayoutParams params = view.getLayoutParams();
    // The behavior can only be read from CoordinatorLayout params, so a sheet outside a
    // CoordinatorLayout is rejected.
    if (!(params instanceof android.support.design.widget.CoordinatorLayout.LayoutParams)) {
      throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
    }
    android.support.design.widget.CoordinatorLayout.Behavior b =
        ((android.support.design.widget.CoordinatorLayout.LayoutParams) params).getBehavior();
    if (!(b instanceof BottomSheetBehavior)) {
      throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
    }
    behavior = (BottomSheetBehavior) b;

    behavior.setHideable(true);
    // Division comes first, so a 1000 px display gives 1000 / 16 = 62, times 9 = 558 px rather
    // than 562.
    behavior.setPeekHeight(getDisplayHeight(activity) / 16 * 9);

    final BottomSheetController controller = this;
    behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(View bottomSheet, int newState) {
        // Finishes only when all three hold: the sheet is hidden, the activity is still attached
        // and finishOnHide is set.
        if (newState == BottomSheetBehavior.STATE_HIDDEN && controller.activity != null && controller.finishOnHide) {
          controller.activity.finish();
        }
      }

      @Override
      public void onSlide(View bottomSheet, float slideOffset) {
      }
    });
    gestureDetector = new GestureDetector(activity, new SwipeDismissListener());
    contentView.setOnTouchListener(new TouchListener());

    finishOnHide = true;
  }

  @SuppressWarnings("deprecation")
  private int getDisplayHeight(Activity activity) {
    DisplayMetrics displaymetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    return displaymetrics.heightPixels;
  }

  /**
   * A {@link GestureDetector.OnGestureListener} which will dismiss the bottom sheet when user taps left, right or
   * above the coordinator layout.
   */
  final class SwipeDismissListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
      // return true so that following events will be received
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
      final View view = coordinatorLayout;
      boolean dismiss = false;
      // Edges include translation, e.g. with left 40 and translationX 0 a tap at x 10 dismisses;
      // taps below the bottom edge never dismiss.
      if (event.getX() < view.getLeft() + view.getTranslationX()) {
        dismiss = true;
      } else if (event.getX() > view.getRight() + view.getTranslationX()) {
        dismiss = true;
      } else if (event.getY() < view.getTop() + view.getTranslationY()) {
        dismiss = true;
      }
      if (dismiss) {
        finishOnHide = true;
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        return true;
      }

      // A tap inside the bounds falls through to the default result.
      return super.onSingleTapUp(event);
    }
  }

  /**
   * Dispatching touch events to the gesture detector.
   */
  final class TouchListener implements View.OnTouchListener {

      @Override
      public boolean onTouch(final View v, final MotionEvent event) {
        // Every touch on the content root goes to the detector, and its result decides whether the
        // touch is consumed.
        return gestureDetector.onTouchEvent(event);
      }
    }
}
