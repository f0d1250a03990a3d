package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A channel's logo (or the organisation's when the channel has none), loaded in the background
 * for the channel id set last.
 */
public class ChannelIcon extends LogoImageView implements ProfileLogoLoader.LogoListener {
    private String channelId;

    public ChannelIcon(Context context) {
        super(context);
    }

    public ChannelIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChannelId(String channelId) {
        if (TextUtils.equals(this.channelId, channelId)) {
            return;
        }
        this.channelId = channelId;
        setImageDrawable(null);
        if (!TextUtils.isEmpty(channelId)) {
            int size = Math.max(getLayoutParams() != null ? getLayoutParams().width : 0, 1);
            AsyncTaskExecutors.executeDefault(new ProfileLogoLoader(this, getContext(), size), channelId);
        }
    }

    /** Results for an id other than the current one come from an earlier request and are dropped. */
    @Override
    public void onLogoLoaded(int logoPosition, Drawable logoDrawable, String loadedChannelId) {
        if (TextUtils.equals(channelId, loadedChannelId)) {
            position = logoPosition;
            setImageDrawable(logoDrawable);
        }
    }
}
