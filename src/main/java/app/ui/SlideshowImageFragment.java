/*
 * Fragment that presents an asset through an audio player view, showing or hiding its controls for
 * the slideshow and matching its bottom margin to the host's scrubber state. Attaching to the host
 * activates the player and records an asset view, and detaching makes it inactive. An asset change
 * pauses it, and destroying the view stops and releases its media player. The methods that touch
 * the view do nothing once it has been released.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.content.slideshow.SlideshowActivity;

public final class SlideshowImageFragment extends AssetFragment implements SlideshowVisibility {
    private AudioPlayerView view;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        view = new AudioPlayerView(getContext());
        // The path is applied through a posted runnable, so it is set on a later pass of the
        // view's message queue rather than during creation.
        view.post(new AudioPathSetter(view, SessionManager.getInstance().getPathManager().getAssetPath(getAsset())));
        view.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public final void addOptionsMenuItems(Menu menu, MenuInflater inflater) {
        super.addOptionsMenuItems(menu, inflater);
        inflateAssetMenu(menu, inflater);
    }

    @Override
    public final synchronized void attachCallback(ToggleListener listener) {
        super.attachCallback(listener);
        if(view != null) {
            ScrubberView slideshowActivity;
            // Only a host implementing ScrubberView supplies the position; at position 0 the
            // bottom margin is 0 and the controls are hidden, and at any position above 0 they are
            // shown.
            if (getActivity() != null && getActivity() instanceof ScrubberView) {
                slideshowActivity = (ScrubberView) getActivity();
            }
            else {
                slideshowActivity = null;
            }
            if (slideshowActivity != null) {
                view.setMarginBottom(slideshowActivity.getCurrentPosition());
                view.setControlsVisible(slideshowActivity.getCurrentPosition() > 0);
            }
            // Passes whether the host is a SlideshowActivity; this and trackAssetView run only
            // while the view exists.
            view.setActive(this, getActivity() instanceof SlideshowActivity);
            trackAssetView();
        }
    }

    @Override
    public final synchronized void detachCallback() {
        super.detachCallback();
        if(view != null) {
            view.setInactive();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            AudioView player = view.audioPlayer;
            // Stopping and releasing frees the media player, and duration and seek position are
            // reset to 0 so no stale values remain on the player object.
            if (player.mediaPlayer != null) {
                player.mediaPlayer.stop();
                player.mediaPlayer.release();
                player.mediaPlayer = null;
                player.duration = 0;
                player.seekPosition = 0;
            }
        }
        view = null;
    }

    @Override
    public final boolean shouldShowHeader() {
        return true;
    }

    @Override
    public final void onAssetChanged() {
        if(view != null) {
            view.audioPlayer.pause();
        }
    }

    @Override
    public final void show() {
        if(view != null) {
            view.setControlsVisible(true);
        }
    }

    @Override
    public final void hide() {
        if(view != null) {
            view.setControlsVisible(false);
        }
    }

    @Override
    public final void onProgressChanged(int position, int margin) {
        super.onProgressChanged(position, margin);
        if(view == null) {
            return;
        }
        // Position 0 removes the bottom margin, 1 and 2 use the given margin, and any other
        // position leaves the margin as it was.
        switch (position) {
            case 0:
                view.setMarginBottom(0);
                break;
            case 1:
            case 2:
                view.setMarginBottom(margin);
                break;
        }
    }
}
