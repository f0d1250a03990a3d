/*
 * Square view that shows a collection's preview image scaled to cover its padded area, or a tinted
 * folder icon on white while no image is set. setCollection builds an image request from the
 * collection's first item or from the collection itself. If the preview file exists and is
 * non-empty it is displayed; otherwise a task is queued to create it. While attached, the view is
 * registered on the event bus, and a matching preview-created event then loads the new file into
 * the same image target. Plain bitmap drawables fade in over 200 ms.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evleno.R;
import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.icons.PreviewCreatedEvent;
import com.evleno.storage.PathManager;

import de.greenrobot.event.EventBusException;

import java.io.File;

public class CollectionPreviewView extends View {

    /**
     * Tracks bus registration so that repeated attach or detach calls neither register twice nor
     * unregister when not registered.
     */
    private boolean registered = false;
    /**
     * Receives loaded images and swaps the current drawable. The old drawable's callback and
     * scheduled work are removed first, so it stops asking this view to redraw.
     */
    private final ImageTarget target = new ImageTarget() {
        @Override
        public void setImageDrawable(Drawable drawable) {
        	// only plain bitmaps fade in
            if (!(drawable instanceof ImageLoader.AsyncDrawable) && drawable instanceof BitmapDrawable) {
            	// Fades from transparent into the bitmap; an ImageLoader.AsyncDrawable or any
            	// other drawable, including null, skips the fade and is set directly.
            	final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
	        		new ColorDrawable(Color.TRANSPARENT),
	        		drawable
        		});
            	if (image != null) {
	        		image.setCallback(null);
	        		unscheduleDrawable(image);
	        	}
	            image = transitionDrawable;
	            if (image != null) {
	            	// assure target dimensions are set
	                image.setCallback(CollectionPreviewView.this);
	                // If the view has not been laid out yet its width is 0, so updateImageBounds
	                // does nothing here and onMeasure or onLayout set the bounds later.
	                updateImageBounds(getWidth(), getHeight());
	            } 
            	transitionDrawable.startTransition(200);
            } else {
	        	if (image != null) {
	        		image.setCallback(null);
	        		unscheduleDrawable(image);
	        	}
	            image = drawable;
	            if (image != null) {
	            	// assure target dimensions are set
	                image.setCallback(CollectionPreviewView.this);
	                updateImageBounds(getWidth(), getHeight());
	            } 
            }
            // Requests a new measure and layout pass, which calls updateImageBounds again with the
            // final size.
            requestLayout();
        }

        @Override
        public void setImageBitmap(Bitmap bitmap) {
            setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }

        @Override
        public Drawable getDrawable() {
            return image;
        }
    };
    private final Rect padding = new Rect();
	private Drawable folderIcon;
    private Drawable image;
    private String currentId;

    public CollectionPreviewView(Context context) {
        super(context);
        initView();
    }

    public CollectionPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CollectionPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            registered = true;
            try {
                // A registration failure is only logged; registered stays true either way.
                EventBus.getDefault().register(this, true);
            } catch (final EventBusException e) {
                Logger.info("Bus", e.getMessage(), e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (registered) {
            registered = false;
            try {
                EventBus.getDefault().unregister(this);
            } catch (final EventBusException e) {
                Logger.info("Bus", e.getMessage(), e);
            }
        }
    }

    private void initView() {
    	folderIcon = DrawableLoader.load(getContext(), R.drawable.ic_folder_white_48dp);
    	// In the layout editor a fixed color is used instead of looking up the theme color.
    	final int inactiveColor = isInEditMode() ? 0x1F000000 : android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.si_inactive_color, getContext().getTheme());
    	ThemeTinter.tintDrawableWithColor(folderIcon, inactiveColor);
    	setBackgroundResource(R.drawable.bg_collection_preview);
    }

    public final void setCollection(Collection collection, boolean withItem) {
		final PathManager pathManager = SessionManager.getInstance().getPathManager();
		final ImageRequest rawRequest;
		// The first item's trimmed preview is used only when withItem is set and the collection
		// has items; otherwise the whole-collection preview is requested.
		if (withItem && !collection.getItems().isEmpty()) {
			final CollectionItem item = collection.getItems().get(0);
			rawRequest = TrimmedPreview.create(pathManager, item.getAsset(), item.getPage(), item.getUniqueAssetId(), item.getAssetPreviewUrl());
		} else {
			rawRequest = CollectionPreview.create(pathManager, collection);	
		}
		// A request id equal to the one already shown returns early, so repeated calls with the
		// same collection leave the current image in place.
		if (currentId != null && currentId.equals(rawRequest.id)) {
			return;
		}
		currentId = rawRequest.id;
		// Clearing the image makes onDraw show the folder icon until the new preview arrives.
		image = null;
		final File file = new File(rawRequest.path);
		// An empty file counts as missing, so a zero-byte preview is created again.
		final boolean previewFound = (file.exists() && file.length() > 0);
		if (previewFound) {
			// display preview
			AppState.getInstance().getImageLoader().display(rawRequest.path, target);
		} else {
			// create preview
			final PreviewCreator previewCreator = PreviewCreator.getInstance(SessionManager.getInstance());
			final PreviewTask task = new PreviewTask(previewCreator.callback, previewCreator.context, rawRequest, previewCreator);
			previewCreator.executor.execute(task);
		}
    }
    
    public void onEvent(final PreviewCreatedEvent event) {
        // Only events for the current request id are shown; events for a collection this view
        // showed earlier are ignored.
        if (currentId != null && currentId.equals(event.uniqueIdentifier)) {
        	AppState.getInstance().getImageLoader().display(event.previewPath, target);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the image drawable, including the fade transition, invalidate and schedule work on
        // this view.
        return super.verifyDrawable(who) || who == image;
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
        updateImageBounds(getWidth(), getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is forced to the measured width, which makes the view square whatever height the
		// parent offers.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        updateImageBounds(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background's padding sets the drawing area, and the clip keeps the oversized,
		// centered image inside it.
		getBackground().getPadding(padding);
		final int checkpoint = canvas.save();
		final int left = padding.left;
		final int top = padding.top;
		final int right = getWidth() - padding.right;
		final int bottom = getHeight() - padding.bottom;
		
		canvas.clipRect(left, top, right, bottom);
		
		if (image == null) {
			canvas.drawColor(Color.WHITE);
			DrawableUtils.setRoundedBounds(folderIcon, left, top, right, bottom, getWidth() / 2);
			folderIcon.draw(canvas);
		} else {
			image.draw(canvas);
		}
		canvas.restoreToCount(checkpoint);
	}

	/**
	 * Center-crop: the larger ratio is used so the image covers both dimensions, then it is
	 * centered and onDraw's clip trims the overflow. A 200x100 image in a 150x150 container gives
	 * scaleX 0.75 and scaleY 1.5, so scale is 1.5, the size is 300x150, left is 75-150=-75 and top
	 * is 0.
	 */
	private synchronized void updateImageBounds(int containerWidth, int containerHeight) {
        if (containerWidth != 0 && containerHeight != 0 && image != null) {
            final int imageWidth = image.getIntrinsicWidth();
            final int imageHeight = image.getIntrinsicHeight();
            final float scaleX = containerWidth / (float) imageWidth;
            final float scaleY = containerHeight / (float) imageHeight;
            final float scale = Math.max(scaleX, scaleY);
            final int width = (int) (imageWidth * scale);
            final int height = (int) (imageHeight * scale);
            final int left = containerWidth / 2 - width / 2;
            final int top = containerHeight / 2 - height / 2;
            image.setBounds(left, top, left + width, top + height);
        }
    }

}
