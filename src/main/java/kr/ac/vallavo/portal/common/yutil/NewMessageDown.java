/*
 * Fetches the count of new messages from the server and, when it is above zero, downloads and
 * stores those messages, then tells every registered listener the count. A single shared instance
 * is used. requestNewMsgDown runs fetchNewMsgCount and, from it, fetchNewMessages on one pool
 * thread. The static isMsgDown flag keeps a second download from starting until onPostExecute
 * clears it.
 */
package kr.ac.vallavo.portal.common.yutil;

import android.content.Context;
import android.os.AsyncTask;

import com.H2OSystech.SmartBrokerAPIs.Flag;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import kr.ac.vallavo.portal.PotalApp;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.Construct_GetPakage;
import kr.ac.vallavo.portal.service.PersistentService;

public class NewMessageDown {
    public static volatile boolean isMsgDown = false;
    private byte[] buffer = new byte[1024];
    public static volatile NewMessageDown msgDown = null;
    /**
     * Listeners are keyed by the caller's class name, so each class has at most one registered
     * listener and a later registration replaces the earlier one; entries are not removed here.
     */
    private static Hashtable<String, onResult> resultListeners = new Hashtable<String, onResult>();
    private Context context;
    private Flag flag;
    /**
     * One-element array passed to every erbcall along with the buffer, and reset to 1024 before
     * each call.
     */
    private int[] bufferLength = new int[1];
    private String countRequestCode = "GET_NEW_MSG_CNT";
    public static volatile boolean wait = false;

    private String msgCountText = "";
    private String extra = "";
    private int newMsgCount = 0;

    public interface onResult {
        public void onResponse(int newMsgCnt);
    }

    private void fetchNewMsgCount() {
        // Writes the pserver, pushstart and user_init preferences before contacting the server, so
        // they are set even if the call fails.
        CommonUtil.setPref(context, "pserver", "y");
        CommonUtil.setPref(context, "pushstart", "on");

        String time = CommonUtil.getTime();
        CommonUtil.setPref(context, "user_init", time);
        String phoneNum = CommonUtil.getPrefID();
        bufferLength[0] = buffer.length;

        // The ID is converted with strCharsetBytes at length 32, then decoded back to a String
        // with the platform charset before being sent.
        byte[] bytes = CommonUtil.strCharsetBytes(phoneNum, 32, Charset.forName("UTF-8"));
        String str = new String(bytes);

        Yfunction.Log("서비스 NewMessageDown getMSGCNT 요청 ");
        byte[] retunBuff = Yfunction.erbcall(countRequestCode, str, bufferLength, flag);
        byte[] passData = new byte[bufferLength[0]];

        HashMap hm = Construct_GetPakage.getMSGCNT(context, retunBuff);
        msgCountText = "" + hm.get("cnt");
        CommonUtil.setPref(context, "newMSGCnt",msgCountText);
        // A cnt that is not a number throws here. The exception is caught in requestNewMsgDown, so
        // listeners get 0 and no messages are fetched, although newMSGCnt has already been stored.
        newMsgCount = Integer.parseInt("" + hm.get("cnt"));
        Yfunction.Log("서비스 NewMessageDown getMSGCNT 요청 끝 newMsgCnt : "+newMsgCount);
        if(newMsgCount>0){
            fetchNewMessages();
        }
    }

    public NewMessageDown() {
        this.context = PotalApp.getAppContext();
        this.flag = new Flag();
        this.flag.flag = 32;
        this.flag.timeOut = Const.pushServerTimeOut2;
        isMsgDown = false;
    }

    /**
     * Registers the listener on every call, even when the instance already exists, then creates
     * the shared instance with double-checked locking.
     */
    public static NewMessageDown getInstance(Context context, onResult listener) {
        resultListeners.put(context.getClass().getName(), listener);
        if(msgDown == null) {
            synchronized (NewMessageDown.class) {
                if(msgDown == null) {
                    msgDown = (new WeakReference<NewMessageDown>(new NewMessageDown())).get();
                }
            }
        }
        return msgDown;
    }

    public void requestNewMsgDown(){

        Yfunction.Log("NewMessageDown requestNewMsgDown");
        //만약 새글 업데이트를 요청 하는데 다른데서 이미 하고 있으면 그냥 건너뛴다. 중복되므로
        //.또한 PersisentService의 connection이 정상동작 중일때만 호출한다.
        if(!isMsgDown && PersistentService.isConnecting) {
            Yfunction.Log("NewMessageDown requestNewMsgDown 실행");
            isMsgDown = true;
            // Reset before the background work so listeners never see the previous run's count.
            newMsgCount = 0;

            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        fetchNewMsgCount();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    Iterator<String> ite = resultListeners.keySet().iterator();
                    while (ite.hasNext()) {
                        onResult listener = resultListeners.get(ite.next());
                        if (listener != null) {
                            listener.onResponse(newMsgCount);
                        }
                    }
                    // Cleared only after all listeners are told, so a request made from inside a
                    // listener is skipped.
                    isMsgDown = false;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void fetchNewMessages() {
            String phoneNum = CommonUtil.getPrefID();
            bufferLength[0] = buffer.length;
            // Restores flag to the constructor's values before the second call on the same Flag
            // object.
            flag.flag = 32;
            flag.timeOut = Const.pushServerTimeOut2;

            byte[] bytes = CommonUtil.strCharsetBytes(phoneNum, 32, Charset.forName("UTF-8"));
            String userIDMSG = new String(bytes);
            // The request text is the converted ID followed by the count string from
            // fetchNewMsgCount, e.g. the ID text then "3" when three messages are waiting.
            userIDMSG += msgCountText;
            Yfunction.Log("서비스 NewMessageDown GetNewMsg_Down 요청");
            byte[] retunBuff = Yfunction.erbcall("GET_NEW_MSG", userIDMSG, bufferLength, flag);
            Yfunction.Log("서비스 NewMessageDown GetNewMsg_Down 요청 끝");
            try {

                byte[] passData = new byte[bufferLength[0]];
                try {
                    Yfunction.Log("서비스 NewMessageDown GetNewMsg_Down retunBuff : " + new String(retunBuff, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Yfunction.Log("서비스 GetNewMsg_Down GetNewMsg_Down 적재 시작");
                // Hands the raw reply to Construct_GetPakage.getData to store; failures are logged
                // and do not change the count listeners receive.
                Construct_GetPakage.getData(context, retunBuff);
                Yfunction.Log("서비스 GetNewMsg_Down GetNewMsg_Down 적재 끝");
            } catch (Exception e) {
                e.printStackTrace();
                Yfunction.Log("서비스 GetNewMsg_Down GetNewMsg_Down 실패");
            }
        Yfunction.Log("서비스 NewMessageDown GetNewMsg_Down 끝");
    }
}
