package app.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import com.evleno.R;
import com.evleno.activities.LaunchActivity;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The launcher's app shortcuts: the collections screen, and sharing (evleno://share/, opened by the
 * home screen's share item), which BaseActivity offers only with sales engagement.
 */
@TargetApi(25)
public final class AppShortcuts {
    public static final Factory Companion = new Factory();

    /**
     * Public so outside code can match the sharing shortcut by the same id that
     * createSecondaryShortcut gives it.
     */
    public final String shortcutId = "share";
    public final Lazy<ShortcutManager> shortcutManager;
    private final Context context;

    private AppShortcuts(final Context context) {
        this.context = context;
        // The system service is looked up on the first read of the lazy value, not at
        // construction.
        this.shortcutManager = LazyKt.lazy(() -> context.getSystemService(ShortcutManager.class));
    }

    public ShortcutInfo createPrimaryShortcut() {
        Intent intent = new Intent(context, CollectionsActivity.class).setAction(Intent.ACTION_VIEW);
        // A shortcut built again with the same id stands for the same launcher entry.
        return new ShortcutInfo.Builder(context, "collections")
                .setShortLabel(context.getString(R.string.home_collections))
                .setIntent(intent)
                .build();
    }

    public ShortcutInfo createSecondaryShortcut() {
        // An explicit intent: LaunchActivity receives it, and the uri tells it to share.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("evleno://share/"), context, LaunchActivity.class);
        return new ShortcutInfo.Builder(context, shortcutId)
                .setShortLabel(context.getString(R.string.menu_share))
                .setIntent(intent)
                .build();
    }

    public static final class Factory {
        public AppShortcuts create(Context context) {
            return new AppShortcuts(context);
        }
    }
}
