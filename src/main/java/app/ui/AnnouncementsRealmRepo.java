/*
 * Keeps announcements in Realm behind the local repository contract. Each method opens its own
 * Realm instance in try-with-resources, so it is closed on every path. Each write wraps a
 * Function1 transaction object in RealmTransactionWrapper and runs it with executeTransaction.
 * Failures are logged and returned as null or false instead of being thrown. Reads detach rows and
 * convert them into plain Announcement objects that stay usable after the instance closes.
 */
package app.ui;

import android.content.Context;

import com.evleno.announcements.model.Announcement;
import com.evleno.announcements.model.RealmAnnouncement;

import io.realm.OrderedRealmCollectionSnapshot;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class AnnouncementsRealmRepo extends BackStack.Repo implements AnnouncementsLocalRepo {
	private static final String TAG = "AnnouncementsRealmRepo";

	/**
	 * Types 2, 3 and 4, used with type 1 in the list query.
	 */
	private static final Integer[] ANNOUNCEMENT_TYPES = new Integer[] {2, 3, 4};

	public AnnouncementsRealmRepo(Context context) {
		super(context);
	}

	@Override
	public AnnouncementsResult getAllAnnouncements() {
		try (Realm realm = Realm.getInstance(databaseHelper.realm)) {
			// Filters on type (1, or one of ANNOUNCEMENT_TYPES) with non-null channelId and
			// channelName checks chained after the in clause, newest createdAt first.
			RealmResults<RealmAnnouncement> results = realm.where(RealmAnnouncement.class)
					.equalTo("type", 1)
					.or().in("type", ANNOUNCEMENT_TYPES).isNotNull("channelId").isNotNull("channelName")
					.findAllSorted("createdAt", Sort.DESCENDING);
			// copyFromRealm returns unmanaged copies, which survive the Realm closing at the end
			// of the try block.
			List<RealmAnnouncement> realmAnnouncements = realm.copyFromRealm(results);
			List<Announcement> announcements = new ArrayList<>(realmAnnouncements.size());
			for (RealmAnnouncement realmAnnouncement : realmAnnouncements) {
				Announcement announcement = new Announcement();
				AppHelper.copyFromRealm(announcement, realmAnnouncement);
				announcements.add(announcement);
			}
			// The count is the list size, so it always matches what was read.
			return new AnnouncementsResult(announcements, announcements.size());
		} catch (Exception e) {
			Logger.error(TAG, "Unable to fetch announcements", e);
		}
		return null;
	}

	@Override
	public Announcement getAnnouncementById(String evlenoId) {
		try (Realm realm = Realm.getInstance(databaseHelper.realm)) {
			// findFirst returns the first row with this id, or null when none exists; any
			// exception during lookup or copy is caught below.
			RealmAnnouncement realmAnnouncement = realm.where(RealmAnnouncement.class).equalTo("evlenoId", evlenoId).findFirst();
			Announcement announcement = new Announcement();
			AppHelper.copyFromRealm(announcement, realmAnnouncement);
			return announcement;
		} catch (Exception e) {
			Logger.error(TAG, "Unable to fetch first announcement", e);
		}
		// GetAnnouncementUseCase treats null as a local miss and asks the remote provider next.
		return null;
	}

	@Override
	public boolean insertAnnouncements(final List<Announcement> announcements) {
		try (Realm realm = Realm.getInstance(databaseHelper.realm)) {
			// Every conversion runs before the transaction opens, so a conversion failure writes
			// nothing.
			List<RealmAnnouncement> realmAnnouncements = new ArrayList<>(announcements.size());
			for (Announcement announcement : announcements) {
				realmAnnouncements.add(AppHelper.toRealmAnnouncement(announcement));
			}
			InsertAllTransaction transaction = new InsertAllTransaction(realmAnnouncements);
			Intrinsics.checkParameterIsNotNull(realm, "$receiver");
			Intrinsics.checkParameterIsNotNull(transaction, "func");
			// executeTransaction commits on success and cancels on an exception, which then
			// reaches the catch and yields false.
			realm.executeTransaction(new RealmTransactionWrapper(realm, transaction));
			return true;
		} catch (Throwable t) {
			Logger.warning(TAG, "Unable to insert into the database", t);
			return false;
		}
	}

	@Override
	public boolean insertAnnouncement(Announcement announcement) {
		try (Realm realm = Realm.getInstance(databaseHelper.realm)) {
			RealmAnnouncement realmAnnouncement = AppHelper.toRealmAnnouncement(announcement);
			InsertAnnouncementTransaction transaction = new InsertAnnouncementTransaction(realmAnnouncement);
			Intrinsics.checkParameterIsNotNull(realm, "$receiver");
			Intrinsics.checkParameterIsNotNull(transaction, "func");
			realm.executeTransaction(new RealmTransactionWrapper(realm, transaction));
			return true;
		} catch (Throwable t) {
			Logger.warning(TAG, t.getMessage(), t);
			return false;
		}
	}

	@Override
	public boolean deleteAnnouncements(List<Announcement> announcements) {
		// An empty list succeeds without opening Realm.
		if (announcements.isEmpty()) {
			return true;
		}
		try (Realm realm = Realm.getInstance(databaseHelper.realm)) {
			DeleteAnnouncementsTransaction transaction = new DeleteAnnouncementsTransaction(announcements);
			Intrinsics.checkParameterIsNotNull(realm, "$receiver");
			Intrinsics.checkParameterIsNotNull(transaction, "func");
			realm.executeTransaction(new RealmTransactionWrapper(realm, transaction));
			return true;
		} catch (Throwable e) {
			Logger.error(TAG, "Unable to delete announcements from the database", e);
			return false;
		}
	}

	@Override
	public boolean markAllAsRead(long readTime) {
		try (Realm realm = Realm.getInstance(databaseHelper.realm)) {
			// Rows with readAt 0 are the unread ones.
			RealmResults<RealmAnnouncement> announcements =
				realm.where(RealmAnnouncement.class).equalTo("readAt", 0).findAll();
			// Evaluates the query before the transaction
			announcements.size();
			ActionThunk transaction = new ActionThunk(announcements, readTime);
			Intrinsics.checkParameterIsNotNull(realm, "$receiver");
			Intrinsics.checkParameterIsNotNull(transaction, "func");
			realm.executeTransaction(new RealmTransactionWrapper(realm, transaction));
			return true;
		} catch (Throwable e) {
			Logger.error(TAG, "Unable to mark all announcements as read", e);
			return false;
		}
	}

	@Override
	public void notifyAnnouncementsChanged() {
		// Anything observing AnnouncementContentProvider.contentUri gets a change notification.
		context.getContentResolver().notifyChange(AnnouncementContentProvider.contentUri, null);
	}

	// Sets the read time on every announcement of the given results
	static Unit setReadAt(RealmResults<RealmAnnouncement> announcements, long readTime) {
		// Works on a snapshot because the live results are filtered on readAt 0; each updated row
		// would drop out of them during the loop and later rows would be skipped.
		OrderedRealmCollectionSnapshot<RealmAnnouncement> snapshot = announcements.createSnapshot();
		for (int i = 0; i < snapshot.size(); i++) {
			RealmAnnouncement announcement = snapshot.get(i);
			if (announcement != null) {
				announcement.setReadAt(readTime);
			}
		}
		// Returns null as the Unit result.
		return null;
	}
}
