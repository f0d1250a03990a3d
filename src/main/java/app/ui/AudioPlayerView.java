/*
 * Plays audio through an AudioView laid out at zero size, with a MediaControlView bar along the
 * bottom that fades in and out as the system UI's fullscreen flag changes. setActive starts
 * playback and wires completion to the caller's ToggleListener; setInactive pauses playback and
 * drops both. An error reports false to the listener, and completion reports true after refreshing
 * the controls. keepHidden, set by setActive, overrides the system UI callback and keeps the bar
 * gone.
 */
package app.ui;

import android.animation.Animator;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.evleno.R;

public final class AudioPlayerView extends RelativeLayout implements View.OnSystemUiVisibilityChangeListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private ToggleListener listener;
    private boolean active = false;
    private MediaPlayer.OnErrorListener errorListener = this;
    private MediaPlayer.OnCompletionListener completionListener = this;
    public AudioView audioPlayer;
    MediaControlView controller;
    private boolean keepHidden;

    public AudioPlayerView(final Context context) {
        this(context, null);
    }

    public AudioPlayerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_audio, this);

        setGravity(Gravity.CENTER_HORIZONTAL);

        audioPlayer = new AudioView(context);
        // Zero width and height keep the player view from taking any space, so only the controller
        // bar is seen.
        RelativeLayout.LayoutParams audioLayout = new RelativeLayout.LayoutParams(0, 0);
        addView(audioPlayer, audioLayout);

        controller = new MediaControlView(context);
        RelativeLayout.LayoutParams controllerLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        controllerLayout.addRule(ALIGN_PARENT_BOTTOM);

        // Without a permanent menu key, keep the controller clear of the on-screen navigation bar.
        if (!ViewConfiguration.get(context).hasPermanentMenuKey()) {
            controllerLayout.bottomMargin = getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        }

        addView(controller, controllerLayout);
        audioPlayer.setMediaController(controller);
        audioPlayer.setOnErrorListener(errorListener);
        keepHidden = false;
        setOnSystemUiVisibilityChangeListener(this);
        View view = controller;
        // The bar starts invisible but still takes up layout space until the first fade or hide.
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onSystemUiVisibilityChange(final int visibility) {
        // While keepHidden is set, any visibility change forces the bar to GONE instead of fading
        // it.
        if (keepHidden) {
            View view = controller;
            if (view != null && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
            return;
        }

        if (controller != null) {
            // The bar shows whenever the fullscreen flag is clear and hides when the flag is set.
            boolean visible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
            setControlsVisible(visible);
        }
    }

    public final void setControlsVisible(final boolean visible) {
        if (controller == null) {
            return;
        }

        // A fade-out still running counts as hidden for a show request, and a fade-in still
        // running counts as shown for a hide request.
        boolean isVisible = controller.getVisibility() == View.VISIBLE && (!visible || controller.getAlpha() == 1f);
        // Example: the bar is VISIBLE at alpha 0.4 during a fade-out. A show request sees
        // isVisible as false and animates back to 1, while a hide request sees true and restarts
        // the fade to 0.
        if (visible == isVisible) {
            return;
        }

        final AudioPlayerView self = this;

        ViewPropertyAnimator animator = controller.animate();
        animator.alpha(visible ? 1 : 0)
            .setListener(new android.animation.AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Setting VISIBLE at the start lets a fade-in run from GONE or INVISIBLE.
                    View view = self.controller;
                    if (view != null && view.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only a hide ends in GONE, which frees the bar's layout space; a show leaves
                    // the bar VISIBLE at alpha 1.
                    if (!visible) {
                        View view = self.controller;
                        if (view != null && view.getVisibility() != View.GONE) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            })
            .setDuration(300)
            .start();
    }

    public final void setActive(final ToggleListener listener, final boolean keepHidden) {
        this.keepHidden = keepHidden;
        this.listener = listener;
        // Completion is only forwarded while active, because setInactive clears this listener.
        audioPlayer.setOnCompletionListener(completionListener);
        active = true;
        audioPlayer.start();
    }

    public final void setInactive() {
        listener = null;
        audioPlayer.setOnCompletionListener(null);
        active = false;
        audioPlayer.pause();
    }

    /**
     * Replaces the bottom margin set in the constructor, such as the navigation-bar inset.
     */
    public final void setMarginBottom(final int bottomMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controller.getLayoutParams();
        params.bottomMargin = bottomMargin;
        requestLayout();
    }

    @Override
    public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
        if (listener != null) {
            listener.onToggle(false);
        }
        // Returns true, marking the error as handled, only while inactive; while active it returns
        // false, so the error is reported as not handled.
        return !active;
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
        controller.refreshControls();
        if (listener != null) {
            listener.onToggle(true);
        }
    }
}
