// Replacement for the Google geocoding and cell-location web services that LocationUtils calls and
// that can't be reached here. It answers on 127.0.0.1:80 from a small table of places and cell
// towers; stubs/hosts points the services' host names at it. Alone: java stubs/server/GeoServer.java
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoServer {
	// name, latitude, longitude
	private static final Object[][] PLACES = {
		{ "Tiananmen Square Beijing", 39.9055, 116.3976 },
		{ "The Bund Shanghai", 31.2400, 121.4900 },
		{ "Canton Tower Guangzhou", 23.1066, 113.3245 },
	};
	// mobile country code, network code, location area code (CDMA: network id), cell id (CDMA:
	// base station id), latitude, longitude
	private static final double[][] TOWERS = {
		{ 460, 0, 4153, 6879, 39.9081, 116.3975 },
		{ 460, 3, 13824, 3604, 31.2304, 121.4737 },
	};
	// A place farther than this, in degrees, is not near enough to name.
	private static final double NEAR = 0.05;

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/maps/geo", GeoServer::geocode);
		server.createContext("/loc/json", GeoServer::locate);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("GeoServer on 127.0.0.1:80");
	}

	// q=latitude,longitude; output=csv gives "status,accuracy,name", else JSON with a Placemark.
	private static void geocode(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String[] q = query.getOrDefault("q", "").split(",");
		Object[] place = q.length == 2 ? nearest(Double.parseDouble(q[0].trim()), Double.parseDouble(q[1].trim())) : null;
		if ("csv".equals(query.get("output"))) {
			reply(exchange, place == null ? "602,0,0" : "200,8," + place[0]);
		} else {
			reply(exchange, place == null ? "{\"Status\":{\"code\":602}}" : "{\"Placemark\":[{\"address\":\"" + place[0] + "\"}]}");
		}
	}

	private static Object[] nearest(double latitude, double longitude) {
		Object[] best = null;
		double bestDistance = NEAR;
		for (Object[] place : PLACES) {
			double distance = Math.hypot(latitude - (Double) place[1], longitude - (Double) place[2]);
			if (distance <= bestDistance) {
				best = place;
				bestDistance = distance;
			}
		}
		return best;
	}

	// The posted JSON's first cell tower, looked up in TOWERS.
	private static void locate(HttpExchange exchange) throws IOException {
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String[] keys = { "mobile_country_code", "mobile_network_code", "location_area_code", "cell_id" };
		Long[] cell = new Long[keys.length];
		for (int i = 0; i < keys.length; i++) {
			Matcher m = Pattern.compile("\"" + keys[i] + "\"\\s*:\\s*(-?\\d+)").matcher(body);
			cell[i] = m.find() ? Long.parseLong(m.group(1)) : null;
		}
		for (double[] tower : TOWERS) {
			boolean same = true;
			for (int i = 0; i < keys.length; i++) {
				same &= cell[i] != null && cell[i] == (long) tower[i];
			}
			if (same) {
				reply(exchange, "{\"location\":{\"latitude\":" + tower[4] + ",\"longitude\":" + tower[5] + "}}");
				return;
			}
		}
		reply(exchange, "{}");
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
