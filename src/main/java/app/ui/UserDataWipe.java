package app.ui;

import android.content.Context;

import com.evleno.storage.PathManager;

/**
 * Removes what the signed-in user has stored on the device (contacts, showcases, the content and
 * account folders) before a forced sign-out.
 */
public final class UserDataWipe {
    private final Context context;
    private final SessionSource session;

    public UserDataWipe(Context context, SessionSource session) {
        this.context = context;
        this.session = session;
    }

    /**
     * True when both folders were deleted.
     */
    public boolean execute() {
        context.getContentResolver().delete(ContactProvider.contentUri, null, null);
        context.getContentResolver().delete(ShowcaseProvider.cleanupUri, null, null);
        PathManager pathManager = session.getPathManager();
        boolean contentDeleted = FileUtils.deleteRecursively(pathManager.baseDir, false);
        boolean accountDeleted = FileUtils.deleteRecursively(pathManager.accountDir, false);
        return contentDeleted && accountDeleted;
    }
}
