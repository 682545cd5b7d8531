/*
 * Sends HTTP requests for the portal and returns the response body as a string, or null if
 * anything fails. request picks POST when a JSON payload is given and GET otherwise, while
 * postForm always POSTs a map as form fields. Both create a fresh client with 10-second connect
 * and read timeouts and attach the stored SSO value as a cookie. traverseJson walks nested JSON
 * objects depth-first.
 */
package kr.ac.vallavo.portal.common.yutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import kr.ac.vallavo.portal.PotalApp;
import kr.ac.vallavo.portal.common.CommonUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class HttpUtil {
	/**
	 * Used as both the connection timeout and the socket read timeout, in milliseconds.
	 */
	private static final int TIMEOUT_MS = 10000;
	static Random random = new Random();

	public static String request(String url, String strParam) {
		String strRs = null;
		Yfunction.Log("요청 url : "+url+"\n 요청값"+strParam);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			org.apache.http.params.HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(), TIMEOUT_MS);
			org.apache.http.params.HttpConnectionParams.setSoTimeout(
					httpClient.getParams(), TIMEOUT_MS);

			HttpUriRequest req;
			// A null or empty payload selects GET; any other payload is sent as the single
			// url-encoded form field "json".
			if (strParam != null && !"".equals(strParam)) {
				HttpPost httppost = new HttpPost(url);
				req = httppost;

				// 쿼리값 저장을 위한 객체 선언
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();

				// 쿼리값 전달
				nvps.add(new BasicNameValuePair("json", strParam));
				httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			} else {
				req = new HttpGet(url);
			}

			// The cookie value is read from the "evSSO" preference on each call, so a newly stored
			// value applies to the next request.
			req.setHeader("Cookie", "evSSOCookie="+CommonUtil.getPref(PotalApp.getAppContext(), "evSSO"));
			HttpResponse response = httpClient.execute(req);
			strRs = EntityUtils.toString(response.getEntity());
		} catch(Exception e) {
			e.printStackTrace();
		}

		Yfunction.Log("응답 strRs : "+strRs);
		return strRs;
	}

	public static String postForm(String url, HashMap<String, String> params) {
		String strRs = null;

		try {
			HttpClient httpClient = new DefaultHttpClient();
			org.apache.http.params.HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(), TIMEOUT_MS);
			org.apache.http.params.HttpConnectionParams.setSoTimeout(
					httpClient.getParams(), TIMEOUT_MS);

			HttpPost httppost = new HttpPost(url);

			// 쿼리값 저장을 위한 객체 선언
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			// Fields go out in HashMap iteration order, not insertion order. A null map fails
			// inside the try block, so the method returns null.
			Set<String> keys = params.keySet();
			for(String key : keys){
				String value = params.get(key);

				nvps.add(new BasicNameValuePair(key, value));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			httppost.setHeader("Cookie", "evSSOCookie="+CommonUtil.getPref(PotalApp.getAppContext(), "evSSO"));
			HttpResponse response = httpClient.execute(httppost);
			strRs = EntityUtils.toString(response.getEntity());
		} catch(Exception e) {
			e.printStackTrace();
		}

		Yfunction.Log("응답 strRs : "+strRs);
		return strRs;
	}

	// Walks all nested JSON objects recursively
	public static void traverseJson(JSONObject json) {
	    if (json == null) {
	        return;
	    }
	    
	    try {
	    	Iterator<?> keys = json.keys();
		    // Only values that are JSONObjects are descended into; arrays and scalar values are
		    // passed over.
		    while (keys.hasNext()) {
		            String key = keys.next().toString();
		            Object value = json.get(key);
		            
		            if (value instanceof JSONObject) {
		            	traverseJson((JSONObject) value);
		            }
		    }
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	}
}
