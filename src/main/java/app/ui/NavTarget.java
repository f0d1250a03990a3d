package app.ui;

/**
 * Holds a notification builder with a timestamp and a state; the state starts at -1.
 */
public final class NavTarget
{
    protected NotificationKit.NotificationBuilder target;

    protected long timestamp;

    protected int state;

    public NavTarget(NotificationKit.NotificationBuilder target)
    {
        this.target = target;
        this.timestamp = 0;
        this.state = -1;
    }
}
