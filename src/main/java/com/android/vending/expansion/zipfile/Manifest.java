package com.android.vending.expansion.zipfile;

/**
 * Stores permissions and features required by the application.
 * 
 */
public final class Manifest {
/**
 * Definition for permissions associated with this APK
 * 
 */
public static final class permission {
	/**
	 * Permission name scoped under the app's package, used for C2D messages.
	 */
	public static final String C2D_MESSAGE = "jp.co.welbefen.pmd.permission.C2D_MESSAGE";
}
}
