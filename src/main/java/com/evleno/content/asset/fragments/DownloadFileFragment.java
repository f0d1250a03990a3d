/*
 * Stands in for an asset's viewer until the asset's file is on disk. It shows a download view and
 * drives the download. Once the file exists, it builds the real viewer fragment through AppHelper
 * and swaps it into the download container under the tag "downloaded_fragment". After that, page
 * setting, progress, visibility, menu visibility, header, callback and asset-change calls are
 * passed on to the viewer. Two flags, download finished and canceled, survive recreation through
 * the saved state, and the viewer is found again by its tag. A failed download opens a retry
 * dialog, and an info event without an asset opens a warning that closes the screen.
 */
package com.evleno.content.asset.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.SingleAssetContext;
import com.evleno.content.slideshow.SlideshowActivity;
import com.evleno.search.apis.AssetInfoDownloader;
import com.evleno.views.DownloadView;

import java.io.File;

import android.support.v4.app.FragmentActivity;
import app.ui.AppHelper;
import app.ui.KioskSettings;
import app.ui.SessionManager;
import app.ui.AssetFragment;
import app.ui.ChannelTemplateActivity;
import app.ui.ConfirmDialog;
import app.ui.DialogConfig;
import app.ui.NetworkHelper;
import app.ui.PageSetter;
import app.ui.SlideshowVisibility;
import app.ui.StatusProvider;
import app.ui.ThumbnailIcons;
import app.ui.ToggleListener;
import app.ui.WarningDialog;

