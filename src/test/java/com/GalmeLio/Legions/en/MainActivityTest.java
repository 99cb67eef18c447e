/*
 * Starts MainActivity under Robolectric and checks what it leaves in its static fields, the log
 * and the window manager. Startup reads resources and the device id, connects the push manager and
 * reports the resume. The push receiver must stop getting broadcasts once the activity is
 * destroyed. The banner and its close button go onto the window manager at a chosen position, the
 * interstitial is shown once its load finishes on the main looper, and the Facebook link goes out
 * through MyFaceBook. The key-hash printout and an orientation change that keeps the same activity
 * are checked last. The ad statics outlive a test, so they are reset before each one.
 */
package com.GalmeLio.Legions.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.google.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// The ad statics outlive one test's activity, as they would not outlive a process.
	@Before
	public void resetAds() {
		MainActivity.myhandler = null;
		MainActivity.ADSisShow = false;
		MainActivity.close = null;
		// With no interstitial left over, the first ShowFullAd of a test builds a fresh one, and
		// the log count of two shown ads holds.
		MainActivity.interstitialAd = null;
	}

	/**
	 * Matches the whole message exactly, so a trailing newline must be part of the expected text.
	 */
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
		// The device id is set before the activity is built, so startup reads this value.
		shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(activity, MainActivity.Instance);
		assertSame(activity, MainActivity.act);
		assertEquals("legions.db", MainActivity.SqlName);
		assertEquals("userInfo", MainActivity.TableName);
		assertEquals("https://www.facebook.com/placeholder.page", MainActivity.FackBookLink);
		assertEquals("356938035643809", MainActivity.IMEIID);
		// PushManager.connect returns true only when enabled with a non-null context, so this line
		// shows both held.
		assertTrue(logged("Log", "PushManager connect:true"));
		// The resume is passed to MobclickAgent with the activity itself, which logs this class's
		// name.
		assertTrue(logged("MobclickAgent", "onResume " + MainActivity.class.getName()));
	}

	@Test
	public void startWithoutDeviceIdStoresImeiIsNull() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// With no device id set, this marker string is stored in place of the id.
		assertEquals("imeiisnull", MainActivity.IMEIID);
	}

	@Test
	public void pushReceiverGetsMessagesUntilDestroyed() {
		Context context = RuntimeEnvironment.getApplication();
		String message = "MainActivity#BroadCastReceiver action:RECEIVER_MESSAGE_ACTION";
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		context.sendBroadcast(new Intent(MainActivity.RECEIVER_MESSAGE_ACTION));
		// Broadcasts reach registered receivers through the main looper, so it is idled before the
		// log is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("Log", message));

		// After destroy the receiver must be unregistered; the log is cleared so that only the
		// second broadcast could add the message.
		controller.destroy();
		ShadowLog.clear();
		context.sendBroadcast(new Intent(MainActivity.RECEIVER_MESSAGE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(logged("Log", message));
	}

	/**
	 * Idles the main looper first so that queued window changes have landed before the window
	 * manager's views are listed.
	 */
	private static List<View> windowViews() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ShadowWindowManagerImpl) Shadow.extract(MainActivity.wm)).getViews();
	}

	@Test
	public void showADSAddsBannerAndCloseButtonAtPosition() {
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity.showADS(MainActivity.POS_MID_BOTTOM);
		List<View> views = windowViews();
		assertTrue(views.contains(MainActivity.adView));
		assertTrue(views.contains(MainActivity.close));
		// POS_MID_BOTTOM puts the banner at bottom and horizontal center, while the close button
		// sits at bottom right.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((LayoutParams) MainActivity.adView.getLayoutParams()).gravity);
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((LayoutParams) MainActivity.close.getLayoutParams()).gravity);
		assertEquals(R.drawable.close, shadowOf(MainActivity.close.getBackground()).getCreatedFromResId());
		assertTrue(MainActivity.ADSisShow);

		// A second showADS must take the first banner off the window and keep the view count, so
		// the new banner and button replace the old pair instead of adding to it.
		View first = MainActivity.adView;
		int count = views.size();
		MainActivity.showADS(MainActivity.POS_LEFT_TOP);
		views = windowViews();
		assertFalse(views.contains(first));
		assertEquals(count, views.size());
		assertEquals(Gravity.LEFT | Gravity.TOP, ((LayoutParams) MainActivity.adView.getLayoutParams()).gravity);
	}

	@Test
	public void closeButtonAndCloseADSRemoveBothViewsOnce() {
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity.showADS(MainActivity.POS_LEFT_TOP);
		windowViews();
		// A click on the close button takes both views away and clears ADSisShow, just as CloseADS
		// does.
		MainActivity.close.performClick();
		assertFalse(windowViews().contains(MainActivity.adView));
		assertFalse(windowViews().contains(MainActivity.close));
		assertFalse(MainActivity.ADSisShow);

		MainActivity.showADS(MainActivity.POS_RIGHT_BOTTOM);
		windowViews();
		MainActivity.CloseADS();
		// The second call finds nothing shown and must not throw.
		MainActivity.CloseADS();
		assertFalse(windowViews().contains(MainActivity.adView));
		assertFalse(windowViews().contains(MainActivity.close));
		assertFalse(MainActivity.ADSisShow);
	}

	@Test
	public void showFullAdShowsOneReusedInterstitialOnceReceived() {
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity.ShowFullAd();
		// Nothing is shown before the looper runs, because the load reports back only on a later
		// main-looper turn and MyAdListener shows the ad then.
		assertFalse(logged("Ads", "Interstitial placeholder-ad-unit-id shown"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("Ads", "Interstitial placeholder-ad-unit-id shown"));
		InterstitialAd first = MainActivity.interstitialAd;
		MainActivity.ShowFullAd();
		shadowOf(Looper.getMainLooper()).idle();
		// The interstitial is reused and loaded again, so each ShowFullAd adds one shown entry,
		// two in all under the tag Ads.
		assertSame(first, MainActivity.interstitialAd);
		assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
	}

	@Test
	public void showFaceBookOpensTheLink() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.ShowFaceBook();
		// ShowFaceBook starts MyFaceBook, which is then built from that same intent so that it
		// opens the link and finishes.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyFaceBook.class.getName(), started.getComponent().getClassName());
		MyFaceBook faceBook = Robolectric.buildActivity(MyFaceBook.class, started).setup().get();
		Intent view = shadowOf(faceBook).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://www.facebook.com/placeholder.page"), view.getData());
		assertTrue(faceBook.isFinishing());
	}

	@Test
	public void printHashKeyLogsAndToastsTheDigest() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A single fixed signature of three bytes makes the printed hash predictable.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		MainActivity.Instance.PrintHashKey();
		// The expected text ends in a newline, and the log entry and the toast both keep it.
		assertTrue(logged("KeyHash:", "cDeAcZjCKn0rCAc3HXY3eahP388=\n"));
		assertEquals("cDeAcZjCKn0rCAc3HXY3eahP388=\n", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orientationChangePrintsWithoutRecreating() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is captured as UTF-8 and restored in the finally block, so other tests still
		// print normally.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			RuntimeEnvironment.setQualifiers("+land");
			controller.configurationChange();
			// The whole buffer is compared, so nothing else, not even a newline, may be printed on
			// the change.
			assertEquals("横屏", out.toString("UTF-8"));
			// Cleared so that the portrait check sees only what the second change prints.
			out.reset();
			RuntimeEnvironment.setQualifiers("+port");
			controller.configurationChange();
			assertEquals("竖屏", out.toString("UTF-8"));
		} finally {
			System.setOut(stdout);
		}
		// The controller still holds the same activity, so both changes were handled without
		// recreating it.
		assertSame(activity, controller.get());
	}
}
