/*
 * Stand-in for the PribeLix server, which can't be had: a plain HTTP server on loopback that
 * holds interstitials per app key, read from a JSON file of the form
 * {"<appKey>": [{"id", "placement", "contentHtml", "pHash", "maxShows", "expiry"}, ...]}.
 * It answers the inbox state, a message, read-status updates and deletions, and keeps and prints
 * each event and device registration it receives.
 * Run alone: java -cp <classes and org.json> com.pribelix.server.PribeLixServer <port> <file>
 */
package com.pribelix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PribeLixServer {
	private final HttpServer mServer;
	private final JSONObject mInterstitials;
	public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> registrations = Collections.synchronizedList(new ArrayList<JSONObject>());

	/** Port 0 takes any free one. */
	public PribeLixServer(int port, String dataFile) throws IOException, JSONException {
		mInterstitials = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		int status = 200;
		try {
			answer = answer(exchange.getRequestURI().getPath().substring(1), new JSONObject(read(exchange.getRequestBody())));
		} catch (Exception e) {
			status = 400;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized String answer(String path, JSONObject request) throws JSONException {
		JSONArray list = mInterstitials.optJSONArray(request.optString("appKey"));
		if (list == null) {
			list = new JSONArray();
		}
		switch (path) {
		case "event":
			events.add(request);
			System.out.println("PribeLix event: " + request);
			return "{}";
		case "register":
			registrations.add(request);
			System.out.println("PribeLix registration: " + request);
			return "{}";
		case "inbox":
			JSONArray state = new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				JSONObject n = list.getJSONObject(i);
				state.put(new JSONObject().put("id", n.getInt("id")).put("read", n.optInt("read")));
			}
			return state.toString();
		case "message":
		case "read":
		case "delete":
			for (int i = 0; i < list.length(); i++) {
				JSONObject n = list.getJSONObject(i);
				if (n.getString("id").equals(request.getString("id"))) {
					if (path.equals("read")) {
						n.put("read", 1);
					} else if (path.equals("delete")) {
						list.remove(i);
					}
					return n.toString();
				}
			}
			throw new JSONException("no interstitial " + request.getString("id"));
		default:
			throw new JSONException("unknown call " + path);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			text.write(buffer, 0, n);
		}
		return text.toString("UTF-8");
	}

	public static void main(String[] args) throws Exception {
		PribeLixServer server = new PribeLixServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("PribeLix stand-in listening at " + server.getUrl());
	}
}
