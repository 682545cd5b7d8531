/*
 * Runs an SSO login as a synchronous POST of the id and password. It turns the reply into a
 * KPSSsoLoginResponse and each Set-Cookie header into a name/value map, then calls the listener
 * once on the calling thread. Security errors from the HTTP service surface as IOException, so
 * callers handle one exception type; nothing is retried.
 */
package kr.ac.vallavo.portal.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.ac.vallavo.client.end.api.ErrorCode;
import kr.ac.vallavo.client.end.api.HttpUrlConnService;

/**
 * Posts an id and password to the SSO login URL through the SSO client and hands the answer and
 * its cookies to the listener, each cookie as {"Cookie": name, "value": value}.
 */
public class ServerOperation {

    public interface OnResponseListener {
        void onResponse(KPSSsoLoginResponse response, ArrayList<HashMap> cookies);
    }

    public void Connect(Context context, String url, String id, String pw, OnResponseListener listener) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put(KPSClientEndApiManager.PARAM_USER_ID, id);
        params.put(KPSClientEndApiManager.PARAM_USER_PASSWORD, pw);

        HttpUrlConnService.Result result;
        try {
            result = new HttpUrlConnService().post(url, params);
        } catch (GeneralSecurityException e) {
            // Wrapped so the method's only checked exception stays IOException; the listener is
            // not called in this case.
            throw new IOException(e);
        }

        ArrayList<HashMap> cookies = new ArrayList<HashMap>();
        if (result.getCookies() != null) {
            for (String setCookie : result.getCookies()) {
                // Only the part before the first ';' is kept, which drops attributes such as Path.
                // For example, "evSSOCookie=abc; Path=/" gives the name "evSSOCookie" and the
                // value "abc".
                String pair = setCookie.split(";", 2)[0];
                int eq = pair.indexOf('=');
                // Skips entries with no '=' or with an empty name (index 0); the value may still
                // be empty.
                if (eq <= 0) continue;
                HashMap<String, String> cookie = new HashMap<String, String>();
                cookie.put("Cookie", pair.substring(0, eq).trim());
                cookie.put("value", pair.substring(eq + 1).trim());
                cookies.add(cookie);
            }
        }
        listener.onResponse(toResponse(result), cookies);
    }

    @SuppressWarnings("unchecked")
    private static KPSSsoLoginResponse toResponse(HttpUrlConnService.Result result) {
        Map<String, Object> data = null;
        try {
            // Gson reads a JSON object into a map and reads JSON numbers as Double. An empty body
            // also yields null, so data can be null even on a 200 answer.
            data = new Gson().fromJson(result.getResult(), Map.class);
        } catch (JsonSyntaxException ignored) {
            // an HTML page instead of JSON carries no fields
        }
        // Any status other than 200 counts as a refused login, whatever the body says.
        if (result.getHttpStatusCode() == 200) {
            return new KPSSsoLoginResponse(data);
        }
        // Uses the server's errorCode, turned into a string, when the body carries one, and
        // otherwise the generic SSO login error code; the shown message is then looked up from
        // that code.
        String errorCode = data != null && data.get("errorCode") != null ? "" + data.get("errorCode") : ErrorCode.SSO_LOGIN_ERROR;
        return new KPSSsoLoginResponse(errorCode, KPSSsoLoginErrorCode.getExposeErrorMessage(errorCode, false), data);
    }
}
