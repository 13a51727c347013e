/*
 * Offers a JSON POST, a GET as text and a GET as raw bytes, all funneled through request, which
 * does the blocking HttpURLConnection work off the caller's thread. The String variants wrap a
 * BytesCallback and decode the bytes as UTF-8, so a failure reaches them as -1 with an empty
 * string.
 */
package com.meltelio.sdk.ble.keepfit.service.utils;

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

/**
 * @Description: HTTP 请求 (HttpURLConnection). Each request runs on its own thread and its callback
 * is posted to the main thread with the HTTP code; a request that fails before a reply gets -1
 * and an empty body.
 */
public class HttpClient {

	public interface HttpCallback {
		void onResult(int code, String body);
	}

	public interface BytesCallback {
		void onResult(int code, byte[] bytes);
	}

	/**
	 * Used for both connecting and reading, so a stalled server gives -1 after about 15 s in
	 * either phase.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * POSTs the JSON object as the request body.
	 */
	public static void post(final String url, final JSONObject json, final HttpCallback callback) {
		// json must be non-null. Its non-null byte body is what makes request use POST.
		request(url, json.toString().getBytes(StandardCharsets.UTF_8), new BytesCallback() {
			@Override
			public void onResult(int code, byte[] bytes) {
				callback.onResult(code, new String(bytes, StandardCharsets.UTF_8));
			}
		});
	}

	public static void get(final String url, final HttpCallback callback) {
		// A null body keeps HttpURLConnection's default GET method.
		request(url, null, new BytesCallback() {
			@Override
			public void onResult(int code, byte[] bytes) {
				callback.onResult(code, new String(bytes, StandardCharsets.UTF_8));
			}
		});
	}

	public static void getBytes(final String url, final BytesCallback callback) {
		request(url, null, callback);
	}

	private static void request(final String url, final byte[] body, final BytesCallback callback) {
		// Built on the calling thread but bound to the main looper, so callbacks land on the main
		// thread whichever thread calls.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				byte[] reply = new byte[0];
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT_MS);
					connection.setReadTimeout(TIMEOUT_MS);
					// Any non-null body, even an empty array, switches to POST with a JSON content
					// type.
					if (body != null) {
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
						try (OutputStream out = connection.getOutputStream()) {
							out.write(body);
						}
					}
					// Sends the request if it has not gone yet and waits for the status. Codes
					// from 400 up carry their body on the error stream, which can be null and then
					// leaves reply empty.
					code = connection.getResponseCode();
					InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
					if (in != null) {
						reply = readAll(in);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Resets both values, so a failure after the status was read, such as a broken
					// body read, still reports -1 with no bytes.
					code = -1;
					reply = new byte[0];
				} finally {
					if (connection != null) {
						// Runs after both success and failure, so the connection is released
						// either way.
						connection.disconnect();
					}
				}
				final int resultCode = code;
				final byte[] result = reply;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(resultCode, result);
					}
				});
			}
		}).start();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		// Closes the given stream itself, so the caller needs no close of its own.
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, and the > 0 test also stops on a 0 return.
			while ((n = input.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