public class DownloadFileFragment extends AssetFragment implements DownloadView.Listener, PageSetter, StatusProvider, SlideshowVisibility {
    @BindView(R.id.downloadView)
    DownloadView downloadView;
    /**
     * Null until a download finishes, then the viewer that most calls are forwarded to; after
     * recreation it is recovered by tag in onCreate.
     */
    public AssetFragment downloadedFragment;
    /**
     * Restored from saved state; together with downloadCanceled it decides whether attachCallback
     * starts a download, and it gates onResume and shouldShowHeader.
     */
    private boolean downloadFinished;
    private boolean downloadCanceled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(false);
        if (savedInstanceState == null) {
            this.downloadCanceled = false;
            this.downloadFinished = false;
        } else {
            this.downloadFinished = savedInstanceState.getBoolean("download_finished", false);
            this.downloadCanceled = savedInstanceState.getBoolean("download_canceled", false);
            // The manager may already hold the viewer added by showDownloadedFragment, and reusing
            // it avoids building a second one.
            Fragment fragment = this.getFragmentManager().findFragmentByTag("downloaded_fragment");
            if (fragment != null) {
                this.downloadedFragment = (AssetFragment)fragment;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows a viewer that finished but was not yet put on screen; showDownloadedFragment skips
        // the work when the tag is already present.
        if (this.downloadFinished && this.downloadedFragment != null) {
            this.showDownloadedFragment();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("download_finished", this.downloadFinished);
        state.putBoolean("download_canceled", this.downloadCanceled);
    }

    @Override
    public final void addOptionsMenuItems(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public final boolean isReady() {
        // True when there is no viewer or the viewer reports no status; false only when a
        // status-reporting viewer says it is not ready.
        return this.downloadedFragment == null || !(this.downloadedFragment instanceof StatusProvider) || ((StatusProvider)this.downloadedFragment).isReady();
    }

    @Override
    public final void addToCollection() {
        if (this.downloadedFragment != null) {
            this.downloadedFragment.addToCollection();
        }

    }

    @Override
    public final void setAsset(Asset asset) {
        super.setAsset(asset);
        if (this.downloadedFragment != null) {
            this.downloadedFragment.setAsset(asset);
        }

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.downloadedFragment != null) {
            this.downloadedFragment.setMenuVisibility(menuVisible);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_file, container, false);
        ButterKnife.bind(this, view);
        // Download completion, cancel and failure come back to this fragment through the Listener
        // methods below.
        this.downloadView.setListener(this);
        view.setOnClickListener(this.clickListener);
        return view;
    }

    @Override
    public final void onInitialize() {
        super.onInitialize();
        Asset asset = this.getAsset();
        // An empty asset gets no setup here; the info event handler below fills the view when a
        // full asset arrives.
        if (!asset.isEmpty()) {
            this.downloadView.setInfo(asset);
            // Starts the download only when isPending is true; otherwise attachCallback starts it
            // later.
            if (this.isPending()) {
                this.downloadView.download();
            }
        }

    }

    @Override
    public final synchronized void attachCallback(ToggleListener callback) {
        super.attachCallback(callback);
        if (this.getAsset() != null && !this.getAsset().isEmpty()) {
            String fullPath = SessionManager.getInstance().getPathManager().getAssetPath(this.getAsset());
            File file = new File(fullPath);
            // An existing non-empty file counts as downloaded, so no request is made. With the
            // view still bound, the finish path runs now; otherwise an existing viewer takes the
            // callback.
            if (file.exists() && file.length() > 0L) {
                if (this.downloadView != null) {
                    SessionManager.getInstance().getPathManager().getAssetPath(this.getAsset());
                    this.onDownloadFinished();
                } else if (this.downloadedFragment != null) {
                    this.downloadedFragment.attachCallback(callback);
                }

                // Returns even when neither branch ran, so a file found on disk never leads to a
                // new download.
                return;
            }
        }

        // Downloads again when nothing has finished or the last attempt was canceled, but only
        // while the view is bound; once onDownloadFinished releases the view, calls fall through
        // to the viewer.
        if ((!this.downloadFinished || this.downloadCanceled) && this.downloadView != null) {
            this.downloadView.download();
            return;
        }

        if (this.downloadedFragment != null) {
            this.downloadedFragment.attachCallback(callback);
        }

    }

    @Override
    public final synchronized void detachCallback() {
        super.detachCallback();
        if (this.downloadedFragment != null) {
            this.downloadedFragment.detachCallback();
        }

    }

    @Override
    public final boolean isLocked() {
        return this.downloadedFragment != null && this.downloadedFragment.isLocked();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.downloadView != null) {
            this.downloadView.setListener(null);
            this.downloadView = null;
        }

    }

    @Override
    public final void onViewDestroyed() {
        if (this.downloadedFragment != null) {
            // The viewer was added through this fragment's manager, so it is removed there when
            // this view goes away.
            this.getFragmentManager().beginTransaction().remove(this.downloadedFragment).commit();
        }

    }

    @Override
    public final void onDownloadFinished() {
        this.downloadFinished = true;
        // Each run builds a new viewer and replaces any earlier reference.
        this.downloadedFragment = AppHelper.createAssetFragment(this.getAsset(), this.assetContext, this.assetContainer);
        // When opened from a link, the screen reports RESULT_OK (-1) and closes instead of showing
        // the viewer.
        if (this.viewedFromLink) {
            this.viewedFromLink = false;
            this.getActivity().setResult(-1, null);
            this.getActivity().finish();
        } else {
            this.downloadedFragment.getArguments().putAll(this.getArguments());
            // Viewers without a header, other than PDF, get no callback, and the header is toggled
            // off here; the rest take the callback themselves.
            if (!this.downloadedFragment.shouldShowHeader() && !(this.downloadedFragment instanceof PdfDocumentFragment)) {
                if (this.callback != null) {
                    this.callback.onToggle(false);
                }
            } else {
                this.downloadedFragment.setCallback(this.callback);
            }

            FragmentActivity activity = this.getActivity();
            // Shown at once only inside these three host screens, while pending and with a
            // non-null channel id; otherwise the viewer waits for onResume to show it.
            if ((activity instanceof AssetActivity || activity instanceof ChannelTemplateActivity || activity instanceof SlideshowActivity) && this.shouldShowDownloadedAutomatically() && this.getSingleAssetChannelId() != null) {
                this.showDownloadedFragment();
            }

            if (this.downloadView != null && this.downloadView.getVisibility() != View.GONE) {
                this.downloadView.setVisibility(View.GONE);
            }

            // Releasing the view makes later attachCallback calls forward to the viewer instead of
            // starting a download.
            if (this.downloadView != null) {
                this.downloadView.setListener(null);
                this.downloadView = null;
            }
        }

    }

    private void showDownloadedFragment() {
        // The tag check stops a second call, such as from onResume after onDownloadFinished, from
        // replacing the viewer again.
        if (this.downloadedFragment != null && this.getFragmentManager().findFragmentByTag("downloaded_fragment") == null) {
            // The swap is kept off the back stack, so Back does not bring the download view back.
            this.getFragmentManager().beginTransaction().disallowAddToBackStack().replace(R.id.download_container, this.downloadedFragment, "downloaded_fragment").commit();
            if (this.downloadView != null && this.downloadView.getVisibility() != View.GONE) {
                this.downloadView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public final void onDownloadCanceled() {
        this.downloadCanceled = true;
        // With a callback the header is toggled off; without one, isReadOnly may close the screen.
        if (this.callback != null) {
            this.callback.onToggle(false);
        } else {
            this.isReadOnly();
        }

    }

    @Override
    public final void onDownloadFailed() {
        FragmentActivity activity = this.getActivity();
        // The shared network helper is created on first use, here the first failure.
        if (NetworkHelper.instance == null) {
            NetworkHelper.instance = new NetworkHelper(activity);
        }

        boolean isOnline = NetworkHelper.instance.isOnline();
        // Example: when offline, the text is the failure message, a blank line, the no-connection
        // text, a line break, then please-try-again; when online, the two middle parts are empty
        // strings.
        String message = this.getString(R.string.downloading_file_failed_message) + (isOnline ? "" : "\n\n") + (isOnline ? "" : this.getString(R.string.error_no_connection)) + "\n" + this.getString(R.string.please_try_again);
        DialogConfig config = new DialogConfig(this.getActivity());
        Activity dialogActivity = config.activity;
        int themeId = config.themeRes;
        final DownloadFileFragment fragment = this;
        (new ConfirmDialog(dialogActivity, themeId)).setTitleId(R.string.downloading_file_failed).setMessage(message).setPositiveText(R.string.retry).setListener(new ThumbnailIcons() {
            @Override
            public final boolean onPositiveClick(DialogInterface dialog) {
                // The view may already be released when the dialog is answered, in which case the
                // retry is skipped.
                if (fragment.downloadView != null) {
                    fragment.downloadView.retry();
                }

                return true;
            }

            @Override
            public final boolean onNegativeClick(DialogInterface dialog) {
                fragment.isReadOnly();
                return true;
            }
        }).show();
    }

    /**
     * Handles fetched asset info. A found asset updates this fragment and the viewer, then either
     * finishes at once when its file is already on disk or refreshes the download view and starts
     * it if pending. A null asset shows a warning instead.
     */
    public void onEventMainThread(AssetInfoDownloader.AssetInfoDownloadedEvent event) {
        Asset asset = event.getAsset();
        if (asset != null) {
            super.setAsset(asset);
            if (this.downloadedFragment != null) {
                this.downloadedFragment.setAsset(asset);
            }

            String fullPath = SessionManager.getInstance().getPathManager().getAssetPath(asset);
            File file = new File(fullPath);
            if (file.exists() && file.length() > 0L) {
                this.onDownloadFinished();
            } else if (this.downloadView != null) {
                this.downloadView.setInfo(asset);
                if (this.isPending()) {
                    this.downloadView.download();
                }
            }
        } else {
            DialogConfig config = new DialogConfig(this.getActivity());
            Activity activity = config.activity;
            int themeId = config.themeRes;
            final DownloadFileFragment fragment = this;
            (new WarningDialog(activity, themeId)).setTitleId(R.string.content_unavailable_title).setMessageId(R.string.content_unavailable_message).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    // The activity may already be gone or closing by the time the dialog is
                    // dismissed, and then finishing is skipped.
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        fragment.getActivity().finish();
                    }

                }
            }).show();
        }

    }

