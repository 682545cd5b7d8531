/*
 * Shared set-up and synchronisation for the portal tests. reset clears app statics and resets the
 * StubServers through their control port. login, pageLogin, ssoLogin, runService and connect bring
 * the app up in stages, each building on the one before: connect does the SSO login, opens the
 * main screen, then starts the push service and waits until it is connecting. Requests, message
 * downloads and the DB queue run on real threads while Robolectric's main looper is paused, so
 * idleUntil and idleFor alternate advancing the looper with real sleeps. dbCall and insert turn
 * DBManager's asynchronous queue into blocking calls.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.yutil.DBManager;
import kr.ac.vallavo.portal.common.yutil.NetworkEventListener;
import kr.ac.vallavo.portal.common.yutil.NetworkManager;
import kr.ac.vallavo.portal.common.yutil.NewMessageDown;
import kr.ac.vallavo.portal.common.yutil.protocol.ibean.DB_tb_msg_IBean;
import kr.ac.vallavo.portal.service.PersistentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.StubServers;

/**
 * Helpers for the app's Robolectric tests: the app's static state that outlives one test is
 * cleared, and the main looper is run while background work (AsyncTask, DB queue) finishes.
 */
public final class AppTestSupport {
    /**
     * Every helper logs in as this id and stamps it on messages, so queries filtered by the
     * current user find them.
     */
    public static final String USER = "student01";

    private AppTestSupport() {
    }

    /** Calls the stand-in servers' control port (stubs/servers/standin/StubServers). */
    public static String stub(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServers.CONTROL_PORT + path).openConnection();
            // A null body means GET. Anything else, including the empty string reset sends, means
            // POST.
            connection.setRequestMethod(body == null ? "GET" : "POST");
            if (body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            // The whole reply is read as UTF-8. An IOException, including the one
            // HttpURLConnection throws on an error status, fails the test as an AssertionError.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void reset() {
        // the push client outlives a test in this JVM; a device would have ended its process.
        // It ends first, or the broker's reset would push the stored messages to it.
        PersistentService.getERBAPIsInstance().deleteObservers();
        PersistentService.getERBAPIsInstance().erbterm();
        stub("/reset", "");
        // These statics would otherwise keep the previous test's objects and flags. isConnecting
        // and isMsgDown go back to false, so later waits on them start fresh.
        DBManager.dbmgr = null;
        NewMain.instance = null;
        NewMain.webview = null;
        PersistentService.Service_TCP = null;
        PersistentService.isConnecting = false;
        NewMessageDown.msgDown = null;
        NewMessageDown.isMsgDown = false;
        // On a device the first WebView lets CookieSyncManager.getInstance() work; Robolectric's
        // WebView does not, so the host does it here.
        CookieSyncManager.createInstance(PotalApp.getAppContext());
    }

    /** Lets a message download and the DB queue run dry and what they post land, within this test. */
    public static void settle() {
        // Two passes are made because work finishing in the first may start more. Each pass waits
        // until the download, the DB run and the insert job have all stopped, then lets 200 ms
        // pass so what they posted is handled.
        DBManager db = DBManager.getInstance();
        for (int pass = 0; pass < 2; pass++) {
            idleUntil(() -> !NewMessageDown.isMsgDown && !db.isRun && !db.isRunInsertJob());
            idleFor(200);
        }
    }

    /** The app's requests run as AsyncTasks; once none runs, their answers are posted to the main looper. */
    public static boolean requestsDone() {
        // Zero active threads means every task's background work has returned; its result may
        // still be queued on the main looper, which the idle helpers then run.
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
    }

