/*
 * Wipes locally stored user data on a background thread. It deletes every row behind two content
 * provider URIs, using the first Context passed to execute, then recursively deletes each folder
 * under the session's account directory that the folder filter accepts. The weakly held listener
 * is told whether a Context was supplied.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

public final class ClearUserDataTask extends AsyncTask<Context, Void, Boolean>
{
	private WeakReference<ClearListener> listener;

	public interface ClearListener
	{
		void onCleared(boolean success);
	}

	protected Boolean doInBackground(final Context... params)
	{
		// Without a Context nothing is deleted and false is reported.
		if (params.length > 0)
		{
			final Context ctx = params[0];
			ctx.getContentResolver().delete(ContactProvider.contentUri, null, null);
			ctx.getContentResolver().delete(ShowcaseProvider.cleanupUri, null, null);
			final File[] subFolders = SessionManager.getSession().getPathManager().accountDir.
					listFiles(new UserFolderFilter());

			// listFiles returns null when the directory is missing or unreadable; the empty array
			// then turns the loop into a no-op.
			for (File sub : subFolders != null ? subFolders : new File[0])
			{
				Logger.debug("FileManager", "Deleting user sub folder: " + sub.getPath());
				FileUtils.deleteRecursively(sub, true);
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onPostExecute(final Boolean result)
	{
		if (listener.get() != null)
		{
			listener.get().onCleared(result);
		}
	}

	public ClearUserDataTask(final ClearListener listener)
	{
		this.listener = new WeakReference<>(listener);
	}
}
