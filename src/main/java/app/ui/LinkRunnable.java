/*
 * Opens links from an activity. The Runnable form forwards to a handler's pending link. The static
 * openUrl first replaces the [email] placeholder using the current session, then sends the link to
 * the custom-tabs browser package when one is found, or otherwise to a system viewer or the in-app
 * BrowserActivity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evleno.utils.customtabs.NoBrowserFoundException;

public final class LinkRunnable implements Runnable {

    /**
     * May be null, since the public constructor passes null; run then does nothing.
     */
    final LinkHandler linkHandler;

    LinkRunnable(LinkHandler linkHandler) {
        this.linkHandler = linkHandler;
    }

    public LinkRunnable() {
        this(null);
    }

    @Override
    public final void run() {
        if (linkHandler != null)
            linkHandler.openPendingLink();
    }

    public static void openUrl(Activity sender, BrowserIntent browserIntent, Uri url) throws NoBrowserFoundException {
        final String pckg = AppHelper.getCustomTabsPackage(sender);
        // A null url goes to replacePlaceholders as null and is checked there before Uri.parse
        // runs.
        url = Uri.parse(replacePlaceholders(url == null ? null : url.toString()));

        // With a known browser package, hand the link to that browser directly
        if (pckg != null) {
            browserIntent.intent.setPackage(pckg);
            browserIntent.intent.setData(url);
            DrawableLoader.launch(sender, browserIntent.intent, browserIntent.extras);
        } else {
            // Use the default browser
            if (sender != null && url != null) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, url);
                // Falls back to the in-app BrowserActivity when no installed app handles
                // ACTION_VIEW for the link, or when the sender is in lock-task mode.
                if (intent.resolveActivity(sender.getPackageManager()) == null || UserAccount.isLockTaskMode(sender))
                    sender.startActivity(new Intent(Intent.ACTION_VIEW, url, sender, BrowserActivity.class));
                else sender.startActivity(intent);
            }
        }
    }

    private static String replacePlaceholders(final String url) {
        String fUrl = "";
        if (url != null) {
            fUrl = url;
            // For example, a url containing ?u=[email] gets the signed-in user's email from
            // SessionManager in place of every [email].
            if (url.contains("[email]"))
                fUrl = fUrl.replace("[email]", SessionManager.getInstance().getUserInfo().email);
        }

        if (TextHelper.isEmpty(fUrl))
            throw new IllegalArgumentException("Invalid url passed: " + fUrl);

        return fUrl;
    }

}
