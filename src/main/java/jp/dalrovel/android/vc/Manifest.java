/*
 * Exposes the platform's read-external-storage permission name as a string constant.
 */
package jp.dalrovel.android.vc;

public final class Manifest {
	public static final class permission {
		public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
	}
}
