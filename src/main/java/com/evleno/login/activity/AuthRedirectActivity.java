/*
 * Receives a redirect URI after sign-in and turns it into a launch of the account screen with
 * result extras. A URI not starting with the app scheme, or lacking a first path segment, is
 * reported as a failure with code -1. Otherwise the host chooses between two paths: SAML handling
 * reads an error code and message from the query, and the default handling maps fixed segment
 * names to login error messages. The target screen comes from createResultIntent, and the activity
 * finishes after launching it.
 */
package com.evleno.login.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evleno.login.model.LoginType;
import com.evleno.login.model.SalesforceAuthInfo;

import app.ui.AddAccountActivity;
import app.ui.PlainActivity;
import app.ui.Logger;
import app.ui.SessionManager;
import app.ui.SettingsActivity;
import app.ui.TextHelper;

/**
 * This activity works as custom scheme handler to catch auth redirects to the app
 * Should be closed automatically
 */
public class AuthRedirectActivity extends PlainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent == null || intent.getData() == null
				|| !intent.getData().toString().startsWith("salesapp://")) {
			// not an actual redirect from auth
			showResult(intent.getData(), -1, null);
		} else {

			Uri data = intent.getData();
			String host = data.getHost();
			String firstSegment = data != null
					&& data.getPathSegments() != null
					&& data.getPathSegments().size() > 0 ? data
					.getPathSegments().iterator().next() : null;

			if (TextHelper.isEmpty(firstSegment)) {
				// we cannot process that
				showResult(data, -1, null);
			} else if (TextHelper.contentEquals(host,
					LoginType.Saml.expectedHost)) { // saml auth redirect came
				switch (firstSegment) {
				case "loginsuccessful":
					Intent result = createResultIntent();
					result.putExtra("success",
							true);
					result.setData(data);
					startActivity(result);
					finish();
					break;
				default: {
					// process error in supported format
					int code = -1;
					String message = null;
					if (data != null) {
						try {
							code = Integer.valueOf(data
									.getQueryParameter("error[code]"));
							message = data
									.getQueryParameter("error[message]");
						} catch (NumberFormatException ex) {
							Logger.error("AuthRedirectActivity",
									"Unable to parse error for SSO", ex);
						}
					}

					showResult(data, code, message);
				}
				}

			} else {
				// In this branch the error code is always -1. Each known segment selects a message
				// resource by index (1, 3 or 4), and unknown segments use 0.
				switch (firstSegment) {
				case "loginsuccessful": {
					Intent result = createResultIntent();
					result.putExtra("success",
							true);
					result.setData(data);
					startActivity(result);
					finish();
					break;
				}
				case "loginnouser":
					showResult(
							data,
							-1,
							getString(SalesforceAuthInfo
									.getLoginErrorMessageRes(1)));
					break;
				case "loginnosfaccess":
					showResult(
							data,
							-1,
							getString(SalesforceAuthInfo
									.getLoginErrorMessageRes(3)));
					break;
				case "logindifferentsforg":
					showResult(
							data,
							-1,
							getString(SalesforceAuthInfo
									.getLoginErrorMessageRes(4)));
					break;
				default:
					showResult(
							data,
							-1,
							getString(SalesforceAuthInfo
									.getLoginErrorMessageRes(0)));
				}
			}
		}
	}

	/**
	 * Failure path: puts success false plus the code and message, which may be -1 and null, on the
	 * result intent, then launches it and finishes.
	 */
	private void showResult(Uri data, int errorCode, String errorMessage) {
		Intent result = createResultIntent();
		result.putExtra("success", false);
		result.putExtra("error_code", errorCode);
		result.putExtra("error_message", errorMessage);
		result.setData(data);
		startActivity(result);
		finish();
	}

	/**
	 * Anonymous sessions return to SettingsActivity, others to AddAccountActivity; the extra marks the
	 * launch as a redirect result.
	 */
	private Intent createResultIntent() {
		Intent result = SessionManager.getInstance().isAnonymous() ? new Intent(
				this, SettingsActivity.class) : new Intent(this,
				AddAccountActivity.class);
		result.putExtra("redirecting_in_progress", true);
		return result;
	}
}
