package com.dalrovel.gv;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the native engine's crash and shows it in NativeCrashActivity, while a context is
 * registered.
 */
public class NativeCrashHandler {

	/**
	 * Static, so registering through any instance sets the one context for the whole process.
	 */
	static Context m_kContext = null;

	public void registerForNativeCrash(Context _kContext) {
		m_kContext = _kContext;
	}

	public void unregisterForNativeCrash() {
		m_kContext = null;
	}

	/**
	 * Called by the engine when it crashes, with the reason and its stack (null keeps this one).
	 */
	public static void makeCrashReport(String _kReason, StackTraceElement[] _akStack) {
		// With nothing registered, the crash is dropped silently.
		if (m_kContext == null) {
			return;
		}
		// An empty user id becomes 0, NativeError's value for no known account.
		long nAccountID = FileHandler.LOGIN_SDK_USERID.isEmpty() ? 0 : Long.parseLong(FileHandler.LOGIN_SDK_USERID);
		Intent intent = new Intent(m_kContext, NativeCrashActivity.class);
		intent.putExtra("error", new NativeError(_kReason, _akStack, nAccountID));
		// Needed because the registered context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_kContext.startActivity(intent);
	}
}
