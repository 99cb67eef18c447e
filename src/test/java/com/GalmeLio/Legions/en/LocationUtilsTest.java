package com.GalmeLio.Legions.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import server.GeoServer;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {
	/**
	 * Shared by every test in the class, so port 80 is bound only once per run.
	 */
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GeoServer.start();
	}

	@AfterClass
	public static void stopServer() {
		// A delay of 0 stops at once without waiting for open exchanges, which frees the port for
		// later runs.
		server.stop(0);
	}

	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void laterFixSetsCityNameWhenGeocoded() throws Exception {
		// cityName is static and can keep a value from an earlier test, so it is cleared before
		// this test checks what the fixes set.
		MainActivity.cityName = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		// The geocoder is read through reflection after the activity is set up, and get(null)
		// works because the field is static.
		Field field = LocationUtils.class.getDeclaredField("geocoder");
		field.setAccessible(true);
		Address address = new Address(Locale.CHINA);
		address.setLocality("Beijing");
		shadowOf((Geocoder) field.get(null)).setFromLocation(Collections.singletonList(address));
		LocationManager manager = MainActivity.Instance.getSystemService(LocationManager.class);
		shadowOf(manager).simulateLocation(fix(39.9, 116.4));
		// The simulated fix reaches its listener through the main looper, so the looper is idled
		// before cityName is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Beijing", MainActivity.cityName);

		// An empty geocoder result for the second fix must leave the earlier city in place rather
		// than clearing it.
		shadowOf((Geocoder) field.get(null)).setFromLocation(Collections.<Address>emptyList());
		shadowOf(manager).simulateLocation(fix(31.2, 121.5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Beijing", MainActivity.cityName);
	}

	/**
	 * Returns whether getLocation logged anything under the tag Itude; the log is cleared first,
	 * so only this call counts.
	 */
	private static boolean itudeLogged(Context context, int phoneType, String operator, CellLocation cell) {
		ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));
		telephony.setPhoneType(phoneType);
		telephony.setNetworkOperator(operator);
		telephony.setCellLocation(cell);
		ShadowLog.clear();
		new LocationUtils().getLocation(context);
		return !ShadowLog.getLogsForTag("Itude").isEmpty();
	}

	@Test
	public void cellPositionIsQueriedForGsmAndCdmaTowers() {
		Context context = RuntimeEnvironment.getApplication();
		GsmCellLocation gsm = new GsmCellLocation();
		gsm.setLacAndCid(4153, 6879);
		// Operator 46000 with LAC 4153 and cell 6879 matches the first TOWERS row, 460, 0, 4153,
		// 6879, only if the operator splits into country code 460 and network code 0.
		assertTrue(itudeLogged(context, TelephonyManager.PHONE_TYPE_GSM, "46000", gsm));
		// The message is the row's latitude 39.9081 and longitude 116.3975 run together with no
		// separator.
		assertEquals("39.9081116.3975", ShadowLog.getLogsForTag("Itude").get(0).msg);

		CdmaCellLocation cdma = new CdmaCellLocation();
		// The arguments are base station 3604, latitude 0, longitude 0, system 1 and network
		// 13824; the second TOWERS row stores network 13824 as its area code and base station 3604
		// as its cell id, with operator 46003 giving network code 3.
		cdma.setCellLocationData(3604, 0, 0, 1, 13824);
		assertTrue(itudeLogged(context, TelephonyManager.PHONE_TYPE_CDMA, "46003", cdma));
		assertEquals("31.2304121.4737", ShadowLog.getLogsForTag("Itude").get(0).msg);

		// No phone type, or an empty operator, must produce no Itude log.
		assertFalse(itudeLogged(context, TelephonyManager.PHONE_TYPE_NONE, "46000", gsm));
		assertFalse(itudeLogged(context, TelephonyManager.PHONE_TYPE_GSM, "", gsm));
	}

	@Test
	public void unknownTowerErrorIsRethrown() {
		GsmCellLocation gsm = new GsmCellLocation();
		// LAC 1 and cell 2 match no TOWERS row, so GeoServer replies with an empty JSON object and
		// getLocation is expected to throw.
		gsm.setLacAndCid(1, 2);
		try {
			itudeLogged(RuntimeEnvironment.getApplication(), TelephonyManager.PHONE_TYPE_GSM, "46000", gsm);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("获取经纬度出现错误:"));
		}
	}

	@Test
	public void addressOfAPlaceAndErrorFarFromEveryPlace() {
		// Longitude comes first here, but GeoServer reads q as latitude then longitude; 31.2401,
		// 121.4901 lies about 0.00014 degrees from The Bund, well within NEAR.
		assertEquals("The Bund Shanghai", LocationUtils.getLocation("121.4901", "31.2401"));
		try {
			// The point 0, 0 is farther than 0.05 degrees from every place, so the server answers
			// status 602 and the error must carry this prefix.
			LocationUtils.getLocation("0", "0");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("获取物理位置出现错误:"));
		}
	}

	@Test
	public void csvAddressOfAPlaceAndEmptyFarFromEveryPlace() {
		// GetAddr takes latitude first: 23.1, 113.32 lies about 0.008 degrees from the Canton
		// Tower, and the CSV reply is 200,8 followed by the name.
		assertEquals("Canton Tower Guangzhou", LocationUtils.GetAddr("23.1", "113.32"));
		// The CSV reply 602,0,0 yields an empty string here instead of an exception.
		assertEquals("", LocationUtils.GetAddr("0", "0"));
	}
}
