/*
 * Renders one channel node as a fixed-height list row: thumbnail, name, cloud and lock markers at
 * the start, and info, like and comment icons at the end. The constructor inflates the layout and
 * builds the click listeners. setListener then installs the like and comment badge drawables and
 * the tints, and must run before bindChannelNode, which reads those drawables while deciding which
 * icons the node shows. onMeasure reserves room for every visible icon and caps the name at what
 * is left, and onLayout places the start group from the start edge and the three action icons from
 * the end edge. While attached, the view listens on the event bus for finished downloads so it can
 * hide the cloud marker.
 */
package com.evleno.icons;

import app.ui.EventBus;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.model.SPChannelNode;
import com.evleno.personalcontent.model.upload.FileUploadStatus;
import com.evleno.sync.download.DownloadFinishedEvent;

import de.greenrobot.event.EventBusException;

import app.ui.AbstractChannelNodeView;
import app.ui.ChannelNodeAdapter;
import app.ui.CountBadgeDrawable;
import app.ui.DrawableLoader;
import app.ui.EventDispatcher;
import app.ui.ListThumbnailView;
import app.ui.LikeBadgeDrawable;
import app.ui.Logger;
import app.ui.SessionManager;
import app.ui.TintedImageView;
import app.ui.ThemeTinter;
import app.ui.ThumbnailIcons;

/**
 * List row view showing a channel node with its thumbnail, name and info, like and comment icons.
 */
public class ListItemView extends AbstractChannelNodeView {
    /**
     * Created once in the constructor and attached in setListener; they read the row's description
     * and channelNode at click time, so rebinding the row changes what a later click reports.
     */
    private final View.OnClickListener infoClickListener;
    private final View.OnClickListener commentsClickListener;
    private final View.OnClickListener likeClickListener;
    /**
     * Read once from the session's feature flags when the view is built, so a later change to the
     * flag doesn't reach existing rows.
     */
    private boolean commentsEnabled;
    /**
     * Always true here, so the branches that hide the like icon because the feature is off are not
     * taken.
     */
    private boolean likeEnabled;
    /**
     * Pixel values converted from dp in the constructor: iconPadding (24dp) is the start inset
     * before the first child and part of the name's reserved width, and smallPadding (12dp) counts
     * only toward that reserved width.
     */
    private int iconPadding;
    private int smallPadding;
    /**
     * The fixed height the row always measures to, taken from the channelnodes_list_rowheight
     * dimension.
     */
    private int rowHeight;
    /**
     * Guards event-bus registration so that register and unregister each run once per attach and
     * detach cycle.
     */
    private boolean attached;
    private SPChannelNode channelNode;
    private String description;
    /**
     * Installed by setListener; bindChannelNode sets its count from the asset.
     */
    private CountBadgeDrawable commentsDrawable;
    /**
     * Width left for the name after onMeasure subtracts the paddings, the thumbnail and each
     * visible icon; a row narrower than that sum makes it negative.
     */
    private int availableNameWidth;
    /**
     * Receives info, comment and like clicks; until setListener sets it, the click listeners do
     * nothing.
     */
    private ChannelNodeAdapter.ChannelNodeListener listener;

    @BindView(R.id.listitem_wrapper_icon)
    FrameLayout wrapperThumbnail;
    @BindView(R.id.imageview_collection_thumb)
    ListThumbnailView listIconViewThumbnail;
    @BindView(R.id.textview_collection_name)
    TextView textViewName;
    @BindView(R.id.imageview_cloud)
    ImageView imageViewCloud;
    @BindView(R.id.imageview_lock)
    ImageView imageViewLock;
    @BindView(R.id.imageview_info)
    TintedImageView imageViewInfo;
    @BindView(R.id.imageview_like)
    ImageView imageViewLike;
    @BindView(R.id.imageview_comments)
    ImageView imageViewComments;

    public ListItemView(Context context) {
        this(context, null);
    }

