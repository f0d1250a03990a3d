/*
 * Holds the views of one announcement row in a RecyclerView and routes taps on them to three
 * callbacks given by whoever builds the holder. The constructor binds the views, stores the
 * callbacks, tints links with the current theme color and attaches the message tap handler. The
 * caller then sets the public announcement field, which the click handlers and
 * setUpdateButtonVisible read later. Each click handler checks its callback, and where used the
 * announcement, for null, so a holder built with null callbacks ignores taps instead of failing.
 */
package com.evleno.announcements.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evleno.R;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.announcements.model.Announcement;

import app.ui.FilteredEditText;
import app.ui.ChannelIcon;
import app.ui.ThemeTinter;

public class AnnouncementViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.title)
    public TextView tvTitle;

    @BindView(R.id.message)
    public FilteredEditText tvMessage;

    @BindView(R.id.timestamp)
    public TextView timestamp;

    @BindView(R.id.icon)
    public ChannelIcon icon;

    @BindView(R.id.button_update_content)
    Button buttonUpdateContent;

    private UpdateRequestListener updateRequestListener;
    /**
     * Set from outside after binding and read only at click time, so a tap reports whichever
     * announcement the row holds when it is tapped.
     */
    public Announcement announcement;

    private ContentUpdateListener contentUpdateListener;

    private AnnouncementClickListener announcementClickListener;


    public interface UpdateRequestListener {
        void onUpdateRequested();
    }

    public interface ContentUpdateListener {
        void onContentUpdate(String name);
    }

    public interface AnnouncementClickListener {
        void onAnnouncementClick(Announcement announcement);
    }

    /**
     * Attached to the update button only when setUpdateButtonVisible shows it; it forwards the tap
     * with no arguments.
     */
    private View.OnClickListener updateButtonClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (updateRequestListener != null) {
                updateRequestListener.onUpdateRequested();
            }
        }
    };

    /**
     * Passes only the current announcement's channelName to the content update callback, not the
     * announcement itself.
     */
    public View.OnClickListener contentUpdateClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (contentUpdateListener != null && announcement != null) {
                contentUpdateListener.onContentUpdate(announcement.channelName);
            }
        }
    };

    public View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (announcement != null && announcementClickListener != null) {
                announcementClickListener.onAnnouncementClick(announcement);
            }
        }
    };

    public AnnouncementViewHolder(View itemView,
                                  UpdateRequestListener updateRequestListener,
                                  ContentUpdateListener contentUpdateListener,
                                  AnnouncementClickListener announcementClickListener) {
        super(itemView);

        // Binding has to happen before the tint and listener calls below, which dereference
        // tvTitle and tvMessage.
        ButterKnife.bind(this, itemView);

        // Setup callback
        this.updateRequestListener = updateRequestListener;
        this.contentUpdateListener = contentUpdateListener;
        this.announcementClickListener = announcementClickListener;

        // Setup colors
        tvTitle.setLinkTextColor(ThemeTinter.getCurrentColor());
        tvMessage.setLinkTextColor(ThemeTinter.getCurrentColor());

        // Only the message view gets a click handler here; the update button's handler is attached
        // in setUpdateButtonVisible.
        tvMessage.setOnClickListener(messageClickListener);
    }

    /**
     * Shows the button only when isVisible is true, the current announcement has
     * shouldUpdateContent set and buttonUpdateContent is non-null; any other case hides it. For
     * example, isVisible true with shouldUpdateContent false takes the else branch and sets GONE.
     * When isVisible is true, announcement must already be set, because it is read before the
     * button check.
     */
    public final void setUpdateButtonVisible(boolean isVisible) {
        if (isVisible && announcement.shouldUpdateContent && buttonUpdateContent != null) {
            buttonUpdateContent.setOnClickListener(updateButtonClickListener);
            // The text color is reapplied each time the button is shown, using the theme color
            // current at that moment.
            buttonUpdateContent.setTextColor(ThemeTinter.getCurrentColor());

            // Comparing the visibility first skips the setVisibility call when the state is
            // unchanged.
            if (buttonUpdateContent != null && buttonUpdateContent.getVisibility() != View.VISIBLE) {
                buttonUpdateContent.setVisibility(View.VISIBLE);
            }
        } else {
            if (buttonUpdateContent != null && buttonUpdateContent.getVisibility() != View.GONE) {
                buttonUpdateContent.setVisibility(View.GONE);
            }
        }
    }
}
