package app.ui;

import java.util.List;

import com.evleno.announcements.model.Announcement;
import com.evleno.announcements.model.RealmAnnouncement;

import io.realm.Realm;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Deletes every stored row whose evlenoId matches one of the given announcements. All deletes run
 * inside the caller's single transaction.
 */
final class DeleteAnnouncementsTransaction implements Function1<Realm, Unit> {
	private final List<Announcement> announcements;

	public DeleteAnnouncementsTransaction(List<Announcement> announcements) {
		this.announcements = announcements;
	}

	@Override
	public Unit invoke(Realm realm) {
		for (Announcement announcement : announcements) {
			realm.where(RealmAnnouncement.class)
					.equalTo("evlenoId", announcement.evlenoId)
					.findAll().deleteAllFromRealm();
		}
		return null;
	}
}
