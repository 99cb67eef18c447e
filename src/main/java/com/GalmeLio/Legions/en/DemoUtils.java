/*
 * Reads Android system properties through reflection on the hidden SystemProperties class, and
 * uses them to spot one vendor's build. isMiui4 returns true only when three things hold: an
 * account authenticator of that vendor's type is installed, the SDK level is above
 * ICE_CREAM_SANDWICH (14), and ro.product.brand, lowercased, matches.
 */
package com.GalmeLio.Legions.en;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DemoUtils {
	public static int getPlatFormSDK(Context context) {
		String sysVer = getSystemProperties("ro.build.version.sdk");
		// CUPCAKE (3) is returned when the property is null or does not parse as an int.
		int sdk = Build.VERSION_CODES.CUPCAKE;
		if (sysVer != null) {
			try {
				sdk = Integer.parseInt(sysVer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sdk;
	}

	public static String getSystemProperties(String propName) {
		String value = "";
		try {
			Class<?> classType = Class.forName("android.os.SystemProperties");
			Method getMethod = classType.getMethod("get",String.class);
			// The receiver is null because SystemProperties.get is static. Any reflection failure
			// is logged, and the empty-string default is returned.
			value = (String) getMethod.invoke(null, propName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	public static boolean isMiui4(Context context) {
		boolean isMiui4 = false;
		boolean isMiui = false;
		AuthenticatorDescription[] authenticators = AccountManager.get(context).getAuthenticatorTypes();
		for (AuthenticatorDescription authenticator : authenticators) {
			if (TextUtils.equals("com.xiaomi", authenticator.type)) {
				isMiui = true;
				break;
			}
		}
		if (isMiui) {
			int sdk = getPlatFormSDK(context);
			String brand = getSystemProperties("ro.product.brand");
			if (!TextUtils.isEmpty(brand)) {
				brand = brand.toLowerCase();
			}
			// A value above 14 means SDK 15 or later, so 14 fails. An empty brand never equals the
			// literal, so it also fails.
			if (sdk > Build.VERSION_CODES.ICE_CREAM_SANDWICH && "xiaomi".equals(brand)) {
				isMiui4 = true;
			}
		}
		return isMiui4;
	}
}
