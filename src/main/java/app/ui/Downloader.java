/*
 * Downloads every queued asset through a JobQueue, which asks this object for work via hasMore and
 * next and hears via onDrained when the queue runs dry. Each call to next takes one Asset under
 * the queue lock, starts a DownloadTask on the default executor and hands it back. A task writes
 * the file, retrying failures other than 404, and adds the bytes it reads to the shared totals
 * that drive a progress value in tenths of a percent. A 404 is recorded and reported for that file
 * while the queue goes on; any other failure cancels all tasks and reports that the whole download
 * failed.
 */
package app.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.evleno.model.SPUserInfo;
import com.evleno.storage.PathManager;
import com.evleno.sync.updater.SyncCanceledException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hands queued assets to JobQueue one task at a time and reports byte progress and
 * outcomes to listener. listener must be set before the runner is submitted, because it is used
 * without a null check.
 */
public final class Downloader implements JobQueue.TaskSource {

	final SessionSource session;
	/**
	 * Holds only results that failed with HTTP 404, added on the UI thread in onPostExecute.
	 */
	final ArrayList<DownloadResult> failures;
	private FileSelection queue;
	int progressPercent;
	public final JobQueue taskRunner;
	/**
	 * Starts as the queue's total size and is corrected by each task when the server's
	 * Content-Length differs from the expected size.
	 */
	long totalBytes;
	long bytesDownloaded;
	public DownloadListener listener;
	/**
	 * Field initializers run before the constructor body, so this already refers to this object
	 * when the JobQueue is built.
	 */
	private JobQueue.TaskSource callback = this;

	public Downloader(SessionSource userSession, FileSelection updateInfo) {
		session = userSession;
		queue = updateInfo;
		progressPercent = 0;
		failures = new ArrayList<>();
		totalBytes = queue.getTotalSize();
		taskRunner = new JobQueue(callback);
	}

	@Override
	public boolean hasMore() {
		synchronized (queue) {
			return !queue.items.isEmpty();
		}
	}

	@Override
	public JobQueue.Task next() {
		// The lock on the queue keeps hasMore and next consistent, so an item is never polled
		// twice.
		synchronized (queue) {
			if (queue.items.isEmpty()) {
				return null;
			}

			Asset item = queue.items.poll();
			DownloadTask task = new DownloadTask(item);
			// The task is already running when it is returned, so the JobQueue only tracks it and
			// does not start it.
			AsyncTaskExecutors.executeDefault(task);
			return task;
		}
	}

	@Override
	public void onDrained() {
		// onFinished goes on to the next stage and throws SyncCanceledException once the sync was
		// cancelled; the exception is logged and ends the chain here.
		try {
			listener.onFinished();
		} catch (SyncCanceledException exc) {
			Logger.warning("Downloader", "Sync was canceled");
		}
	}

	final class DownloadTask extends AsyncTask<Void, Integer, DownloadResult> implements JobQueue.Task {

		private final Asset asset;
		/**
		 * The size correction this task has already added to totalBytes, so a retry with the same
		 * mismatch adds nothing more. Example: expected 1000 and received 1200 adds 200 and stores
		 * 200, and the next attempt adds 200 - 200 = 0.
		 */
		private long totalAdjustment;

		public DownloadTask(Asset asset2) {
			this.asset = asset2;
		}

		@Override
		public void cancel() {
			// Passing true also interrupts the worker thread; AsyncTask then calls onCancelled
			// instead of onPostExecute.
			cancel(true);
		}

		@Override
		protected DownloadResult doInBackground(Void... params) {
			return downloadFile();
		}

		@Override
		protected void onPostExecute(DownloadResult result) {
			// Status 1 lets the runner go on; any status other than 1 or 2 causes no call at all.
			if (result != null) {
				final Asset trackedAsset = this.asset;
				switch (result.status) {
					case 1: // finished
						taskRunner.onTaskFinished(this);
						break;
					case 2: // failed
						boolean flag = result.httpCode == 404;
						if (flag) {
							failures.add(result);
						}
						flag = result.httpCode == 404;
						if (flag) {
							listener.onFileFailed(trackedAsset.getDisplayName(), result.httpCode);
							taskRunner.onTaskFinished(this);
						} else {
							// A failure other than 404, including the -1 code from an exception,
							// stops the whole queue without calling onTaskFinished.
							taskRunner.cancelAll();
							listener.onFailed();
						}
						break;
				}
			}
		}

		@Override
		protected void onCancelled() {
			Logger.warning("Downloader", "Download canceled");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// publishProgress in downloadToFile always sends exactly one value, the count of bytes
			// just written.
			if (values.length == 1) {
				int size = values[0];
				publishByteProgress(size);
			}
		}

