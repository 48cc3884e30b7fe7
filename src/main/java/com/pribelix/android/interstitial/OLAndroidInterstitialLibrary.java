/*
 * Talks to the interstitial server over HTTP. Each public call turns name/value pairs into a JSON
 * object and POSTs it to SERVER_URL plus a path, on one shared background thread. request reads
 * the response body, lets an Answer parse it on that thread and gets back a Runnable, which is
 * posted to the main looper so that callbacks run only there. A non-200 status, an I/O error and a
 * parse error all lead to the failure Runnable instead. sendToServer passes neither an answer nor
 * a failure, so its calls never post anything back.
 */
package com.pribelix.android.interstitial;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client of the server. Each call posts a JSON object off the main thread; answers and
 * failures are delivered on the main thread, and any error is a failure.
 */
public class OLAndroidInterstitialLibrary {
    /** Base URL of the server, ending in "/". */
    public static String SERVER_URL = "http://pribelix.example/";

    private static final String TAG = "OLAL-Lib";
    /**
     * A single thread runs requests one at a time in the order they were submitted, so a later
     * request reaches the server after an earlier one.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    /** Reads an answer off the main thread and gives what delivers it on the main thread. */
    private interface Answer {
        Runnable read(String body) throws JSONException;
    }

    private static void request(final String path, final JSONObject body, final Answer answer, final Runnable failure) {
        sExecutor.execute(() -> {
            Runnable result;
            try {
                String text = post(path, body);
                // result stays null when there is no Answer, and only a non-null result is posted.
                result = answer == null ? null : answer.read(text);
            } catch (Exception e) {
                Log.e(TAG, path + " failed: " + e);
                result = failure;
            }
            if (result != null) {
                new Handler(Looper.getMainLooper()).post(result);
            }
        });
    }

    private static String post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
        try {
            // Writing to the output stream turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            // The finally block disconnects on the success path and on every failure path.
            connection.disconnect();
        }
    }

    /** A JSON object of the given names and values, in pairs. */
    private static JSONObject body(String... pairs) {
        JSONObject o = new JSONObject();
        try {
            // Pairs are read two at a time. An odd number of arguments throws
            // ArrayIndexOutOfBoundsException on the caller's thread, and a null value removes its
            // key from the JSON object.
            for (int i = 0; i < pairs.length; i += 2) {
                o.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** Sends the given names and values, in pairs; the answer is not awaited. */
    public static void sendToServer(String path, String... pairs) {
        request(path, body(pairs), null, null);
    }

    /** Gives each interstitial the server holds for the app key as {"id", "read"}. */
    public static void getInterstitialInboxStateFromServer(String userId, String appKey, String hash, final OLInterstitialReturnList callback) {
        request("inbox", body("userId", userId, "appKey", appKey, "hash", hash), text -> {
            // The body must be a JSON array of objects; anything else throws, which leads to
            // onFailure.
            JSONArray array = new JSONArray(text);
            final ArrayList<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            return () -> callback.onSuccess(list);
        }, callback::onFailure);
    }

    public static void getInterstitialMessageFromServer(String id, String userId, String appKey, final OLInterstitialReturnMessage callback) {
        request("message", body("id", id, "userId", userId, "appKey", appKey), text -> {
            JSONObject o = new JSONObject(text);
            // The server's field names differ from the table's columns. Each download starts as
            // unread (0).
            final Interstitial n = new Interstitial(o.getInt("id"), o.getString("placement"), o.getString("contentHtml"),
                    o.getString("pHash"), o.getInt("maxShows"), 0, o.getLong("expiry"));
            return () -> callback.onSuccess(n);
        }, callback::onFailure);
    }

    public static void updateMessageReadStatusOnServer(int id, String userId, String appKey) {
        // The id travels as a string, like every other value sent through body.
        sendToServer("read", "id", String.valueOf(id), "userId", userId, "appKey", appKey);
    }

    public static void deleteMessageOnServer(int id, String userId, String appKey) {
        sendToServer("delete", "id", String.valueOf(id), "userId", userId, "appKey", appKey);
    }
}
