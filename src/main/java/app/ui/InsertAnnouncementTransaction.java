/*
 * Transaction body for one announcement: copyToRealmOrUpdate inserts it or overwrites the stored
 * row with the same primary key, returning null as Unit.
 */
package app.ui;

import com.evleno.announcements.model.RealmAnnouncement;

import io.realm.Realm;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class InsertAnnouncementTransaction implements Function1<Realm, Unit> {
	private final RealmAnnouncement announcement;

	public InsertAnnouncementTransaction(RealmAnnouncement announcement) {
		this.announcement = announcement;
	}

	@Override
	public Unit invoke(Realm realm) {
		realm.copyToRealmOrUpdate(announcement);
		return null;
	}
}
