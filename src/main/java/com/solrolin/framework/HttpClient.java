/*
 * Runs form-style HTTP GET and POST calls off the main thread through one process-wide instance
 * that owns a fixed pool of six threads. submit and submitTimed wrap a request code, its
 * parameters and a Handler into a RequestTask and queue it on that pool. The task then calls get
 * or post, which build the query or body from the parameter map and read the whole response into
 * one string. Any failure is turned into a small JSON object whose result is "fail" and whose msg
 * is a localized message looked up through the Application.
 */
package com.solrolin.framework;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class HttpClient {
	private Executor executor;

	private HttpClient() {
		super();
		this.executor = Executors.newFixedThreadPool(6, HttpClient.threadFactory);
	}

	/**
	 * volatile plus the second null check inside getInstance lets later calls skip the lock while
	 * only one instance is ever built.
	 */
	private static volatile HttpClient instance = null;

	static HttpClient getInstance() {
		if (instance == null) {
			synchronized (HttpClient.class) {
				if (instance == null) {
					instance = new HttpClient();
				}
			}
		}
		return instance;
	}

	String get(Application app, LinkedHashMap paramMap, String strUrl) {
		StringBuilder url2 = new StringBuilder(strUrl + "&");
		if (paramMap != null) {
			for (String key : (Set<String>) paramMap.keySet()) {
				// Entries whose value is null are left out entirely; non-null values must be
				// Strings, or the cast throws outside the try below.
				if (paramMap.get(key) != null) {
					String value = (String) paramMap.get(key);

					if (value == null) {
						value = "";
					} else {
						try {
							value = URLEncoder.encode(value, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					url2.append(key);
					url2.append("=");
					url2.append(value);
					url2.append("&");
				}
			}
			// Removes the last "&", whether it comes from the final pair or, for an empty map,
			// from the one added to strUrl.
			url2.deleteCharAt(url2.length() - 1);
		}
		strUrl = url2.toString();
		Log.d("Http-get", strUrl);
		HttpURLConnection con = null;
		StringBuilder result = new StringBuilder();
		try {
			URL url = new URL(strUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("Accept", "application/json");
			con.setRequestProperty("Accept-Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// readLine strips line breaks, so a multi-line body arrives joined into one line.
			BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				result.append(line);
			}
			rd.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Network failure is reported to the caller as a JSON error response
			result.setLength(0);
			result.append("{\"result\":\"fail\",\"msg\":\"");
			result.append(app.getString(R.string.network_state_bad));
			result.append("\"}");
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		try {
			return new String(result.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"result\":\"fail\",\"msg\":" + e.getMessage() + "}";
		}
	}

	/**
	 * timed ends up as the Result's timestamp; submit gets 0 through RequestTask's shorter
	 * constructor.
	 */
	void submitTimed(int requestCode, long timed, List<Object> params, boolean usePost, Handler handler, BaseApplicationImpl application) {
		RequestTask requestTask = new RequestTask(requestCode, timed, usePost, params, handler, application);
		this.executor.execute(requestTask);
	}

	void submit(BaseApplicationImpl application, int requestCode, List<Object> params, boolean usePost, Handler handler) {
		RequestTask requestTask = new RequestTask(requestCode, usePost, params, handler, application);
		this.executor.execute(requestTask);
	}

	/**
	 * Joins non-null String values as key=value with "&", without URL-encoding them; for example
	 * {a:"1", b:null, c:"x"} gives "a=1&c=x".
	 */
	String post(Application app, LinkedHashMap paramMap, String strUrl) {
		StringBuilder result = new StringBuilder();
		String params = "";
		if (paramMap != null) {
			for (String key : (Set<String>) paramMap.keySet()) {
				if (paramMap.get(key) != null) {
					String value = (String) paramMap.get(key);
					value = value == null ? "" : value;
					params = params + key + "=" + value + "&";
				}
			}
			// Strip the trailing "&"
			if (!TextUtils.isEmpty(params)) {
				params = params.substring(0, params.length() - 1);
			}
		}

		Log.d("Http-post", params);
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length is counted in UTF-8 bytes rather than chars: "n=é" counts as 4.
			conn.setRequestProperty("Content-Length", String.valueOf(params.getBytes("UTF-8").length));
			OutputStreamWriter reader = new OutputStreamWriter(conn.getOutputStream());
			reader.write(params);
			reader.flush();
			reader.close();
			BufferedReader reader1 = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = reader1.readLine()) != null) {
				result.append(line);
			}
			reader1.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Network failure is reported to the caller as a JSON error response
			result.setLength(0);
			result.append("{\"result\":\"fail\",\"msg\":\"");
			result.append(app.getString(R.string.network_state_bad));
			result.append("\"}");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			return new String(result.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"result\":\"fail\",\"msg\":" + e.getMessage() + "}";
		}
	}

	/**
	 * Names pool threads "HttpThread #1", "#2" and so on from a shared counter, and runs each one
	 * step below normal priority.
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger mInteger = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpThread #" + this.mInteger.getAndIncrement());
			thread.setPriority(Thread.NORM_PRIORITY-1);
			return thread;
		}
	};
}
