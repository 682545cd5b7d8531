/*
 * Background task that logs in with the stored ID and password through ServerOperation and lets
 * LoginResponseListener set loggedIn. It then reports that flag to the caller's listener on the
 * main thread under REQ_ID.LOGIN.
 */
package kr.ac.vallavo.portal.common.yutil;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import kr.ac.vallavo.portal.PotalApp;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.ServerOperation;

class LoginTask extends AsyncTask<Void, Integer, Void> {
    boolean loggedIn = false;
    final NetworkEventListener listener;
    final NetworkManager networkManager;
    final Context context;

    LoginTask(NetworkManager manager, Context context, NetworkEventListener listener){
        super();
        this.networkManager = manager;
        this.context = context;
        this.listener = listener;
    }

    protected Void doInBackground(Void... params) {
        String mID = CommonUtil.getPrefID();
        String mPw = CommonUtil.getPrefPw();
        ServerOperation sop = new ServerOperation();
        String url = "https://portalsso.campus.example/ssoProcess2.ps?returnURL=portal.campus.example/user/ssoLoginProcess.face?isApp=0";
        try {
            // An IOException is only printed, leaving loggedIn false unless the listener had
            // already set it.
            sop.Connect(PotalApp.getAppContext(), url, mID, mPw, new LoginResponseListener(this));
        } catch(IOException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        if (listener != null) {
            // loggedIn is boxed to a Boolean, so listeners receive it as the Object argument.
            listener.onResponse(NetworkManager.REQ_ID.LOGIN, loggedIn);
        }
    }
}
