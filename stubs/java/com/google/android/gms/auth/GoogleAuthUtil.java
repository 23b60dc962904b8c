// Stand-in for Google Play services' GoogleAuthUtil, as called by google-api-client-android's
// GoogleAccountCredential: a plain sign-in that hands out OAuth tokens for the Google accounts
// the platform AccountManager holds, keeping each token in the AccountManager's token cache.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {
	}

	/** A token for the account and scope (e.g. "oauth2:https://..."), the same one until cleared. */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || accountName.isEmpty()) throw new IllegalArgumentException("Account name cannot be empty");
		if (scope == null || scope.isEmpty()) throw new IllegalArgumentException("Scope cannot be empty");
		AccountManager manager = AccountManager.get(context);
		Account account = null;
		for (Account a : manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (a.name.equals(accountName)) account = a;
		}
		if (account == null) throw new GoogleAuthException("BadUsername: no Google account " + accountName + " on the device");
		String token = manager.peekAuthToken(account, scope);
		if (token == null) {
			token = "oauth-" + UUID.randomUUID().toString().replace("-", "");
			manager.setAuthToken(account, scope, token);
		}
		return token;
	}

	/** Forgets the token, so the next getToken hands out a new one. */
	public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
		AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
	}
}
