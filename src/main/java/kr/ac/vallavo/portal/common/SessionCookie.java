/*
 * Carries the SSO session between the login page's JSON and the app's preferences. Gson fills the
 * fields from the page's keys; savePreferece writes them out, getSessionCookie reads them back and
 * deletePreferece clears them. The eight cookie values travel through values() and PREF_KEYS by
 * position, so both arrays must keep the same order and length. A null field is stored as "", and
 * getSessionCookie leaves userPw null.
 */
package kr.ac.vallavo.portal.common;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * The SSO session the login page hands over through fnSendCookies, as JSON keyed by cookie name,
 * with the user id under "userId" and the password under "userPw". It is stored under the
 * preference keys the other readers use: "evSSO", "obSSO" and the six InitechEam*_V42 keys (as
 * LoginResponseListener writes them), the user id and password through CommonUtil.setPrefID and
 * setPrefPw (for the SSO re-login), and "login" = "y" (PasswordActivity's check).
 */
public class SessionCookie extends BasePrefrenceData {
    /** In the order of values(). */
    private static final String[] PREF_KEYS = {"evSSO", "obSSO", "InitechEamUID_V42", "InitechEamUIP_V42",
            "InitechEamULAT_V42", "InitechEamUTOA_V42", "InitechEamUPID_V42", "InitechEamUHMAC_V42"};

    @SerializedName("userId")
    private String userId;
    @SerializedName("userPw")
    private String userPw;
    /**
     * The JSON keys here and the preference keys in PREF_KEYS are separate names for the same
     * values; renaming one side breaks either parsing or storage.
     */
    @SerializedName("evSSOCookie")
    private String evSSOCookie;
    @SerializedName("ObSSOCookie")
    private String obSSOCookie;
    @SerializedName("InitechEamUID_V42")
    private String uid;
    @SerializedName("InitechEamUIP_V42")
    private String uip;
    @SerializedName("InitechEamULAT_V42")
    private String ulat;
    @SerializedName("InitechEamUTOA_V42")
    private String utoa;
    @SerializedName("InitechEamUPID_V42")
    private String upid;
    @SerializedName("InitechEamUHMAC_V42")
    private String uhmac;

    /**
     * Builds a copy from the stored preferences, with each field as getPref returns it; the
     * password is not read back.
     */
    public static SessionCookie getSessionCookie(Context context) {
        SessionCookie cookie = new SessionCookie();
        cookie.userId = CommonUtil.getPrefID();
        cookie.evSSOCookie = CommonUtil.getPref(context, "evSSO");
        cookie.obSSOCookie = CommonUtil.getPref(context, "obSSO");
        cookie.uid = CommonUtil.getPref(context, "InitechEamUID_V42");
        cookie.uip = CommonUtil.getPref(context, "InitechEamUIP_V42");
        cookie.ulat = CommonUtil.getPref(context, "InitechEamULAT_V42");
        cookie.utoa = CommonUtil.getPref(context, "InitechEamUTOA_V42");
        cookie.upid = CommonUtil.getPref(context, "InitechEamUPID_V42");
        cookie.uhmac = CommonUtil.getPref(context, "InitechEamUHMAC_V42");
        return cookie;
    }

    /**
     * Same order as PREF_KEYS, because savePreferece pairs the two arrays by index.
     */
    private String[] values() {
        return new String[]{evSSOCookie, obSSOCookie, uid, uip, ulat, utoa, upid, uhmac};
    }

    public String getEvSSOCookie() {
        return evSSOCookie;
    }

    /**
     * The SSO session cookie as a web view takes it ("evSSOCookie=value"); "" when there is none.
     */
    public String toCookieString() {
        return evSSOCookie == null || evSSOCookie.isEmpty() ? "" : "evSSOCookie=" + evSSOCookie;
    }

    @Override
    public void savePreferece(Context context) {
        // Nulls become "" so every key is always written, replacing any value left by an earlier
        // session.
        CommonUtil.setPrefID(userId == null ? "" : userId);
        CommonUtil.setPrefPw(userPw == null ? "" : userPw);
        CommonUtil.setPref(context, "login", "y");
        String[] values = values();
        for (int i = 0; i < values.length; i++) {
            // Indexes PREF_KEYS by position in values(), so a longer values() array would throw
            // ArrayIndexOutOfBoundsException.
            CommonUtil.setPref(context, PREF_KEYS[i], values[i] == null ? "" : values[i]);
        }
    }

    @Override
    public void deletePreferece(Context context) {
        // Removes the id and password by their key names, then the login flag and every cookie
        // key.
        CommonUtil.removePref("id");
        CommonUtil.removePref("pw");
        CommonUtil.removePref("login");
        for (String key : PREF_KEYS) {
            CommonUtil.removePref(key);
        }
    }
}
