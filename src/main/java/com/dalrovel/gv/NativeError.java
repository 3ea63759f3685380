package com.dalrovel.gv;

/**
 * A crash of the native engine. It travels to NativeCrashActivity as the Serializable extra
 * "error" and becomes the crash report there.
 */
public class NativeError extends Error {

	/**
	 * Must change if the fields change incompatibly, because the error crosses an Intent
	 * serialised.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The logged-in account, or 0 when none is known.
	 */
	long m_AccountID = 0;

	public NativeError(String _kReason, StackTraceElement[] _akStack, long _nAccountID) {
		super(_kReason);
		// With a null stack, the trace filled in at construction stays: the Java stack of the
		// caller.
		if (_akStack != null) {
			setStackTrace(_akStack);
		}
		m_AccountID = _nAccountID;
	}
}
