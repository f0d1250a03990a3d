package app.ui;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives header profiles without an identifier a unique one.
 */
public final class IdAssigner {
    private static final AtomicLong nextId = new AtomicLong(2000L);

    public static HeaderProfile[] assign(HeaderProfile[] profiles) {
        for (HeaderProfile profile : profiles) {
            if (profile != null && profile.getIdentifier() == -1L) {
                profile.setIdentifier(nextId.incrementAndGet());
            }
        }
        return profiles;
    }
}
