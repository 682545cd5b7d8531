/*
 * Keeps a background push connection alive for a signed-in user and turns pushed messages into
 * stored records, toasts and notifications. onStartCommand debounces start requests into start2.
 * start2 checks for an account and reads the sleep mode, then on a pool thread resets the ERBAPIs
 * session, reinitialises it, logs in and downloads unread messages. The ERBAPIs instance reports
 * back through update, which routes data events to handleEvent and closed connections to logout. A
 * 5-second handler loop logs out after ten minutes in the background or with the screen off when
 * the sleep mode asks for it. onDestroy then uses the sleep mode, reconnect count and server
 * answer to decide whether, and when, an alarm restarts the service.
 */
package kr.ac.vallavo.portal.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.H2OSystech.SmartBrokerAPIs.ERBAPIs;
import com.H2OSystech.SmartBrokerAPIs.EventData;
import com.H2OSystech.SmartBrokerAPIs.Flag;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import kr.ac.vallavo.portal.IntroActivity;
import kr.ac.vallavo.portal.Main_Tab;
import kr.ac.vallavo.portal.Main_Tab.SLEEP_MODE;
import kr.ac.vallavo.portal.NewMain;
import kr.ac.vallavo.portal.PotalApp;
import kr.ac.vallavo.portal.R;
import kr.ac.vallavo.portal.common.AlarmWakeLock;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.Construct_GetPakage;
import kr.ac.vallavo.portal.common.EllipsizingTextView;
import kr.ac.vallavo.portal.common.Noti;
import kr.ac.vallavo.portal.common.yutil.DBManager;
import kr.ac.vallavo.portal.common.yutil.NetworkEventListener;
import kr.ac.vallavo.portal.common.yutil.NetworkManager;
import kr.ac.vallavo.portal.common.yutil.NewMessageDown;
import kr.ac.vallavo.portal.common.yutil.Yfunction;
import kr.ac.vallavo.portal.common.yutil.aidl.RequestApp;
import kr.ac.vallavo.portal.common.yutil.aidl.RequestService;
import kr.ac.vallavo.portal.common.yutil.protocol.ibean.DB_tb_msg_IBean;
import kr.ac.vallavo.portal.common.yutil.protocol.obean.version.ResponseVersionOBean;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Registers itself as the Observer of the push client, so update receives its events; the
 * ServiceConnection methods at the end have empty bodies.
 */
public class PersistentService extends Service implements Observer, ServiceConnection {
    /**
     * Static and volatile, so every instance and thread sees one loop state: true while the
     * shutdown loop is armed. runScheduledShutdown sets it, cancelScheduledShutdown and start2
     * clear it, and a loop pass that reads false ends without re-posting.
     */
    private static volatile boolean isRunningShutDown = false;
    /**
     * Grace period of the shutdown loop: 600 seconds, i.e. 10 minutes, which nextCheckTime adds to
     * the current time.
     */
    private final int limitSeconds = 60 * 10;
    public static boolean ActivityInit;
    String serviceId = "";
    /**
     * Delay between two passes of the shutdown handler loop.
     */
    private final int pollIntervalMs = 5000;
    byte[] buffer = new byte[1024];
    /**
     * One-element in/out length slot for the login call: Login_v seeds it with buffer.length,
     * 1024, and afterwards treats 0 in this slot as a server error.
     */
    int[] resultLength = new int[1];
    public static String broker = "203.0.113.10";
    public static String dataString = "";

