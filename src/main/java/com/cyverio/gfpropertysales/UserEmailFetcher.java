/*
 * Scans every account on the device, in the order AccountManager returns them, and picks the first
 * name that matches Android's email pattern.
 */
package com.cyverio.gfpropertysales;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

/**
 * The device owner's email, taken from the first account whose name is an email address.
 */
public class UserEmailFetcher {

	/**
	 * Returns null when no account name looks like an email.
	 */
	public static String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return null;
	}
}
