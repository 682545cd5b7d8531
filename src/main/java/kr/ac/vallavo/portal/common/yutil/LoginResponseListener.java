/*
 * Callback for the portal login request. It scans the cookies the server returned and marks the
 * owning LoginTask as logged in when an evSSOCookie is present. It then stores the SSO cookie
 * values in preferences, or blanks every one of those preferences when that cookie is missing.
 * LoginTask reads loggedIn afterwards to report the result.
 */
package kr.ac.vallavo.portal.common.yutil;

import java.util.ArrayList;
import java.util.HashMap;

import kr.ac.vallavo.portal.PotalApp;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.KPSSsoLoginResponse;
import kr.ac.vallavo.portal.common.ServerOperation;

class LoginResponseListener implements ServerOperation.OnResponseListener {
    /**
     * The task whose loggedIn flag and context this listener writes to; the flag is shared state
     * read later in LoginTask.onPostExecute.
     */
    final LoginTask loginTask;

    LoginResponseListener(LoginTask loginTask){
        this.loginTask = loginTask;
    }

    public void onResponse(KPSSsoLoginResponse res, ArrayList<HashMap> tempCookie){

        ArrayList<HashMap> saveCookie = new ArrayList<HashMap>();

        String evString = "";
        String obString = "";
        String uidString = "";
        String uipString = "";
        String ulatString = "";
        String utoaString = "";
        String upidString = "";
        String uhmacString = "";

        // Each entry is a map with "Cookie" holding the name and "value" holding the value; when a
        // name repeats, the last entry wins. Prefixing with "" turns a missing value into the text
        // "null" instead of throwing.
        for(int i=0;i<tempCookie.size();i++){
            String curCookieName = "" + tempCookie.get(i).get("Cookie");
            if("evSSOCookie".equals(curCookieName)){
                // loggedIn is only ever set to true here, never back to false, so it reflects
                // whether any evSSOCookie was seen.
                loginTask.loggedIn = true;
                evString = "" + tempCookie.get(i).get("value");
            } else if("ObSSOCookie".equals(curCookieName)){
                obString = "" + tempCookie.get(i).get("value");
            } else if("InitechEamUID_V42".equals(curCookieName)){
                uidString = "" + tempCookie.get(i).get("value");
            } else if("InitechEamUIP_V42".equals(curCookieName)){
                uipString = "" + tempCookie.get(i).get("value");
            } else if("InitechEamULAT_V42".equals(curCookieName)){
                ulatString = "" + tempCookie.get(i).get("value");
            } else if("InitechEamUTOA_V42".equals(curCookieName)){
                utoaString = "" + tempCookie.get(i).get("value");
            } else if("InitechEamUPID_V42".equals(curCookieName)){
                upidString = "" + tempCookie.get(i).get("value");
            } else if("InitechEamUHMAC_V42".equals(curCookieName)){
                uhmacString = "" + tempCookie.get(i).get("value");
            }
        }
        // Both branches write the same eight keys, so after each response the stored values match
        // this login: either the new cookie values (blank for any not returned) or all blank.
        if(loginTask.loggedIn) {
            CommonUtil.setPref(loginTask.context, "InitechEamUID_V42", uidString);
            CommonUtil.setPref(loginTask.context, "InitechEamUIP_V42", uipString);
            CommonUtil.setPref(loginTask.context, "InitechEamULAT_V42", ulatString);
            CommonUtil.setPref(loginTask.context, "InitechEamUTOA_V42", utoaString);
            CommonUtil.setPref(loginTask.context, "InitechEamUPID_V42", upidString);
            CommonUtil.setPref(loginTask.context, "InitechEamUHMAC_V42", uhmacString);
            // The two SSO values go through the application context while the six _V42 values use
            // the task's context.
            CommonUtil.setPref(PotalApp.getAppContext(), "evSSO", evString);
            CommonUtil.setPref(PotalApp.getAppContext(), "obSSO", obString);
        } else {
            CommonUtil.setPref(loginTask.context, "InitechEamUID_V42", "");
            CommonUtil.setPref(loginTask.context, "InitechEamUIP_V42", "");
            CommonUtil.setPref(loginTask.context, "InitechEamULAT_V42", "");
            CommonUtil.setPref(loginTask.context, "InitechEamUTOA_V42", "");
            CommonUtil.setPref(loginTask.context, "InitechEamUPID_V42", "");
            CommonUtil.setPref(loginTask.context, "InitechEamUHMAC_V42", "");
            CommonUtil.setPref(PotalApp.getAppContext(), "evSSO", "");
            CommonUtil.setPref(PotalApp.getAppContext(), "obSSO", "");
        }
    }
}