    public static void idleUntil(BooleanSupplier condition) {
        // This allows up to 400 rounds of 50 ms looper time plus a 50 ms real sleep, about 20 s in
        // real time. The final assertTrue checks once more, so a condition met during the last
        // sleep still passes.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Lets time pass on the main looper's clock and the real one alike (delayed messages, threads). */
    public static void idleFor(long millis) {
        // Time passes in 20 ms steps on both clocks: 200 gives ten steps, and 30 rounds up to two.
        // The closing idle() then runs whatever is already due without moving the clock.
        for (long passed = 0; passed < millis; passed += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row a list shows at a position, as its adapter binds it. */
    public static View row(View list, int position) {
        ListView listView = (ListView) list;
        // A null convertView binds a new row instead of the one on screen, which works without a
        // layout pass.
        return listView.getAdapter().getView(position, null, listView);
    }

    public static AlertDialog latestDialog() {
        // The cast fails if the last dialog shown was not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs what the click left on the main looper before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A logged-in user, as the login page's fnSendCookies leaves it. */
    public static void login() {
        // These are the preferences a logged-in session needs, set without loading any page.
        CommonUtil.setPrefID(USER);
        CommonUtil.setPref(PotalApp.getAppContext(), "evSSO", "ev-token");
        CommonUtil.setPref(PotalApp.getAppContext(), "obSSO", "ob-token");
        CommonUtil.setPref(PotalApp.getAppContext(), "InitechEamUID_V42", "uid42");
    }

    /** The login page hands over the user's session and password, as it calls fnSendCookies. */
    public static void pageLogin(String password) {
        UnifiedLoginActivity page = Robolectric.buildActivity(UnifiedLoginActivity.class).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The page start is reported first, as a load would do. Then the bridge registered as
        // "android" is called with the JSON the page sends. The password is spliced in unescaped,
        // so it must not contain quotes or backslashes.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://portal.school.example/", null);
        ((UnifiedLoginActivity.AndroidBridge) shadowOf(web).getJavascriptInterface("android"))
                .fnSendCookies("{\"userId\":\"" + USER + "\",\"userPw\":\"" + password + "\",\"evSSOCookie\":\"page-token\"}");
    }

    /** After the page login, a login through the SSO stand-in, as the app's re-login on login.ps does it. */
    public static void ssoLogin(String password) {
        pageLogin(password);
        // The one-element array gives the anonymous listener a flag the lambda below can read.
        // Only the fact that an answer came matters, not its value.
        boolean[] done = {false};
        NetworkManager.getInstance().requestLogin(new NetworkEventListener(false) {
            @Override
            public void onResponse(Enum id, Object loggedIn) {
                done[0] = true;
            }
        }, PotalApp.getAppContext());
        idleUntil(() -> done[0]);
    }

    /**
     * Runs the push service as the host does once the app starts it (NewMain does): created,
     * listed as running, bindable for PotalApp.requestService, and given its start command.
     */
    public static ServiceController<PersistentService> runService() {
        Application app = PotalApp.getAppContext();
        // This takes the intent NewMain passed to startService, so NewMain must already have been
        // started; otherwise it is null.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<PersistentService> service = Robolectric.buildService(PersistentService.class, started).create();
        ComponentName name = new ComponentName(app, PersistentService.class);
        // bindService for this component now receives the binder the service's own onBind
        // returned.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(started));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        // The service is listed as running, so code that asks ActivityManager for running services
        // sees it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // startCommand gets flags 0 and start id 1, as for a service's first start.
        return service.startCommand(0, 1);
    }

    /** A logged-in user opens the main screen, which starts the push service; it connects to the broker. */
    public static ServiceController<PersistentService> connect() {
        ssoLogin("portal-pass");
        startNewMain();
        ServiceController<PersistentService> service = runService();
        // This returns once the service sets isConnecting. A connect that never gets there fails
        // through idleUntil's timeout.
        idleUntil(() -> PersistentService.isConnecting);
        return service;
    }

    /** What ActivityManager reports as the top task: this app's screen, or another app's. */
    public static void showTopActivity(String pkg, String cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, cls);
        // The single task replaces whatever task list the shadow held before.
        shadowOf((ActivityManager) PotalApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    public static ActivityController<NewMain> startNewMain() {
        ActivityController<NewMain> main = Robolectric.buildActivity(NewMain.class).setup();
        // The 300 ms on both clocks lets what NewMain's creation posted or started on threads run
        // before the test continues.
        idleFor(300);
        return main;
    }

    /** A message as PersistentService.handleEvent stores it (URL-encoded Korean texts). */
    public static DB_tb_msg_IBean message(String notiCd, String seq, String timestamp, String content) {
        DB_tb_msg_IBean bean = new DB_tb_msg_IBean();
        bean.setSeq(seq);
        bean.setSvcCd("S0001");
        bean.setTimestamp(timestamp);
        // unicseq is the timestamp followed by seq, so a bean built twice with the same arguments
        // matches the first.
        bean.setUnicseq(timestamp + seq);
        bean.setNotiCd(notiCd);
        // datetime is the first eight characters of the timestamp. A shorter timestamp throws
        // StringIndexOutOfBoundsException.
        bean.setDatetime(timestamp.substring(0, 8));
        bean.setId_t(USER);
        // sender_kr and sender_en are given in URL-encoded form, while the senderName and
        // senderOrg fields hold plain text.
        bean.setSender_kr("%ED%95%99%EC%82%AC%ED%8C%80");
        bean.setSender_en("Academic+Office");
        bean.setSenderNameKor("김교수");
        bean.setSenderNameEng("Prof. Kim");
        bean.setSenderOrgKor("학사팀");
        bean.setSenderOrgEng("Academic Office");
        bean.setCateKorName("학사");
        bean.setCateEngName("Academic");
        bean.setContent(content);
        bean.setContentEng("");
        bean.setLink("");
        bean.setLinkEng("");
        bean.setUrl("");
        bean.setSenderId("prof01");
        bean.setCateId("C01");
        bean.setMsgYn("true");
        return bean;
    }

    /**
     * Ids start at 5000 and grow with every call and are never reset, so each dbCall can pick out
     * its own answer. The fixed ids 14 in insert and 777 in DBManagerTest stay below this range.
     */
    private static int nextDbCall = 5000;

    /** Queues a DB job as the app does and returns what the listeners got for it. */
    public static Object dbCall(String type, Object... args) {
        int id = nextDbCall++;
        Object[] result = new Object[1];
        boolean[] done = {false};
        // The listener is set before the job is queued, so the answer cannot arrive unheard.
        // Answers for other ids are ignored.
        DBManager.getInstance().setListener((requestId, jobType, data) -> {
            if (requestId == id) {
                result[0] = data;
                done[0] = true;
            }
            return null;
        });
        // An empty args array is passed as null, meaning no arguments.
        DBManager.getInstance().call(id, type, args.length == 0 ? null : args);
        idleUntil(() -> done[0]);
        return result[0];
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<HashMap> dbQuery(String type, Object... args) {
        // The unchecked cast assumes the job returns a list of rows. An empty result can come back
        // as null, as the DeleteAllMsg check in DBManagerTest shows.
        return (ArrayList<HashMap>) dbCall(type, args);
    }

    public static void insert(DB_tb_msg_IBean... beans) {
        DBManager db = DBManager.getInstance();
        for (DB_tb_msg_IBean bean : beans) {
            // Every insert uses request id 14 and no listener waits for it. Completion is judged
            // from the DB's insert-job and run flags instead.
            db.call(14, "insertdata", new Object[]{bean});
        }
        idleUntil(() -> !db.isRunInsertJob() && !db.isRun);
    }
}
