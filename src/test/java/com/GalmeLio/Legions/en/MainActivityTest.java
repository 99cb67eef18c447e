package com.GalmeLio.Legions.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startReadsStringsAndDeviceId() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(activity, MainActivity.Instance);
		assertSame(activity, MainActivity.act);
		assertEquals("legions.db", MainActivity.SqlName);
		assertEquals("userInfo", MainActivity.TableName);
		assertEquals("https://www.facebook.com/placeholder.page", MainActivity.FackBookLink);
		assertEquals("356938035643809", MainActivity.IMEIID);
	}

	@Test
	public void startWithoutDeviceIdStoresImeiIsNull() {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("imeiisnull", MainActivity.IMEIID);
	}

	@Test
	public void pushReceiverGetsMessagesUntilDestroyed() {
		Context context = RuntimeEnvironment.getApplication();
		String message = "MainActivity#BroadCastReceiver action:RECEIVER_MESSAGE_ACTION";
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		context.sendBroadcast(new Intent(MainActivity.RECEIVER_MESSAGE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("Log", message));

		controller.destroy();
		ShadowLog.clear();
		context.sendBroadcast(new Intent(MainActivity.RECEIVER_MESSAGE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(logged("Log", message));
	}
}
