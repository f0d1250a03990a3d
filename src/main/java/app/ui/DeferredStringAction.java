/*
 * A Runnable that keeps a key and value and passes them to the owner's evaluateCallback when run,
 * so the call can be queued and made later.
 */
package app.ui;

public final class DeferredStringAction implements Runnable
{
    private final EvlenoJsInterface owner;
    private final String key;
    private final String value;

    public DeferredStringAction(final EvlenoJsInterface owner, final String key, final String value)
    {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run()
    {
        owner.evaluateCallback(key, value);
    }
}
