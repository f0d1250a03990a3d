package app.ui;

import com.evleno.announcements.model.RealmAnnouncement;

import io.realm.Realm;
import io.realm.RealmResults;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Transaction body that sets the read time on every announcement of the given results.
 */
final class ActionThunk implements Function1<Realm, Unit> {
    private final RealmResults<RealmAnnouncement> announcements;
    private final long readTime;

    ActionThunk(RealmResults<RealmAnnouncement> announcements, long readTime) {
        this.announcements = announcements;
        this.readTime = readTime;
    }

    @Override
    public Unit invoke(Realm realm) {
        return AnnouncementsRealmRepo.setReadAt(announcements, readTime);
    }
}
