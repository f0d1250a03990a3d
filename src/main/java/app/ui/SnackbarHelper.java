/*
 * Shows a snackbar under an anchor view and lifts it above the navigation bar on large-screen
 * BaseActivity screens. The ten public fields and their all-fields constructor are plain holders
 * that the two static methods never use.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class SnackbarHelper {
    public String eighthValue;
    public String fifthValue;
    public String firstValue;
    public String fourthValue;
    public int ninthValue;
    public String secondValue;
    public String seventhValue;
    public String sixthValue;
    public String tenthValue;
    public String thirdValue;

    public SnackbarHelper() {
    }

    public SnackbarHelper(String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue, String sixthValue, String seventhValue, String eighthValue, int ninthValue, String tenthValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
        this.sixthValue = sixthValue;
        this.seventhValue = seventhValue;
        this.eighthValue = eighthValue;
        this.ninthValue = ninthValue;
        this.tenthValue = tenthValue;
    }

    public static final void addNavigationBarMargin(Activity activity, CollectionSnackbar snackbar) {
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (baseActivity.isLargeScreen()) {
                View view = snackbar.getView();
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Other activities and small screens leave the margin untouched. The
                // navigation-bar height is added to the current bottom margin, so calling this
                // twice on one snackbar adds it twice. The layout params must be
                // MarginLayoutParams, or the cast throws.
                marginLayoutParams.bottomMargin += activity.getResources().getDimensionPixelSize(com.evleno.R.dimen.navigation_bar_height);
            }
        }
    }

    public static final void showSnackbar(Activity activity, View anchor, String msg) {
        CollectionSnackbar make = CollectionSnackbar.make(anchor, msg, 0);
        // The margin is adjusted before show so the first layout already uses it.
        addNavigationBarMargin(activity, make);
        make.show();
    }
}