    /**
     * Closes the screen unless a kiosk channel is set and the host asset screen shows a single
     * asset, and then only when this fragment has no view.
     */
    private void isReadOnly() {
        Activity activity = this.getActivity();
        if (!TextUtils.isEmpty(KioskSettings.getInstance(this.getActivity()).kioskChannelId) && activity instanceof AssetActivity) {
            AssetActivity assetActivity = (AssetActivity)activity;
            if (!TextUtils.isEmpty(assetActivity.singleAssetChannelId) || assetActivity.assetContext instanceof SingleAssetContext) {
                return;
            }
        }

        // While this fragment's view exists the screen stays open.
        if (this.getView() == null) {
            activity.finish();
        }

    }

    @Override
    public final boolean shouldShowHeader() {
        // The header stays visible during the download and until a viewer exists; after that the
        // viewer decides.
        return !this.downloadFinished || this.downloadedFragment == null || this.downloadedFragment.shouldShowHeader();
    }

    @Override
    public final void onAssetChanged() {
        if (this.downloadedFragment != null) {
            this.downloadedFragment.onAssetChanged();
        }

    }

    @Override
    public final void setPage(int pageNumber) {
        // instanceof is false for null, so no separate null check is needed before forwarding.
        if (this.downloadedFragment instanceof PageSetter) {
            ((PageSetter)this.downloadedFragment).setPage(pageNumber);
        }

    }

    @Override
    public final void onProgressChanged(int progress, int max) {
        super.onProgressChanged(progress, max);
        if (this.downloadedFragment != null) {
            this.downloadedFragment.onProgressChanged(progress, max);
        }

    }

    @Override
    public final void show() {
        if (this.downloadedFragment != null && this.downloadedFragment instanceof SlideshowVisibility) {
            ((SlideshowVisibility)this.downloadedFragment).show();
        }

    }

    @Override
    public final void hide() {
        if (this.downloadedFragment != null && this.downloadedFragment instanceof SlideshowVisibility) {
            ((SlideshowVisibility)this.downloadedFragment).hide();
        }

    }

    /** The downloaded file is shown at once only while this fragment is the one on screen. */
    private boolean shouldShowDownloadedAutomatically() {
        return isPending();
    }

    /**
     * The single asset's channel id as the host hands it over: a template channel's argument, else
     * the asset screen's own, empty when that names none (as the screen restores it from its saved
     * state).
     */
    private String getSingleAssetChannelId() {
        String channelId = getArguments() != null ? getArguments().getString("channel_id") : null;
        if (channelId == null && getActivity() instanceof AssetActivity) {
            String single = ((AssetActivity) getActivity()).singleAssetChannelId;
            // Example: an AssetActivity with no channel_id argument and no single channel id
            // yields "", which is not null, so onDownloadFinished can still show the viewer there.
            channelId = single != null ? single : "";
        }
        return channelId;
    }
}
