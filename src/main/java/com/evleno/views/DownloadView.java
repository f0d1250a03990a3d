/*
 * Shows one asset's download with its name, thumbnail, progress bar and a status line, and drives
 * the request through DownloadService2. download() builds a request from the asset given to
 * setInfo and starts it; retry restarts the same request and cancel stops it. While attached, the
 * view listens on the event bus and acts only on events whose download id matches its current
 * request, updating the display and notifying the optional Listener. Only the request survives
 * saved instance state.
 */
package com.evleno.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.sync.download.DownloadCanceledEvent;
import com.evleno.sync.download.DownloadFailedEvent;
import com.evleno.sync.download.DownloadFinishedEvent;
import com.evleno.sync.download.DownloadProgressEvent;
import com.evleno.sync.download.DownloadRequest;

import de.greenrobot.event.EventBusException;

import app.ui.AnimatedProgressBar;
import app.ui.EventBus;
import app.ui.DownloadService2;
import app.ui.FileThumbnailView;
import app.ui.Logger;
import app.ui.ViewUtils;

public class DownloadView extends LinearLayout {

    @BindView(R.id.progress_container)
    ViewGroup progressContainer;
    @BindView(R.id.progressbar)
    AnimatedProgressBar progressBar;
    @BindView(R.id.icon)
    FileThumbnailView iconView;
    @BindView(R.id.status)
    TextView textViewStatus;
    @BindView(R.id.filename)
    TextView textViewFilename;
    @BindView(R.id.retry)
    View viewRetry;

    private Asset asset;
    private DownloadRequest downloadRequest;
    /**
     * -1 matches none of the states, so the first showStatus call always updates the views.
     */
    private int status = -1;
    private Listener listener;

    /**
     * Callbacks for the end of the current request; they run from the matching bus events and, for
     * canceled, also from cancel().
     */
    public interface Listener {
        public void onDownloadFinished();

        public void onDownloadFailed();

        public void onDownloadCanceled();
    }

    public DownloadView(Context context) {
        this(context, null);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_download, this);
        // Binding must follow inflation because it looks up the inflated children, and the two
        // calls below use bound fields.
        ButterKnife.bind(this);
        this.setLayoutTransition(new LayoutTransition());
        this.setOrientation(LinearLayout.VERTICAL);
        this.progressBar.setAnimate(true);
        this.iconView.setCanDrawAvailabilityIcon(false);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setInfo(Asset asset) {
        this.asset = asset;

        // Must be called before download(), which does nothing while no asset is set.
        this.textViewFilename.setText(this.asset.getDisplayName());
        this.iconView.setAssetPreview(asset.getId(), this.asset);
    }

    private void showStatus(int status) {
        // Repeated calls with the same state return without touching the views.
        if (this.status != status) {
            this.status = status;
            // State 0 shows the progress area and hides retry; 1 and 2 do the reverse and differ
            // only in their text.
            switch (status) {
                case 0: // downloading
                    textViewStatus.setText(R.string.downloading_file);
                    ViewUtils.setVisibilityAll(View.GONE, viewRetry);
                    ViewUtils.setVisibilityAll(View.VISIBLE, progressContainer);
                    break;
                case 1: // canceled
                    textViewStatus.setText(R.string.downloading_file_canceled);
                    ViewUtils.setVisibilityAll(View.VISIBLE, viewRetry);
                    ViewUtils.setVisibilityAll(View.GONE, progressContainer);
                    break;
                case 2: // failed
                    textViewStatus.setText(R.string.downloading_file_failed);
                    ViewUtils.setVisibilityAll(View.VISIBLE, viewRetry);
                    ViewUtils.setVisibilityAll(View.GONE, progressContainer);
                    break;
            }
        }
    }

    public final void download() {
        if (this.asset != null) {
            DownloadRequest taskInfo = DownloadRequest.createFor(getContext(), asset);
            taskInfo.label = asset.getDisplayName();
            taskInfo.status = 1;
            startRequest(taskInfo);
        }
    }

    private void startRequest(DownloadRequest request) {
        if (request != null) {
            downloadRequest = request;
            // Progress resets to zero and stays indeterminate until the first matching progress
            // event arrives.
            progressBar.setProgress(0);
            progressBar.setIndeterminate(true);
            showStatus(0);
            DownloadService2.add(getContext(), request);
        }
    }

    @OnClick
    public void retry() {
        // Reuses the last request, including one restored from saved state; when there is none
        // yet, nothing happens.
        startRequest(downloadRequest);
    }

    @OnClick
    public void cancel() {
        // The status switches to canceled at once instead of waiting for the canceled event.
        showStatus(1);
        DownloadService2.cancel(getContext(), downloadRequest);
        if (listener != null) listener.onDownloadCanceled();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Registering only while attached keeps a detached view from receiving events;
            // registration errors are logged, not thrown.
            EventBus.getDefault().register(this, true);
        } catch (EventBusException e) {
            Logger.info("Bus", e.getMessage(), e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            EventBus.getDefault().unregister(this);
        } catch (EventBusException e) {
            Logger.info("Bus", e.getMessage(), e);
        }
    }

    public void onEvent(DownloadCanceledEvent event) {
        if (downloadRequest != null && downloadRequest.id.equals(event.downloadId)) {
            // Removing the consumed sticky event keeps it from being delivered again on a later
            // registration.
            EventBus.getDefault().removeStickyEvent(event);
            showStatus(1);
            if (listener != null) listener.onDownloadCanceled();
        }
    }

    public void onEvent(DownloadProgressEvent event) {
        if (downloadRequest != null && downloadRequest.id.equals(event.downloadId)) {
            EventBus.getDefault().removeStickyEvent(event);
            progressBar.setIndeterminate(false);
            // The reported value is multiplied by ten, so 42 sets the bar to 420.
            progressBar.setProgress(event.progress * 10);
        }
    }

    public void onEvent(DownloadFinishedEvent event) {
        if (downloadRequest != null && downloadRequest.id.equals(event.downloadId)) {
            EventBus.getDefault().removeStickyEvent(event);
            // The bar fills to its maximum, but the status text and visibilities are left as they
            // were.
            progressBar.setProgress(progressBar.getMax());
            if (listener != null) listener.onDownloadFinished();
        }
    }

    public void onEvent(DownloadFailedEvent event) {
        if (downloadRequest != null && downloadRequest.id.equals(event.downloadId)) {
            EventBus.getDefault().removeStickyEvent(event);
            showStatus(2);
            if (listener != null) listener.onDownloadFailed();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent's state goes inside the bundle under its own key so it can be unwrapped on
        // restore. Asset and status are not saved, so setInfo must be called again after
        // recreation.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putParcelable("downloadRequest", downloadRequest);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            downloadRequest = (DownloadRequest) bundle.getParcelable("downloadRequest");
            // The parent must receive its own state, not the wrapping bundle.
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }
}
