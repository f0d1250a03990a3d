/*
 * Draws one grid cell: a file thumbnail with a name label below it, plus a tinted check overlay
 * when the cell is activated. The cell size comes from the session's icon dimensions or a
 * density-scaled fallback, and onMeasure and onLayout place the icon and label by hand within that
 * box. Binding a collection item whose asset id is outdated registers the view with the event bus;
 * a later outdated-item event whose item's display name matches this label reloads the icon, and
 * detaching from the window unregisters it.
 */
package com.evleno.icons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.events.OnOutdatedCollectionItemClickedEvent;
import com.evleno.model.SPChannelNode;
import com.evleno.storage.PathManager;
import com.evleno.sync.model.BasicIconInfo;

import de.greenrobot.event.EventBusException;

import app.ui.AbstractChannelNodeView;
import app.ui.AppSettings;
import app.ui.AssetLookup;
import app.ui.DrawableLoader;
import app.ui.DrawableUtils;
import app.ui.EventBus;
import app.ui.FileThumbnailView;
import app.ui.Logger;
import app.ui.SessionManager;
import app.ui.ThemeTinter;
import app.ui.ThumbnailIcons;
import app.ui.TrimmedPreview;

public class GridItemView extends AbstractChannelNodeView {

	@BindView(R.id.name)
	protected TextView textViewName;

	@BindView(R.id.icon)
	protected FileThumbnailView iconView;

	/**
	 * Icon slot size in pixels; it is read from the session when available, and otherwise the
	 * constructor sets a fallback.
	 */
	private int iconWidth;
	private int iconHeight;
	private final int iconPadding;
	private final int labelHeight;

	private Drawable selectedOverlay;
	private AssetLookup assetStore;
	/**
	 * True while this view is subscribed to the event bus, so it registers at most once and
	 * unregisters only if it registered.
	 */
	private boolean registered;

	public GridItemView(Context context) {
		this(context, null);
	}

	public GridItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setWillNotDraw(false); // necessary to enable dispatchDraw for drawing selection sign

		float density = getResources().getDisplayMetrics().density;

		if (!isInEditMode()) {
			BasicIconInfo iconInfo = SessionManager.getInstance().getIconInfo();
			if (iconInfo != null) {
				iconWidth = iconInfo.getIconWidth();
				iconHeight = iconInfo.getIconHeight();
			}
		}

		// A missing or non-positive session size falls back to 210 by 230 dp; at density 2.0 that
		// is 420 by 460 px.
		if (Math.min(iconHeight, iconWidth) <= 0) {
			iconWidth = (int) (210 * density);
			iconHeight = (int) (230 * density);
		}

		labelHeight = (int) (50 * getResources().getDisplayMetrics().density);
		assetStore = new AppSettings(getContext());
		setBackgroundResource(R.drawable.evleno_list_selector_activated_holo_light);
		ThemeTinter.tintDrawableWithMode(getBackground(), ThemeTinter.getCurrentColor(), PorterDuff.Mode.MULTIPLY);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(getLayoutId(), this);

		ButterKnife.bind(this);

		iconPadding = getResources().getDimensionPixelSize(R.dimen.padding_8);
		// Horizontal padding is the full padding_8 size, while top and bottom padding are half of
		// it each.
		setPadding(iconPadding, iconPadding / 2, iconPadding, iconPadding / 2);