    public ListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attached = false;
        // The layout must be inflated before ButterKnife.bind, because binding looks up the
        // @BindView ids among the children that were just added to this view.
        LayoutInflater.from(context).inflate(R.layout.listitem_channelnode, this);
        ButterKnife.bind(this);
        commentsEnabled = SessionManager.getInstance().getUserInfo().featureFlags.fileCommentsEnabled;
        getResources();
        // likes are always shown in this view
        likeEnabled = true;
        // Example: at density 1.5, iconPadding = (int)(24 * 1.5) = 36 px and smallPadding = 18 px;
        // the casts drop any fractional pixel.
        float displayDensity = getResources().getDisplayMetrics().density;
        iconPadding = (int) (24 * displayDensity);
        smallPadding = (int) (12 * displayDensity);
        rowHeight = getResources().getDimensionPixelSize(R.dimen.channelnodes_list_rowheight);
        // Resolves the theme's spListSelectorActivated attribute to a drawable resource, so the
        // row background follows the current theme's selector.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.spListSelectorActivated, typedValue, true);
        setBackgroundResource(typedValue.resourceId);
        infoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icons are direct children of the row, so the parent check confirms that the
                // click came from a ListItemView before its description is read.
                View parent = (View) v.getParent();
                if (parent instanceof ListItemView && listener != null) {
                    listener.onInfoClicked(((ListItemView) parent).description);
                }
            }
        };

        commentsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) v.getParent();
                if (parent instanceof ListItemView  && listener != null) {
                    // Passes the id of the asset in the row that was clicked.
                    listener.onCommentsClicked(((ListItemView) parent).channelNode.getAsset().getId());
                }
            }
        };

        likeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two listeners, this one reads channelNode and imageViewLike
                // from the view that built it, and passes the like icon, the asset and the asset's
                // current liked flag.
                if (v.getParent() instanceof ListItemView && listener != null) {
                    Asset asset = channelNode.getAsset();
                    listener.onLikeChanged(imageViewLike, asset, asset.isLiked());
                }
            }
        };
    }

    /**
     * Sets the {@link ChannelNodeAdapter.ChannelNodeListener}.
     *
     * @param listener the listener.
     */
    public final void setListener(ChannelNodeAdapter.ChannelNodeListener listener) {
        // Besides storing the listener, this prepares every icon. bindChannelNode reads the
        // LikeBadgeDrawable and commentsDrawable installed here, so setListener has to be called
        // first.
        this.listener = listener;
        // Tints the row background by multiplying it with the current theme color.
        ThemeTinter.tintDrawableWithMode(getBackground(), ThemeTinter.getCurrentColor(), PorterDuff.Mode.MULTIPLY);
        if (likeEnabled) {
            View view = imageViewLike;
            if (view != null && view.getVisibility() != VISIBLE) {
                view.setVisibility(VISIBLE);
            }
            // Each call builds new badge drawables from the inactive color and the current theme
            // color, so calling setListener again resets any like tint or comment count already
            // shown.
            imageViewLike.setImageDrawable(
                    new LikeBadgeDrawable(
                            getContext().getResources(),
                            DrawableLoader.getColor(
                                    getContext(),
                                    R.color.si_inactive_color
                            ),
                            ThemeTinter.getCurrentColor()));
            imageViewLike.setOnClickListener(likeClickListener);
        } else {
            View view = imageViewLike;
            if (view != null && view.getVisibility() != GONE) {
                view.setVisibility(GONE);
            }
        }
        imageViewInfo.setTintColor(ThemeTinter.getCurrentColor());
        imageViewInfo.setOnClickListener(infoClickListener);
        imageViewComments.setOnClickListener(commentsClickListener);
        // Kept in a field so bindChannelNode can set the count without reading the drawable back
        // from imageViewComments.
        commentsDrawable = new CountBadgeDrawable(
                getContext().getResources(),
                DrawableLoader.getColor(
                        getContext(),
                        R.color.si_inactive_color
                ),
                ThemeTinter.getCurrentColor());
        imageViewComments.setImageDrawable(commentsDrawable);
        imageViewCloud.setColorFilter(DrawableLoader.getColor(getContext(), R.color.icon_color_listview));
        imageViewLock.setColorFilter(DrawableLoader.getColor(getContext(), R.color.icon_color_listview));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void bindChannelNode(SPChannelNode channelNode, boolean requestLayout) {
        // Stored so the click listeners and the download event handler can read the node later.
        this.channelNode = channelNode;
        this.description = channelNode.getDescription();
        View view;
        // Album, collection and uri nodes hide both the like and the comment icons. Every other
        // type decides from its asset below.
        switch (SPChannelNodeType.create(channelNode.getType())) {
            case album:
            case collection:
            case uri:
                if (likeEnabled) {
                    view = imageViewLike;
                    if (view != null && view.getVisibility() != GONE) {
                        view.setVisibility(GONE);
                    }
                }
                view = imageViewComments;
                if (view != null && view.getVisibility() != GONE) {
                    view.setVisibility(GONE);
                }
                break;
            default:
                // The asset counts as personal content when it is marked personal or the node has
                // a non-empty upload id. Personal or expired assets show neither likes nor
                // comments.
                boolean personalContent = channelNode.getAsset().isPersonal() ||
                        !TextUtils.isEmpty(channelNode.getUploadId());
                if (likeEnabled) {
                    if (!(personalContent || channelNode.getAsset() != null && channelNode.getAsset().isExpired())) {
                        view = imageViewLike;
                        if (view != null && view.getVisibility() != VISIBLE) {
                            view.setVisibility(VISIBLE);
                        }
                        // Relies on the LikeBadgeDrawable that setListener installed, and tints it
                        // according to the asset's liked state.
                        LikeBadgeDrawable likeBadgeDrawable = (LikeBadgeDrawable) imageViewLike.getDrawable();
                        if (!channelNode.getAsset().isLiked()) {
                            ThemeTinter.tintDrawableWithColor(likeBadgeDrawable, likeBadgeDrawable.activeColor);
                        } else {
                            ThemeTinter.tintDrawableWithColor(likeBadgeDrawable, likeBadgeDrawable.inactiveColor);
                        }
                    } else {
                        view = imageViewLike;
                        if (view != null && view.getVisibility() != GONE) {
                            view.setVisibility(GONE);
                        }
                    }
                }
                // Comments show only when the feature flag is on and the asset is neither personal
                // nor expired; the badge count comes from the asset.
                if (!(!commentsEnabled ||
                        personalContent ||
                        channelNode.getAsset() != null && channelNode.getAsset().isExpired())) {
                    view = imageViewComments;
                    if (view != null && view.getVisibility() != VISIBLE) {
                        view.setVisibility(VISIBLE);
                    }
                    commentsDrawable.setCount(channelNode.getAsset().getCommentCount());
                    break;
                } else {
                    view = imageViewComments;
                    if (view != null && view.getVisibility() != GONE) {
                        view.setVisibility(GONE);
                    }
                    break;
                }
        }
        view = imageViewInfo;
        // The info icon appears only when the node has a non-empty description, whatever the node
        // type.
        int visibility = !TextUtils.isEmpty(description) ? VISIBLE : GONE;
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
        // update name
        String name = channelNode.getName();
        // A node with an upload id gets its upload status text appended: name "Report" with status
        // text "S" becomes "Report (S)". A status whose textResId is 0 adds nothing.
        if (!TextUtils.isEmpty(channelNode.getUploadId())) {
            String statusString = channelNode.getFileUploadStatus();
            try {
                FileUploadStatus fileUploadStatus = FileUploadStatus.valueOf(statusString);
                if (fileUploadStatus.textResId != 0) {
                    name += " (" + getResources().getString(fileUploadStatus.textResId) + ")";
                }
            } catch (IllegalArgumentException e) {
                try {
                    Crashlytics.logException(e);
                } catch (IllegalStateException e2) {
                    Logger.warning("SPC", e2.getMessage(), e2);
                }
            }
        }
        textViewName.setText(name);
        // update view
        listIconViewThumbnail.setChannelNode(channelNode, requestLayout);
        // On a portrait screen whose smallestScreenWidthDp is below 600, all three action icons
        // are hidden regardless of the checks above. Example: a 411dp device in portrait hides
        // them, while a 600dp device keeps them.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                getContext().getResources().getConfiguration().smallestScreenWidthDp < 600) {
            view = imageViewComments;
            if (view != null && view.getVisibility() != GONE) {
                view.setVisibility(GONE);
            }
            view = imageViewLike;
            if (view != null && view.getVisibility() != GONE) {
                view.setVisibility(GONE);
            }
            view = imageViewInfo;
            if (view != null && view.getVisibility() != GONE) {
                view.setVisibility(GONE);
            }
        }
        // The cloud marker shows only while the node's content isn't available locally;
        // onEventMainThread hides it once a download finishes.
        if (ThumbnailIcons.isAvailableLocally(channelNode)) {
            view = imageViewCloud;
            if (view != null && view.getVisibility() != GONE) {
                view.setVisibility(GONE);
            }
        } else {
            view = imageViewCloud;
            if (view != null && view.getVisibility() != VISIBLE) {
                view.setVisibility(VISIBLE);
            }
        }
        // The lock marker is hidden on every bind.
        view = imageViewLock;
        if (view != null && view.getVisibility() != GONE) {
            view.setVisibility(GONE);
        }
        // Visibility changes alter the widths that onMeasure reserves, so a new layout pass is
        // requested.
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag keeps a repeated attach callback from registering twice. A failed registration
        // is logged at info level and still leaves attached true.
        if (!attached) {
            attached = true;
            try {
                EventBus.getDefault().register(this, true);
            } catch (EventBusException e) {
                Logger.info("Bus", e.getMessage(), e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only if onAttachedToWindow registered, so the bus stops delivering
        // DownloadFinishedEvent to a detached row.
        if (attached) {
            attached = false;
            try {
                EventBus.getDefault().unregister(this);
            } catch (EventBusException e) {
                Logger.info("Bus", e.getMessage(), e);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child;
        int childLeft;
        int childTop;
        int childRight;
        int childBottom;
        int paddingLeft = getPaddingStart();
        int paddingTop = getPaddingTop();
        int paddingRight = getMeasuredWidth() - getPaddingEnd();
        // Despite its name, this holds the content height: measured height minus top and bottom
        // padding. Each child is centered on half of it. Example: height 72 with paddings 8 and 8
        // gives 56, so a 24 px child gets top 28 - 12 = 16.
        int paddingBottom = getMeasuredHeight() - getPaddingBottom() - paddingTop;
        int i = 0;
        int accumulatedWidth = paddingLeft + iconPadding;
        // Lays out children in order from the start edge, each one after the previous, and stops
        // at the first TintedImageView child or when the children run out. GONE children take no
        // space.
        for (child = getChildAt(0); child != null && !(child instanceof TintedImageView); child = getChildAt(i)) {
            if (child.getVisibility() != GONE) {
                childLeft = accumulatedWidth;
                childTop = paddingBottom / 2 - child.getMeasuredHeight() / 2;
                childRight = childLeft + child.getMeasuredWidth();
                childBottom = childTop + child.getMeasuredHeight();
                child.layout(childLeft, childTop, childRight, childBottom);
                accumulatedWidth = childLeft + child.getMeasuredWidth();

            }
            i++;
        }

        // The comments, like and info icons are then placed from the end edge toward the start,
        // each right edge at the previous icon's left edge. They are laid out even when GONE.
        childTop = paddingBottom / 2 - imageViewComments.getMeasuredHeight() / 2;
        childRight = paddingRight;
        // The left edge subtracts the view's end padding on top of its width, so its bounds are
        // wider than its measured width by that padding.
        childLeft = childRight - imageViewComments.getMeasuredWidth() - imageViewComments.getPaddingEnd();
        childBottom = childTop + imageViewComments.getMeasuredHeight();
        imageViewComments.layout(childLeft, childTop, childRight, childBottom);

        childRight = childLeft;
        childTop = paddingBottom / 2 - imageViewLike.getMeasuredHeight() / 2;
        childLeft = childRight - imageViewLike.getMeasuredWidth();
        childBottom = childTop + imageViewLike.getMeasuredHeight();
        imageViewLike.layout(childLeft, childTop, childRight, childBottom);

        childRight = childLeft;
        childTop = paddingBottom / 2 - imageViewInfo.getMeasuredHeight() / 2;
        childLeft = childRight - imageViewInfo.getMeasuredWidth();
        childBottom = childTop + imageViewInfo.getMeasuredHeight();
        imageViewInfo.layout(childLeft, childTop, childRight, childBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of zero measures the row as 0 by 0 and skips measuring the children.
        if (width == 0) {
            setMeasuredDimension(0, 0);
        } else {
            // The row's height is always rowHeight; heightMeasureSpec doesn't change it.
            int height = rowHeight;
            // The widths of the thumbnail wrapper, cloud and lock come exactly from their layout
            // params.
            wrapperThumbnail.measure(
                    MeasureSpec.makeMeasureSpec(wrapperThumbnail.getLayoutParams().width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(wrapperThumbnail.getLayoutParams().height, MeasureSpec.EXACTLY));
            textViewName.measure(width, height);
            imageViewCloud.measure(
                    MeasureSpec.makeMeasureSpec(imageViewCloud.getLayoutParams().width, MeasureSpec.EXACTLY),
                    height);
            imageViewLock.measure(
                    MeasureSpec.makeMeasureSpec(imageViewLock.getLayoutParams().width, MeasureSpec.EXACTLY),
                    height);
            imageViewInfo.measure(width, height);
            imageViewComments.measure(width, height);
            imageViewLike.measure(width, height);

            boolean cloud = imageViewCloud.getVisibility() != GONE;
            boolean lock = imageViewLock.getVisibility() != GONE;

            // Adds up everything that shares the row with the name: the row paddings, iconPadding,
            // smallPadding, the thumbnail wrapper, and each non-GONE icon with its paddings.
            int maxNameWidth = this.getPaddingStart() + this.getPaddingEnd() +
                    iconPadding + smallPadding;

            maxNameWidth += wrapperThumbnail.getMeasuredWidth() +
                    wrapperThumbnail.getPaddingStart() + wrapperThumbnail.getPaddingEnd();

            if (cloud) {
                maxNameWidth += imageViewCloud.getMeasuredWidth() +
                        imageViewCloud.getPaddingStart() + imageViewCloud.getPaddingEnd();
            }

            if (lock) {
                maxNameWidth += imageViewLock.getMeasuredWidth() +
                        imageViewLock.getPaddingStart() + imageViewLock.getPaddingEnd();
            }

            if (imageViewInfo.getVisibility() != GONE) {
                maxNameWidth += imageViewInfo.getMeasuredWidth() +
                        imageViewInfo.getPaddingStart() + imageViewInfo.getPaddingEnd();
            }

            if (imageViewLike.getVisibility() != GONE) {
                maxNameWidth += imageViewLike.getMeasuredWidth() +
                        imageViewLike.getPaddingStart() + imageViewLike.getPaddingEnd();
            }

            if (imageViewComments.getVisibility() != GONE) {
                maxNameWidth += imageViewComments.getMeasuredWidth() +
                        imageViewComments.getPaddingStart() + imageViewComments.getPaddingEnd();
            }

            // Example at density 2 with no row padding: 48 + 24 + a 96 px thumbnail + a 48 px
            // cloud = 216 reserved, so a 720 px row leaves 504 for the name. A name first measured
            // at 600 is then capped with AT_MOST 504.
            availableNameWidth = width - maxNameWidth;
            int nameWidthSpec = textViewName.getMeasuredWidth() >= availableNameWidth
                    ? MeasureSpec.makeMeasureSpec(availableNameWidth, MeasureSpec.AT_MOST)
                    : textViewName.getMeasuredWidth();
            // The name is measured a second time, capped whenever its first measurement reached
            // the available width.
            textViewName.measure(nameWidthSpec, heightMeasureSpec);
            setMeasuredDimension(width, rowHeight);
        }
    }

    /**
     * Called by the event bus for each DownloadFinishedEvent while the row is registered. When the
     * event's identifier matches this row's asset id and the content is now local, the cloud
     * marker is hidden; this handler never shows it again.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DownloadFinishedEvent event) {
        if (event.uniqueIdentifier.equals(channelNode.getAsset().getId()) &&
                ThumbnailIcons.isAvailableLocally(channelNode)) {
            View view = imageViewCloud;
            if (view != null && view.getVisibility() != GONE) {
                view.setVisibility(GONE);
            }
        }
    }
}
