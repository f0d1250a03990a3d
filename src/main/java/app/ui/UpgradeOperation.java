/*
 * Upgrade step contract: a name, a run check, and the work.
 */
package app.ui;

import com.evleno.exceptions.EvlenoException;

public interface UpgradeOperation
{
    String getName();
    boolean shouldRun(ChannelResultCallback callback);
    void run() throws EvlenoException;
}
