/*
 * Adapts channels for a RecyclerView grid and treats the last position as a view-more cell
 * whenever the channel list is non-empty. Channel cells show a name, a default-coloured background
 * and a logo; the view-more cell shows a count and the first channel's background. Images are
 * loaded by background tasks only once a cell has a non-zero size, and a one-shot pre-draw
 * callback retries otherwise. Clicks and touches go to listener2 and touchListener, read at event
 * time, and loaded images are applied only if the holder still shows the same channel id.
 */
package com.evleno.content.home.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.model.SPChannel;

import java.util.ArrayList;
import java.util.List;

import app.ui.AsyncTaskExecutors;
import app.ui.BaseListAdapter;
import app.ui.DrawableLoader;
import app.ui.Highlightable;
import app.ui.LoadBackgroundTask;
import app.ui.LogoImageView;
import app.ui.PositionImageView;
import app.ui.ProfileLogoLoader;

public final class ContentChannelsAdapter extends BaseListAdapter {
    private final ArrayList<SPChannel> channels;
    private final int initialCount;
    /**
     * Fixed cell width in pixels, applied only when a holder is created; zero or less keeps the
     * layout's own width.
     */
    public int itemWidth = -1;
    public ChannelsListener listener2;
    public View.OnTouchListener touchListener;

    /**
     * The byte argument is unused and initialCount is always 0; the no-argument constructor
     * delegates here.
     */
    public ContentChannelsAdapter(byte unused) {
        this.initialCount = 0;
        channels = new ArrayList<>();
    }

    public ContentChannelsAdapter() {
        this((byte) 0);
    }

    @Override
    public final void replaceItems(List items, boolean animate) {
        List<SPChannel> channels = new ArrayList<>();
        if (this.items.equals(items) && this.channels.equals(channels)) {
            return;
        }
        this.channels.clear();
        this.channels.addAll(channels);

        super.replaceItems(items, animate);
    }