		setClipChildren(false);
		setClipToPadding(false);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// The flag is cleared before unregistering, so a failed unregister is only logged and not
		// retried on the next detach.
		if (registered) {
			registered = false;
			try {
				EventBus.getDefault().unregister(this);
			} catch (EventBusException e) {
				Logger.info("Bus", e.getMessage(), e);
			}
		}
	}

	public int getLayoutId() {
		return R.layout.griditem_channelnode;
	}

	public final void bindItem(CollectionItem item, boolean stripExtension) {
		textViewName.setText(item.getAssetDisplayName(stripExtension));
		updateFileIcon(item);
		// The third argument asks for an outdated badge, which loadIcon may drop if it can load
		// the latest asset directly.
		loadIcon(assetStore, item, item.hasOutdatedAssetId());

		// check if we need to register for update events
		if (!registered && item.hasOutdatedAssetId()) {
			registered = true;

			try {
				EventBus.getDefault().register(this, true);
			} catch (EventBusException e) {
				Logger.info("Bus", e.getMessage(), e);
			}
		}

		requestLayout();
	}

	@Override
	public void bindChannelNode(SPChannelNode channelNode, boolean scrolling) {
		if (channelNode.isLabelHidden()) {
			if (textViewName != null && textViewName.getVisibility() != View.INVISIBLE) {
				textViewName.setVisibility(View.INVISIBLE);
			}
			// INVISIBLE keeps the label's measured space, so hidden-label cells stay the same
			// height as labelled ones.
			textViewName.setText("");
			textViewName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			if (textViewName != null && textViewName.getVisibility() != View.VISIBLE) {
				textViewName.setVisibility(View.VISIBLE);
			}
			textViewName.setText(channelNode.getDisplayName());
			Asset asset = channelNode.getAsset();
			int fileIcon = ThumbnailIcons.fileIconResource(asset.getType(), asset.getExtension());
			if (fileIcon != 0) {
				// A nonzero resource means a file-type icon exists for this asset's type and
				// extension; zero clears both side drawables.
				textViewName.setCompoundDrawablesWithIntrinsicBounds(fileIcon, 0, R.drawable.icon_file_invisible, 0);
			} else {
				textViewName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}

		iconView.setChannelNode(channelNode, scrolling);
		requestLayout();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int iconMaxWidth = width - getPaddingStart() - getPaddingEnd();

		// The icon is limited to the smaller of the session width and the width inside the
		// padding.
		int iconWidth = Math.min(iconMaxWidth, this.iconWidth);

		// The height does not depend on the children. Example: iconHeight 460, labelHeight 100 and
		// iconPadding 16 give top and bottom padding of 8 each, so the height is 100 + 460 + 16 +
		// 8 + 8 = 592.
		setMeasuredDimension(width, labelHeight + iconHeight + iconPadding + getPaddingTop() + getPaddingBottom());

		iconView.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.AT_MOST));

		int textViewNameMaxWidth = width - getPaddingStart() - getPaddingEnd();
		// The label gets exactly the full inner width, so its text alignment decides where the
		// text sits; its height is capped at labelHeight.
		textViewName.measure(MeasureSpec.makeMeasureSpec(textViewNameMaxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(labelHeight, MeasureSpec.AT_MOST));
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int iconViewLeft = (right - left) / 2 - iconView.getMeasuredWidth() / 2;
		// Centres the icon vertically in an iconHeight band below the top padding. Example:
		// paddingTop 8, iconHeight 460 and a measured icon height of 400 give a top of 8 + 230 -
		// 200 = 38.
		int iconViewTop = getPaddingTop() + iconHeight / 2 - iconView.getMeasuredHeight() / 2;
		int iconViewBottom = getPaddingTop() + iconHeight;

		iconView.layout(iconViewLeft, iconViewTop, iconViewLeft + iconView.getMeasuredWidth(), iconViewTop + iconView.getMeasuredHeight());

		int textViewNameLeft = (right - left) / 2 - textViewName.getMeasuredWidth() / 2;
		// The label sits one iconPadding below the full icon band, not below the icon's measured
		// bottom, so the labels of a row line up even when thumbnails differ in size.
		int textViewNameTop = iconViewBottom + iconPadding;

		textViewName.layout(textViewNameLeft, textViewNameTop, textViewNameLeft + textViewName.getMeasuredWidth(), textViewNameTop + textViewName.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The overlay is drawn after the children, so it covers the thumbnail.
		super.dispatchDraw(canvas);
		// draw selection
		if (isActivated()) {
			// The tinted overlay is built on first use and reused; it keeps the tint colour in
			// effect at that moment.
			if (selectedOverlay == null) {
				LayerDrawable layerDrawable = (LayerDrawable) DrawableLoader.load(getContext(), R.drawable.ic_selected);

				ThemeTinter.tintLayerBackground(layerDrawable, ThemeTinter.getCurrentColor());
				selectedOverlay = layerDrawable;
			}
			DrawableUtils.setBounds(selectedOverlay, iconView.getLeft(), iconView.getTop(), iconView.getRight(), iconView.getBottom(), 0);
			selectedOverlay.draw(canvas);
		}
	}

	private void loadIcon(AssetLookup store, CollectionItem item, boolean showOutdatedBadge) {
		Asset asset = item.getAsset();
		PathManager pathManager = SessionManager.getInstance().getPathManager();

		boolean isLargeView = true;

		// Applies only when a badge is requested and the item's own asset is empty; if the store
		// has the latest asset, that asset is shown and the badge is dropped.
		if (showOutdatedBadge && asset.isEmpty()) {
			Asset latestAsset = store.findAsset(item.getLatestAssetId());
			if (latestAsset != null) {
				asset = latestAsset;
				// already loading latest asset => no need to show badge
				showOutdatedBadge = false;
			}
		}

		TrimmedPreview preview = TrimmedPreview.create(
				pathManager,
				asset,
				item.getPage(),
				item.getUniqueAssetId(),
				item.getAssetPreviewUrl()
		);

		iconView.loadPreview(preview, isLargeView, isLargeView, asset.isEmpty(), showOutdatedBadge);
	}

	private void updateFileIcon(CollectionItem item) {
		Asset asset = item.getAsset();
		int fileIcon = ThumbnailIcons.fileIconResource(asset.getType(), asset.getExtension());

		if (fileIcon != 0) {
			if (item.hasOutdatedAssetId()) {
				// The right-hand drawable shows whether the item is outdated: icon_file_outdated
				// if so, otherwise icon_file_invisible.
				textViewName.setCompoundDrawablesWithIntrinsicBounds(fileIcon, 0, R.drawable.icon_file_outdated, 0);
			} else {
				textViewName.setCompoundDrawablesWithIntrinsicBounds(fileIcon, 0, R.drawable.icon_file_invisible, 0);
			}
		} else {
			textViewName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Events are matched to this cell by comparing the item's display name with the label text, so
	 * every visible cell with the same name reloads.
	 */
	public void onEventMainThread(OnOutdatedCollectionItemClickedEvent event) {
		CollectionItem collectionItem = event.getItem();

		if (collectionItem != null && collectionItem.getAssetDisplayName().equals(textViewName.getText())) {
			loadIcon(assetStore, collectionItem, collectionItem.hasOutdatedAssetId());
			updateFileIcon(collectionItem);
		}
	}
}
