/*
 * Runs each request on a shared cached thread pool. It rewrites the host when an apiUrl was given,
 * percent-encodes the URL, sets the headers, writes the params as a JSON body, reads the answer
 * and posts the outcome to the main looper. The status code alone picks onSuccess or onFailure,
 * and any IOException becomes a failure. Requests run in parallel, so their answers can arrive in
 * a different order from the calls.
 */
package com.ixlatro.androidSDK.networking;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SDK's requests off the main thread and reports each answer on the main looper.
 */
public class Endpoints {

    /**
     * The base that apiUrl replaces; a URL that does not contain it is sent as it is.
     */
    private static final String API_HOST = "https://api.survey.example";
    /**
     * Characters, besides controls, the space and non-ASCII bytes, that a URL may not hold.
     */
    private static final String UNSAFE_URL_CHARACTERS = "\"<>\\^`{|}[]";
    /**
     * Static, so every Endpoints shares these threads; idle threads are reused, and a new one
     * starts when all are busy.
     */
    private static final ExecutorService requestExecutor = Executors.newCachedThreadPool();
    /**
     * Outcomes are posted here, so callbacks run on the main thread and may update views directly.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String apiUrl;

    /**
     * A non-empty apiUrl replaces the survey API's host in every URL.
     */
    public Endpoints(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void get(String url, HashMap<String, String> headers, HashMap<String, String> params, EndpointCallback callback) {
        send("GET", url, headers, null, callback);
    }

    public void post(String url, HashMap<String, String> headers, HashMap<String, String> params, EndpointCallback callback) {
        send("POST", url, headers, params, callback);
    }

    public void put(String url, HashMap<String, String> headers, HashMap<String, String> params, EndpointCallback callback) {
        send("PUT", url, headers, params, callback);
    }

    /**
     * The params, when there are any, go as a JSON object body.
     */
    private void send(String method, String url, HashMap<String, String> headers, HashMap<String, String> params, EndpointCallback callback) {
        requestExecutor.execute(() -> {
            boolean success = false;
            ApiResponse apiResponse;
            try {
                // Every occurrence of the host is replaced as plain text, so API_HOST +
                // "/v1/users" becomes apiUrl + "/v1/users".
                String target = apiUrl == null || apiUrl.isEmpty() ? url : url.replace(API_HOST, apiUrl);
                // Encoding comes after the swap, so apiUrl is encoded too; openConnection does not
                // connect yet.
                HttpURLConnection connection = (HttpURLConnection) new URL(encodeUrl(target)).openConnection();
                connection.setRequestMethod(method);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (params != null) {
                    // doOutput must be set before getOutputStream for a body to be sent.
                    connection.setDoOutput(true);
                    try (OutputStream body = connection.getOutputStream()) {
                        // The string map becomes a JSON object, such as {"lang":"en"}, sent as
                        // UTF-8 bytes.
                        body.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                // getResponseCode connects and sends if nothing has been sent yet, so a network
                // error here lands in the catch.
                int code = connection.getResponseCode();
                success = code >= 200 && code < 300;
                // Non-2xx bodies come from the error stream, which can be null; readText turns
                // that case into "".
                InputStream answer = success ? connection.getInputStream() : connection.getErrorStream();
                apiResponse = new ApiResponse(readText(answer), connection.getResponseMessage());
                connection.disconnect();
            } catch (IOException e) {
                // Also catches a malformed URL, since MalformedURLException is an IOException;
                // success stays false, so onFailure runs.
                apiResponse = new ApiResponse(null, e.toString());
            }
            // Copied into finals because the posted lambda can capture only effectively final
            // locals.
            final boolean succeeded = success;
            final ApiResponse response = apiResponse;
            mainHandler.post(() -> {
                if (succeeded) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }
            });
        });
    }

    /**
     * Percent-encodes what a URL may not hold, such as a space in a trigger name.
     */
    private static String encodeUrl(String url) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Masking with 0xFF lifts the signed byte into 0..255, so the bytes of multi-byte
            // characters compare as 128 or more.
            int c = b & 0xFF;
            // Works on UTF-8 bytes, so "check out" gives "check%20out" and é becomes %C3%A9; %
            // itself is left alone, so an already-encoded URL is not encoded twice.
            if (c <= ' ' || c >= 0x7F || UNSAFE_URL_CHARACTERS.indexOf(c) >= 0) {
                // %%%02X writes a literal % and two upper-case hex digits, so byte 32 becomes %20.
                encoded.append(String.format("%%%02X", c));
            } else {
                encoded.append((char) c);
            }
        }
        return encoded.toString();
    }

    private static String readText(InputStream in) throws IOException {
        // A null stream, which getErrorStream may return, reads as an empty body.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            text.write(buffer, 0, n);
        }
        in.close();
        // Decoded only once all the bytes are in, so a multi-byte character split across two
        // 4096-byte reads stays whole.
        return text.toString("UTF-8");
    }
}
