/*
 * Fragment that plays a video asset in a video player view, with its controls and bottom margin
 * driven by the slideshow host. Attach activates the player and records an asset view, and detach
 * makes it inactive. An asset change pauses playback, and destroying the view stops it. The
 * methods that touch the view do nothing once it has been released.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.content.slideshow.SlideshowActivity;

public final class VideoFragment extends AssetFragment implements SlideshowVisibility {
    private VideoPlayerView videoView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new VideoPlayerView(getContext());
        // The video path is set by a runnable posted to the view, so it is applied after creation
        // returns.
        videoView.post(new VideoPathSetter(videoView, SessionManager.getInstance().getPathManager().getAssetPath(getAsset())));
        videoView.setOnClickListener(clickListener);
        return videoView;
    }

    @Override
    public final void addOptionsMenuItems(Menu menu, MenuInflater inflater) {
        super.addOptionsMenuItems(menu, inflater);
        inflateAssetMenu(menu, inflater);
    }

    @Override
    public final synchronized void attachCallback(ToggleListener listener) {
        super.attachCallback(listener);
        if (videoView != null) {
            ScrubberView slideshowActivity;
            // Controls start visible only when a ScrubberView host reports a position above 0, and
            // that same position is also passed as the bottom margin.
            if (getActivity() != null && getActivity() instanceof ScrubberView) {
                slideshowActivity = (ScrubberView) getActivity();
            }
            else {
                slideshowActivity = null;
            }
            if (slideshowActivity != null) {
                videoView.setMarginBottom(slideshowActivity.getCurrentPosition());
                videoView.setControlsVisible(slideshowActivity.getCurrentPosition() > 0);
            }
            // The flag tells the player whether the host is a SlideshowActivity.
            videoView.setActive(this, getActivity() instanceof SlideshowActivity);
            trackAssetView();
        }
    }

    @Override
    public final synchronized void detachCallback() {
        super.detachCallback();
        if(videoView != null) {
            videoView.setInactive();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (videoView != null) {
            // Playback is stopped before the reference is dropped.
            videoView.videoView.stopPlayback();
        }
        videoView = null;
    }

    @Override
    public final boolean shouldShowHeader() {
        return true;
    }

    @Override
    public final void onAssetChanged() {
        if(videoView != null) {
            // This only pauses; stopping happens in onDestroyView().
            videoView.videoView.pause();
        }
    }

    @Override
    public final void show() {
        if(videoView != null) {
            videoView.setControlsVisible(true);
        }
    }

    @Override
    public final void hide() {
        if(videoView != null) {
            videoView.setControlsVisible(false);
        }
    }

    @Override
    public final void onProgressChanged(int position, int offset) {
        super.onProgressChanged(position, offset);
        if(videoView == null) {
            return;
        }
        // Unlike the image fragment, this also toggles the controls: position 0 hides them with no
        // margin, 1 and 2 show them with the given offset, and other positions change nothing.
        switch (position) {
            case 0:
                videoView.setControlsVisible(false);
                videoView.setMarginBottom(0);
                break;
            case 1:
            case 2:
                videoView.setControlsVisible(true);
                videoView.setMarginBottom(offset);
                break;
        }
    }
}