    // 시작 요청을 모아 지연 후 한 번만 실행
    Handler startHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler is created while the service object is constructed, so this runs on the
            // main thread. start2 itself ignores the call when a start or a live connection is
            // already in progress.
            start2();
            return false;
        }
    });
    /**
     * True from just before the AsyncTask is queued until it finishes, so a second start2 during
     * connection setup returns early.
     */
    boolean isStarting = false;
    /**
     * Set by start2. When it is false, onDestroy skips all teardown and restart logic, because
     * start2 then stopped before registering the screen receiver or touching the push client.
     */
    public boolean isExistAccount = false;

    /**
     * Last erbinit result from erbStart. connectAndLoad branches on it, and it keeps the value of
     * the final attempt when all three tries fail.
     */
    int initResult = 0;
    /**
     * Static handle to the most recently started instance, assigned in start2.
     */
    public static PersistentService Service_TCP = null;


    /**
     * 30 minutes in ms. Used as the restart delay after repeated failed logins and when the server
     * reports pushstart "off".
     */
    private final int halfHourMs = 1000 * 60 * 30;
    /**
     * Latest callback registered through the binder; onDestroy unregisters it.
     */
    private RequestApp requestApp;

    /**
     * Static and volatile. It becomes true only when Login_v receives flag "Y"; start2 refuses to
     * run while it is true, and logout clears it.
     */
    public static volatile boolean isConnecting = false;

    private final int reconnectDelayMs = 1000 * 60 * 1; // 1 min.
    /**
     * Backoff step for restarts after ordinary failures. onDestroy reads and advances it, and a
     * successful login resets it to 0.
     */
    public static int reconenctFlagTime = 0;

    String regId;
    String devIds = "";
    String evSso = "";

    String rtnCode = "";
    String loginFlag = "";

    Intent mainIntent;
    Intent introIntent;
    private boolean unusedFlag = false;

    /**
     * Shared push client, created lazily by getERBAPIsInstance. erbStart, receipt and onDestroy
     * read this field directly, so they rely on it already existing; stopErb creates it at the
     * start of every connection attempt.
     */
    private static volatile ERBAPIs erbApis;
    /**
     * Options for the login call; Login_v sets its flag and timeout before every call.
     */
    Flag erbFlag = new Flag();
    String prefId = "";

    /**
     * Last event map delivered to update; its key at index 0 selects how the event is handled.
     */
    private SparseArray<Object> eventData = new SparseArray<Object>();
    /**
     * Kept current by screenReceiver. The shutdown loop and onDestroy treat screen-off the same as
     * being in the background.
     */
    boolean isScreenOff = false;

    /**
     * Custom broadcast action. The daily 21:01 alarm sends it, and screenReceiver's filter
     * includes it, so the alarm reaches this service's receiver.
     */
    private String nightAlarmAction = "NIGHT_ALRAM";
    /**
     * Message code of the shutdown loop, so cancelScheduledShutdown removes exactly those pending
     * passes.
     */
    private final int shutdownWhat = 11;
    /**
     * Deadline of the shutdown loop, as the yyyyMMddHHmmss number from nextCheckTime. 0 means not
     * armed yet, and the first background pass arms it.
     */
    private long checkLimitTime = 0;

    /**
     * Set only when the shutdown loop's deadline passes; onDestroy then ends for good without
     * scheduling a restart.
     */
    private boolean isForcedLogout = false;
    /**
     * Stays null until loadSleepMode runs, which start2 and runScheduledShutdown always do first.
     */
    private Main_Tab.SLEEP_MODE sleepMode = null;

    /**
     * Double-checked locking. The volatile field lets later calls skip the lock, and the second
     * null check inside the lock keeps two threads from each creating an instance.
     */
    public static ERBAPIs getERBAPIsInstance() {
        if (erbApis == null) {
            synchronized (ERBAPIs.class) {
                if (erbApis == null) {
                    erbApis = new ERBAPIs();
                }
            }
        }
        return erbApis;
    }

    Handler memoryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Yfunction.showMemory();
            // Once triggered, it logs memory use and re-posts itself every 2 s; nothing in this
            // class removes these messages.
            memoryHandler.sendEmptyMessageDelayed(0, 2000);
            return false;
        }
    });

    Handler iconHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            // Posted as a message, so the icon refresh runs on the main thread even when Login_v
            // sends it from the pool thread; it also clears the static ActivityInit flag.
            ActivityInit = false;
            if (NewMain.instance != null) {
                NewMain.instance.refreshConnectingIcon();
            }
            return false;
        }
    });

    @Override
    public void onCreate() {

        super.onCreate();


    }

    /**
     * Does the real start work after the debounce. It returns early when a connection or another
     * start is under way and stops the service when no account exists. Otherwise it prepares the
     * notification intents, cancels any pending restart alarm and registers the screen receiver,
     * then hands the network steps to a pool thread.
     */
    private void start2() {
        Yfunction.Log("서비스 start : " + isStarting + " - isConnecting :" + isConnecting);
        if (isConnecting) {
            return;
        }
        if (isStarting) {
            return;
        }
        Yfunction.Log("서비스 start() 실행 ");


        Yfunction.Log("서비스 oncreate");

        Service_TCP = this;

        isConnecting = false;

        isExistAccount = Yfunction.isExistAccount(this.getApplicationContext());
        // Without an account nothing else is set up, and onDestroy sees isExistAccount false and
        // returns before any teardown.
        if (isExistAccount == false) {
            // 계정이 없으면 바로 서비스 종료..
            stopSelf();
            return;
        }
        // Runs here on the main thread, so sleepMode is set before the shutdown handler or
        // onDestroy read it.
        loadSleepMode();
        isRunningShutDown = false;
        mainIntent = new Intent(this.getApplicationContext(),
                NewMain.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing NewMain on top of the stack when a
        // notification opens it, instead of stacking a new one.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        introIntent = new Intent(this.getApplicationContext(),
                IntroActivity.class);
        introIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Random random = new Random();
        int num = random.nextInt(100);


        // Random tag from 0 to 99, used only to tell instances apart in the log, e.g. "id 42".
        serviceId = "id " + num;
        Yfunction.Log("서비스 service onCreate id " + serviceId);
        // A running start makes a restart alarm left by an earlier onDestroy pointless, so it is
        // cancelled.
        cancelRestart();

        registerScreenReceiver();

        Yfunction.Log("서비스async!!");
        // Set before the task is queued, so a start2 arriving in the meantime returns early.
        isStarting = true;
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                try {

                    Yfunction.Log("서비스erbstop");
                    // Must run first. It tears down any previous session and, through
                    // getERBAPIsInstance, creates the shared instance that erbStart then reads
                    // straight from the field.
                    stopErb();
                    Yfunction.Log("서비스erbstop끝");
                    // Arms or cancels the shutdown loop. Its messages still run on the main thread
                    // because the handler belongs to the main looper.
                    selectSleepMode();
                    // 푸시설치
                    prefId = CommonUtil.getPrefID();
                    // Initialises the push client using the value of CommonUtil.getPrefID as its
                    // registration id.
                    erbStart(prefId);

                    // Reads the initResult that erbStart just set, so these two calls must stay in
                    // this order.
                    connectAndLoad();
                    isStarting = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Yfunction.Log("서비스 1_1 logout");
                    // Any exception during setup ends the session and the service; onDestroy then
                    // picks a restart.
                    logout();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // Cleared here as well because the catch path skips the assignment inside
                // doInBackground, so a failed start does not block later ones.
                isStarting = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Disarms every part of the shutdown logic: the daily night alarm, pending loop passes, the
     * running flag and the deadline. A later runScheduledShutdown therefore starts from scratch.
     */
    private void cancelScheduledShutdown() {
        cancelDailyAlarm();
        shutdownHandler.removeMessages(shutdownWhat);
        isRunningShutDown = false;
        checkLimitTime = 0;

    }

    /**
     * Sends the delivery acknowledgement for a pushed message. The raw record concatenates userId,
     * the letter A, the stored regId, the date-time and seq. The first, third and fourth parts go
     * through CommonUtil.strCharsetBytes with widths 32, 256 and 8, while seq is appended as is.
     * It calls the static erbApis field, so the push client must already exist.
     */
    public static void receipt(String userId, String strDaytime, String seq) {
        String regId = CommonUtil.getPref(PotalApp.getAppContext(), "regId");
        byte[] bufMsgId = CommonUtil.strCharsetBytes(userId, 32,
                Charset.forName("UTF-8"));
        byte[] bufStrDaytime = CommonUtil.strCharsetBytes(strDaytime, 8,
                Charset.forName("UTF-8"));
        byte[] bufRegId = CommonUtil.strCharsetBytes(regId, 256,
                Charset.forName("UTF-8"));

        String str_rawData = "";
        str_rawData += new String(bufMsgId);
        str_rawData += "A";
        str_rawData += new String(bufRegId);
        str_rawData += new String(bufStrDaytime);
        str_rawData += seq;

        Yfunction.Log("서비스 Serv 수신받음 보냄 receipt ~ ");
        int result = erbApis.erbreceipt(str_rawData.getBytes(),
                str_rawData.getBytes().length, 1);

        Yfunction.Log("서비스 수신받음 응답값 result : " + result);

    }

    // 공백(0x20)으로 채운 고정 길이 바이트 배열에 문자열을 복사
    public static byte[] strCharsetBytes(String str, int length, Charset charset) {
        // Example: "ab" with length 4 gives the bytes a, b, space, space. The encoded string must
        // not be longer than length, otherwise System.arraycopy throws IndexOutOfBoundsException.
        byte[] bytes = str.getBytes();
        byte[] padded = new byte[length];
        for (int i = 0; i < length; i++) {
            padded[i] = 32;
        }
        System.arraycopy(bytes, 0, padded, 0, bytes.length);
        return padded;
    }

    Handler removeNotiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message arg0) {
            // Removes notification id 0, the only id this class posts under.
            Noti.removeNotification(getApplicationContext(), 0);
            return false;
        }
    });

    /**
     * Picks the notification from app state. In the foreground with NewMain alive, it posts one
     * that removeNotiHandler clears 3 s later. In the background, it posts a lasting one that
     * opens IntroActivity when NewMain is gone and NewMain otherwise. In the foreground without
     * NewMain, nothing is posted.
     */
    Handler notiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message arg0) {
            String notiMessage = Const.recive_Msg_ko;
            // The "lang" pref value "n" selects recive_Msg_en; any other value keeps
            // recive_Msg_ko.
            boolean isEn = "n".equals(CommonUtil.getPref(
                    getApplicationContext(), "lang"));
            if (isEn) {
                notiMessage = Const.recive_Msg_en;
            }

            NewMain nm = null;
            nm = NewMain.instance;

            boolean isBackground = Yfunction.isBackgroundApp(PersistentService.this);

            if (isBackground == false && nm != null) {
                Noti.removeNotification(getApplicationContext(), 0);
                Noti.addNotification(getApplicationContext(), mainIntent,
                        0, R.drawable.app_icon, notiMessage,
                        notiMessage);

                removeNotiHandler.sendEmptyMessageDelayed(0, 3000);
            } else if (isBackground == true) {
                Noti.removeNotification(getApplicationContext(), 0);
                if (nm == null)
                    Noti.addNotification(getApplicationContext(), introIntent,
                            0, R.drawable.app_icon, notiMessage,
                            notiMessage);
                else
                    Noti.addNotification(getApplicationContext(), mainIntent,
                            0, R.drawable.app_icon, notiMessage,
                            notiMessage);
            }

            return false;
        }
    });
    /**
     * Each pass re-checks the conditions. It disarms the loop when the mode is NORMAL, when the
     * mode is NIGHT_SLEEP outside the night (also re-arming the 21:01 alarm), or when the app is
     * in the foreground with the screen on. Because leaving the background disarms the loop, the
     * 10 minutes must pass without interruption in the background or with the screen off.
     */
    Handler shutdownHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            Yfunction.Log("서비스 scheduledShutdown ? " + isRunningShutDown
                    + " - isConnecting? " + isConnecting);

            if (isRunningShutDown == false) {
                return false;
            }

            int what = msg.what;

            if (sleepMode == Main_Tab.SLEEP_MODE.NORMAL) {
                Yfunction.Log("서비스 일반모드다 루프 종료");
                cancelScheduledShutdown();
                return false;
            } else if (sleepMode == Main_Tab.SLEEP_MODE.NIGHT_SLEEP
                    && Yfunction.isNight() == false) {
                Yfunction.Log("서비스 야간모드 체크 야간아니다..");
                cancelScheduledShutdown();
                scheduleDailyAlarm();
                return false;
            }

            boolean isBackground = Yfunction.isBackgroundApp(PersistentService.this
                    .getApplicationContext());
            boolean isScreenOff = PersistentService.this.isScreenOff;
            boolean isBackScreenOff = isBackground || isScreenOff;

            if (isBackScreenOff == false) {
                Yfunction.Log("서비스 백그라운드아니다 종료");
                cancelScheduledShutdown();
                return false;
            }

            Yfunction.Log("서비스 백그라운드다 거나 화면꺼짐상태");

            // 0 means unarmed, so the first qualifying pass only arms the deadline. The comparison
            // is numeric and relies on getCurrentTime using the same digit layout as
            // nextCheckTime; e.g. armed at 13:55:30, the deadline ends in 140530 and a pass after
            // 14:05:30 logs out.
            if (checkLimitTime > 1) {

                long curTime = Yfunction.getCurrentTime();

                Yfunction.Log("서비스 checkLimitTime : " + checkLimitTime
                        + " curTime : " + curTime + " (checkLimitTime < curTime)"
                        + (checkLimitTime < curTime));

                if (checkLimitTime < curTime) {
                    Yfunction.Log("서비스 서비스종료~~~~~~~~~");
                    // Marks this as a sleep-mode shutdown, so onDestroy ends without scheduling a
                    // restart.
                    isForcedLogout = true;
                    Yfunction.Log("서비스 7 logout");
                    logout();
                }
            } else {
                checkLimitTime = nextCheckTime();
            }

            // Re-posted after every pass, including one that just logged out. logout has cleared
            // the flag, so the next pass ends the loop.
            shutdownHandler.sendEmptyMessageDelayed(shutdownWhat,
                    pollIntervalMs);

            return false;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        // Clients receive the AIDL stub, which forwards app events and manages callbacks.
        return serviceBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending debounced start, so a destroyed instance never runs start2.
        startHandler.removeMessages(0);

        Yfunction.Log("서비스 onDestroy id " + serviceId);
        if (!isExistAccount) {
            Yfunction.Log("서비스 계정없음 완전종료..");
            return;
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, hence the catch.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (callbacks != null && requestApp != null) {
            callbacks.unregister(requestApp);
        }
        // Tears down the push session through the field directly, the same steps as stopErb.
        erbApis.deleteObservers();
        erbApis.erbrmregister();
        erbApis.erbterm();
        cancelScheduledShutdown();
        boolean isBackground = Yfunction.isBackgroundApp(this);
        SLEEP_MODE mode = sleepMode;
        boolean isSleep = mode == Main_Tab.SLEEP_MODE.ALWAYS_SLEEP
                || (mode == Main_Tab.SLEEP_MODE.NIGHT_SLEEP && Yfunction
                .isNight());

        // Restart policy, first match wins. A forced logout, or the background during an active
        // sleep mode, ends for good. More than 5 failed logins while in the background or
        // screen-off restarts in 30 minutes and resets the count. Anything else asks the server
        // and lets its answer pick the delay.
        if (isForcedLogout) {
            Yfunction.Log("서비스 완전종료");
        } else if (isBackground && isSleep) {
            Yfunction.Log("서비스 완전종료");
        } else if (PotalApp.ReConnectCount > 5
                && (isBackground || isScreenOff)) {
            Yfunction.Log("reconnect 30분후 재시작");
            scheduleRestart(halfHourMs);
            PotalApp.ReConnectCount = 0;
        } else {
            Yfunction.Log("ReConnectCount : " + PotalApp.ReConnectCount);
            Yfunction.Log("서비스 재시작");

            // The server's pushstart value decides. "on" is treated as an ordinary failure with
            // backoff and "off" waits 30 minutes. A parse failure or any other value falls through
            // to a 1-minute restart.
            NetworkManager.getInstance().requestServerInfo(
                    new NetworkEventListener(true) {
                        @Override
                        public Object addAfterBackgroundJob(Enum eCase, Object aResult) {

                            try {
                                ResponseVersionOBean resObj = Yfunction
                                        .getJsonStringToObject(aResult + "",
                                                ResponseVersionOBean.class);
                                if ("on".equals(resObj.pushstart)) {
                                    // Backoff trace. With 0 the restart is immediate and the
                                    // counter becomes 1; with 1 it waits 1 s and becomes 2. From 2
                                    // on it is pinned at 10, so every later restart waits 10 s
                                    // until a successful login resets it to 0.
                                    if (reconenctFlagTime > 1) {
                                        reconenctFlagTime = 10;
                                        scheduleRestart(reconenctFlagTime * 1000);
                                        Yfunction.Log("서비스 일반통신장애 "
                                                + reconenctFlagTime + "초");
                                    } else {
                                        Yfunction.Log("서비스 일반통신장애 "
                                                + reconenctFlagTime + "초");
                                        scheduleRestart(reconenctFlagTime * 1000);
                                        ++reconenctFlagTime;
                                    }
                                    return super.addAfterBackgroundJob(eCase, aResult);
                                } else if ("off".equals(resObj.pushstart)) {
                                    scheduleRestart(halfHourMs);
                                    Yfunction.Log("서비스 점검 30분");
                                    return super.addAfterBackgroundJob(eCase, aResult);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Yfunction.Log("서비스 포탈장애 reconnect 1분");
                            scheduleRestart(reconnectDelayMs);

                            return super.addAfterBackgroundJob(eCase, aResult);
                        }

                        @Override
                        public void onResponse(Enum eCase, Object aResult) {
                        }
                    });

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Yfunction.Log("onStart ");
        // Each call cancels the pending start and re-posts it, so requests at 0, 1 and 2 s lead to
        // a single start2 at 5 s. START_STICKY asks the system to recreate the service after it is
        // killed.
        startHandler.removeMessages(0);
        startHandler.sendEmptyMessageDelayed(0, 3000);
        return START_STICKY;
    }

    /**
     * Initialises the push client against Const.broker and Const.port, up to three times. Result 1
     * registers regId, subscribes this service as observer and increments the "rtn_init" pref (""
     * becomes "1", "1" becomes "2"). -60 stops at once, and any other result retries. The
     * parameter shadows the regId field.
     */
    public void erbStart(String regId) {
        Yfunction.Log("서비스 erbStart");
        String iphost = Const.broker;
        Yfunction.Log("서비스 push init url  : " + iphost + " 푸시서버 접속시도");
        int numberOfTry = 0;
        while (numberOfTry < 3) {
            ERBAPIs erb = erbApis;
            initResult = erb.erbinit(iphost.getBytes(), Const.port,
                    regId.getBytes());

            if (initResult == 1) {
                erb.erbaddregister(regId.getBytes(), regId.getBytes(), 1,
                        regId.getBytes().length);
                // Subscribing here is what delivers incoming push events to update;
                // deleteObservers in stopErb and onDestroy undoes it.
                erb.addObserver(this);
                String initCnt = CommonUtil.getPref(this.getApplicationContext(), "rtn_init");
                if ("".equals(initCnt)) {
                    CommonUtil.setPref(this.getApplicationContext(), "rtn_init", "1");
                } else {
                    // parseInt throws NumberFormatException if "rtn_init" holds anything but
                    // digits or the empty string.
                    int initCntInt = Integer.parseInt(initCnt);
                    ++initCntInt;
                    CommonUtil.setPref(this.getApplicationContext(), "rtn_init", "" + initCntInt);

                }
                Yfunction.Log("서비스 push init url  : " + iphost + " 푸시서버 접속성공");
                break;
            } else if (initResult == -60) {
                Yfunction.Log("서비스 push init url  : " + iphost + " 푸시서버 접속실패");
                break;
            }
            numberOfTry++;
        }
        Yfunction.Log("서비스 push init url  : " + iphost + " 푸시서버 끝");
    }

    /**
     * Builds the night-alarm broadcast with request code 1212 and FLAG_CANCEL_CURRENT.
     * scheduleDailyAlarm and cancelDailyAlarm both go through it, so they use the same action and
     * request code.
     */
    public PendingIntent getPendingIntent() {
        Intent intent = new Intent().setAction(nightAlarmAction);
        PendingIntent restartServicePendingIntent = PendingIntent
                .getBroadcast(this, 1212, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        return restartServicePendingIntent;
    }

    /**
     * Ends the session. It clears isConnecting so a later start2 may run, disarms the shutdown
     * loop, refreshes the connection icon if the main screen exists and tears down the push
     * client. It then stops the service, which leads to onDestroy and its restart decision.
     */
    public void logout() {
        isConnecting = false;
        cancelScheduledShutdown();
        if (NewMain.instance != null) {
            iconHandler.sendEmptyMessage(0);
        }
        stopErb();
        stopSelf();
    }

    /**
     * One-shot RTC_WAKEUP alarm that broadcasts to RestartService milis ms from now, e.g. 10000
     * fires 10 s later. It uses the same action and request code 0 as cancelRestart, so an alarm
     * set with a matching PendingIntent replaces the earlier one.
     */
    void scheduleRestart(int milis) {

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(PersistentService.this, RestartService.class);

        i.setAction("ACTION.RESTART.PersistentService");

        PendingIntent pi = PendingIntent.getBroadcast(PersistentService.this, 0,
                i, 0);

        Calendar time = Calendar.getInstance();

        time.setTimeInMillis(System.currentTimeMillis());

        time.add(Calendar.MILLISECOND, milis);

        am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);

    }

    void cancelRestart() {

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(PersistentService.this, RestartService.class);

        i.setAction("ACTION.RESTART.PersistentService");

        PendingIntent pi = PendingIntent.getBroadcast(PersistentService.this, 0,
                i, 0);

        am.cancel(pi);

    }

    final RemoteCallbackList<RequestApp> callbacks = new RemoteCallbackList<RequestApp>();
    private View toastView;
    private int newMsgNum = 0;
    String packageName = "kr.ac.vallavo.portal";

    int showDelayMs = 0;
    final int unusedDelayMs = 2000;

    /**
     * AIDL entry points for the app process. Every method returns false whatever happens, and
     * registerCallback also remembers the latest callback in requestApp for onDestroy.
     */
    private final RequestService.Stub serviceBinder = new RequestService.Stub() {

        @Override
        public boolean receiveAppMessage(String msg) throws RemoteException {
            receiveAppEvent(msg);
            return false;
        }

        @Override
        public boolean registerCallback(RequestApp callback) throws RemoteException {
            if (callback == null)
                return false;
            requestApp = callback;
            callbacks.register(callback);
            return false;
        }

        @Override
        public boolean unregisterCallback(RequestApp callback) throws RemoteException {
            if (callback == null)
                return false;
            callbacks.unregister(callback);
            return false;
        }

    };

    /**
     * Only the string "loadSleepMode" has an effect; others are just logged. Cancelling first
     * matters because runScheduledShutdown ignores requests while the loop flag is still set; this
     * way the loop restarts with the new mode and a fresh deadline.
     */
    public void receiveAppEvent(String event) {
        Yfunction.Log("서비스 app -> service event msg " + event);

        if ("loadSleepMode".equals(event)) {
            cancelScheduledShutdown();
            selectSleepMode();
        }

    }

    /**
     * Tracks the screen state for the shutdown logic. The night-alarm broadcast re-evaluates the
     * sleep mode, unless the loop is already running.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i("Check", "Screen went OFF");
                isScreenOff = true;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i("Check", "Screen went ON");
                isScreenOff = false;
            } else if (intent.getAction().equals(nightAlarmAction)) {
                if (isRunningShutDown)
                    return;
                PersistentService.this.selectSleepMode();
            }

        }
    };

    /**
     * Replaces any earlier night alarm with a daily repeating wake-up alarm whose first time is
     * today's 21:01:00. Its broadcast reaches screenReceiver, which calls selectSleepMode, so
     * NIGHT_SLEEP can arm the loop at night.
     */
    private void scheduleDailyAlarm() {
        cancelDailyAlarm();
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.setRepeating(AlarmManager.RTC_WAKEUP, nightAlarmTime(),
                AlarmManager.INTERVAL_DAY, getPendingIntent());
    }

    private void cancelDailyAlarm() {
        AlarmManager alarmManager = (AlarmManager) PotalApp
                .getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent());
    }

    private String newMsgCount = "";

    /**
     * Resets the shared push client, creating it if needed. It removes all observers so an old
     * session no longer reaches update, removes the registration and terminates, logging the
     * terminate result.
     */
    private void stopErb() {


        Yfunction.Log("서비스 erbStop");
        ERBAPIs erb = getERBAPIsInstance();
        erb.deleteObservers();
        erb.erbrmregister();
        int resultTerm = erb.erbterm();
        Yfunction.Log("resultTerm : " + resultTerm);
    }

    /**
     * Today's 21:01:00 as epoch milliseconds; the deprecated Date setters work in the default time
     * zone.
     */
    private long nightAlarmTime() {
        Date alarmTime = new Date();
        alarmTime.setHours(21);
        alarmTime.setMinutes(1);
        alarmTime.setSeconds(0);

        String alamStr = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(alarmTime);

        Yfunction.Log("서비스 알람 셋팅 : " + alamStr);
        return alarmTime.getTime();
    }

    /**
     * Returns the time 600 s from now as a yyyyMMddHHmmss digit string parsed to a long, not as
     * epoch milliseconds. A seconds value beyond 59 rolls into minutes and hours, e.g. 13:55:30
     * plus 600 s becomes 14:05:30, so the number ends in 140530.
     */
    private long nextCheckTime() {
        Date alarmTime = new Date();
        alarmTime.setSeconds(alarmTime.getSeconds() + limitSeconds);
        String alamStr = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(alarmTime);

        return Long.parseLong(alamStr);
    }

    /**
     * Continues after erbStart using initResult. -82 returns without logging out, any other
     * negative value logs out, and zero or above tries the login. A login that leaves isConnecting
     * false also logs out, while a successful one downloads unread messages.
     */
    private void connectAndLoad() {
        Yfunction.Log("서비스 service iniitH2o rtn? : " + initResult);
        if (initResult == -82) {
            return;
        } else if (initResult < 0) {
            Yfunction.Log("서비스 5 logout");
            logout();
        } else {
            Login_v();
            // 혹시 접속실패시 다시시도하나 로그아웃해야할것같음..
            if (isConnecting == false) {
                logout();
            } else {
                getNewMsg2();
            }
        }
    }

    /**
     * The login payload is the 3-digit length of evSSO, evSSO itself, the date-time from
     * Const.DateTime, the letter A and regId widened to 256 bytes. E.g. a 45-character evSSO
     * starts the payload with "045"; a length above 999 prints more than three digits.
     */
    public void Login_v() {
        resultLength[0] = buffer.length;
        erbFlag.flag = 0x00000020L;
        erbFlag.timeOut = Const.pushServerTimeOut;
        regId = CommonUtil.getPref(this, "regId");
        byte[] devId = null;
        devId = CommonUtil.strCharsetBytes(regId, 256, Charset.forName("UTF-8"));
        devIds = new String(devId);
        String dates = Const.DateTime(this.getApplicationContext());
        evSso = CommonUtil.getPref(this.getApplicationContext(), "evSSO");
        String lens = String.format("%03d", evSso.length());
        String sendLens = lens + evSso + dates + "A" + devIds;
        Yfunction.Log("서비스 Login_v regId : " + regId + " - dev_ids : " + devIds);

        Yfunction.Log("푸시 로그인 접속시도");
        byte[] sso = Yfunction.erbcall("LOGIN", sendLens.toString(),
                resultLength, erbFlag);
        Yfunction.Log("푸시 로그인 접속시도 끝");

        try {

            // A reply length of 0 is a server error. Otherwise flag "Y" marks success: it sets
            // uflag y and clears both reconnect counters. Any other flag sets uflag n and
            // increments PotalApp.ReConnectCount, which onDestroy compares with 5.
            if (resultLength[0] == 0) {
                Yfunction.Log("푸시 로그인 서버 에러");
                isConnecting = false;
            } else {
                byte[] session = new byte[resultLength[0]];
                HashMap map = Construct_GetPakage.getLogin(sso);
                Yfunction.Log("서비스 getLogin map: " + map);
                rtnCode = (String) map.get("rtn_cd");
                loginFlag = (String) map.get("flag");
                if ("Y".equals(loginFlag)) {
                    CommonUtil.setPref(this.getApplicationContext(), "uflag", "y");
                    isConnecting = true;
                    PotalApp.ReConnectCount = 0;
                    reconenctFlagTime = 0;
                    Yfunction.Log("푸시 로그인 성공");
                } else {
                    CommonUtil.setPref(this.getApplicationContext(), "uflag", "n");
                    isConnecting = false;
                    PotalApp.ReConnectCount++;
                    Yfunction.Log("푸시 로그인 실패");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isConnecting = false;
        }
        // Always refreshes the connection icon, whether the login succeeded or failed.
        iconHandler.sendEmptyMessage(0);
    }

    public void getNewMsg2() {
        Yfunction.Log("getNewMsg2");
        // Starts the unread-message download; the count comes back in newMsgListener.
        NewMessageDown.getInstance(this, newMsgListener).requestNewMsgDown();
    }

    NewMessageDown.onResult newMsgListener = new NewMessageDown.onResult() {
        @Override
        public void onResponse(int newMsgCntTmp) {
            Yfunction.Log("서비스 미수신 다운.." + newMsgCntTmp + (newMsgCntTmp > 0));
            // Only a positive count queries the local database for the new messages; zero does
            // nothing.
            if (newMsgCntTmp > 0) {

                Yfunction.Log("서비스 미수신 showPopup!!!! newMsgCount : " + newMsgCntTmp);
                DBManager.getInstance().call(2001, "selectGetNewMsg", null);

            }
        }
    };

    /**
     * Queues a toast and a notification on the main looper through toastHandler. obj holds the
     * newMsgNum text and the localized notice, and showDelayMs is 0 as initialized, so it goes out
     * at once.
     */
    public void showPopup() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        String notiMessage = Const.recive_Msg_ko;
                        boolean isEn = "n".equals(CommonUtil.getPref(
                                getApplicationContext(), "lang"));
                        if (isEn) {
                            notiMessage = Const.recive_Msg_en;
                        }
                        String badgeMessage = newMsgNum + "";

                        Message msg = Message.obtain();
                        // badge, noti

                        msg.obj = new String[]{badgeMessage, notiMessage};
                        msg.what = 0;

                        Yfunction.Log("NewMessageDown ");

                        PersistentService.this.toastHandler.sendMessageDelayed(msg, showDelayMs);

                    }
                });
            }

        });
        thread.start();

    }

    /**
     * badge토플만들기
     */
    private void toastAndBadgeUpdate(String power, String msg) {
        // Shows the message as a toast only when the "notipop" pref is empty, taking a wake lock
        // first. It always records pserver y and pushstart on, and always ends by posting to
        // notiHandler.
        Yfunction.Log("toastAndBadgeUpdate");

        String notipop = CommonUtil.getPref(this, "notipop");

        // Toast
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        toastView = inflater.inflate(R.layout.toast_layout, null);
        EllipsizingTextView txt = (EllipsizingTextView) toastView
                .findViewById(R.id.text);
        // Limits the toast text to two lines.
        txt.setMaxLines(2);
        txt.setText(msg);
        CommonUtil.setPref(this.getApplicationContext(), "pserver", "y");
        CommonUtil.setPref(this.getApplicationContext(), "pushstart", "on");

        Yfunction.Log("toastAndBadgeUpdate 1");
        if ("".equals(notipop)) {
            Yfunction.Log("toastAndBadgeUpdate 2");

            AlarmWakeLock.wakeLock(PersistentService.this);
            Yfunction.Log("toastAndBadgeUpdate 4");
            Toast toast = new Toast(PersistentService.this);
            toast.setGravity(Gravity.TOP, 0, 200);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastView);
            toast.show();
        }
        Yfunction.Log("toastAndBadgeUpdate 5");
        notiHandler.sendEmptyMessage(0);

    }

    /**
     * Created without a Looper argument during service construction, so it runs on the main
     * thread. obj must be a two-element String array; when obj is null, both parts stay empty.
     */
    Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String power = "";
            String noti = "";

            if (msg.obj != null) {
                String[] obj = (String[]) msg.obj;
                power = obj[0];
                noti = obj[1];
            }
            toastAndBadgeUpdate(power, noti);
        }
    };

    // 새 메시지 수와 로그인 상태(uflag)를 환경설정에서 다시 읽음
    Handler prefCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            newMsgCount = CommonUtil.getPref(getApplicationContext(), "newMSGCnt");
            NewMain.str_NewMsg = newMsgCount;
            // An empty count leaves newMsgNum unchanged; a non-numeric value throws
            // NumberFormatException.
            if (!"".equals(newMsgCount)) {
                newMsgNum = Integer.parseInt(newMsgCount);
            }
            String uflag = CommonUtil.getPref(getApplicationContext(), "uflag");
            // The login flag acts only while the main screen exists: "n" records pserver n and
            // logs out, and "y" records pserver y.
            if (NewMain.instance != null) {
                if ("n".equals(uflag)) {
                    CommonUtil.setPref(getApplicationContext(), "pserver", "n");
                    Yfunction.Log("서비스 2 logout");
                    logout();
                } else if ("y".equals(uflag)) {
                    CommonUtil.setPref(getApplicationContext(), "pserver", "y");
                }
            }
        }
    };
    private String unusedStrM = "";

    boolean unusedFlagD0 = false;

    /**
     * Observer callback from the push client; the first key of the SparseArray picks the case. 1
     * carries an EventData for handleEvent, and 16 means the connection closed, so it sets
     * netclose y and logs out. Other keys, and data that is not a SparseArray, are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof SparseArray<?>) {
            eventData = (SparseArray<Object>) data;
            int flowNo = eventData.keyAt(0);

            Yfunction.Log("서비스  service update  " + flowNo + " : " + data);

            switch (flowNo) {
                case 1: // 데이터 수신
                    EventData eventData2 = (EventData) eventData.get(flowNo);
                    handleEvent(eventData2);
                    break;
                case 16: // 연결 종료
                    CommonUtil.setPref(this.getApplicationContext(), "netclose", "y");
                    forceLogout();
                    break;
            }
        }
    }

    String datetime;
    String seq;
    String userId = "";

    String flagText;
    String dataText;

    private void forceLogout() {
        Yfunction.Log("서비스 3 logout");
        logout();
    }

    private void registerScreenReceiver() {
        // Screen on and off broadcasts reach only receivers registered at runtime, so the filter
        // is registered in code together with the night-alarm action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(nightAlarmAction);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Arms the loop once. If it is already armed it returns; otherwise it clears the deadline,
     * sets the flag, reloads the mode and posts the first pass immediately.
     */
    private void runScheduledShutdown() {
        Yfunction.Log("서비스 runScheduledShutdown isRunningShutDown?" + isRunningShutDown);
        if (isRunningShutDown) {
            return;
        }
        checkLimitTime = 0;
        isRunningShutDown = true;
        loadSleepMode();
        shutdownHandler.sendEmptyMessage(shutdownWhat);
    }

    String spareText;
    String payloadText;
    String daytimeText;
    String paddedText;
    String unusedStrW = "";

    byte[] bufMsgId;
    byte[] bufStrDaytime;
    byte[] bufRegId;
    byte[] bufExtra;

    /**
     * Reads SLEEP_MODE from prefs; when the value is missing or empty, it stores and uses NORMAL.
     * A stored name that matches no enum constant makes valueOf throw IllegalArgumentException.
     */
    private void loadSleepMode() {
        String sleepModeText = CommonUtil.getPref(this, "SLEEP_MODE");
        if (sleepModeText == null || "".equals(sleepModeText)) {
            CommonUtil.setPref(this, "SLEEP_MODE", SLEEP_MODE.NORMAL.toString());
            sleepMode = SLEEP_MODE.NORMAL;
        } else {
            sleepMode = Main_Tab.SLEEP_MODE.valueOf(sleepModeText);
        }
    }

    /**
     * Applies the mode. NORMAL disarms the loop and ALWAYS_SLEEP arms it at once. NIGHT_SLEEP arms
     * it at night; otherwise it disarms the loop and sets the 21:01 alarm to check again.
     */
    private void selectSleepMode() {

        loadSleepMode();

        if (sleepMode == SLEEP_MODE.NORMAL) {
            Yfunction.Log("서비스 selectMode 일반");
            cancelScheduledShutdown();
            // 일반모드는 화면꺼줘도 IN MEMORY에 있음.
        } else if (sleepMode == SLEEP_MODE.NIGHT_SLEEP) {
            Yfunction.Log("서비스 selectMode 야간");
            if (Yfunction.isNight()) {
                Yfunction.Log("서비스 selectMode 야간 런");
                runScheduledShutdown();
            } else {
                Yfunction.Log("서비스 selectMode 야간 스탑");
                cancelScheduledShutdown();
                scheduleDailyAlarm();
            }
        } else if (sleepMode == SLEEP_MODE.ALWAYS_SLEEP) {
            Yfunction.Log("서비스 selectMode 절전");
            runScheduledShutdown();
        }
    }

    /**
     * PUSH Data handle
     *
     * @param ed
     */
    private void handleEvent(EventData ed) {
        try {
            // Record layout read here: bytes 0–7 hold the date-time and bytes 8–17 the sequence
            // number. JSON of ed.len minus 32 bytes starts at byte 32.
            byte firstFlag = ed.flag[0];
            byte[] rawData = ed.data;
            datetime = new String(rawData, 0, 8, "UTF-8");
            seq = new String(rawData, 8, 10, "UTF-8");
            // Replaces NUL bytes with spaces in place. rawData is the same array as ed.data, so
            // the logged text and the JSON parse below see spaces instead.
            for (int i = 0; i < rawData.length; i++) {
                if ((rawData[i] == 0x00))
                    rawData[i] = 0x20;
            }
            userId = CommonUtil.getPrefID();
            // ... 로그 생성
            String gubun = new String(ed.gubun, "utf-8");
            String data = new String(ed.data, "utf-8");
            String flag = new String(ed.flag, "utf-8");
            String key = new String(ed.key, "utf-8");
            String len = ed.len + "";

            Yfunction.Log("서비스 service display data gubun : " + gubun + " data : " + data
                    + " flag : " + flag + " key : " + key + " len : " + len);

            // Gubun "A0000" means a remote sign-out. It acknowledges the message, wipes the stored
            // login prefs, closes the main screen if it is open and logs out. Any other gubun is
            // treated as a message.
            if ("A0000".equals(gubun)) {
                receipt(userId, datetime, seq);
                if (NewMain.instance != null) {
                    CommonUtil.setPref(this.getApplicationContext(), "first", "");
                    CommonUtil.setPref(this.getApplicationContext(), "rtn_init", "");
                    CommonUtil.setPref(this.getApplicationContext(), "user_init", "");
                    CommonUtil.setPref(this.getApplicationContext(), "pre_notre", "");
                    CommonUtil.setPref(this.getApplicationContext(), "login", "");
                    CommonUtil.setPref(this.getApplicationContext(), "id", "");
                    CommonUtil.setPref(this.getApplicationContext(), "pw", "");
                    NewMain.instance.finish();
                    NewMain.instance = null;
                } else {
                    CommonUtil.setPref(this.getApplicationContext(), "first", "");
                    CommonUtil.setPref(this.getApplicationContext(), "rtn_init", "");
                    CommonUtil.setPref(this.getApplicationContext(), "user_init", "");
                    CommonUtil.setPref(this.getApplicationContext(), "pre_notre", "");
                    CommonUtil.setPref(this.getApplicationContext(), "login", "");
                    CommonUtil.setPref(this.getApplicationContext(), "id", "");
                    CommonUtil.setPref(this.getApplicationContext(), "pw", "");
                }
                Yfunction.Log("서비스 4 logout");
                logout();
            } else {

                Message msg = Message.obtain();
                String power = "";
                String noti = "";
                String message = noti;

                try {
                    Construct_GetPakage.getMsg(ed.data);
                    JSONParser parser = new JSONParser();
                    // A record shorter than 32 bytes or malformed JSON throws here; the inner
                    // catch then drops the message without a toast.
                    JSONObject data2 = (JSONObject) parser.parse(new String(ed.data, 32, ed.len - 32));
                    // Every field except file is read through
                    // Yfunction.getJsonToDecodeBase64String; file is read raw and decoded further
                    // down.
                    String svcCd = Yfunction.getJsonToDecodeBase64String(data2, "svcCd");
                    String timestamp = Yfunction.getJsonToDecodeBase64String(data2, "timestamp");
                    String notiCd = Yfunction.getJsonToDecodeBase64String(data2, "notiCd");
                    String content = Yfunction.getJsonToDecodeBase64String(data2, "content");

                    String notiKorNm = Yfunction.getJsonToDecodeBase64String(data2, "notiKorNm");
                    String notiEngNm = Yfunction.getJsonToDecodeBase64String(data2, "notiEngNm");

                    // file 값은 그대로 읽은 뒤 아래에서 Base64 디코딩
                    String file = "" + data2.get("file");
                    if (null != file) {
                        file = file.trim();
                    }
                    String linkEng = Yfunction.getJsonToDecodeBase64String(data2, "linkEng");
                    String link = Yfunction.getJsonToDecodeBase64String(data2, "link");
                    String senderOrgKor = Yfunction.getJsonToDecodeBase64String(data2, "senderOrgKor");

                    String senderNameEng = Yfunction.getJsonToDecodeBase64String(data2, "senderNameEng");
                    String senderId = Yfunction.getJsonToDecodeBase64String(data2, "senderId");
                    if (null != senderId) {
                        senderId = senderId.trim();
                    }
                    String contentEng = Yfunction.getJsonToDecodeBase64String(data2, "contentEng");
                    String senderNameKor = Yfunction.getJsonToDecodeBase64String(data2, "senderNameKor");

                    String cateId = Yfunction.getJsonToDecodeBase64String(data2, "cateId");
                    String senderOrgEng = Yfunction.getJsonToDecodeBase64String(data2, "senderOrgEng");

                    String cateKorName = Yfunction.getJsonToDecodeBase64String(data2, "cateKorName");
                    String cateEngName = Yfunction.getJsonToDecodeBase64String(data2, "cateEngName");


                    // 앞뒤 공백 제거

                    if (null != cateId) {
                        cateId = cateId.trim();
                    }

                    if (null != senderOrgEng) {
                        senderOrgEng = senderOrgEng.trim();
                    }

                    if (null != cateKorName) {
                        cateKorName = cateKorName.trim();
                    }
                    if (null != cateEngName) {
                        cateEngName = cateEngName.trim();
                    }

                    if (null != notiKorNm) {
                        notiKorNm = notiKorNm.trim();
                    }
                    if (null != notiEngNm) {
                        notiEngNm = notiEngNm.trim();
                    }
                    if (null != linkEng) {
                        linkEng = linkEng.trim();
                    }
                    if (null != link) {
                        link = link.trim();
                    }
                    if (null != senderOrgKor) {
                        senderOrgKor = senderOrgKor.trim();
                    }
                    if (null != senderNameEng) {
                        senderNameEng = senderNameEng.trim();
                    }

                    if (null != contentEng) {
                        contentEng = contentEng.trim();
                    }
                    if (null != senderNameKor) {
                        senderNameKor = senderNameKor.trim();
                    }

                    if (null != svcCd) {
                        svcCd = svcCd.trim();
                    }

                    if (null != timestamp) {
                        timestamp = timestamp.trim();
                    }

                    if (null != notiCd) {
                        notiCd = notiCd.trim();
                    }

                    if (null != content) {
                        content = content.trim();
                    }


                    // Only content and the two notice names are URL-encoded before storage; the
                    // other fields are stored as decoded.
                    String encodedContent = URLEncoder.encode(content, "utf-8");
                    String encodedKorNm = URLEncoder.encode(notiKorNm, "utf-8");
                    String encodedEngNm = URLEncoder.encode(notiEngNm, "utf-8");

                    String msgId = userId;
                    DB_tb_msg_IBean msgBean = new DB_tb_msg_IBean();
                    msgBean.setSeq(seq);
                    msgBean.setSvcCd(svcCd);
                    msgBean.setTimestamp(timestamp);
                    // Unicseq joins timestamp and seq into one key for the record.
                    msgBean.setUnicseq(timestamp + seq);
                    msgBean.setNotiCd(notiCd);
                    msgBean.setSenderId(senderId);
                    msgBean.setCateId(cateId);
                    msgBean.setDatetime(datetime);
                    msgBean.setId_t(msgId);
                    msgBean.setLink(link);
                    msgBean.setLinkEng(linkEng);
                    msgBean.setSender_kr(encodedKorNm);
                    msgBean.setSender_en(encodedEngNm);
                    msgBean.setSenderNameEng(senderNameEng);
                    msgBean.setSenderNameKor(senderNameKor);
                    msgBean.setContent(encodedContent);
                    msgBean.setContentEng(contentEng);
                    msgBean.setSenderOrgKor(senderOrgKor);
                    msgBean.setSenderOrgEng(senderOrgEng);
                    msgBean.setCateKorName(cateKorName);
                    msgBean.setCateEngName(cateEngName);

                    // 한쪽 언어 값이 없으면 다른 언어 값으로 채움
                    if ("".equals(link) || link == null || "null".equals(link)) {
                        msgBean.setLink(linkEng);
                    }
                    if ("".equals(linkEng) || linkEng == null || "null".equals(linkEng)) {
                        msgBean.setLinkEng(link);
                    }

                    //발신자 string
                    if ("".equals(encodedKorNm) || encodedKorNm == null || "null".equals(encodedKorNm)) {
                        // These fallbacks test the URL-encoded forms, so a missing Korean name
                        // takes the encoded English one and the other way round.
                        msgBean.setSender_kr(encodedEngNm);
                    }
                    if ("".equals(encodedEngNm) || encodedEngNm == null || "null".equals(encodedEngNm)) {
                        msgBean.setSender_en(encodedKorNm);
                    }
                    if ("".equals(senderNameEng) || senderNameEng == null || "null".equals(senderNameEng)) {
                        msgBean.setSenderNameEng(senderNameKor);
                    }
                    if ("".equals(senderNameKor) || senderNameKor == null || "null".equals(senderNameKor)) {
                        msgBean.setSenderNameKor(senderNameEng);
                    }


                    // An empty content falls back to the raw contentEng, while an empty contentEng
                    // falls back to the URL-encoded content.
                    if ("".equals(encodedContent) || encodedContent == null || "null".equals(encodedContent)) {
                        msgBean.setContent(contentEng);
                    }
                    if ("".equals(contentEng) || contentEng == null || "null".equals(contentEng)) {
                        msgBean.setContentEng(encodedContent);
                    }


                    if ("".equals(senderOrgKor) || senderOrgKor == null || "null".equals(senderOrgKor)) {
                        msgBean.setSenderOrgKor(senderOrgEng);
                    }

                    if ("".equals(senderOrgEng) || senderOrgEng == null || "null".equals(senderOrgEng)) {
                        msgBean.setSenderOrgEng(senderOrgKor);
                    }
                    if ("".equals(cateKorName) || cateKorName == null || "null".equals(cateKorName)) {
                        msgBean.setCateKorName(cateEngName);
                    }
                    if ("".equals(cateEngName) || cateEngName == null || "null".equals(cateEngName)) {
                        msgBean.setCateEngName(cateKorName);
                    }
                    //string 구성완료

                    if (!"null".equals(file)) {
                        // Decoded with commons-codec Base64 and turned into text with the platform
                        // default charset before being stored as the URL.
                        byte[] decodeBase64 = Base64.decodeBase64(file.getBytes());
                        file = new String(decodeBase64);

                        msgBean.setUrl(file);
                    }
                    msgBean.setMsgYn("true");


                    DBManager.getInstance().call(14, "insertdata", new Object[]{msgBean});

                    // Static, so other classes can read the notiCd of the latest message.
                    PersistentService.dataString = notiCd;

                    boolean isEn = "n".equals(CommonUtil.getPref(getApplicationContext(), "lang"));
                    // The toast text follows the lang pref: English uses contentEng and Korean
                    // uses content, each falling back to the other when empty.
                    message = isEn ? contentEng : content;
                    if (isEn && "".equals(contentEng))
                        message = content;
                    else if (!isEn && "".equals(content)) {
                        message = contentEng;
                    }

                    Yfunction.Log("서비스 **** data ****");
                    Yfunction.Log("서비스 svcCd : " + svcCd);
                    Yfunction.Log("서비스 timestamp : " + timestamp);
                    Yfunction.Log("서비스 notiCd : " + notiCd);
                    Yfunction.Log("서비스 content : " + content);
                    Yfunction.Log("서비스 notiKorNm : " + notiKorNm);
                    Yfunction.Log("서비스 notiEngNm : " + notiEngNm);
                    Yfunction.Log("서비스 file : " + file);
                    Yfunction.Log("서비스 samples : " + encodedKorNm);
                    Yfunction.Log("서비스 ======추가==========");
                    Yfunction.Log("서비스 linkEng : " + linkEng);
                    Yfunction.Log("서비스 link : " + link);
                    Yfunction.Log("서비스 senderOrgKor : " + senderOrgKor);
                    Yfunction.Log("서비스 senderNameEng : " + senderNameEng);
                    Yfunction.Log("서비스 senderId : " + senderId);
                    Yfunction.Log("서비스 contentEng : " + contentEng);
                    Yfunction.Log("서비스 senderNameKor : " + senderNameKor);
                    Yfunction.Log("서비스 cateId : " + cateId);
                    Yfunction.Log("서비스 senderOrgEng : " + senderOrgEng);
                    Yfunction.Log("서비스 cateKorName : " + cateKorName);
                    Yfunction.Log("서비스 cateEngName : " + cateEngName);
                    Yfunction.Log("서비스 *************");

                    Yfunction.Log("서비스 3 getnewmsg");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // power stays empty here, so the toast shows only the chosen message after
                // showDelayMs.
                msg.obj = new String[]{power, message};
                toastHandler.sendMessageDelayed(msg, this.showDelayMs);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
