/*
 * Resolves one announcement by id for a UseCase caller and reports through the inherited callback.
 * It looks first at the announcement kept from the previous run, then in the local repository,
 * then asks the remote provider. Whatever it finds is kept for the next run. Missing ids and
 * lookups that find nothing report success with null, while network and archived-announcement
 * failures report an error.
 */
package app.ui;

import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.announcements.model.Announcement;
import com.evleno.volley.VolleyError;

import kotlin.jvm.internal.Intrinsics;

public final class GetAnnouncementUseCase extends UseCase<GetAnnouncementUseCase.RequestValue, GetAnnouncementUseCase.ResponseValue> {
	/**
	 * Last announcement found; reused when the next request asks for the same id.
	 */
	private Announcement announcement;

	private final AnnouncementsLocalRepo announcementsLocalRepo;
	private final AnnouncementProvider announcementsRemoteRepo;

	public GetAnnouncementUseCase(AnnouncementsLocalRepo announcementsLocalRepo, AnnouncementProvider announcementsRemoteRepo) {
		Intrinsics.checkParameterIsNotNull(announcementsLocalRepo, "announcementsLocalRepo");
		Intrinsics.checkParameterIsNotNull(announcementsRemoteRepo, "announcementsRemoteRepo");
		this.announcementsLocalRepo = announcementsLocalRepo;
		this.announcementsRemoteRepo = announcementsRemoteRepo;
	}

	@Override
	public void run(RequestValue requestValue) {
		// A null request or empty id yields onSuccess(null) without any lookup.
		if (requestValue == null || TextHelper.isEmpty(requestValue.announcementId)) {
			callback.onSuccess(null);
			return;
		}
		// Example: two runs for id "a1" in a row; the second is answered from the kept
		// announcement without touching either repository.
		if (announcement != null &&
			TextHelper.contentEquals(announcement.evlenoId, requestValue.announcementId))
		{
			callback.onSuccess(new ResponseValue(announcement));
			return;
		}
		// Cleared before the lookups so a failed or empty lookup never leaves an announcement for
		// another id cached.
		this.announcement = null;
		Announcement foundAnnouncement = announcementsLocalRepo.getAnnouncementById(requestValue.announcementId);
		if (foundAnnouncement != null) {
			this.announcement = foundAnnouncement;
			callback.onSuccess(new ResponseValue(foundAnnouncement));
			return;
		}
		try {
			foundAnnouncement = announcementsRemoteRepo.getAnnouncement(requestValue.announcementId, announcementsLocalRepo);
			if (foundAnnouncement != null) {
				this.announcement = foundAnnouncement;
				callback.onSuccess(new ResponseValue(announcement));
				return;
			}
		} catch (VolleyError error) {
			callback.onError(error);
			return;
		} catch (GetAnnouncementApiCall.AnnouncementArchivedException exception) {
			callback.onError(exception);
			return;
		}
		// Reached when the remote provider returns null.
		callback.onSuccess(null);
	}

	public static final class RequestValue implements UseCase.RequestValues {
		final String announcementId;

		public RequestValue(String announcementId) {
			// Null ids are rejected here, so run only has to handle a null request or an empty id.
			Intrinsics.checkParameterIsNotNull(announcementId, "announcementId");
			this.announcementId = announcementId;
		}

		@Override public boolean equals(Object other) {
			if (this == other) return true;
			if (!(other instanceof RequestValue)) return false;
			return Intrinsics.areEqual(announcementId, ((RequestValue) other).announcementId);
		}

		@Override public int hashCode() {
			String id = announcementId;
			return id != null ? id.hashCode() : 0;
		}

		@Override public String toString() {
			return "RequestValue(announcementId=" + announcementId + ")";
		}
	}

	public static final class ResponseValue implements UseCase.ResponseValue {
		public final Announcement announcement;

		public ResponseValue(Announcement announcement) {
			// Null is rejected here, which is why misses are reported as onSuccess(null) instead
			// of a ResponseValue holding null.
			Intrinsics.checkParameterIsNotNull(announcement, "announcement");
			this.announcement = announcement;
		}

		@Override public boolean equals(Object other) {
			if (this == other) return true;
			if (!(other instanceof ResponseValue)) return false;
			return Intrinsics.areEqual(announcement, ((ResponseValue) other).announcement);
		}

		@Override public int hashCode() {
			Announcement value = announcement;
			return value != null ? value.hashCode() : 0;
		}

		@Override public String toString() {
			return "ResponseValue(announcement=" + announcement + ")";
		}
	}
}
