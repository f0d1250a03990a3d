/*
 * Transaction body that writes a whole announcement list in one copyToRealmOrUpdate call,
 * inserting new rows and overwriting rows whose primary key already exists.
 */
package app.ui;

import com.evleno.announcements.model.RealmAnnouncement;

import java.util.List;

import io.realm.Realm;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class InsertAllTransaction implements Function1<Realm, Unit> {
	private final List<RealmAnnouncement> announcements;

	public InsertAllTransaction(List<RealmAnnouncement> announcements) {
		this.announcements = announcements;
	}

	@Override
	public Unit invoke(Realm receiver) {
		receiver.copyToRealmOrUpdate(announcements);
		return null;
	}
}