    @Override
    public final int getItemViewType(final int position) {
        // With 5 items and a non-empty channel list, position 4 is type 1 (view more) and
        // positions 0 to 3 are type 0.
        if (!channels.isEmpty() && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {

        switch (viewType) {
            case 1: {
                // Show more
                ViewMoreViewHolder holder = new ViewMoreViewHolder(inflater.inflate(R.layout.griditem_channels_viewmore, parent, false));
                // listener2 is read at click time, so it may be set after holders are created.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener2 != null) {
                            listener2.onViewMoreChannelsClick();
                        }
                    }
                });

                if (itemWidth > 0) {
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
                return holder;
            }

            default: {
                ChannelItemViewHolder holder = new ChannelItemViewHolder(inflater.inflate(R.layout.griditem_channel, parent, false));
                // Returning false when touchListener is null leaves the event unconsumed, so the
                // view still handles it as usual.
                holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return touchListener != null && touchListener.onTouch(view, motionEvent);
                    }
                });
                if (itemWidth > 0) {
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
                return holder;
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1: {
                ViewMoreViewHolder vh = (ViewMoreViewHolder) holder;
                Context context = vh.itemView.getContext();
                Resources res = context.getResources();
                String title = res.getString(R.string.home_channels_more).replace("{count}", String.valueOf(channels.size()));
                vh.title.setText(title);

                // The background is loaded with the first channel once the view has a size
                final View view = vh.itemView;
                // The channel list is non-empty here, because type 1 is returned only then.
                final SPChannel channel = channels.get(0);
                // A null logo listener loads only the background; if the view has no size yet, the
                // pre-draw listener removes itself and retries once before drawing.
                if (!loadLogoWhenSized(view, vh, null, channel)) {
                    view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            loadLogoWhenSized(view, vh, null, channel);
                            return true;
                        }
                    });
                }
                break;
            }
            default: {
                super.onBindViewHolder(holder, position);
                break;
            }
        }
    }

    @Override
    @SuppressLint("RecyclerView")
    public final void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        final ChannelItemViewHolder vh = (ChannelItemViewHolder) holder;
        final SPChannel channel = (SPChannel) item;

        // Rebinding the same channel id returns early, so its images are not loaded again.
        if (TextUtils.equals(vh.channelId, channel.getId())) {
            return;
        }

        vh.channelId = channel.getId();

        // Reset
        vh.background.setImageDrawable(new ColorDrawable(DrawableLoader.getColor(vh.itemView.getContext(), R.color.default_channel_bg)));
        vh.logo.setImageDrawable(null);

        vh.title.setText(channel.getName());
        // A new listener per bind captures this channel, so a click reports the channel currently
        // shown.
        vh.itemView.setOnClickListener(new ChannelItemClickListener(channel));

        // The holder serves as both the background and the logo listener.
        if (!loadLogoWhenSized(vh.itemView, vh, vh, channel)) {
            vh.itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    vh.itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                    loadLogoWhenSized(vh.itemView, vh, vh, channel);
                    return true;
                }
            });
        }
    }

    /**
     * Uses the larger of width and height as the image size, e.g. 120 by 80 gives 120. A size of 0
     * means the view is not laid out, so nothing starts and false tells the caller to wait for
     * pre-draw; each task gets the channel id as its only parameter.
     */
    static boolean loadLogoWhenSized(View view,
                                     LoadBackgroundTask.LoadListener backgroundListener,
                                     ProfileLogoLoader.LogoListener logoListener,
                                     SPChannel channel) {
        int size = Math.max(view.getWidth(), view.getHeight());
        if (size > 0) {
            if (backgroundListener != null) {
                AsyncTaskExecutors.executeDefault(new LoadBackgroundTask(backgroundListener, view.getContext(), size), new String[]{channel.getId()});
            }
            if (logoListener != null) {
                AsyncTaskExecutors.executeDefault(new ProfileLogoLoader(logoListener, view.getContext(), size), new String[]{channel.getId()});
            }
            return true;
        }
        return false;
    }

    public interface ChannelsListener {
        void onChannelClick(SPChannel channel);

        void onViewMoreChannelsClick();
    }

    public final static class ChannelItemViewHolder extends ViewMoreViewHolder implements ProfileLogoLoader.LogoListener, Highlightable {
        @BindView(R.id.logo) LogoImageView logo;

        /**
         * Id of the channel last bound; bindItem uses it to skip repeat binds, and the load
         * callbacks use it to drop results for a channel the holder no longer shows.
         */
        String channelId;

        public ChannelItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public final void onBackgroundLoaded(int position, Drawable drawable, String id) {
            if (TextUtils.equals(channelId, id)) {
                super.onBackgroundLoaded(position, drawable, id);
            }
        }

        @Override
        public final void onLogoLoaded(int position, Drawable drawable, String id) {
            if (TextUtils.equals(channelId, id)) {
                logo.setLogo(drawable, position);
            }
        }

        @Override
        public final void highlight() {
            // Cancelling the running animation first lets highlight and clearHighlight interrupt
            // each other; each scales over 100 ms, to 1.1 here and back to 1.0 below.
            itemView.animate().cancel();
            itemView.animate().setDuration(100L).scaleX(1.1f).scaleY(1.1f).start();
        }

        @Override
        public final void clearHighlight() {
            itemView.animate().cancel();
            itemView.animate().setDuration(100L).scaleX(1.0f).scaleY(1.0f).start();
        }
    }

    public static class ViewMoreViewHolder extends RecyclerView.ViewHolder implements LoadBackgroundTask.LoadListener {
        @BindView(R.id.name) TextView title;
        @BindView(R.id.background) PositionImageView background;

        public ViewMoreViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onBackgroundLoaded(int position, Drawable drawable, String id) {
            // A null drawable leaves the current background in place.
            if (drawable != null) {
                background.setImageDrawableAtPosition(drawable, position);
            }
        }
    }

    final class ChannelItemClickListener implements View.OnClickListener {
        private final SPChannel channel;
        /**
         * Refers to the enclosing adapter, so listener2 is read when the click happens.
         */
        private ContentChannelsAdapter adapter = ContentChannelsAdapter.this;

        public ChannelItemClickListener(SPChannel channel) {
            this.channel = channel;
        }

        @Override
        public final void onClick(View view) {
            if (adapter.listener2 != null) {
                adapter.listener2.onChannelClick(channel);
            }
        }
    }
}
