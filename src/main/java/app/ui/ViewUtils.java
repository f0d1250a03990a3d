/*
 * Provides static helpers that animate, show or hide views, show a custom top toast, find the
 * action bar's last menu item and read private Toolbar fields through reflection, which it looks
 * up once and caches in static fields. The circular-reveal helpers fall back to setting visibility
 * directly when the API level or window attachment does not allow the animation. The instance side
 * is a holder of references and ints set by the long constructor.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.dialogs.EvlenoDialogTinter;

import java.lang.reflect.Field;

public final class ViewUtils {
    /**
     * Looked up once from the runtime class of the first toolbar passed in, then reused.
     * getDeclaredField sees only fields declared on that exact class.
     */
    private static Field collapseIconField;
    private static Field titleTextViewField;
    public long timestamp;
    public FileDescriptor2 descriptor;
    public FileInfo fileInfo;
    public ImageDecoder imageDecoder;
    public AssetHelper assetHelper;
    private int value1;
    private int value2;
    public DeviceEventSqliteRepo.EventRecord eventRecord;
    public LocaleEntry localeEntry;

    public ViewUtils() {
    }

    public static final void shakeView(final View view) {
        // Cancelling and resetting to 0 first means a repeated shake starts centred and does not
        // drift. The motion is five cycles of up to 10 px over 500 ms.
        view.animate().cancel();
        view.setTranslationX(0.0f);
        view.animate().translationX(10.0f).setInterpolator(new CycleInterpolator(5.0f)).setDuration(500L).start();
    }

    public static final void revealView(final View view) {
        // createCircularReveal needs an attached view, so detached views or older APIs are just
        // made visible. The radius goes from 0 to half the larger side, 100 for a 200×100 view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.isAttachedToWindow()) {
            final Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2, 0.0f, Math.max(view.getWidth(), view.getHeight()) / 2);
            circularReveal.setDuration(150L);
            // The view is made visible before start so the growing circle can be seen.
            view.setVisibility(View.VISIBLE);
            circularReveal.start();
            return;
        }
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static final void hideView(final View view, final AnimatorListenerAdapter animatorListenerAdapter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.isAttachedToWindow()) {
            // Shrinks from half the width down to 0, so the circle closes on the centre.
            final Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2, view.getWidth() / 2, 0.0f);
            circularReveal.setDuration(150L);
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(final Animator animator) {
                    super.onAnimationEnd(animator);
                    // INVISIBLE, not GONE, so the layout keeps the view's space. The caller's
                    // listener runs after the visibility change.
                    view.setVisibility(View.INVISIBLE);
                    if (animatorListenerAdapter != null) {
                        animatorListenerAdapter.onAnimationEnd(animator);
                    }
                }
            });
            circularReveal.start();
            return;
        }
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
        if (animatorListenerAdapter != null) {
            // The fallback calls the listener at once with a null Animator, so listeners must
            // accept null.
            animatorListenerAdapter.onAnimationEnd(null);
        }
    }

    @SuppressLint({"InflateParams"})
    public static final Toast showCustomToast(final Context context, final int text) {
        final Toast toast = new Toast(context);
        final TextView textView = (TextView)LayoutInflater.from(context).inflate(com.evleno.R.layout.toast, (ViewGroup)null);
        textView.setText(text);
        final int dimensionPixelSize = context.getResources().getDimensionPixelSize(com.evleno.R.dimen.toast_y_offset);
        toast.setView(textView);
        toast.setGravity(49, 0, dimensionPixelSize);
        toast.setDuration(1);
        toast.show();
        return toast;
    }

    public static final void setVisibilityAll(final int visibility, final View... views) {
        for (int length = views.length, i = 0; i < length; ++i) {
            final View view = views[i];
            // Null views are skipped, and views already in the target state are not touched again.
            if (view != null && view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }

    // Returns the last item of the platform action menu inside the window's action bar
    public static final View getActionMenuView(final Activity activity) {
        // Returns null for a null activity, a missing or non-group action bar, no menu view, or an
        // empty menu. Children are searched from the end and the first match is used.
        if (activity != null) {
            View systemView;
            try {
                systemView = EvlenoDialogTinter.findSystemView(activity.getWindow(), "action_bar");
            }
            catch (EvlenoDialogTinter.NoViewFoundForResourceIdException ex) {
                return null;
            }
            if (systemView != null && systemView instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup)systemView;
                int i = viewGroup.getChildCount() - 1;
                while (i >= 0) {
                    final View child = viewGroup.getChildAt(i);
                    // Matched by class name string, since the platform class is internal and
                    // cannot be referenced directly.
                    if ("com.android.internal.view.menu.ActionMenuView".equals(child.getClass().getName())) {
                        final ViewGroup viewGroup2 = (ViewGroup)child;
                        if (viewGroup2.getChildCount() > 0) {
                            return viewGroup2.getChildAt(viewGroup2.getChildCount() - 1);
                        }
                        return null;
                    }
                    else {
                        --i;
                    }
                }
                return null;
            }
        }
        return null;
    }

    public static final View getTitleTextView(final Toolbar toolbar) {
        // Reads the private mTitleTextView field and returns whatever it holds, which may be null.
        // Reflection or cast failures are logged and also return null.
        try {
            if (ViewUtils.titleTextViewField == null) {
                (ViewUtils.titleTextViewField = toolbar.getClass().getDeclaredField("mTitleTextView")).setAccessible(true);
            }
            return (View)ViewUtils.titleTextViewField.get(toolbar);
        }
        catch (ClassCastException | IllegalAccessException | NoSuchFieldException ex) {
            Logger.warning("SPVU", "Could not read titleview from Toolbar");
            return null;
        }
    }

    public static final Drawable getCollapseIcon(final Toolbar toolbar) {
        // Works like getTitleTextView but reads mCollapseIcon, with its own cached Field.
        try {
            if (ViewUtils.collapseIconField == null) {
                (ViewUtils.collapseIconField = toolbar.getClass().getDeclaredField("mCollapseIcon")).setAccessible(true);
            }
            return (Drawable)ViewUtils.collapseIconField.get(toolbar);
        }
        catch (ClassCastException | IllegalAccessException | NoSuchFieldException ex) {
            Logger.warning("SPVU", "Could not read collapseIcon from Toolbar");
            return null;
        }
    }

    public static Rect getScreenRect(final View view) {
        // Uses screen coordinates, not parent-relative ones: at (10, 20) with size 100×50 the
        // result is left 10, top 20, right 110, bottom 70. A null view, or a NullPointerException
        // while measuring, gives null.
        final int[] array = new int[2];
        Rect rect = null;
        if (view != null) {
            try {
                view.getLocationOnScreen(array);
                final Rect rect2 = new Rect();
                rect2.left = array[0];
                rect2.top = array[1];
                rect2.right = rect2.left + view.getWidth();
                rect2.bottom = rect2.top + view.getHeight();
                rect = rect2;
            }
            catch (NullPointerException ex) {}
            return rect;
        }
        return null;
    }

    public ViewUtils(final long timestamp, final FileDescriptor2 descriptor, final FileInfo fileInfo, final ImageDecoder imageDecoder, final AssetHelper assetHelper, final DeviceEventSqliteRepo.EventRecord eventRecord, final LocaleEntry localeEntry, final int value1, final int value2) {
        this.timestamp = timestamp;
        this.descriptor = descriptor;
        this.fileInfo = fileInfo;
        this.imageDecoder = imageDecoder;
        this.assetHelper = assetHelper;
        this.value1 = value1;
        this.value2 = value2;
        this.eventRecord = eventRecord;
        this.localeEntry = localeEntry;
    }
}
