/*
 * Makes an image button that holds a checked flag, shows it through its drawable state and reports
 * it to accessibility services. setChecked is the only writer of the flag: it refreshes the
 * drawable state, which calls onCreateDrawableState to add state_checked, and sends an
 * accessibility event. The delegate set in the constructor reads isChecked each time an event or
 * node is built.
 */
package app.ui;

import android.content.Context;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;

public class CheckableImageButton extends AppCompatImageButton implements Checkable {
    /**
     * Holds the one extra state merged into the drawable state while checked, so selectors keyed
     * on state_checked pick their checked item.
     */
    private static final int[] CHECKED_STATE = new int[]{android.R.attr.state_checked};
    private boolean checked;

    public CheckableImageButton(Context context) {
        this(context, null);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        // Passes the AppCompat image button style attribute as the default, so this button is
        // themed like a plain AppCompatImageButton.
        this(context, attrs, android.support.v7.appcompat.R.attr.imageButtonStyle);
    }

    public CheckableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The delegate marks the node as checkable and copies the current flag into both events
        // and node info, so screen readers can announce checked or not checked.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                event.setChecked(CheckableImageButton.this.isChecked());
            }

            @Override
            public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat nodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, nodeInfo);
                nodeInfo.setCheckable(true);
                nodeInfo.setChecked(CheckableImageButton.this.isChecked());
            }
        });
    }

    public void setChecked(boolean checked) {
        // Only a real change redraws and notifies, so repeated calls with the same value do
        // nothing.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            // 2048 is AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, telling accessibility
            // services to read this view again.
            sendAccessibilityEvent(2048);
        }
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void toggle() {
        setChecked(!this.checked);
    }

    public int[] onCreateDrawableState(int extraSpace) {
        if (this.checked) {
            // Asks the parent for room for the extra state plus what the caller requested, then
            // appends state_checked; when unchecked, the parent's array is returned as it is.
            return mergeDrawableStates(super.onCreateDrawableState(CHECKED_STATE.length + extraSpace), CHECKED_STATE);
        }
        return super.onCreateDrawableState(extraSpace);
    }
}
