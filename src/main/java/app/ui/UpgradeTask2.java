package app.ui;

import com.evleno.exceptions.EvlenoException;

/**
 * Tasks are asked whether to run, then run, and report their name.
 */
public interface UpgradeTask2
{
    String getName();
    boolean shouldRun(ChannelResultCallback callback);
    void run() throws EvlenoException;
}
