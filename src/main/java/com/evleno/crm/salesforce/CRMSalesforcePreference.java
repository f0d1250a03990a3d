/*
 * A checkbox preference that shows whether the session's Salesforce auth info is complete, and
 * sends clicks to a SalesforceListener instead of toggling itself.
 */
package com.evleno.crm.salesforce;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.annotation.Keep;
import android.util.AttributeSet;

import com.evleno.events.SessionChangedEvent;
import com.evleno.login.model.SalesforceAuthInfo;
import com.evleno.model.SPUserInfo;

import app.ui.EventBus;
import app.ui.SessionManager;

@Keep
public class CRMSalesforcePreference extends CheckBoxPreference {
	public SalesforceListener listener;

	private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public final boolean onPreferenceChange(Preference preference, Object newValue) {
			if (listener != null) {
				// Incomplete auth means the user is connecting, so the preference stays disabled
				// until updateAuthInfo turns it back on.
				if (SessionManager.getInstance().getUserInfo().salesforceAuthInfo.isIncomplete()) {
					setEnabled(false);
					listener.onConnect();
				} else {
					listener.onDisconnect();
				}
			}

			// Returning false rejects the toggle, so the check state changes only through
			// setChecked in the constructors and updateAuthInfo.
			return false;
		}
	};

	public CRMSalesforcePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnPreferenceChangeListener(changeListener);
		setChecked(!SessionManager.getInstance().getUserInfo().salesforceAuthInfo.isIncomplete());
	}

	public CRMSalesforcePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setOnPreferenceChangeListener(changeListener);
		setChecked(!SessionManager.getInstance().getUserInfo().salesforceAuthInfo.isIncomplete());
	}

	public final void updateAuthInfo(SalesforceAuthInfo info) {
		setEnabled(true);

		SPUserInfo sessionUserInfo = SessionManager.getInstance().getUserInfo();

		// Saving, posting SessionChangedEvent and notifying dependents happen only when the new
		// info differs; re-enabling and resyncing the checkbox always happen.
		if (!sessionUserInfo.salesforceAuthInfo.equals(info)) {
			SPUserInfo userInfo = sessionUserInfo;
			// Copies into the session's own object instead of replacing it, so the session already
			// holds the new values when they are saved.
			userInfo.salesforceAuthInfo.copyFrom(info);
			SPUserInfo.save(getContext(), userInfo);
			EventBus.getDefault().post(new SessionChangedEvent());
			notifyDependencyChange(shouldDisableDependents());
			notifyChanged();
		}

		setChecked(!SessionManager.getInstance().getUserInfo().salesforceAuthInfo.isIncomplete());
	}

	public final void resetAuthInfo() {
		// Sends a newly built SalesforceAuthInfo through the same update path.
		updateAuthInfo(new SalesforceAuthInfo());
	}

	public interface SalesforceListener {
		void onConnect();
		void onDisconnect();
	}
}
