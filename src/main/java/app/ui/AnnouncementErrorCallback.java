/*
 * Error listener for the announcements refresh request: it shows a long server-error toast and
 * clears the fragment's loading state.
 */
package app.ui;

import android.widget.Toast;

import com.evleno.R;
import com.evleno.volley.VolleyError;

final class AnnouncementErrorCallback implements Response.ErrorListener {
	private final AnnouncementsFragment fragment;

	public AnnouncementErrorCallback(AnnouncementsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onError(VolleyError error) {
		// When the fragment has no context, neither the toast nor the loading reset happens.
		if (fragment.getContext() != null) {
			Toast.makeText(fragment.getContext(), R.string.announcements_server_error,
				Toast.LENGTH_LONG)
				.show();
			fragment.setLoading(false);
		}
	}
}
