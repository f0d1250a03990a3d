package com.evleno.enums;

import android.net.Uri;
import android.text.TextUtils;

import com.evleno.R;

public enum SPMenuItem {
	Content(6, R.string.menu_content, R.drawable.ic_layers_white_24dp, "content"),
	Notifications(2, R.string.menu_notifications, R.drawable.ic_notifications_none_white_24dp, "messages"),
	Contacts(4, R.string.menu_contacts, R.drawable.ic_group_white_24dp, "contacts"),
	Share(5, R.string.menu_share, R.drawable.ic_drafts_white_24dp, "showcaseInsights"),
	Settings(101, R.string.menu_settings, R.drawable.ic_settings_white_24dp, null),
	UpdateContent(102, R.string.menu_update_content, R.drawable.ic_refresh_white_24dp, null);

	public final int			navigationType;
	public final int			name;
	public final int 			icon;
	public final boolean selectable;
	public final Uri 		navUri;
	
	private SPMenuItem(final int navigationType, final int name, final int icon, final String path) {
		this.navigationType = navigationType;
		this.name						= name;
		this.icon						= icon;

		if (!TextUtils.isEmpty(path)) {
			navUri 	 	 = Uri.parse("sp://" + path);
			selectable		= true;
		} else {
			navUri			= null;
			selectable		= false;
		}
	}

	/**
	 * Linear search by code; a code that no entry has, such as 3, returns null.
	 */
	public static final SPMenuItem get(final int navigationType) {
		for (final SPMenuItem it : values()) {
			if (it.navigationType == navigationType) return it;
		}

		return null;
	}
}
