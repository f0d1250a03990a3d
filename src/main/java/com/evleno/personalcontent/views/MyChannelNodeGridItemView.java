/*
 * Renders a channel node as a grid cell that overlays upload state on its icon. bindChannelNode
 * reads the node's upload id, type, URI and status string. It dims the icon while an upload id is
 * present and chooses among three overlays: a ProgressBar, a CircularProgressBar ring and a status
 * label. updateProgressVisibility runs after each bind and on attach and detach. It keeps the view
 * on the event bus only while the view is attached and uploading, and during that time
 * onEventMainThread feeds FileUploadProgressEvent values into the ring. onMeasure and onLayout
 * center the ring and the ProgressBar on the icon.
 */
package com.evleno.personalcontent.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.evleno.R;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.icons.GridItemView;
import com.evleno.model.SPChannelNode;
import com.evleno.personalcontent.events.FileUploadProgressEvent;
import com.evleno.personalcontent.events.NameTappedEvent;
import com.evleno.personalcontent.model.upload.FileUploadStatus;
import com.evleno.views.CircularProgressBar;

import de.greenrobot.event.EventBusException;

import app.ui.Logger;
import app.ui.ViewUtils;
import app.ui.EventBus;

public class MyChannelNodeGridItemView extends GridItemView implements View.OnClickListener
{
    /**
     * Set on attach and cleared on detach; one of the three conditions for event bus registration.
     */
    private boolean attached;
    /**
     * Mirrors the current bus registration, so updateProgressVisibility registers or unregisters
     * only when the wanted state differs from it.
     */
    private boolean eventBusRegistered;
    /**
     * Parsed from the node's status string on bind; null when there is no upload id or no status,
     * and switched to uploaded by onEventMainThread on completion.
     */
    private FileUploadStatus uploadStatus;
    private String uploadId;
    /**
     * Node URI kept from the last bind and sent with the name text in NameTappedEvent.
     */
    private String uploadUri;

    @BindView(R.id.circularprogressbar)
    CircularProgressBar circularProgressBar;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;
    @BindView(R.id.textview_progress)
    TextView textProgress;

    public SPChannelNodeType nodeType;

    public MyChannelNodeGridItemView(Context context){
        this(context,null);
    }

