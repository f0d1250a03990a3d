package app.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Checks on intents before they are started.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    /** Whether some installed app can handle the intent. */
    public static boolean hasHandler(Fragment fragment, Intent intent) {
        return fragment.getActivity() != null
                && intent.resolveActivity(fragment.getActivity().getPackageManager()) != null;
    }
}
