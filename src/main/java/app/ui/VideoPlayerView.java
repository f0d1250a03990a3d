/*
 * Composes a centered MediaControlVideoView and a bottom MediaControlView into one player view.
 * The controls start invisible and fade in or out as system UI visibility changes, unless
 * hideControls is set. setActive attaches the completion listener and starts playback, and
 * setInactive detaches it and pauses. Errors and completions are reported to the active
 * ToggleListener through onToggle.
 */
package app.ui;

import android.animation.Animator;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public final class VideoPlayerView extends RelativeLayout implements OnSystemUiVisibilityChangeListener, OnErrorListener, OnCompletionListener {
    MediaControlView controller;
    public MediaControlVideoView videoView;
    private OnCompletionListener completionListener = this;
    private OnErrorListener errorListener = this;
    /**
     * Set only between setActive and setInactive, so toggles are reported only while an item is
     * active.
     */
    private ToggleListener activeItem;
    private boolean active;
    private boolean hideControls;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.active = false;
        // The container fills this view and is centered in the parent.
        setGravity(Gravity.CENTER);
        ViewGroup viewGroup = new FrameLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(viewGroup, lp);

        this.videoView = new MediaControlVideoView(context);
        FrameLayout.LayoutParams videoLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        viewGroup.addView(this.videoView, videoLp);

        this.controller = new MediaControlView(context);
        // The controls fill the width, wrap their height and sit at the parent's bottom.
        LayoutParams controlLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Without a permanent menu key, the bottom margin is set to the navigation bar height.
        if (!ViewConfiguration.get(context).hasPermanentMenuKey()) {
            controlLp.bottomMargin = getResources().getDimensionPixelSize(com.evleno.R.dimen.navigation_bar_height);
        }
        addView(this.controller, controlLp);
        this.videoView.setMediaController(this.controller);
        this.videoView.setOnErrorListener(errorListener);
        this.hideControls = false;
        setOnSystemUiVisibilityChangeListener(this);
        View controller = this.controller;
        // The controls start invisible and appear only after a system UI visibility change or a
        // setControlsVisible call.
        if (controller != null && controller.getVisibility() != View.INVISIBLE) {
            controller.setVisibility(View.INVISIBLE);
        }
    }

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if (this.hideControls) {
            View controller = this.controller;
            if (controller != null && controller.getVisibility() != View.GONE) {
                controller.setVisibility(View.GONE);
            }
        } else if (this.controller != null) {
            // Controls are shown when bit 4 of the flags is clear and hidden when it is set; for
            // example, 0 shows them and 4 hides them.
            setControlsVisible((visibility & 4) == 0);
        }
    }

    public final void setControlsVisible(boolean visible) {
        if (this.controller != null) {
            // Nothing is animated when the view already matches the request; GONE and INVISIBLE
            // both count as not visible, so the initial INVISIBLE state fades in when shown.
            if (visible != (this.controller.getVisibility() == View.VISIBLE)) {
                final boolean visible2 = visible;
                // The view is made visible at the start of the fade so the fade can be seen, and
                // it is set to GONE at the end only when hiding.
                this.controller.animate().alpha(visible ? 1.0f : 0.0f).setListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animation) {
                        View view = VideoPlayerView.this.controller;
                        if (view != null && view.getVisibility() != View.VISIBLE) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        if (!visible2) {
                            View view = VideoPlayerView.this.controller;
                            if (view != null && view.getVisibility() != View.GONE) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                }).setDuration(300).start();
            }
        }
    }

    public final void setActive(ToggleListener listener, boolean hideControls) {
        this.hideControls = hideControls;
        this.activeItem = listener;
        // The completion listener is attached only while active, so onCompletion reports only for
        // an active item.
        this.videoView.setOnCompletionListener(this.completionListener);
        this.active = true;
        this.videoView.start();
    }

    public final void setInactive() {
        this.activeItem = null;
        this.videoView.setOnCompletionListener(null);
        this.active = false;
        this.videoView.pause();
    }

    public final void setMarginBottom(int marginBottom) {
        ((LayoutParams) this.controller.getLayoutParams()).bottomMargin = marginBottom;
        requestLayout();
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (this.activeItem != null) {
            this.activeItem.onToggle(false);
        }
        // After the active item is told of the failure, true is returned only while inactive and
        // false while active.
        return !this.active;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (this.activeItem != null) {
            this.activeItem.onToggle(true);
        }
    }
}
