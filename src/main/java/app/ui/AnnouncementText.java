/*
 * Builds the display text for an announcement notification: a title, a message, an apostrophe-free
 * copy of the title, and a sender line with either a relative or an absolute time. Both getTitle
 * and getMessage switch on announcement.type (1, 2, or 3 and 4 together) and fill "{channel}"
 * placeholders in string resources with the announcement's subject. For type 2, getMessage calls
 * getChannelLink to wrap the subject in an HTML anchor built from PROFILE_URI and channelName. The
 * methods are static and share no mutable state.
 */
package app.ui;

import static app.ui.TextHelper.isEmpty;

import android.content.Context;
import android.net.Uri;

import com.evleno.R;
import com.evleno.announcements.model.Announcement;

public final class AnnouncementText {

	private static final Uri PROFILE_URI = Uri.parse("exampleapp://profile");

	/**
	 * Falls back to the default announcement title for a null announcement, for types outside 1–4,
	 * and when the field a type needs is empty.
	 */
	public static CharSequence getTitle(Context context, Announcement announcement) {
		if (announcement == null) {
			return context.getString(R.string.notification_title_announcement);
		}

		CharSequence title = context.getString(R.string.notification_title_announcement);

		switch (announcement.type) {
			case 1:
				if (!isEmpty(announcement.content)) {
					// Type 1 uses the announcement's content itself as the title.
					title = announcement.content;
				}
				break;
			case 2:
				if (!isEmpty(announcement.subject)) {
					String titleTemplate = context.getString(R.string.notification_title_channel_assigned);
					// The subject replaces the placeholder, so a template such as "Added to
					// {channel}" with subject "News" becomes "Added to News".
					title = titleTemplate.replace("{channel}", announcement.subject);
				}
				break;
			case 3:
			case 4:
				if (!isEmpty(announcement.subject)) {
					String titleTemplate = context.getString(R.string.notification_title_channel_unassigned);
					title = titleTemplate.replace("{channel}", announcement.subject);
				}
				break;
		}

		return title;
	}

	/**
	 * Unlike getTitle, this reads announcement.type without a null check, so the announcement must
	 * be non-null; unknown types return "".
	 */
	public static CharSequence getMessage(Context context, Announcement announcement) {
		String messageTemplate;
		CharSequence message = "";

		switch (announcement.type) {
			case 3:
			case 4:
				messageTemplate = context.getString(R.string.notification_message_channel_unassigned);
				message = messageTemplate;
				break;
			case 2:
				messageTemplate = context.getString(R.string.notification_message_channel_assigned);
				// A template without a placeholder becomes the whole message, while a template
				// with one but an empty subject leaves the message as "".
				if (messageTemplate.contains("{channel}")) {
					if (!isEmpty(announcement.subject)) {
						String subject = getChannelLink(context, announcement.channelName, announcement.subject);
						message = messageTemplate.replace("{channel}", subject);
					}
				} else {
					message = messageTemplate;
				}
				break;
			case 1:
				message = HtmlUtils.Companion.format(announcement.channelId, HtmlUtils.getDefaultOptions());
				break;
		}

		// Second pass for any placeholder still present, such as in the type 3 or 4 template;
		// toString() turns the message into a plain string before replacing.
		if (!isEmpty(message) && message.toString().contains("{channel}")) {
			if (!isEmpty(announcement.subject)) {
				message = message.toString().replace("{channel}", announcement.subject);
			}
		}

		return message;
	}

	public static CharSequence getPlainMessage(Context context, Announcement announcement) {
		// The result comes from the title, not the message, with every apostrophe removed.
		return getTitle(context, announcement).toString().replace("'", "");
	}

	public static CharSequence getSenderAndDate(Context context, Announcement announcement) {
		String from = (isEmpty(announcement.sendBy)
				? context.getString(R.string.notifications_default_sender)
				: announcement.sendBy);

		CharSequence date = RelativeTimeUtils.formatRelativeTime(announcement.createdAt, 0);
		return from + " - " + date;
	}

	public static CharSequence getSenderAndTime(Context context, Announcement announcement) {
		String from = (isEmpty(announcement.sendBy)
				? context.getString(R.string.notifications_default_sender)
				: announcement.sendBy);

		CharSequence time = DateFormats.formatDate(announcement.createdAt);
		return from + " - " + time;
	}

	private static String getChannelLink(Context context, String slug, String name) {
		if (isEmpty(name)) {
			return "";
		}

		if (isEmpty(slug)) {
			return name;
		}

		Uri channelLink = PROFILE_URI.buildUpon().appendPath(slug).build();
		return "<a href=\"" + channelLink.toString() + "\">" + name + "</a>";
	}

}
