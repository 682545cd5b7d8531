/*
 * Holds the settings returned by the version.html request and copies part of them into the private
 * "info" SharedPreferences file. Gson fills the fifteen String fields from the JSON keys named in
 * @SerializedName. savePreferece writes eleven of them under fixed keys, and deletePreferece
 * overwrites those same eleven keys with empty strings. pushDomain, iosVersion, portalDomain and
 * test are parsed but not written by savePreferece, so they live only as long as this object.
 */
package kr.ac.vallavo.portal.retrofit.response;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

import kr.ac.vallavo.portal.common.BasePrefrenceData;

public class DefaultAppInfo extends BasePrefrenceData {
    /**
     * JSON keys are mostly all lower case, but contentEng, testVersion, apkUrl, onTime and offTime
     * are camel case. Gson matches keys case-sensitively, so a key sent as testversion would leave
     * testVersion null.
     */
    @SerializedName("portalstart")
    private String portalStart;
    @SerializedName("pushstart")
    private String pushStart;
    @SerializedName("pushnotiko")
    private String pushNotiKo;
    @SerializedName("pushnotien")
    private String pushNotiEn;
    @SerializedName("pushdomain")
    private String pushDomain;
    @SerializedName("appversion")
    private String appVersion;
    @SerializedName("iosversion")
    private String iosVersion;
    @SerializedName("content")
    private String content;
    @SerializedName("contentEng")
    private String contentEng;
    @SerializedName("portaldomain")
    private String portalDomain;
    @SerializedName("test")
    private String test;
    @SerializedName("testVersion")
    private String testVersion;
    @SerializedName("apkUrl")
    private String apkUrl;
    @SerializedName("onTime")
    private String onTime;
    @SerializedName("offTime")
    private String offTime;

    @Override
    public void deletePreferece(Context context) {
        // Keeps the keys but stores empty strings. After this, getString on any of them returns ""
        // rather than the caller's default value.
        SharedPreferences info = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString("testVersion", "");
        editor.putString("onTime","");
        editor.putString("offTime", "");
        editor.putString("apkUrl", "");
        editor.putString("appversion", "");
        editor.putString("pushstart", "");
        editor.putString("portalstart", "");
        editor.putString("content", "");
        editor.putString("contentEng", "");
        // The preference keys use an underscore, pushnoti_ko and pushnoti_en, while the JSON keys
        // are pushnotiko and pushnotien. Readers of the file must use the underscore spelling.
        editor.putString("pushnoti_ko", "");
        editor.putString("pushnoti_en", "");
        // apply updates the in-memory copy at once and writes to disk in the background, so no
        // write failure is reported here.
        editor.apply();
    }

    /**
     * Each getter returns the value exactly as parsed. A key absent from the response leaves its
     * field null.
     */
    public String getApkUrl() {
        return apkUrl;
    }

    public String getAppversion() {
        return appVersion;
    }

    public String getContent() {
        return content;
    }

    public String getContentEng() {
        return contentEng;
    }

    public String getIosversion() {
        return iosVersion;
    }

    public String getOffTime() {
        return offTime;
    }

    public String getOnTime() {
        return onTime;
    }

    public String getPortaldomain() {
        return portalDomain;
    }

    public String getPortalstart() {
        return portalStart;
    }

    public String getPushdomain() {
        return pushDomain;
    }

    public String getPushnotien() {
        return pushNotiEn;
    }

    public String getPushnotiko() {
        return pushNotiKo;
    }

    public String getPushstart() {
        return pushStart;
    }

    public String getTest() {
        return test;
    }

    public String getTestVersion() {
        return testVersion;
    }

    @Override
    public void savePreferece(Context context) {
        // Values are stored as parsed. A field missing from the JSON is null, and putString with
        // null removes that key, unlike deletePreferece, which leaves an empty string.
        final SharedPreferences info = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString("testVersion", testVersion);
        editor.putString("onTime", onTime);
        editor.putString("offTime", offTime);
        editor.putString("apkUrl", apkUrl);
        editor.putString("appversion", appVersion);
        editor.putString("pushstart", pushStart);
        editor.putString("portalstart", portalStart);
        editor.putString("content", content);
        editor.putString("contentEng", contentEng);
        editor.putString("pushnoti_ko", pushNotiKo);
        editor.putString("pushnoti_en", pushNotiEn);
        editor.apply();
    }

    @Override
    public String toString() {
        // Lists all fifteen fields under their JSON key names, including the four that
        // savePreferece does not store.
        return "DefaultAppInfo{" +
                "portalstart='" + portalStart + '\'' +
                ", pushstart='" + pushStart + '\'' +
                ", pushnotiko='" + pushNotiKo + '\'' +
                ", pushnotien='" + pushNotiEn + '\'' +
                ", pushdomain='" + pushDomain + '\'' +
                ", appversion='" + appVersion + '\'' +
                ", iosversion='" + iosVersion + '\'' +
                ", content='" + content + '\'' +
                ", contentEng='" + contentEng + '\'' +
                ", portaldomain='" + portalDomain + '\'' +
                ", test='" + test + '\'' +
                ", testVersion='" + testVersion + '\'' +
                ", apkUrl='" + apkUrl + '\'' +
                ", onTime='" + onTime + '\'' +
                ", offTime='" + offTime + '\'' +
                '}';
    }
}