    public MyChannelNodeGridItemView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public MyChannelNodeGridItemView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        attached = false;
        eventBusRegistered = false;
        uploadId = null;
        this.nodeType = SPChannelNodeType.unknown;
        // textViewName comes from the superclass; its clicks arrive in onClick below, which posts
        // NameTappedEvent.
        textViewName.setOnClickListener(this);
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.griditem_my_channelnode;
    }

    @Override
    public void onClick(View view){
        if (view == textViewName){
            String uri_Name = this.textViewName.getText().toString();
            EventBus.getDefault().post(new NameTappedEvent(uri_Name,this.uploadUri));
        }
    }

    @Override
    public final void bindChannelNode(SPChannelNode channelNode, boolean isActionsMenuVisible)
    {
        super.bindChannelNode(channelNode, isActionsMenuVisible);

        // Everything is made visible first; the branches below hide the overlays that do not apply
        // to this node.
        ViewUtils.setVisibilityAll(View.VISIBLE, this);

        // Kept to detect that a recycled view now shows a different upload.
        String previousUploadId = this.uploadId;
        this.uploadId = channelNode.getUploadId();

        this.nodeType = SPChannelNodeType.create(channelNode.getType());
        this.uploadUri = channelNode.getUri();

        // No upload: hide all three overlays, clear the ring state directly and restore full icon
        // opacity.
        if (TextUtils.isEmpty(this.uploadId))
        {
            this.uploadStatus = null;
            ViewUtils.setVisibilityAll(View.GONE, this.progressBar, this.circularProgressBar, this.textProgress);
            // Reset the circular progress to its start value and stop its animation
            this.circularProgressBar.spinning = false;
            this.circularProgressBar.currentValue = this.circularProgressBar.startValue;
            // Removes pending handler messages whose what is 0, so a step queued earlier does not
            // change the reset ring.
            this.circularProgressBar.animationHandler.removeMessages(0);
            this.circularProgressBar.invalidate();
            iconView.setInternalAlpha(255);
        }
        else
        {
            // An upload id is present, so the icon is drawn at alpha 120 of 255 beneath the
            // overlays.
            iconView.setInternalAlpha(120);

            // A reused view bound to another upload starts its ring from the start value.
            if (!this.uploadId.equals(previousUploadId))
            {
                this.circularProgressBar.setProgress(this.circularProgressBar.startValue);
            }

            String statusString = channelNode.getFileUploadStatus();
            if (!TextUtils.isEmpty(statusString))
            {
                // Enum.valueOf throws IllegalArgumentException for a string matching no
                // FileUploadStatus constant, and nothing here catches it.
                this.uploadStatus = FileUploadStatus.valueOf(statusString);
                switch (this.uploadStatus)
                {
                    // Final states and uploading hide the ProgressBar; while uploading, the ring
                    // shown by updateProgressVisibility carries progress instead.
                    case downloaded:
                    case downloadFailed:
                    case uploadedFailed:
                    case uploadedConversionFailed:
                    case uploading:
                    {
                        ViewUtils.setVisibilityAll(View.GONE, this.progressBar);
                    }
                    break;

                    case unconfirmed:
                    case pending:
                    case uploadedConverting:
                    case uploadedWaitForConversion:
                    case uploaded:
                    case downloading:
                    {
                        ViewUtils.setVisibilityAll(View.VISIBLE, this.progressBar);
                    }
                    break;
                }

                // A textResId of 0 means the status has no label, so the label is hidden and
                // emptied.
                if (this.uploadStatus.textResId == 0)
                {
                    ViewUtils.setVisibilityAll(View.GONE, textProgress);
                    textProgress.setText("");
                }
                else
                {
                    ViewUtils.setVisibilityAll(View.VISIBLE, textProgress);
                    textProgress.setText(this.uploadStatus.textResId);
                }
            }
            else
            {
                // An upload id without a status string leaves uploadStatus null, which keeps the
                // view off the event bus.
                this.uploadStatus = null;
                ViewUtils.setVisibilityAll(View.GONE, this.progressBar, this.textProgress);
                textProgress.setText("");
            }
        }

        // Runs last so registration follows the status and id set above; a view rebound away from
        // an uploading node unregisters here.
        updateProgressVisibility();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        this.attached = true;
        // Attaching can make registration due, for example when a bound uploading cell comes back
        // into a window.
        updateProgressVisibility();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        this.attached = false;
        // With attached now false, registration is always turned off.
        updateProgressVisibility();
    }

    // Listens for upload progress only while attached and uploading
    private void updateProgressVisibility()
    {
        // Example: attached, upload id present and status uploading gives true; any one failing,
        // such as uploadStatus null, gives false.
        boolean registerEventBus =
            this.attached &&
            !TextUtils.isEmpty(this.uploadId) &&
            this.uploadStatus == FileUploadStatus.uploading;

        if (this.eventBusRegistered != registerEventBus)
        {
            // Unregister and hide the ring; a bus failure is only logged, and the flag below still
            // takes the new value.
            if (this.eventBusRegistered)
            {
                try
                {
                    EventBus.getDefault().unregister(this);
                }
                catch (EventBusException ex)
                {
                    Logger.info("Bus", ex.getMessage(), ex);
                }

                ViewUtils.setVisibilityAll(View.GONE, this.circularProgressBar);
            }

            this.eventBusRegistered = registerEventBus;

            if (this.eventBusRegistered)
            {
                try
                {
                    EventBus.getDefault().register(this, true);
                }
                catch (EventBusException ex)
                {
                    Logger.info("Bus", ex.getMessage(), ex);
                }

                // The ring is shown when registration turns on, so it appears while progress
                // events can reach it.
                ViewUtils.setVisibilityAll(View.VISIBLE, this.circularProgressBar);
            }
        }
    }

    public void onEventMainThread(FileUploadProgressEvent event)
    {
        // Every upload's progress arrives while registered; only a matching id is used, and a null
        // uploadId never matches.
        if (event.getFileUploadId().equals(this.uploadId))
        {
            int progress = event.getProgress();

            // An IllegalArgumentException from setProgress is swallowed so the completion check
            // still runs on the raw value.
            try
            {
                circularProgressBar.setProgress(event.getProgress());
            }
            catch (IllegalArgumentException ignore)
            {
            }

            // At or past completeValue, switching to uploaded makes updateProgressVisibility
            // unregister and hide the ring, and the ProgressBar is shown as bind does for
            // uploaded.
            if (progress >= this.circularProgressBar.completeValue)
            {
                this.uploadStatus = FileUploadStatus.uploaded;
                updateProgressVisibility();
                ViewUtils.setVisibilityAll(View.VISIBLE, this.progressBar);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measures the overlays with the cell's own specs so their measured sizes are ready for
        // onLayout.
        measureChild(this.circularProgressBar, widthMeasureSpec, heightMeasureSpec);
        measureChild(this.progressBar, widthMeasureSpec, heightMeasureSpec);
        measureChild(this.textProgress, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Icon center in this view's coordinates; for example, left 20 and width 100 give x 70.
        int iconX0 = this.iconView.getLeft() + this.iconView.getWidth() / 2;
        int iconY0 = this.iconView.getTop() + this.iconView.getHeight() / 2;

        // Centers the ring on the icon: a measured width of 60 around x 70 spans 40 to 100.
        int circularProgressX = iconX0 - (this.circularProgressBar.getMeasuredWidth() / 2);
        int circularProgressY = iconY0 - (this.circularProgressBar.getMeasuredHeight() / 2);
        this.circularProgressBar.layout(
            circularProgressX, circularProgressY, circularProgressX + this.circularProgressBar.getMeasuredWidth(),
            circularProgressY + this.circularProgressBar.getMeasuredHeight());

        int progressX = iconX0 - (this.progressBar.getMeasuredWidth() / 2);
        int progressY = iconY0 - (this.progressBar.getMeasuredHeight() / 2);
        this.progressBar.layout(
            progressX, progressY, progressX + this.progressBar.getMeasuredWidth(),
            progressY + this.progressBar.getMeasuredHeight());

        // The label is centered across the full cell width at the top padding, not on the icon.
        int textProgressX = (getWidth() / 2) - (this.textProgress.getMeasuredWidth() / 2);
        int textProgressY = getPaddingTop();
        this.textProgress.layout(
            textProgressX, textProgressY, textProgressX + this.textProgress.getMeasuredWidth(),
            textProgressY + this.textProgress.getMeasuredHeight());
    }
}
