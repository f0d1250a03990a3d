package app.ui;

/**
 * The announcement detail screen and its presenter.
 */
public interface AnnouncementDetailContract {

    /** What the presenter shows: the announcement's texts, channel icon, dialogs and navigation. */
    interface View extends ContextHolder {
        android.content.Context getViewContext();

        void showLoading();

        void hideLoading();

        /** Server error dialog. */
        void showError();

        /** Archived announcement dialog. */
        void showEmpty();

        /** No connection dialog, with retry. */
        void showContent();

        void setTitle(CharSequence title);

        void setMessage(CharSequence message);

        void setTitle2(CharSequence senderAndTime);

        /** Shows or hides the update content button. */
        void setEnabled(boolean visible);

        /** The channel whose icon is shown. */
        void setUrl(String channelId);

        /** Opens the link. */
        void setText(String link);

        /** Closes the screen. */
        void hideSubtitle();

        /** Shows the channel icon. */
        void showSubtitle();

        /** Hides the channel icon. */
        void focus();

        /** Opens the content update dialog. */
        void showIcon();

        void setActivityTitle(CharSequence title);
    }

    /** What the screen asks of the presenter. */
    interface Presenter extends PresenterContract<View> {
        void refresh();

        /** Update content button. */
        void showError();

        /** Channel icon tapped. */
        void showEmpty();

        /** Declined to retry. */
        void showContent();

        /** Archived dialog dismissed. */
        void hideLoading();

        /** Server error dialog dismissed. */
        void showLoading();
    }
}
