/*
 * Finds the device's place in two ways. getCNBylocation reverse-geocodes the network provider's
 * fix with the shared Geocoder and stores a non-empty, comma-joined locality string in
 * MainActivity.cityName. It also registers locationListener, so later fixes repeat that step. The
 * instance method getLocation(Context) reads the serving cell's MCC, MNC, LAC and cell ID and
 * records the radio type in radioType. queryItude then posts these as JSON to a cell-location
 * service and returns the reported latitude and longitude. GetAddr and getLocation(String, String)
 * turn coordinates into address text over HTTP.
 */
package com.GalmeLio.Legions.en;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationUtils {

	/**
	 * Created only in getCNBylocation. getCityName, and so the listener, use it, so
	 * getCNBylocation must run before either.
	 */
	private static Geocoder geocoder;
	/**
	 * Shared by both registrations in getCNBylocation. Each fix is reverse-geocoded, and an empty
	 * result leaves MainActivity.cityName as it was.
	 */
	private static final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			String cityName = getCityName(location);
			if (cityName != null && cityName.length() != 0) {
				MainActivity.cityName = cityName;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	/**
	 * Set by getLocation(Context): 1 for GSM, 0 for CDMA, -1 for any other phone type. queryItude
	 * sends no request while it is -1.
	 */
	int radioType = -1;

	public static String GetAddr(String latitude, String longitude) {
		String result = "";
		String urlString = String.format("http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s", latitude, longitude);
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		try {
			URLConnection uc = url.openConnection();
			if (uc != null) {
				InputStreamReader isr = new InputStreamReader(uc.getInputStream(), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String data = br.readLine();
				if (data != null) {
					// The first CSV line is split on commas. A status field of "200" with at least
					// three fields yields the third, so "200,8,Some Place" gives "Some Place". Any
					// other reply gives "", no line leaves "", and an I/O error gives null.
					String[] items = data.split(",");
					if (items.length > 2 && "200".equals(items[0])) {
						result = items[2];
					} else {
						result = "";
					}
				}
				isr.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private SItude queryItude(final SCell scell) {
		SItude itude = new SItude();
		// With radioType at -1 no request is made, and an SItude whose latitude and longitude are
		// null is returned.
		if (radioType != -1) {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost("http://www.google.com/loc/json");
			try {
				JSONObject holder = new JSONObject();
				holder.put("version", "1.1.0");
				holder.put("host", "maps.google.com");
				holder.put("address_language", "zh_CN");
				holder.put("request_address", true);
				// Any radioType other than 1 is sent as cdma; from getLocation(Context) that is
				// only 0.
				if (radioType == 1) {
					holder.put("radio_type", "gsm");
				} else {
					holder.put("radio_type", "cdma");
				}
				holder.put("carrier", "HTC");
				JSONObject tower = new JSONObject();
				tower.put("mobile_country_code", scell.MCC);
				tower.put("mobile_network_code", scell.MNC);
				tower.put("cell_id", scell.CID);
				tower.put("location_area_code", scell.LAC);

				JSONArray towerArray = new JSONArray();
				towerArray.put(tower);
				holder.put("cell_towers", towerArray);
				StringEntity stringEntity = new StringEntity(holder.toString());

				post.setEntity(stringEntity);

				HttpResponse resp = client.execute(post);

				HttpEntity entity = resp.getEntity();

				BufferedReader buffReader = new BufferedReader(new InputStreamReader(entity.getContent()));
				StringBuffer strBuff = new StringBuffer();
				String line = null;
				while ((line = buffReader.readLine()) != null) {
					strBuff.append(line);
				}

				// The reply must hold a location object with latitude and longitude strings. A
				// missing key throws JSONException, which the catch rewraps.
				JSONObject jsonObject = new JSONObject(strBuff.toString());
				JSONObject subObject = new JSONObject(jsonObject.getString("location"));
				itude.latitude = subObject.getString("latitude");
				itude.longitude = subObject.getString("longitude");
				Log.i("Itude", itude.latitude + itude.longitude);
			} catch (Exception e) {
				Log.e(e.getMessage(), e.toString());
				// Every failure, checked or not, leaves as a plain Exception rethrown unchecked
				// through sneakyThrow, so no throws clause is needed. The throw keyword only
				// satisfies the compiler, since sneakyThrow never returns.
				throw sneakyThrow(new Exception("获取经纬度出现错误:" + e.getMessage()));
			} finally {
				// Runs on success and failure alike, releasing the request's connection.
				post.abort();
			}
		}
		return itude;
	}

	/**
	 * Joins the localities that the results have with commas. At most one result is requested. A
	 * null location is looked up at 0,0, and an IOException leaves "".
	 */
	private static String getCityName(Location location) {
		double latitude;
		double longitude;
		String cityName = "";
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		} else {
			longitude = 0;
			latitude = 0;
			System.out.println("无法获取地理信息");
		}
		List<Address> addresses = null;
		try {
			// geocoder is null unless getCNBylocation has run.
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (addresses != null && addresses.size() > 0) {
			for (int i = 0; i < addresses.size(); i++) {
				Address address = addresses.get(i);
				if (address.getLocality() != null) {
					cityName += address.getLocality() + ",";
				}
			}
		}
		
	
		if(cityName.length()!=0)
		{
			// Drops the comma appended after the last locality, so "X," becomes "X".
			cityName = cityName.substring(0, cityName.length() - 1);
		}
		return cityName;
	}

	public static void getCNBylocation(Context context) {
		// Replaces the shared Geocoder with one bound to this context before any lookup below or
		// in the listener.
		geocoder = new Geocoder(context);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// With no cached fix, the listener is first registered at 2000 ms and 0.1 m, and
		// getCityName(null) below geocodes 0,0.
		if (location == null) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0.1f, locationListener);
		}
		String cityName = getCityName(location);
		if(cityName !=null && cityName.length()!=0)
		{
			MainActivity.cityName =cityName;
		}
		// Registers the same listener again at 30000 ms and 50 m. Registering a listener that is
		// already registered replaces its earlier request, so this slower rate is the one that
		// stays.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 50, locationListener);
	}

	/**
	 * The query is sent as q=latitude,longitude in that order. An empty body returns "". Any
	 * failure is rethrown unchecked.
	 */
	public static String getLocation(String longitude, String latitude) {
		String result = null;
		String urlString = String.format("http://maps.google.cn/maps/geo?key=abcdefg&q=%s,%s", latitude, longitude);
		Log.i("URL", urlString);
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(urlString);
		try {
			HttpResponse resp = client.execute(get);
			HttpEntity entity = resp.getEntity();
			BufferedReader buffReader = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer strBuff = new StringBuffer();
			String line = null;
			while ((line = buffReader.readLine()) != null) {
				strBuff.append(line);
			}
			result = strBuff.toString();
			if (result != null && result.length() > 0) {
				JSONObject jsonObject = new JSONObject(result);
				// Placemark must exist or a JSONException is rethrown. Only the address of the
				// last entry survives the loop, and an empty array gives "".
				JSONArray resultsArray = new JSONArray(jsonObject.get("Placemark").toString());

				String tempAddress = "";
				for (int j = 0; j < resultsArray.length(); j++) {
					JSONObject subObject = resultsArray.getJSONObject(j);
					tempAddress = subObject.getString("address");
				}
				result = tempAddress;
			}
		} catch (Exception e) {
			throw sneakyThrow(new Exception("获取物理位置出现错误:" + e.getMessage()));
		} finally {
			get.abort();
		}
		return result;
	}

	/**
	 * 取基站信息
	 */
	public SItude getLocation(Context context) {
		SCell scell = new SCell();
		int mcc = 0;
		int mnc = 0;
		int lac = 0;
		int cid = 0;

		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		int phoneType = manager.getPhoneType();

		String operator = manager.getNetworkOperator();
		// MCC is the first three characters of the operator and MNC is the rest, so "46000" gives
		// 460 and 0. With no operator (no SIM or no network registration) there is no cell to query.
		if (operator.length() <= 3) {
			return new SItude();
		}
		// A five-character operator such as "46001" gives MCC 460 and MNC 1. parseInt drops the
		// leading zero.
		mcc = Integer.parseInt(operator.substring(0, 3));
		mnc = Integer.parseInt(operator.substring(3));

		switch (phoneType) {
		case (TelephonyManager.PHONE_TYPE_GSM): {
			GsmCellLocation location = (GsmCellLocation) manager.getCellLocation();
			cid = location.getCid();
			lac = location.getLac();

			radioType = 1;
		}
			break;
		case (TelephonyManager.PHONE_TYPE_CDMA): {
			CdmaCellLocation location = (CdmaCellLocation) manager.getCellLocation();
			// For CDMA the base station ID fills the cell ID slot and the network ID fills the
			// area code slot. Base station 1234 on network 5 is sent as cell_id 1234 and
			// location_area_code 5.
			cid = location.getBaseStationId();
			lac = location.getNetworkId();

			radioType = 0;
		}
			break;
		// Other phone types leave cid and lac at 0 and set radioType to -1, so queryItude returns
		// an empty SItude.
		default:
			radioType = -1;
			System.out.println("无法获取地理信息");
			break;
		}

		scell.MCC = mcc;
		scell.MNC = mnc;
		scell.LAC = lac;
		scell.CID = cid;
		return queryItude(scell);
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so no throws clause is required.
		// The cast is erased, so the original Throwable is thrown unchanged.
		throw (T) thrown;
	}

	// SCell is declared as an inner class of LocationUtils.
	public class SCell {
		/**
		 * Filled by getLocation(Context) and read only by queryItude.
		 */
		public int MCC;
		public int MNC;
		public int LAC;
		public int CID;
	}

	// SItude is declared as an inner class of LocationUtils.
	public class SItude {
		/**
		 * Kept as the strings the service returned. Both stay null when no query is made.
		 */
		public String latitude;
		public String longitude;
	}

}
