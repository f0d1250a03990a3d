/*
 * Builds the announcement detail screen. newInstance packs the announcement id, and optionally an
 * asset id, into the fragment arguments. createPresenter wires an AnnouncementsRealmRepo, a
 * provider and stored time settings into a use case run on a shared handler, and onCreateView
 * binds the views and records a read event. The presenter then calls the view methods to fill in
 * text and the channel icon, toggle the progress bar, icon and update button, open links, show
 * dialogs or finish the activity. Taps and dialog outcomes go back to the presenter through the
 * static on...Clicked helpers, and each helper does nothing while the presenter field is null.
 */
package com.evleno.announcements.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;

import app.ui.DrawableView;
import app.ui.AnnouncementPresenter;
import app.ui.AnnouncementProvider;
import app.ui.AnnouncementProviderImpl;
import app.ui.AnnouncementsRealmRepo;
import app.ui.SessionManager;
import app.ui.BaseActivity;
import app.ui.BaseTrackedFragment;
import app.ui.CollectionBundle;
import app.ui.ConfirmDialog;
import app.ui.DefaultTaskRunner;
import app.ui.DialogConfig;
import app.ui.FilteredEditText;
import app.ui.GetAnnouncementUseCase;
import app.ui.ChannelIcon;
import app.ui.Navigator;
import app.ui.PresenterContract;
import app.ui.WarningDialog;
import app.ui.SpAnalytics;
import app.ui.ThemeTinter;
import app.ui.ThumbnailIcons;
import app.ui.TimestampPrefs;
import app.ui.UseCaseHandler;

/**
 * Detail screen for one announcement. The presenter built in createPresenter drives it through the
 * DrawableView.ToolbarView callbacks below.
 */
public class AnnouncementDetailFragment extends BaseTrackedFragment implements DrawableView.ToolbarView {

    @BindView(R.id.tv_announcement_title)
    FilteredEditText tvTitle;

    @BindView(R.id.tv_announcement_message)
    FilteredEditText tvMessage;

    @BindView(R.id.button_update_content)
    Button btnUpdateContent;

    @BindView(R.id.tv_announcement_caption)
    TextView tvCaption;

    @BindView(R.id.icon)
    ChannelIcon icon;

    @BindView(R.id.progressbar)
    View progressbar;

    /**
     * Stores the id under ANNOUNCEMENT_ID. The two-argument overload uses the same key plus
     * ANNOUNCEMENT_ASSET_ID, so fragments made here carry no asset id.
     */
    public static AnnouncementDetailFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("ANNOUNCEMENT_ID", id);

