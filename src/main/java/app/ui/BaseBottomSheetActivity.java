/*
 * Hosts a bottom sheet layout and ties its hiding to finishing the activity. onCreate sets the
 * layout before it builds the BottomSheetController, which finishes the activity once the sheet is
 * hidden with finishOnHide set. Back and Up hide the sheet instead of finishing directly. The
 * status bar is transparent during creation and finish and takes the toolbar color after resume.
 */
package app.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.view.MenuItem;

import com.evleno.R;

/**
 * Base activity to set the behavior of our bottom sheet and its lifecycle.
 */
public abstract class BaseBottomSheetActivity extends AuthenticatedActivity {

  protected BottomSheetController bottomSheet;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStatusBarTransparent(true);
    // This must precede creating the controller, whose constructor looks up views from this
    // layout.
    setContentView(R.layout.activity_add_to_collection);
    bottomSheet = new BottomSheetController(this);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    setStatusBarTransparent(false);
  }

  @Override
  public void finish() {
    setStatusBarTransparent(true);
    super.finish();
  }

  private void setStatusBarTransparent(boolean value) {
    // setStatusBarColor exists only from Lollipop on, so older versions keep their default status
    // bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (value) {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
      } else {
        getWindow().setStatusBarColor(ColorCompat.getColor(MainApplication.getInstance().getApplicationContext(), R.color.bg_toolbar_transparent));
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Hides the sheet instead of calling super; the controller's state callback then finishes the
    // activity because finishOnHide is true.
    bottomSheet.finishOnHide = true;
    bottomSheet.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      bottomSheet.finishOnHide = true;
      bottomSheet.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Clearing these references leaves the controller without its activity, so a late hidden-state
    // callback cannot finish it.
    if (bottomSheet != null) {
      bottomSheet.coordinatorLayout = null;
      bottomSheet.contentView = null;
      bottomSheet.activity = null;
      bottomSheet = null;
    }
  }
}
