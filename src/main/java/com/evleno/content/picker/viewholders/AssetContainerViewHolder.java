/*
 * Fills one content-picker list row from an AssetContainer, and subclasses supply the display
 * name, snippet, availability test and unavailable reason. bind first applies availability, which
 * sets the text colors, the eye or lock action icon and whether the row is clickable. It then asks
 * the picker listener, by content-picker id, whether the item is selected, which drives the
 * checkmark badge, the thumbnail choice and whether the select/edit-pages control replaces the
 * action icon. The click handlers pass the last bound container to AssetContainerListener, so they
 * report meaningful data only after bind has run.
 */
package com.evleno.content.picker.viewholders;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.collections.model.CollectionItemGroup;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.model.SPChannelNode;
import com.evleno.search.models.SearchResult;

import app.ui.CheckmarkBadgeView;
import app.ui.ColorHelper;
import app.ui.ContentPickerListener;
import app.ui.ListThumbnailView;
import app.ui.SessionManager;
import app.ui.TextHelper;
import app.ui.ThemeTinter;
import app.ui.TintedImageView;
import app.ui.TintedTextViewAccent;
import app.ui.TrimmedPreview;

public abstract class AssetContainerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The binding fills this with findViewById, so it is null when the layout has no action_1
     * view. That is why every use of it is null-checked.
     */
    @BindView(R.id.action_1)
    TintedImageView actionIcon;
    @BindView(R.id.icon)
    ListThumbnailView icon;
    /**
     * The checkmark badge is attached to and detached from this container.
     */
    @BindView(R.id.wrapper_icon)
    FrameLayout iconWrapper;
    @BindView(R.id.name)
    TextView name;
    /**
     * This is optional in the layout and stays null if id_snippet is absent.
     */
    @BindView(R.id.id_snippet)
    TextView snippetView;
    /**
     * Either the text or the image form of the select/edit-pages control may be present.
     * setSelectPagesVisible toggles the text view when it exists and the image view otherwise.
     */
    @BindView(R.id.tv_select_edit_pages)
    TintedTextViewAccent tvSelectEditPages;
    @BindView(R.id.iv_select_edit_pages)
    TintedImageView ivSelectEditPages;

    /**
     * Created lazily the first time bind finds the item selected, and reused on later binds of
     * this recycled holder. It is removed and set back to null when a bind finds the item
     * unselected.
     */
    private CheckmarkBadgeView selectionBadge;

    /**
     * These three colors are resolved once in the constructor, so a theme change after
     * construction is not picked up by this holder.
     */
    private final int textColorDefault;
    private final int textColorSubtle;
    private final int textColorDisabled;

    /**
     * Holds the container from the last bind call, or null if bind received null. The click
     * callbacks pass this value on as it is.
     */
    protected AssetContainer assetContainer;
    protected AssetContainerListener listener;

    /**
     * LifeCycle
     */

    protected AssetContainerViewHolder(final View view, final AssetContainerListener listener) {
        super(view);

        this.listener = listener;

        // The fields must be bound before any of them are used below or in bind.
        ButterKnife.bind(this, view);
        // Without a listener the row gets no click handler here, and bind adds or removes one per
        // item according to availability.
        if(listener != null)
            view.setOnClickListener(this);

        // Multiplies the row background by the current theme color, so the background drawable
        // takes on the theme tint.
        ThemeTinter.tintDrawableWithMode(itemView.getBackground(), ThemeTinter.getCurrentColor(), PorterDuff.Mode.MULTIPLY);

        final Context context = view.getContext();
        textColorDefault = ColorHelper.getColor(context, R.color.evleno_text_default);
        textColorSubtle = ColorHelper.getColor(context, R.color.evleno_text_subtle);
        textColorDisabled = ColorHelper.getColor(context, R.color.evleno_text_disabled);
    }

    /**
     * POJO binding
     */

    public final void bind(final ContentPickerListener pickerListener, final AssetContainer assetContainer) {
        this.assetContainer = assetContainer;
        // A null container is stored and bind returns early, so the views keep whatever the
        // previous bind put in them.
        if (assetContainer == null) {
            return;
        }
        Context context = itemView.getContext();
        boolean available = isAvailable(assetContainer);
        int textColorDefault = this.textColorDefault;
        int textColorSubtle = this.textColorSubtle;
        int textColorDisabled = this.textColorDisabled;
        if (available) {
            name.setTextColor(textColorDefault);
            if (snippetView != null)
                snippetView.setTextColor(this.textColorDefault);
            if (actionIcon != null) {
                actionIcon.setTintColor(textColorSubtle);
                actionIcon.setImageResource(R.drawable.ic_remove_red_eye_white_24dp);
                actionIcon.setEnabled(true);
            }
            // Restores the row click that an earlier bind of an unavailable item may have cleared,
            // because holders are recycled.
            if (listener != null)
                itemView.setOnClickListener(this);
        } else {
            name.setTextColor(textColorSubtle);
            if (snippetView != null)
                snippetView.setTextColor(textColorSubtle);
            if (actionIcon != null) {
                actionIcon.setTintColor(textColorDisabled);
                actionIcon.setImageResource(R.drawable.ic_lock_outline_white_24dp);
                actionIcon.setEnabled(false);
            }
            // Unavailable rows are not clickable, even when a listener exists.
            itemView.setOnClickListener(null);
        }

        // The preview source is chosen by type: a group previews its head item, a single
        // CollectionItem previews itself, and any other container leaves this null.
        CollectionItem preview = null;
        if (assetContainer instanceof CollectionItemGroup) {
            preview = ((CollectionItemGroup) assetContainer).head;
        } else if (assetContainer instanceof CollectionItem) {
            preview = (CollectionItem) assetContainer;
        }

        ContentPickerItem cpPreview = null;
        // When a picker listener is present, an item found by id counts as selected. A selected
        // row keeps its current thumbnail and gets a badge, while an unselected row reloads its
        // thumbnail.
        if (pickerListener != null) {
            cpPreview = pickerListener.getItemById(assetContainer.getUniqueContentPickerId());
            if (cpPreview != null) {
                itemView.setActivated(true);
                if (selectionBadge == null) {
                    selectionBadge = CheckmarkBadgeView.attachBadge(iconWrapper);
                }
                // The badge shows a count only for a partial selection. For example, with 3
                // selected pages, 3 pages in getPages and a page count of 10, the badge shows 3.
                // If getPages holds all 10 pages, or the selection is empty, it gets -1 and shows
                // no count.
                int selectedPageCount = -1;
                if (cpPreview.getAssetSelectedPages() != null && cpPreview.getPages().size() != cpPreview.getAsset().getPageCount()) {
                    selectedPageCount = cpPreview.getAssetSelectedPages().size();
                }
                selectionBadge.setContentSelected(true, selectedPageCount > 0 ? selectedPageCount : -1);
            } else if (assetContainer instanceof SearchResult) {
                icon.setSearchResult((SearchResult) assetContainer);
            } else {
                icon.setAssetPreviewWithAvailability(assetContainer.getUniqueAssetId(), assetContainer.getAsset(), false);
            }
            // The icon alpha is reset to fully opaque on every bind when a picker listener is
            // present.
            icon.setInternalAlpha(255);
        } else {
            // With no picker listener, collection items load a trimmed preview, and search
            // results, channel nodes and plain assets use their own setters. An empty asset gets
            // an icon only if the container is a channel node.
            final Asset asset = assetContainer.getAsset();
            if (!asset.isEmpty()) {
                if (preview != null) {
                    final TrimmedPreview trimmedPreview = TrimmedPreview.create(SessionManager.getInstance().getPathManager(), preview.getAsset(),
                            preview.getPage(), preview.getUniqueAssetId(), preview.getAssetPreviewUrl());
                    final ConnectivityManager cm = (ConnectivityManager) itemView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // A missing active network counts as offline, and the result is passed to
                    // loadPreview.
                    final boolean isConnected = activeNetwork != null ? activeNetwork.isConnectedOrConnecting() : false;
                    icon.loadPreview(trimmedPreview, isConnected, false, false, false);
                } else if (assetContainer instanceof SearchResult) {
                    icon.setSearchResult((SearchResult) assetContainer);
                } else if (assetContainer instanceof SPChannelNode) {
                    icon.setChannelNode((SPChannelNode) assetContainer, true);
                } else {
                    icon.setAssetPreviewWithAvailability(assetContainer.getUniqueAssetId(), asset, false);
                }
            } else if (assetContainer instanceof SPChannelNode) {
                icon.setChannelNode((SPChannelNode) assetContainer, true);
            }
        }

        final Asset asset = assetContainer.getAsset();

        if (asset != null) {
            // The select-pages control is hidden and the action icon shown when the asset has no
            // pages, the row is not activated, or the asset can only be shared whole.
            if (asset.getPageCount() <= 0 || !itemView.isActivated() || asset.isOnlyShareEntireDocument()) {
                setSelectPagesVisible(true);
            } else {
                boolean selected;
                // The row counts as selected only if cpPreview has zero pages or more than one
                // page and the asset has a locked-pages list. On top of that, either an explicit
                // page selection must exist, or there must be locked pages while no pages are
                // chosen.
                if (cpPreview != null && (cpPreview.getPages().isEmpty() || cpPreview.getPages().size() > 1)) {
                    selected = cpPreview.getAsset() != null && cpPreview.getAsset().getLockedPages() != null &&
                            (cpPreview.getAssetSelectedPages() != null || cpPreview.getAsset().getLockedPages().size() > 0 && cpPreview.getPages().isEmpty());
                } else {
                    selected = false;
                }

                if (!selected) {
                    // When an item is picked with no explicit page selection, the control is shown
                    // only for a multi-page asset with a page count other than 1, a getPages size
                    // other than 1 and no locked pages. For example, 5 pages chosen out of 5, with
                    // none locked, shows the control.
                    if (cpPreview != null && cpPreview.getAssetSelectedPages() == null) {
                        if (cpPreview.getAsset().getPageCount() == 1 || cpPreview.getPages().size() == 1 || cpPreview.getAsset().getLockedPages().size() > 0) {
                            setSelectPagesVisible(true);
                        } else {
                            setSelectPagesVisible(false);
                        }
                    } else {
                        setSelectPagesVisible(true);
                    }
                } else {
                    // An explicit page selection gets the edit label, and otherwise the select
                    // label is used. In both cases the control replaces the action icon.
                    if (cpPreview.getAssetSelectedPages() != null) {
                        updateSelectPagesLabel(true);
                    } else {
                        updateSelectPagesLabel(false);
                    }
                    setSelectPagesVisible(false);
                }
            }
        }

        CharSequence displayName = getDisplayName();
        final CharSequence snippet = getSnippetText();

        final Resources resources = context.getResources();
        final String unavailableReason = getUnavailableReason(resources, assetContainer);
        if (!TextHelper.isEmpty(unavailableReason)) {
            // The reason goes on a second line after the name. For a 6-character name the spans
            // cover index 7 to the end, so the newline is skipped. The reason is always drawn at
            // 87.5% size, and it is greyed only when the item is unavailable.
            final SpannableStringBuilder span = new SpannableStringBuilder(displayName)
                    .append('\n').append(unavailableReason);
            if (!available) {
                span.setSpan(new ForegroundColorSpan(textColorDisabled), displayName.length() + 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            span.setSpan(new RelativeSizeSpan(0.875f), displayName.length() + 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            name.setText(span);
        } else {
            name.setText(displayName);
        }
        if (snippetView != null) {
            snippetView.setText(snippet);
        }

        // This second selection pass recomputes the badge count from getPages alone. For example,
        // a page count of 10 with 4 pages gives 4, and equal counts give -1. It also clears
        // activation and detaches the badge when the item is not selected, which happens after the
        // select-pages decision above has already read isActivated.
        if (pickerListener != null) {
            final ContentPickerItem item = pickerListener.getItemById(assetContainer.getUniqueContentPickerId());
            if (item != null) {
                itemView.setActivated(true);
                if (selectionBadge == null) {
                    selectionBadge = CheckmarkBadgeView.attachBadge(iconWrapper);
                }
                int selectedPageCount = -1;
                if (item.getAsset().getPageCount() != item.getPages().size()) {
                    selectedPageCount = item.getPages().size();
                }
                selectionBadge.setContentSelected(true, selectedPageCount > 0 ? selectedPageCount : -1);
            } else {
                itemView.setActivated(false);
                if (selectionBadge != null) {
                    CheckmarkBadgeView.detachBadge(iconWrapper, selectionBadge);
                    selectionBadge = null;
                }
            }
        }
    }

    /**
     * Does nothing when the layout has no text form of the control, for example when only the
     * image form exists.
     */
    private void updateSelectPagesLabel(boolean isEdit) {
        if (tvSelectEditPages != null) {
            if (isEdit)
                tvSelectEditPages.setText(itemView.getResources().getString(R.string.collection_edit_pages));
            else
                tvSelectEditPages.setText(itemView.getResources().getString(R.string.collection_select_pages));
        }
    }

    // true hides the select-pages control and shows the preview icon; false does the opposite
    private void setSelectPagesVisible(boolean hide) {
        if (hide) {
            // Only one control is toggled: the text view when present, otherwise the image view.
            View selectPagesTarget = null;
            if (tvSelectEditPages != null) {
                selectPagesTarget = tvSelectEditPages;
            } else if (ivSelectEditPages != null) {
                selectPagesTarget = ivSelectEditPages;
            }
            if (selectPagesTarget != null) {
                selectPagesTarget.setVisibility(View.GONE);
            }
            if (actionIcon != null) {
                actionIcon.setVisibility(View.VISIBLE);
            }
        } else {
            View selectPagesTarget = null;
            if (tvSelectEditPages != null) {
                selectPagesTarget = tvSelectEditPages;
            } else if (ivSelectEditPages != null) {
                selectPagesTarget = ivSelectEditPages;
            }
            if (selectPagesTarget != null) {
                selectPagesTarget.setVisibility(View.VISIBLE);
            }
            if (actionIcon != null) {
                actionIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Subclass overrides
     */

    protected CharSequence getDisplayName() {
        return assetContainer.getAssetDisplayName();
    }

    protected CharSequence getSnippetText() {
        return "";
    }

    /**
     * An item is available only if its asset is non-empty, shareable and not expired. The asset
     * must be non-null, since it is dereferenced directly.
     */
    public boolean isAvailable(final AssetContainer assetContainer) {
        final Asset asset = assetContainer.getAsset();
        return !asset.isEmpty() && asset.canShare() && !asset.isExpired();
    }

    /**
     * An unshareable asset takes priority over an expired one. An empty but shareable, unexpired
     * asset returns null, so that row is greyed without a reason line.
     */
    public String getUnavailableReason(final Resources resources, final AssetContainer assetContainer) {
        final Asset asset = assetContainer.getAsset();
        if (!asset.canShare()) {
            return resources.getString(R.string.contentpicker_error_unshareable);
        } else if (asset.isExpired()) {
            return resources.getString(R.string.contentpicker_error_expired);
        } else {
            return null;
        }
    }

    /**
     * Listeners
     */

    public interface AssetContainerListener {
        /**
         * Called when the action (preview) icon is clicked.
         */
        void onPreview(AssetContainer assetContainer);
        /**
         * Called from either the text or the image select-pages control.
         */
        void onSelectPages(AssetContainer assetContainer);
        /**
         * Called for a click on the whole row, and only when the row click handler is set.
         */
        void onItemClick(AssetContainer assetContainer);
    }

    /**
     * The binding class calls this when the action_1 view is clicked. The container passed on may
     * be null if the last bind received null.
     */
    @SuppressWarnings("unused")
    @Optional
    @OnClick
    public void onPreviewAssetContainer() {
        if (listener != null) {
            listener.onPreview(assetContainer);
        }
    }

    @Optional
    @OnClick
    public void onSelectPagesText() {
        // Ignores clicks when nothing has been bound, unlike the preview and row handlers.
        if (listener != null && assetContainer != null) {
            listener.onSelectPages(assetContainer);
        }
    }
    @Optional
    @OnClick
    public void onSelectPagesImage() {
        if (listener != null && assetContainer != null) {
            listener.onSelectPages(assetContainer);
        }
    }
    /**
     * Row click handler. It forwards the stored container even if that is null.
     */
    @Override
    public void onClick(View view) {
        if (listener != null)
            listener.onItemClick(assetContainer);
    }
}