        AnnouncementDetailFragment fragment = new AnnouncementDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public static AnnouncementDetailFragment newInstance(String id, String assetId) {
        Bundle bundle = new Bundle();
        bundle.putString("ANNOUNCEMENT_ID", id);
        bundle.putString("ANNOUNCEMENT_ASSET_ID", assetId);

        AnnouncementDetailFragment fragment = new AnnouncementDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Builds a fresh repository, provider and settings store on each call, but shares one
     * UseCaseHandler through its static instance field.
     */
    @Override
    public final PresenterContract createPresenter() {
        AnnouncementsRealmRepo announcementsRepo = new AnnouncementsRealmRepo(getContext());

        AnnouncementProvider provider = new AnnouncementProviderImpl();

        GetAnnouncementApiCall.SettingsStore settingsStore = new GetAnnouncementApiCall.SettingsStore(getContext(), SessionManager.getSession());
        // Only the time settings are taken from the store, and they go to the presenter, not to
        // the use case.
        TimestampPrefs timeSettings = settingsStore.getTimeSettings();

        // Lazily create the shared use case handler
        if (UseCaseHandler.instance == null) {
            // The first call creates the handler with a DefaultTaskRunner; later calls reuse
            // whatever instance is already stored.
            UseCaseHandler.instance = new UseCaseHandler(new DefaultTaskRunner());
        }

        GetAnnouncementUseCase getAnnouncementUseCase = new GetAnnouncementUseCase(announcementsRepo, provider);

        return new AnnouncementPresenter(UseCaseHandler.instance, this, getAnnouncementUseCase, timeSettings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_announcement_detail, container, false);
        // Binding must come before the color and listener setup below, which dereference the bound
        // fields.
        ButterKnife.bind(this, view);

        Properties properties = new Properties();
        properties.put("source", "Android");

        // Runs each time the view is created, not once per fragment instance, so a recreated view
        // records the event again.
        SpAnalytics.track("Announcement Read", properties);

        // Setup colors
        tvTitle.setLinkTextColor(ThemeTinter.getCurrentColor());
        tvMessage.setLinkTextColor(ThemeTinter.getCurrentColor());
        btnUpdateContent.setTextColor(ThemeTinter.getCurrentColor());

        // The update button calls the presenter's showError, and the channel icon calls its
        // showEmpty, both through the static helpers below.
        btnUpdateContent.setOnClickListener(v -> onRetryClicked(this));

        icon.setOnClickListener(v -> onCancelClicked(this));

        return view;
    }

    public final Context getViewContext() {
        return getContext();
    }

    /**
     * Shows the progress bar, and focus hides it; each skips setVisibility when the bar is already
     * in the target state.
     */
    @Override
    public final void dismiss() {
        if (progressbar != null && progressbar.getVisibility() != View.VISIBLE) {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void focus() {
        if (progressbar != null && progressbar.getVisibility() != View.GONE) {
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a server error warning built from the current activity and theme, and calls the
     * presenter's showLoading when the dialog is dismissed.
     */
    @Override
    public final void hideIcon() {
        DialogConfig config = new DialogConfig(getActivity());
        Activity activity = config.activity;
        int theme = config.themeRes;
        new WarningDialog(activity, theme)
                .setTitleId(R.string.announcement_detail_server_error_title)
                .setMessageId(R.string.announcement_detail_server_error_message)
                .setOnDismissListener(dialog -> onDismissClicked(this))
                .create();
    }

    /**
     * Shows the archived warning, and calls the presenter's hideLoading when the dialog is
     * dismissed.
     */
    @Override
    public final void showIcon() {
        DialogConfig config = new DialogConfig(getActivity());
        Activity activity = config.activity;
        int theme = config.themeRes;
        new WarningDialog(activity, theme)
                .setTitleId(R.string.announcement_detail_archived_title)
                .setMessageId(R.string.announcement_detail_archived_message)
                .setOnDismissListener(dialog -> onConfirmClicked(this))
                .create();
    }

    /**
     * Offers a retry dialog for a lost connection. The positive button asks the presenter to
     * refresh, and the negative one calls showContent.
     */
    @Override
    public final void clear() {
        DialogConfig config = new DialogConfig(getActivity());
        Activity activity = config.activity;
        int theme = config.themeRes;
        new ConfirmDialog(activity, theme)
                .setTitleId(R.string.announcement_detail_no_connection_title)
                .setMessageId(R.string.announcement_detail_no_connection_message)
                .setPositiveButton(R.string.retry)
                .setListener(new ThumbnailIcons() {
                    @Override
                    public final boolean onPositiveClick(DialogInterface dialog) {
                        // The presenter field is read when the button is tapped, not when the
                        // dialog is built. The cast requires the presenter to implement
                        // DrawableView.Presenter, otherwise it throws ClassCastException.
                        DrawableView.Presenter contractPresenter = (DrawableView.Presenter) presenter;
                        if (contractPresenter != null) {
                            contractPresenter.refresh();
                        }
                        return true;
                    }

                    @Override
                    public final boolean onNegativeClick(DialogInterface dialog) {
                        DrawableView.Presenter contractPresenter = (DrawableView.Presenter) presenter;
                        if (contractPresenter != null) {
                            contractPresenter.showContent();
                        }
                        return true;
                    }
                }).create();
    }

    /**
     * Each helper maps one user action to one presenter call: retry to showError, cancel to
     * showEmpty, confirm to hideLoading and dismiss to showLoading.
     */
    public static void onRetryClicked(AnnouncementDetailFragment fragment) {
        if (fragment.presenter != null) {
            ((DrawableView.Presenter) fragment.presenter).showError();
        }
    }

    public static void onCancelClicked(AnnouncementDetailFragment fragment) {
        DrawableView.Presenter contractPresenter = (DrawableView.Presenter) fragment.presenter;
        if (contractPresenter != null) {
            contractPresenter.showEmpty();
        }
    }

    public static void onConfirmClicked(AnnouncementDetailFragment fragment) {
        DrawableView.Presenter contractPresenter = (DrawableView.Presenter) fragment.presenter;
        if (contractPresenter != null) {
            contractPresenter.hideLoading();
        }
    }

    public static void onDismissClicked(AnnouncementDetailFragment fragment) {
        DrawableView.Presenter contractPresenter = (DrawableView.Presenter) fragment.presenter;
        if (contractPresenter != null) {
            contractPresenter.showLoading();
        }
    }

    /**
     * Fills the title view with HTML from the text's string form, so any spans on the input are
     * dropped. setButtonLabel fills the message view the same way.
     */
    @Override
    public final void setMessage(CharSequence title) {
        tvTitle.setHtml(title.toString());
    }

    @Override
    public final void setButtonLabel(CharSequence caption) {
        tvMessage.setHtml(caption.toString());
    }

    /**
     * The caption is set as plain text, unlike the two HTML fields above.
     */
    @Override
    public final void setTitle2(CharSequence timestamp) {
        tvCaption.setText(timestamp);
    }

    /**
     * Shows or hides the update button, and skips setVisibility when the state is unchanged.
     */
    @Override
    public final void setEnabled(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        if (btnUpdateContent != null && btnUpdateContent.getVisibility() != visibility) {
            btnUpdateContent.setVisibility(visibility);
        }
    }

    @Override
    public final void setUrl(String url) {
        // The string passed in goes to the icon as its channel id.
        icon.setChannelId(url);
    }

    @Override
    public final void setText(String link) {
        // Parses the given string as a Uri and lets a Navigator built on this fragment open it.
        Navigator navigator = new Navigator(this);
        navigator.uri = Uri.parse(link);
        navigator.navigate();
    }

    @Override
    public final void hideSubtitle() {
        // Finishes the host activity unless the fragment is detached or the activity is already
        // finishing, so repeated calls do nothing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public final void showSubtitle() {
        // showSubtitle shows the channel icon and showActions hides it, and both skip
        // setVisibility when nothing changes.
        if (icon != null && icon.getVisibility() != View.VISIBLE) {
            icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void showActions() {
        if (icon != null && icon.getVisibility() != View.GONE) {
            icon.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showDivider() {
        // The host activity is cast to BaseActivity before use, so this needs a BaseActivity host.
        CollectionBundle.createUpdateDialog((BaseActivity) getActivity());
    }

    @Override
    public final void setHint(CharSequence title) {
        // Sets the title on the host activity, not on a view of this fragment, and skips it while
        // detached.
        if ((BaseActivity) getActivity() != null) {
            ((BaseActivity) getActivity()).setTitle(title);
        }
    }
}
