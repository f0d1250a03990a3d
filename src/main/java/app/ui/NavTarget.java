/*
 * Holds a notification builder with a timestamp that starts at 0 and a state that starts at -1.
 */
package app.ui;

import android.support.v4.app.NotificationCompat;

public final class NavTarget
{
    protected NotificationCompat.Builder target;

    protected long timestamp;

    protected int state;

    public NavTarget(NotificationCompat.Builder target)
    {
        this.target = target;
        this.timestamp = 0;
        this.state = -1;
    }
}
