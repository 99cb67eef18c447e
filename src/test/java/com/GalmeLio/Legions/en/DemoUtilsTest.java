/*
 * Checks DemoUtils under Robolectric: the SDK level and system property reads, and the MIUI 4
 * check, steered by overriding the brand property and adding an account authenticator.
 */
package com.GalmeLio.Legions.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DemoUtilsTest {

	@Test
	public void readsSdkLevelAndProperties() {
		Context context = RuntimeEnvironment.getApplication();
		// Expects the runner's SDK level, 35, and an empty string rather than null for a property
		// that was never set.
		assertEquals(35, DemoUtils.getPlatFormSDK(context));
		assertEquals("", DemoUtils.getSystemProperties("no.such.property"));
	}

	@Test
	public void miui4NeedsXiaomiAuthenticatorAndBrand() {
		Context context = RuntimeEnvironment.getApplication();
		// Only the com.xiaomi authenticator together with brand XiaoMi gives true; the brand
		// alone, or the authenticator with brand google, gives false.
		ShadowSystemProperties.override("ro.product.brand", "XiaoMi");
		assertFalse(DemoUtils.isMiui4(context));
		shadowOf(AccountManager.get(context)).addAuthenticator("com.xiaomi");
		assertTrue(DemoUtils.isMiui4(context));
		ShadowSystemProperties.override("ro.product.brand", "google");
		assertFalse(DemoUtils.isMiui4(context));
	}
}
