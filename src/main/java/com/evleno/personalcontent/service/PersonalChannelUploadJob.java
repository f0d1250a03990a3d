/*
 * Uploads the personal-content files whose rows in the fileuploads table are pending, as a
 * background job. It first makes sure the user's personal division exists, checking it and
 * creating it after a 404. If that fails, it marks the pending rows failed. Otherwise each row is
 * marked uploading and its local file is sent. A Ticket response is stored on the row and handed
 * to the upload controller, while an Asset response marks the row downloaded and promotes it.
 * Every status write records an error id and notifies observers of the row's parent collection,
 * and the static running flag reports whether a run is in progress.
 */
package com.evleno.personalcontent.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.api.exceptions.SPApiFailedException;
import com.evleno.exceptions.EvlenoException;
import com.evleno.model.SPUserInfo;
import com.evleno.personalcontent.events.FileUploadProgressEvent;
import com.evleno.personalcontent.model.upload.FileUploadError;
import com.evleno.personalcontent.model.upload.FileUploadStatus;
import com.evleno.storage.PathManager;
import com.evleno.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.ui.AbstractJob;
import app.ui.AnalyticsHub;
import app.ui.AppJobCreator;
import app.ui.CreateDivisionRequest;
import app.ui.CursorUtils;
import app.ui.DatabaseManager;
import app.ui.DivisionCheckRequest;
import app.ui.DrawableView;
import app.ui.EventBus;
import app.ui.FileInfo;
import app.ui.FileUploadQuery;
import app.ui.FileUploader;
import app.ui.JsonFields;
import app.ui.Logger;
import app.ui.NetworkHelper;
import app.ui.PersonalContentControl;
import app.ui.ProgressInterceptor;
import app.ui.SessionManager;
import app.ui.StructureProvider;
import app.ui.UploadController;
import app.ui.UploadTicket;
import app.ui.V3ApiClient;

@SuppressWarnings("unchecked")
public final class PersonalChannelUploadJob extends AbstractJob {

	private static final String UPLOAD_TAG = "UploadService";

	/**
	 * Thrown when the personal division can be neither confirmed nor created; onRunJob catches it
	 * and marks the pending rows uploadedFailed with unknownError.
	 */
	static class GetPersonalDivisionFailedException extends Exception {
		private GetPersonalDivisionFailedException(String message) {
			super(message);
		}
	}

	/**
	 * Carries the FileUploadError that processRow writes into fu_lastknown_error alongside the
	 * uploadedFailed status.
	 */
	static class UploadFailedException extends Exception {
		private final FileUploadError error;

		private UploadFailedException(FileUploadError error) {
			super("Upload failed: " + error.name());
			this.error = error;
		}

		public FileUploadError getError() {
			return error;
		}
	}

	/**
	 * Set at the start of onRunJob and cleared on each cancelled exit and in its finally block;
	 * isRunning reads it.
	 */
	private static boolean running = false;

	/**
	 * Cancels every scheduled request carrying the same tag that scheduleJob uses.
	 */
	public static void cancelJob() {
		AnalyticsHub.getInstance().cancelAllByTag(AppJobCreator.getUploadPersonalContentTag());
	}

	/**
	 * Schedules one run under the upload tag, built to start immediately rather than after a
	 * delay.
	 */
	public static void scheduleJob() {
		String tag = AppJobCreator.getUploadPersonalContentTag();
		JobRequest request = new JobRequest.Builder(tag)
				.startNow()
				.build();
		AnalyticsHub.getInstance().schedule(request);
	}

	public static boolean isRunning() {
		return running;
	}

