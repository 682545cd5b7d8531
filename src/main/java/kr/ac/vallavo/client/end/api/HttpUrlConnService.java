/*
 * Sends GET and POST requests with HttpURLConnection and wraps the status, the body, the header
 * map and the Set-Cookie values in a Result. The shorter overloads pass null for the maps they
 * omit and end in the three-argument get or the four-argument post. Each request gets a connection
 * from getHttpConnection and applies headers and the Cookie header through setHeader. A POST then
 * writes its body. The body is read as lines joined without terminators, and a finally block
 * closes the reader and disconnects.
 */
package kr.ac.vallavo.client.end.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUrlConnService {
	/**
	 * When a post map contains this key, its value is sent raw as application/json and every other
	 * entry is ignored.
	 */
	public static final String JSON_STRING = "r_j_s";
	private String charset = "UTF-8";
	/**
	 * The value is in milliseconds and is applied to both the connect and the read timeout.
	 */
	private int timeout = 15000;
	/**
	 * This is per instance, but installSsl changes the JVM-wide default socket factory for every
	 * HttpsURLConnection.
	 */
	private boolean sslInitialized;

	public HttpUrlConnService() {
		sslInitialized = false;
	}

	private void installSsl() throws NoSuchAlgorithmException, KeyManagementException {
		// Null arguments make init use the default key managers, trust managers and random source.
		// The new factory only affects connections opened afterwards.
		SSLContext sc = SSLContext.getInstance("TLS");
		// default trust managers validate the server certificate chain
		sc.init(null, null, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}

	public Result get(String url) throws KeyManagementException, NoSuchAlgorithmException, IOException {		
		return get(url, null);
	}
	/**
	 * Joins the entries with "; " in map iteration order, trimming values but not keys; for
	 * example {a=" 1 ", b="2"} gives "a=1; b=2". A null or empty map returns null, and a null
	 * value throws NullPointerException.
	 */
	protected String getCookieString(Map<String, String> cookieMap) {
		String ret = null;
		if (cookieMap !=null && cookieMap.size() >= 1 ){
			boolean first = true;
			StringBuilder buff = new StringBuilder();
			for (String key : cookieMap.keySet()) {
				if (!first) {
					buff.append("; ");
				}
				buff.append(key + "=" + cookieMap.get(key).trim());
				first = false;
			}
			ret = buff.toString();
		}
		return ret;
	}

	protected HttpURLConnection getHttpConnection(URL url) throws KeyManagementException, NoSuchAlgorithmException,
			IOException {
		if (!sslInitialized) {
			// Only an https URL sets the flag, so a plain http call first still leaves the install
			// pending for a later https call.
			if ("https".equals(url.getProtocol().toLowerCase())) {
				installSsl();
				sslInitialized = true;
			}
		}
		HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
		httpUrlConnection.setDoInput(true);
		httpUrlConnection.setUseCaches(false);
		// On URLConnection this sets the default for connections created later, not just this one.
		httpUrlConnection.setDefaultUseCaches(false);
		httpUrlConnection.setConnectTimeout(timeout);
		httpUrlConnection.setReadTimeout(timeout);

		return httpUrlConnection;
	}

	public Result post(String url) throws KeyManagementException, NoSuchAlgorithmException, IOException {		
		return post(url, null);
	}

	/**
	 * setRequestProperty replaces existing values, so a Cookie entry in headerMap is overwritten
	 * when cookieMap is non-empty.
	 */
	protected void setHeader(HttpURLConnection conn, Map<String, String> headerMap, Map<String, String> cookieMap) {
		if (headerMap != null && headerMap.size() > 0) {
			for (String key : headerMap.keySet()) {
				conn.setRequestProperty(key, headerMap.get(key));
			}
		}
		if (cookieMap != null && cookieMap.size() > 0) {
			conn.setRequestProperty("Cookie", getCookieString(cookieMap));
		}
	}
	public Result get(String url, Map<String, String> headerMap) throws KeyManagementException, NoSuchAlgorithmException, IOException {
		return get(url, headerMap, null);
	}
	public Result post(String url, Map<String, String> postParam) throws KeyManagementException, NoSuchAlgorithmException, IOException {
		return post(url, postParam, null);
	}

	public Result get(String url, Map<String, String> headerMap, Map<String, String> cookieMap) throws KeyManagementException, NoSuchAlgorithmException,IOException {
		URL u = new URL(url);

		BufferedReader br = null;
		HttpURLConnection conn = null;
		try {
			conn = getHttpConnection(u);
			conn.setRequestMethod("GET");
			conn.setDoOutput(true);

			setHeader(conn, headerMap, cookieMap);
			// This call sends the request, so every header must already be set above it.
			int status = conn.getResponseCode();
			Map<String, List<String>> header = conn.getHeaderFields();
			List<String> respCookies = header.get("Set-Cookie");

			// Statuses below 400 read the normal stream. Others read the error stream, which can
			// be null and then yields an empty body.
			if (status < HttpURLConnection.HTTP_BAD_REQUEST) {
				br = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
			} else if (conn.getErrorStream() != null) {
				br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), charset));
			}
			String line = null;
			StringBuilder sb = new StringBuilder();
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while (br != null && (line = br.readLine()) != null) {
				sb.append(line);
			}
			String respStr = sb.toString();
			return new Result(status, respStr, header, respCookies);
		} finally {
			try {
				// When br is still null, this throws NullPointerException, which the empty catch
				// swallows before the disconnect.
				br.close();
				br = null;
			} catch (Exception ignore) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			conn = null;
		}
	}

	public Result post(String url, Map<String, String> postParam, Map<String, String> headerMap) throws KeyManagementException,NoSuchAlgorithmException, IOException {
		return post(url, postParam, headerMap, null);
	}

	public Result post(String url, Map<String, String> postParam, Map<String, String> headerMap,
			Map<String, String> cookieMap) throws KeyManagementException, NoSuchAlgorithmException, IOException {		
		URL u = new URL(url);
		BufferedReader br = null;
		HttpURLConnection conn = null;
		String rowPostData = null;
		String urlEncodedPostData = null;
		boolean postDataFlag = false;
		if (postParam != null && postParam.size() > 0) {
			if (postParam.containsKey(JSON_STRING)) {
				// json string is here. receive only json string but not recommend.
				// if use it, param map key has only value 'r_j_s' and parameter of the map is json string.
				rowPostData = postParam.get(JSON_STRING);
				// A null JSON value leaves the flag false, so the POST goes out with no body.
				postDataFlag = rowPostData != null;
			} else {
				// transfer url encoded parameter
				postDataFlag = true;
				StringBuilder postData = new StringBuilder();

				Map<String, String> postDataMap = postParam;
				// Names and values are form-encoded, for example {q="a b"} gives "q=a+b". A null
				// value makes URLEncoder throw before any connection is opened.
				for (Map.Entry<String, String> param : postDataMap.entrySet()) {
					if (postData.length() != 0)
						postData.append('&');
					postData.append(URLEncoder.encode(param.getKey(), charset));
					postData.append('=');
					postData.append(URLEncoder.encode(param.getValue(), charset));
				}
				urlEncodedPostData = postData.toString();
			}
		}

		try {
			conn = getHttpConnection(u);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			setHeader(conn, headerMap, cookieMap);
			
			if (postDataFlag) {
				OutputStream os = null;
				try {
					if (rowPostData != null) {
						// Content-Type is set after setHeader, so it replaces any Content-Type
						// passed in headerMap.
						conn.setRequestProperty("Content-Type", "application/json");							
					} else if (urlEncodedPostData != null) {
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					} 
					// The output stream is requested only after all request properties are set.
					os = conn.getOutputStream();
					if (rowPostData != null) {
						os.write(rowPostData.getBytes(charset));
					} else if (urlEncodedPostData != null) {
						os.write(urlEncodedPostData.getBytes(charset));
					}
					os.flush();
				} finally {
					try {
						if (os != null) {
							os.close();
						}
						os = null;
					} catch (Exception ignore) {
					}
				}
			}

			int status = conn.getResponseCode();
			Map<String, List<String>> header = conn.getHeaderFields();
			List<String> respCookies = header.get("Set-Cookie");
			if (status < HttpURLConnection.HTTP_BAD_REQUEST) {
				br = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
			} else if (conn.getErrorStream() != null) {
				br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), charset));
			}
			String line = null;
			StringBuilder sb = new StringBuilder();
			while (br != null && (line = br.readLine()) != null) {
				sb.append(line);
			}
			return new Result(status, sb.toString(), header, respCookies);
		} finally {
			try {
				br.close();
				br = null;
			} catch (Exception ignore) {
			}
			try {
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception ignore) {
			}
			conn = null;
		}
	}

	/**
	 * Holds one response: the status, the body text, the raw header map and the Set-Cookie list,
	 * plus an optional data object that callers attach themselves.
	 */
	public static class Result {
		int httpStatusCode = 200;
		private List<String> cookies = null;
		private Map<String, List<String>> headers = null;
		private String result = null;
		private Object data = null;

		public Result(String result) {
			this(HttpURLConnection.HTTP_OK, result);
		}

		public Result(int httpStatusCode, String result) {
			this(httpStatusCode, result, null);
		}

		public Result(int httpStatusCode, String result, Map<String, List<String>> headers) {
			this(httpStatusCode, result, headers, null);
		}

		public Result(int httpStatusCode, String result, Map<String, List<String>> headers, List<String> cookies) {
			this.httpStatusCode = httpStatusCode;
			this.result = result;
			this.headers = headers;
			this.cookies = cookies;
		}

		public List<String> getCookies() {
			return cookies;
		}

		// object which is set by user. optional.
		public Object getData() {
			return data;
		}

		public String getFirstHearder(String hearderKey) {
			// A key that is present with an empty list makes get(0) throw
			// IndexOutOfBoundsException.
			return (headers != null && headers.containsKey(hearderKey)) ? headers.get(hearderKey).get(0) : null;
		}

		public Map<String, List<String>> getHearderMap() {
			return headers;
		}

		public List<String> getHearders(String hearderKey) {
			// A missing key, or a null header map, returns a new empty list rather than null.
			return (headers != null && headers.containsKey(hearderKey)) ? headers.get(hearderKey) : new ArrayList<String>();
		}

		public int getHttpStatusCode() {
			return httpStatusCode;
		}

		/**
		 * Returns null for a missing key, a null list or an empty list.
		 */
		public String getLastHearder(String hearderKey) {
			String ret = null;
			if (headers != null && headers.containsKey(hearderKey)) {
				List<String> values = headers.get(hearderKey);
				if (values != null && values.size() > 0)
					ret = values.get(values.size() - 1);
			}
			return ret;
		}

		public String getResult() {
			return result;
		}

		// you can set additional object by user.
		public void setData(Object data) {
			this.data = data;
		}
	}
}