		private synchronized void publishByteProgress(long transferredBytes) {
			bytesDownloaded += transferredBytes;

			// progress in tenths of a percent (0..1000)
			int i = (int) ((bytesDownloaded / (double) totalBytes) * 1000.0);
			// Progress only ever grows and stays within 0..1000. Example: 1024 of 2000 bytes gives
			// 512. With totalBytes at 0, the quotient is infinite and the cast yields
			// Integer.MAX_VALUE, which the range check rejects.
			if (i > progressPercent && i >= 0 && i <= 1000) {
				progressPercent = i;
				listener.onProgress(progressPercent);
			}
		}

		private DownloadResult downloadFile() {
			final PathManager pathManager = session.getPathManager();
			DownloadResult result = null;

			try {
				Logger.debug("Downloader", "Downloading file : " + asset.getUrl());
				new File(pathManager.getSubPath(asset.getId(), asset.isPersonal())).mkdirs();
				File destinationFile = new File(pathManager.getAssetPath(asset));

				String url;
				long fileSize;
				for (int attempts = 0; ; ) {
					// Prefers the PDF preview and its size when the asset has one and its URI is
					// not empty; otherwise the original file is used.
					if (AssetHelper.hasPdfPreview(AssetCursorBinder.toModelAsset(asset)) && !TextUtils.isEmpty(asset.getPdfViewUri())) {
						url = asset.getPdfViewUri();
						fileSize = asset.getPdfViewSize();
					}
					else {
						url = asset.getUrl();
						fileSize = asset.getSize();
					}

					result = downloadToFile(url, fileSize, destinationFile);

					switch (result.status) {
						case 2: // failed
							Logger.warning("Downloader", "Couldn't download file : " + this.asset.getUrl());
							boolean retriesLeft = result.httpCode != 404;
							// A 404 is returned at once, while other failures try again, for at
							// most 3 attempts in all.
							if (retriesLeft && ++attempts < 3) {
								continue;
							}
							break;
						default:
							break;
					}
					return result;
				}
			} catch (Exception e) {
				Logger.error("Downloader", e.getMessage(), e);
				// Any exception here becomes a failure with code -1, which onPostExecute handles
				// like a non-404 error.
				return new DownloadResult(asset, 2, -1);
			}
		}

		private DownloadResult downloadToFile(String url, long expectedLength, File destinationFile) {
			InputStream in = null;
			OutputStream out = null;
			int httpCode = 0;
			try {
				SPUserInfo userInfo = session.getUserInfo();
				OkHttpClient client = OkHttpUtils.getClient();

				Request.Builder request = new Request.Builder().url(url);
				// The API key header is sent only when the user info exists and its key is not
				// empty.
				if (userInfo != null && !TextUtils.isEmpty(userInfo.apiKey)) {
					request.addHeader("EvlenoAuthorizationKey", userInfo.apiKey);
				}
				UnreadSummary.addRequestHeaders(userInfo, request);
				Response response = client.newCall(request.build()).execute();

				httpCode = response.code();

				if (response.isSuccessful()) {
					ResponseBody body = response.body();
					if (body != null) {
						long contentLength = body.contentLength();
						// contentLength is -1 when the server sends no length, and then no
						// correction is made.
						boolean sizeMismatch = contentLength >= 0 && contentLength != expectedLength;
						if (sizeMismatch) {
							Logger.warning("Downloader", "Filesizes differ! Expected : " + expectedLength + " , Actual: " + contentLength);
							totalBytes += contentLength - expectedLength - totalAdjustment;
							totalAdjustment = contentLength - expectedLength;
						}

						out = new FileOutputStream(destinationFile);
						in = body.byteStream();

						byte[] buffer = new byte[1024];
						int bytesRead;

						while ((bytesRead = in.read(buffer)) != -1) {
							out.write(buffer, 0, bytesRead);
							// Cancellation is checked after each 1024-byte block has been written,
							// so a cancelled task still writes its last block but does not report
							// it.
							if (isCancelled()) {
								return DownloadResult.CANCELLED;
							}
							publishProgress(bytesRead);
						}
						out.flush();
						return DownloadResult.SUCCESS;
					} else {
						throw new IllegalArgumentException("Body is null!");
					}
				} else {
					Logger.warning("Downloader", "Could not download: " + response.message());
					response.close();
				}
			} catch (SSLHandshakeException handshakeException) {
				Logger.warning("Downloader", "Handshake exception!", handshakeException);
				try {
					Crashlytics.logException(handshakeException);
				} catch (IllegalStateException crashlyticsException) {
					Logger.warning("SPC", crashlyticsException.getMessage(), crashlyticsException);
				}
			} catch (Exception ex) {
				Logger.warning("Downloader", "Unable to download file", ex);
				try {
					Crashlytics.logException(ex);
				} catch (IllegalStateException crashlyticsException) {
					Logger.warning("SPC", crashlyticsException.getMessage(), crashlyticsException);
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
			}
			// httpCode stays 0 when the call threw before any response arrived, and holds the
			// server's code for an unsuccessful response.
			return new DownloadResult(asset, 2, httpCode);
		}
	}

	public interface DownloadListener {
		void onProgress(int progressPercent);

		void onFileFailed(String fileName, int httpCode);

		void onFinished() throws SyncCanceledException;

		void onFailed();
	}
}