	/**
	 * Returns FAILURE when cancelled before the main pass or when an exception escapes the outer
	 * try, and SUCCESS otherwise, even if individual rows were marked failed.
	 */
	@Override
	public final Job.Result onRunJob(Job.Params params) {
		running = true;

		new FileUploadQuery();
		Cursor cursor = null;
		try {
			Context context = getContext();
			// A writable handle is needed because each row's status and ticket data are updated in
			// place.
			SQLiteDatabase db = DatabaseManager.getHelper(context == null ? getContext() : context).getWritableDatabase();
			Context queryContext = getContext();
			// Selects only rows whose fu_status equals the name of pending.
			cursor = FileUploadQuery.queryUploadsByStatus(queryContext == null ? getContext() : queryContext, FileUploadStatus.pending.name());

			// Checked before any network call, so a job cancelled at this point leaves the pending
			// rows untouched.
			if (cancelled) {
				running = false;
				return Job.Result.FAILURE;
			}

			try {
				boolean needToCreatePersonalDivision = false;
				Boolean success = null;

				// A 404 from the check means the division is missing and should be created; any
				// other Volley error aborts through GetPersonalDivisionFailedException, which
				// escapes this try because the sibling catch does not cover exceptions thrown
				// inside a catch block.
				try {
					success = V3ApiClient.Holder.instance.execute(new DivisionCheckRequest());
				} catch (VolleyError error) {

					Logger.info(UPLOAD_TAG, "Api call failed exception: " + error.getMessage());

					if (error.networkResponse != null && error.networkResponse.statusCode == 404) {

						needToCreatePersonalDivision = true;
					} else {
						throw new GetPersonalDivisionFailedException("Getting personal division failed with status code: " + error.getMessage());
					}
				} catch (Exception e) {
					// Any other failure is only logged; success stays null and no creation is
					// tried, so the second check below throws.
					Logger.warning(UPLOAD_TAG, e.getMessage(), e);
				}

				// A null and a false result both count as no division, and creation is attempted
				// only after a 404.
				if (success == null || !success) {
					if (needToCreatePersonalDivision){
						Logger.info(UPLOAD_TAG, "Trying to create personal division");
						try {
							success = V3ApiClient.Holder.instance.execute(new CreateDivisionRequest());
						} catch (VolleyError error) {

							Logger.info(UPLOAD_TAG, "Api call failed exception: " + error.getMessage());

							Logger.warning(UPLOAD_TAG, error.getMessage(), error);
						}
					}

					// Reached after a failed check or a failed creation; for example, a check that
					// returns false without a 404 never tries creation and throws here.
					if (success == null || !success) {
						throw new GetPersonalDivisionFailedException("Getting/Creating personal division failed with unknown error");
					}
				}
			} catch (GetPersonalDivisionFailedException getPersonalDivisionFailedException) {
				// Without a personal division every pending upload is marked as failed
				processCursor(cursor, db, new RowProcessor() {
					@Override
					public void processRow(SQLiteDatabase db, Cursor cursor) {
						// Returning skips only this row; processCursor moves on, and each
						// remaining row also returns early.
						if (cancelled) {
							running = false;
							return;
						}

						final String fileUploadId = CursorUtils.getString(cursor, "fu_id");
						final Uri parent = Uri.parse(CursorUtils.getString(cursor, "s_parent"));

						updateFileUploadStatus(db, fileUploadId, FileUploadStatus.uploadedFailed, FileUploadError.unknownError, parent);
					}
				});
			}

			if (cancelled) {
				running = false;
				return Job.Result.FAILURE;
			}

			// Main pass: rows are uploaded one at a time, and a failure is recorded on its own row
			// without stopping the others.
			processCursor(cursor, db, new RowProcessor(){
				@Override
				public void processRow(SQLiteDatabase db, Cursor cursor) throws EvlenoException {
					if (cancelled) {
						running = false;
						return;
					}

					// The local file is located from the row's s_id and the extension of
					// fu_filename; fu_display_name is only sent as the upload's file name.
					final PathManager pathManager = SessionManager.getInstance().getPathManager();

					final String fileUploadId = CursorUtils.getString(cursor, "fu_id");
					final String uuid = CursorUtils.getString(cursor, "s_id");
					final String extension = FileInfo.getFileExtension(CursorUtils.getString(cursor, "fu_filename"));
					final String path = pathManager.getPersonalFilePath(uuid, extension);
					final String fileName = CursorUtils.getString(cursor, "fu_display_name");
					final Uri parent = Uri.parse(CursorUtils.getString(cursor, "s_parent"));

					try {
						// Marked uploading before the request starts, so observers of the parent
						// collection see the change first.
						updateFileUploadStatus(db, fileUploadId, FileUploadStatus.uploading, FileUploadError.noError, parent);

						final Object response = uploadFile(fileUploadId, fileName, path);
						UploadController controller = PersonalContentControl.getInstance().getCursor();

						// uploadFile returns only an UploadTicket or an Asset, so any non-ticket
						// response is cast to Asset.
						if (response instanceof UploadTicket) {
							Logger.info(UPLOAD_TAG, "Updating ticket information the database");

							UploadTicket uploadTicket = (UploadTicket)response;

							final ContentValues values = uploadTicket.toContentValues();

							// The ticket's own ContentValues are written onto this row, matched by
							// fu_id, before the controller is told about the ticket.
							db.update("fileuploads", values, "fu_id=?", new String[] {fileUploadId});

							notifyUriChanged(parent);

							controller.onUploadTicketReceived(uuid, fileUploadId, uploadTicket);

						} else {

							updateFileUploadStatus(db, fileUploadId, FileUploadStatus.downloaded, FileUploadError.noError, parent);

							app.ui.Asset asset = (app.ui.Asset) response;

							controller.promoteToAsset(db, uuid, fileUploadId, parent, asset);
						}

					} catch (UploadFailedException e) {
						// Known upload failures keep their specific error id, e.g. noConnection
						// (1) or fileTooBig (2); any other exception escapes to processCursor,
						// which records unknownError.
						updateFileUploadStatus(db, fileUploadId, FileUploadStatus.uploadedFailed, e.getError(), parent);

						Logger.error(UPLOAD_TAG, e.getMessage(), e);
					}
				}
			});
		} catch (Exception e) {
			Logger.warning(UPLOAD_TAG, e.getMessage(), e);
			return Job.Result.FAILURE;
		} finally {
			// Closes the cursor even when an early exception skipped processCursor, and clears
			// running on every exit path.
			CursorUtils.closeQuietly(cursor);
			running = false;
		}
		return Job.Result.SUCCESS;
	}

