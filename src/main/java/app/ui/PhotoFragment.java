/*
 * Fragment that shows an image asset in a zoomable view loaded from the session's asset path, with
 * the fragment itself as the tap listener. After the view exists, it re-hooks the zoom attacher's
 * touch and double-tap handling. Each attach to its host records an asset view.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evleno.R;

public final class PhotoFragment extends AssetFragment implements ZoomAttacher.OnTapListener {

    private ZoomableImageView photoView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        photoView = new ZoomableImageView(getContext());
        photoView.setOnViewTapListener(this);
        MainApplication app = MainApplication.getInstance();
        // A fresh cache and loader are created each time the view is created, and the file path is
        // resolved through the current session's path manager.
        ImageCache cache = new ImageCache(8388608);
        ImageLoader loader = new ImageLoader(app, cache);
        String filePath = SessionManager.getInstance().getPathManager().getAssetPath(getAsset());
        loader.display(filePath, photoView, true);
        return photoView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // re-attach the touch and double tap handling to the image view
        ZoomAttacher attacher = photoView.attacher;
        // The attacher holds its image view through a reference that may be absent or cleared;
        // when no view can be reached, cleanup() runs and no touch listener is set.
        ImageView imageView = null;
        if (attacher.imageViewRef != null) {
            imageView = attacher.imageViewRef.get();
        }
        if (imageView == null) {
            attacher.cleanup();
        }
        if (imageView != null) {
            imageView.setOnTouchListener(attacher);
        }
        if (attacher.gestureDetector != null) {
            attacher.gestureDetector.setOnDoubleTapListener(attacher);
        }
    }

    @Override
    public final void addOptionsMenuItems(Menu menu, MenuInflater inflater) {
        super.addOptionsMenuItems(menu, inflater);
        // Print entries are added before the shared asset entries, on top of whatever the base
        // class adds.
        inflatePrintMenu(menu, inflater, R.menu.channelnodes_print);
        inflateAssetMenu(menu, inflater);
    }

    @Override
    public final synchronized void attachCallback(ToggleListener listener) {
        super.attachCallback(listener);
        // Every attach records an asset view, so repeated attach calls record repeated views.
        trackAssetView();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference releases the old view; later callbacks must not expect photoView
        // to be set.
        photoView = null;
    }

    @Override
    public final void onEnterFullscreen() {
        // The host activity must be a BaseActivity, or the cast throws.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).canSlide();
        }
    }
}
