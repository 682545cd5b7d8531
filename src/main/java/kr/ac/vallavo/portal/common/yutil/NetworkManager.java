/*
 * Issues the portal's notification-setting, version and login requests. Each request method builds
 * a URL and a body, wraps them in an AsyncTask tagged with a REQ_ID, and runs it on the shared
 * thread pool. The task calls HttpUtil on the worker thread and lets the listener post-process the
 * result there if it asked to. It then hands the result plus the REQ_ID to the listener's
 * onResponse on the main thread. Because all tasks use THREAD_POOL_EXECUTOR, several requests can
 * be in flight at once and their responses arrive in no guaranteed order.
 */
package kr.ac.vallavo.portal.common.yutil;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Random;

import kr.ac.vallavo.portal.common.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    private int seed = 0;

    /**
     * Tags passed back to onResponse so one listener can tell which request a result belongs to;
     * NOTILIST_CONFIG and NOTILIST_CONFIG2 send identical requests and differ only in this tag.
     */
    public enum REQ_ID {
         NOTILIST, NOTILIST_CONFIG, NOTILIST_CONFIG2, GET_NOTI_ALL, SET_NOTI_ALL, VERSION, LOGIN
    }
    private volatile static NetworkManager instance = null;
    public NetworkManager(){
        seed = (new Random()).nextInt();
    }
    /**
     * Lazily creates the shared instance with double-checked locking; the volatile field makes the
     * fully built object visible to other threads. The constructor is public, so callers can still
     * create separate instances.
     */
    public static NetworkManager getInstance(){
        if(instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    //////////////////공지사항 수신 전체설정 전체요청
    public void requestGET_NOTI_ALL(NetworkEventListener listener){
        HashMap<String, String> param = new HashMap<>();
        // Sent as a form post rather than as JSON, unlike the other requests.
        param.put("notiCode","*");
        AsynHashMapRequest asynRequest = new AsynHashMapRequest(REQ_ID.GET_NOTI_ALL,"https://portal.campus.example/push/app/selectRegFlg.do", param, listener);
        asynRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    ////////////////// 공지사항 수신여부 전체설정 요청
    public void requestSET_NOTI_ALL(String val, NetworkEventListener listener){
        String phoneNum = CommonUtil.getPrefID();

        String url = "https://portal.campus.example/push/app/updateNoticeUser.do";
        // The body takes the form {"userId": id, "data": [{"notiCode": "*", "regFlg": val}]}, the
        // same shape requestNotiListConfig sends with a caller-built array.
        JSONObject param = new JSONObject();
        JSONArray data = new JSONArray();
        JSONObject data1 = new JSONObject();
        try {
            data1.put("notiCode", "*");
            data1.put("regFlg", val);
            data.put(data1);
            param.put("userId", phoneNum);
            param.put("data", data);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        AsynJsonRequest asynRequest = new AsynJsonRequest(REQ_ID.SET_NOTI_ALL,url, param.toString(), listener);
        asynRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    ////////////////// 알림설정  요청
    public void requestNotiList(NetworkEventListener listener){
        String url = "https://portal.campus.example/push/app/selectNoctieUser.do";
        // No body is passed for this request.
        AsynJsonRequest asynRequest = new AsynJsonRequest(REQ_ID.NOTILIST, url, null, listener);
        asynRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    ////////////////// 알림설정 요청
    public void requestNotiListConfig(JSONArray nlarr, NetworkEventListener listener){
        String phoneNum = CommonUtil.getPrefID();
        String url = "https://portal.campus.example/push/app/updateNoticeUser.do";

        JSONObject param = new JSONObject();
        try {
            // nlarr is embedded as given under "data"; nothing here checks its entries.
            param.put("userId", phoneNum);
            param.put("data", nlarr);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        AsynJsonRequest asynRequest = new AsynJsonRequest(REQ_ID.NOTILIST_CONFIG,url, param.toString(), listener);
        asynRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    ////////////////// 알림설정 요청
    public void requestNotiListConfig2(JSONArray nlarr, NetworkEventListener listener){
        String phoneNum = CommonUtil.getPrefID();
        String url = "https://portal.campus.example/push/app/updateNoticeUser.do";

        JSONObject param = new JSONObject();
        try {
            param.put("userId", phoneNum);
            param.put("data", nlarr);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        AsynJsonRequest asynRequest = new AsynJsonRequest(REQ_ID.NOTILIST_CONFIG2,url, param.toString(), listener);
        asynRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //////////// 서버정보 요청
    public void requestServerInfo(NetworkEventListener listener){
        String phoneNum = CommonUtil.getPrefID();
        String url = "https://portal.campus.example/version.html";
        AsynJsonRequest asynRequest = new AsynJsonRequest(REQ_ID.VERSION, url, null, listener);
        asynRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    ////////////////// 로그인 요청
    public void requestLogin( NetworkEventListener listener, Context context){
        LoginTask task = new LoginTask(this, context, listener);
        // Login runs through LoginTask rather than AsynJsonRequest, so its result is a Boolean and
        // useAfterBackgroundJob is not consulted.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Non-static inner task, so each instance holds its NetworkManager. The varargs passed to
     * execute are ignored, and the request comes from the constructor fields.
     */
    protected  class AsynJsonRequest extends AsyncTask<String, Integer, Object> {
        private String url;
        private String body;
        private Enum requestId;
        private NetworkEventListener listener;

        public AsynJsonRequest(Enum requestId, String url, String bodyStr, NetworkEventListener listener) {
            this.requestId = requestId;
            this.url = url;
            this.body = bodyStr;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (listener != null) {
                listener.onResponse(requestId, result);
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            // Runs on the worker thread; the hook below runs here too, so it can do slow work
            // before the main thread sees the result.
            Object rt = HttpUtil.request(this.url, this.body);
            if(listener != null) {
                if (listener.useAfterBackgroundJob) {
                    rt = listener.addAfterBackgroundJob(requestId,rt);
                }
            }
            return rt;
        }
    }

    /**
     * Same flow as AsynJsonRequest, but posts the params map as a form through HttpUtil.postForm.
     */
    protected  class AsynHashMapRequest extends AsyncTask<String, Integer, Object> {
        private String url;
        private HashMap<String,String> params;
        private Enum requestId;
        private NetworkEventListener listener;

        public AsynHashMapRequest(Enum requestId, String url, HashMap<String,String> params, NetworkEventListener listener) {
            this.requestId = requestId;
            this.url = url;
            this.params = params;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (listener != null) {
                listener.onResponse(requestId, result);
            }
        }

        @Override
        protected Object doInBackground(String... urls) {
            Object rt = HttpUtil.postForm(this.url, params);
            if(listener != null) {
                if (listener.useAfterBackgroundJob) {
                    rt = listener.addAfterBackgroundJob(requestId, rt);
                }
            }
            return rt;
        }
    }
}