	/**
	 * Callback applied to each row by processCursor; if it throws, that row is marked failed.
	 */
	interface RowProcessor {

		void processRow(SQLiteDatabase db, Cursor cursor) throws EvlenoException;
	}

	/**
	 * Walks the cursor from its current position to the end, one row at a time. A row whose
	 * processor throws is logged and set to uploadedFailed with unknownError, and the loop
	 * continues. The cursor is closed in the finally block whether or not the walk completes.
	 */
	private void processCursor(Cursor cursor, SQLiteDatabase db, final RowProcessor rowProcessor) {
		try {
			while (cursor.moveToNext()) {
				try {
					rowProcessor.processRow(db, cursor);
				} catch (Exception e) {
					Logger.error(UPLOAD_TAG, e.getMessage(), e);

					final String fileUploadId = CursorUtils.getString(cursor, "fu_id");
					final Uri parent = Uri.parse(CursorUtils.getString(cursor, "s_parent"));

					updateFileUploadStatus(db, fileUploadId, FileUploadStatus.uploadedFailed, FileUploadError.unknownError, parent);
				}
			}
		} catch (Exception e) {
			// An error outside a single row's processing, such as from moveToNext or from the
			// failure update itself, is logged and ends the walk.
			Logger.error(UPLOAD_TAG, e.getMessage(), e);
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
	}

	/**
	 * Returns an UploadTicket or an Asset, chosen by the response's resourcetype. Any other outcome
	 * throws UploadFailedException: an unknown type, a null body, an IOException, or an API
	 * failure that is neither offline nor 409 all give unknownError.
	 */
	private Object uploadFile(final String fileUploadId, final String displayName, final String filePath) throws EvlenoException, UploadFailedException {

		// Not being logged in raises an EvlenoException, not an UploadFailedException, so
		// processCursor records it as unknownError.
		if (!SessionManager.getInstance().isLoggedIn()) {
			throw new EvlenoException("Not logged in!");
		}

		SPUserInfo userInfo = SessionManager.getInstance().getUserInfo();
		// Every upload posts to the division/mine/assets path under the user's environment base
		// URL.
		String url = userInfo.environment.getBaseUrl() + "division/mine/assets";
		File file = new File(filePath);

		try {
			FileUploader<Object> request = new FileUploader<>(userInfo, file, url);
			request.fileName = displayName;
			request.formFieldName = "file";
			// Events are posted only when the value changes, and lastProgress starts at 0; reports
			// of 0, 0, 5, 5, 10 therefore post events for 5 and 10 only.
			request.interceptor = new ProgressInterceptor.ProgressListener() {
				private int lastProgress;
				@Override
				public void onProgress(int progress) {
					if (progress != lastProgress) {
						lastProgress = progress;
						EventBus.getDefault().post(new FileUploadProgressEvent(fileUploadId, lastProgress));
					}
				}
			};

			request.responseHandler = new DrawableView.Presenter.JsonResponseParser();

			JsonElement responseObject = (JsonElement) request.upload();

			Logger.debug(UPLOAD_TAG, "Response HANDLED");

			Logger.info(UPLOAD_TAG, String.valueOf(responseObject));

			// A null body skips the switch and falls through to the unknownError throw at the end
			// of the method.
			if (responseObject != null) {
				JsonObject jsonObject = responseObject.getAsJsonObject();

				String type = JsonFields.getString(jsonObject, "resourcetype");
				switch (type){
					case "Ticket":
						return new UploadTicket(jsonObject);
					case "Asset":
						return new app.ui.Asset(jsonObject);
					default:
						break;
				}
				throw new UploadFailedException(FileUploadError.unknownError);
			}

		} catch (SPApiFailedException e) {
			Context context = getContext();
			Context networkContext = context == null ? getContext() : context;
			// The NetworkHelper singleton is created here if no instance exists yet.
			if (NetworkHelper.instance == null) NetworkHelper.instance = new NetworkHelper(networkContext);
			// Being offline takes precedence over the status code: a 409 while offline still
			// reports noConnection, and an online failure other than 409 leaves the catch and
			// reaches the final throw.
			if (!NetworkHelper.instance.isOnline()) {
				throw new UploadFailedException(FileUploadError.noConnection);
			} else if (e.getStatusCode() == 409) {
				throw new UploadFailedException(FileUploadError.fileTooBig);
			}

		} catch (IOException e){
			Logger.error(UPLOAD_TAG,e.getMessage(),e);
			throw new UploadFailedException(FileUploadError.unknownError);
		}
		throw new UploadFailedException(FileUploadError.unknownError);
	}

	/**
	 * Writes the status name and the error's numeric id to the row whose fu_id equals the uuid
	 * argument, then notifies the parent collection; callers pass the row's fu_id value as uuid.
	 */
	protected final void updateFileUploadStatus(SQLiteDatabase db, final String uuid, final FileUploadStatus fileUploadStatus, final FileUploadError fileUploadError, Uri uri) {

		Logger.info(this.getClass().getSimpleName(),"Setting fileUploadStatus to " + fileUploadStatus.name());
		final ContentValues values = new ContentValues();
		values.put("fu_status", fileUploadStatus.name());
		values.put("fu_lastknown_error", fileUploadError.getId());

		db.update("fileuploads", values, "fu_id=?", new String[]{uuid});

		notifyUriChanged(uri);

	}

	/**
	 * URL-encodes the whole parent Uri into one path segment appended to
	 * StructureProvider.COLLECTION_URI and notifies that Uri without requesting a network sync.
	 */
	private void notifyUriChanged(Uri uri) {
		try {
			Context context = getContext();
			(context == null ? getContext() : context).getContentResolver().notifyChange(Uri.withAppendedPath(StructureProvider.COLLECTION_URI, URLEncoder.encode(uri.toString(), "UTF-8")), null, false);
		} catch (UnsupportedEncodingException e) {
			Logger.debug(UPLOAD_TAG, e.getMessage(), e);
		}
	}
}
