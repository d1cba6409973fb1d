/*
 * Chooses, once at class initialization, which native library name to use for the device's CPU
 * ABI, and publishes it in two public static fields; the constructor only passes the token store
 * on to AuthApiBase.
 */
package openauth;

import android.os.Build;

import openapi.AuthApiBase;
import openlog.SdkLog;

public class NativeLibLoader extends AuthApiBase {
	public static String libName = "libwbsafeedit";
	public static String libFileName = libName + ".so";

	public NativeLibLoader(TokenStore tokenStore) {
		super(tokenStore);
	}

	// Picks the native library matching the device ABI, arm being the fallback.
	static {
		String abi = Build.CPU_ABI;
		// A null or empty ABI gets the same arm default as an unrecognised one, and matching
		// ignores case, so "X86" still selects the x86 library.
		if ((abi != null) && (!abi.equals(""))) {
			if (abi.equalsIgnoreCase("arm64-v8a")) {
				libName = "libwbsafeedit_64";
				libFileName = libName + ".so";
				SdkLog.log("openSDK_LOG.AuthAgent", "is arm64-v8a architecture");
			} else if (abi.equalsIgnoreCase("x86")) {
				libName = "libwbsafeedit_x86";
				libFileName = libName + ".so";
				SdkLog.log("openSDK_LOG.AuthAgent", "is x86 architecture");
			} else if (abi.equalsIgnoreCase("x86_64")) {
				libName = "libwbsafeedit_x86_64";
				libFileName = libName + ".so";
				SdkLog.log("openSDK_LOG.AuthAgent", "is x86_64 architecture");
			} else {
				libName = "libwbsafeedit";
				libFileName = libName + ".so";
				SdkLog.log("openSDK_LOG.AuthAgent", "is arm(default) architecture");
			}
		} else {
			libName = "libwbsafeedit";
			libFileName = libName + ".so";
			SdkLog.log("openSDK_LOG.AuthAgent", "is arm(default) architecture");
		}
	}
}
