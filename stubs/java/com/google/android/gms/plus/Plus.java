/*
 * Stand-in for Google Play services' Google+ API: the current person is the user a run names in
 * the system properties google.user.id and google.user.account, while the client is connected.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
	public static final Account AccountApi = new Account();
	public static final People PeopleApi = new People();

	public static class PlusOptions {
		public static PlusOptions builder() {
			return new PlusOptions();
		}

		public PlusOptions build() {
			return this;
		}
	}

	public static class Account {
		public void clearDefaultAccount(GoogleApiClient _kClient) {
			_kClient.m_kAccount = null;
		}

		public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient _kClient) {
			clearDefaultAccount(_kClient);
			_kClient.disconnect();
			// No access is revoked here; the status is code 0 without asking the service.
			return new PendingResult<Status>(new Status(0));
		}

		public String getAccountName(GoogleApiClient _kClient) {
			return _kClient.m_kAccount;
		}
	}

	public static class People {
		public Person getCurrentPerson(GoogleApiClient _kClient) {
			String kID = System.getProperty("google.user.id");
			if (!_kClient.isConnected() || kID == null) {
				return null;
			}
			// The account name serves as the display name, unlike the service's profile name.
			return new Person(kID, _kClient.m_kAccount);
		}
	}
}
