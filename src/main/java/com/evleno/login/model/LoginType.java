package com.evleno.login.model;

import java.io.Serializable;

/**
 * Lists the login kinds, each with the key used in JSON and in parcels, and an expected host,
 * which is null for Internal.
 */
public enum  LoginType implements Serializable {
	Crm("Crm", "crmservices"),
	Saml("Saml", "sso"),
	Internal("UsernamePassword", null);

	public final String key;
	public final String expectedHost;

	LoginType(String key, String expectedHost) {
		this.key = key;
		this.expectedHost = expectedHost;
	}

	public static LoginType create(String key) {
		for (LoginType t : LoginType.values()) {
			// A null key matches no constant and ends in the exception below.
			if (t.key.equals(key)) {
				return t;
			}
		}

		throw new IllegalArgumentException("No LoginOption.Type found for " + key);
	}
}
