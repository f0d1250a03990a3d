/*
 * Turns a list of announcements into RecyclerView cards, with a single empty-state card shown only
 * when a finished load produced nothing. Each announcement card gets three listeners when it is
 * created, and they forward taps to the screen's Listener. Binding fills the title, message,
 * sender line, channel icon and update button for the item at that position. The loading flag and
 * the base class's loaded state together decide whether the empty card appears.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.announcements.adapters.AnnouncementViewHolder;
import com.evleno.announcements.model.Announcement;
import com.evleno.announcements.view.EmptyAnnouncementsViewHolder;

import java.util.List;

/**
 * The announcement cards, or one empty-state card when there are none. A channel announcement
 * shows its channel's icon; the update button shows on announcements that ask for a content update
 * and are newer than the last one.
 */
public final class AnnouncementsAdapter extends BaseListAdapter<Announcement, RecyclerView.ViewHolder> {
    static final int TYPE_ANNOUNCEMENT = 0;
    static final int TYPE_EMPTY = 1;

    /** What the cards ask of the screen. */
    public interface Listener {
        /** Update content was tapped. */
        void updatePadding();

        /** A channel link was tapped. */
        void openProfile(String channelId);

        void openAnnouncement(Announcement announcement);
    }

    private final Context context;
    private final Listener owner;
    /**
     * An announcement's createdAt is compared with this to decide whether its card shows the
     * update button.
     */
    private final long lastContentUpdate;
    /**
     * Also set through setLoading; while true, the empty card stays hidden even when there are no
     * items.
     */
    public boolean loading;
    public int announcementCount;

    public AnnouncementsAdapter(Context context, Listener listener, long lastContentUpdate) {
        this.context = context;
        this.owner = listener;
        this.lastContentUpdate = lastContentUpdate;
    }

    public void setAnnouncements(List<Announcement> announcements) {
        // A null list counts as zero announcements, and the null itself is still passed to
        // setItems.
        announcementCount = announcements == null ? 0 : announcements.size();
        setItems(announcements);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * With no items, loaded true and loading false, the count is 1; with no items while loading,
     * it is 0.
     */
    @Override
    public int getItemCount() {
        // The empty card shows only once a load finished without announcements.
        return items.isEmpty() && loaded && !loading ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the empty type once items is empty, which matches the single card
        // getItemCount returns then.
        return items.isEmpty() ? TYPE_EMPTY : TYPE_ANNOUNCEMENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty card has no data to bind, so only announcement holders are filled.
        if (holder instanceof AnnouncementViewHolder) {
            bindItem(holder, getItem(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new EmptyAnnouncementsViewHolder(inflater.inflate(R.layout.listitem_announcements_empty, parent, false));
        }
        // The listeners take what they need from their arguments and forward it to owner, so a
        // recycled holder needs no rewiring when it is bound again.
        return new AnnouncementViewHolder(inflater.inflate(R.layout.listitem_announcement, parent, false),
                new AnnouncementViewHolder.UpdateRequestListener() {
                    @Override
                    public void onUpdateRequested() {
                        owner.updatePadding();
                    }
                },
                new AnnouncementViewHolder.ContentUpdateListener() {
                    @Override
                    public void onContentUpdate(String channelId) {
                        owner.openProfile(channelId);
                    }
                },
                new AnnouncementViewHolder.AnnouncementClickListener() {
                    @Override
                    public void onAnnouncementClick(Announcement announcement) {
                        owner.openAnnouncement(announcement);
                    }
                });
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, Announcement announcement, int position) {
        AnnouncementViewHolder holder = (AnnouncementViewHolder) viewHolder;
        // Replaced on every bind, since a recycled holder may still carry an earlier announcement.
        holder.announcement = announcement;
        holder.tvTitle.setText(AnnouncementText.getTitle(context, announcement));
        holder.tvMessage.setHtml(AnnouncementText.getMessage(context, announcement).toString());
        holder.timestamp.setText(AnnouncementText.getSenderAndDate(context, announcement));
        // Types 2 to 4 inclusive count as channel announcements: type 3 shows the icon, while type
        // 1 or 5 hides it.
        boolean channelAnnouncement = announcement.type >= 2 && announcement.type <= 4;
        holder.icon.setVisibility(channelAnnouncement ? View.VISIBLE : View.GONE);
        // The channel id and click listener are set only when the icon shows; a hidden icon keeps
        // what an earlier bind gave it.
        if (channelAnnouncement) {
            holder.icon.setChannelId(announcement.channelName);
            holder.icon.setOnClickListener(holder.contentUpdateClickListener);
        }
        // Only strictly newer announcements qualify: with lastContentUpdate 1000, createdAt 1000
        // hides the button and 1001 shows it.
        holder.setUpdateButtonVisible(announcement.createdAt > lastContentUpdate);
    }
}
